/*
 * A saved recipe that can be serialized: an id, diagnosis text and ids, medicines, form and usage
 * fields, and three flags. Of the flags, setTop is read-only, while select and expand have
 * setters.
 */
package com.elrivia.be.act.chinesedrug.model;

import java.io.Serializable;
import java.util.List;

public class ChinaRpBean implements Serializable {
    private int commonRecipeId;
    private String checkResults;
    private String checkIds;
    private List<ChinaMedicineBean> medicines;
    private int formType;
    private Boolean decoctingDesignated;
    private int useMethod;
    private int doses;
    private String dosageName;
    private String remark;
    private String productionRequirements;
    private boolean setTop;
    /**
     * Both select and expand default to false and are changed only through their setters.
     */
    private boolean select;
    private boolean expand;

    public int getCommonRecipeId() {
        return commonRecipeId;
    }

    public String getCheckResults() {
        return checkResults;
    }

    public String getCheckIds() {
        return checkIds;
    }

    public List<ChinaMedicineBean> getMedicines() {
        return medicines;
    }

    public int getFormType() {
        return formType;
    }

    public Boolean getDecoctingDesignated() {
        return decoctingDesignated;
    }

    public int getUseMethod() {
        return useMethod;
    }

    public int getDoses() {
        return doses;
    }

    public String getDosageName() {
        return dosageName;
    }

    public String getRemark() {
        return remark;
    }

    public String getProductionRequirements() {
        return productionRequirements;
    }

    public boolean isSetTop() {
        return setTop;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }
}
