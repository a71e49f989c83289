/*
 * One earlier prescription offered for reuse. XufangChineseAdapter reads checkResults and
 * medicines to build a row, and the remaining usage fields are read-only.
 */
package com.elrivia.be.act.chinesedrug.model;

import java.util.List;

public class ChinaXufBean {
    private String checkResults;
    private String checkIds;
    /**
     * May be null or empty. XufangChineseAdapter copies it into a fresh list before display.
     */
    private List<ChinaMedicineBean> medicines;
    private Boolean decoctingDesignated;
    private int useMethod;
    private int doses;
    private String dosageName;
    private String remark;
    private String productionRequirements;

    public String getCheckResults() {
        return checkResults;
    }

    public String getCheckIds() {
        return checkIds;
    }

    public List<ChinaMedicineBean> getMedicines() {
        return medicines;
    }

    public Boolean isDecoctingDesignated() {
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
}
