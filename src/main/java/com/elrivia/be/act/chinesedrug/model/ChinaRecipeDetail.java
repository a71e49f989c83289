/*
 * Read-only record of an issued prescription. It holds patient details, creation, order, finish
 * and sign times, order and logistics status with a list of LogisticeBean trace entries, and the
 * pharmacy. It also holds the medicine list, form and usage fields, the CalculationBean bill, four
 * doctor names and an efileUrl string. Primitive fields read as 0 or false when unset, and list
 * and object fields read as null.
 */
package com.elrivia.be.act.chinesedrug.model;

import com.elrivia.be.act.chineseorder.bean.LogisticeBean;

import java.util.List;

public class ChinaRecipeDetail {
    private String code;
    private String createTime;
    private String memberName;
    private String gender;
    private int age;
    private String head;
    private String checkResults;
    private String checkIds;
    private int channel;
    /**
     * A plain boolean, so an unset value reads as false.
     */
    private boolean disused;
    private String orderStuats;
    private String orderTime;
    private String finishTime;
    private String signTime;
    private String logisticsState;
    private String logisticsCompany;
    private String logisticsNo;
    /**
     * Each entry is one time-and-text line from LogisticeBean. It may be null when no trace is
     * present.
     */
    private List<LogisticeBean> logistics;
    private int pharmacyId;
    private String pharmacyName;
    private int formType;
    /**
     * The medicine list for this record, reached through getMediclines. ChinaInfoRecipeBean
     * exposes its list as getMedicines.
     */
    private List<ChinaMedicineBean> mediclines;
    /**
     * A Boolean that can be null. Unboxing it in a condition throws NullPointerException when it
     * is null.
     */
    private Boolean decoctingDesignated;
    private int useMethod;
    private int doses;
    private String dosageName;
    private String remark;
    private String productionRequirements;
    /**
     * Fee breakdown for this prescription. Only its total can be changed, through
     * CalculationBean's setter.
     */
    private CalculationBean bill;
    /**
     * These four strings each name the doctor in one role on this prescription, and any of them
     * may be null.
     */
    private String recipeDoctor;
    private String allocateDoctor;
    private String checkDoctor;
    private String medicineDoctor;
    private String efileUrl;

    public String getCode() {
        return code;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getGender() {
        return gender;
    }

    public int getAge() {
        return age;
    }

    public String getHead() {
        return head;
    }

    public String getCheckResults() {
        return checkResults;
    }

    public String getCheckIds() {
        return checkIds;
    }

    public int getChannel() {
        return channel;
    }

    public boolean isDisused() {
        return disused;
    }

    public String getOrderStuats() {
        return orderStuats;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public String getFinishTime() {
        return finishTime;
    }

    public String getSignTime() {
        return signTime;
    }

    public String getLogisticsState() {
        return logisticsState;
    }

    public String getLogisticsCompany() {
        return logisticsCompany;
    }

    public String getLogisticsNo() {
        return logisticsNo;
    }

    public List<LogisticeBean> getLogistics() {
        return logistics;
    }

    public int getPharmacyId() {
        return pharmacyId;
    }

    public String getPharmacyName() {
        return pharmacyName;
    }

    public int getFormType() {
        return formType;
    }

    public List<ChinaMedicineBean> getMediclines() {
        return mediclines;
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

    public CalculationBean getBill() {
        return bill;
    }

    public String getRecipeDoctor() {
        return recipeDoctor;
    }

    public String getAllocateDoctor() {
        return allocateDoctor;
    }

    public String getCheckDoctor() {
        return checkDoctor;
    }

    public String getMedicineDoctor() {
        return medicineDoctor;
    }

    public String getEfileUrl() {
        return efileUrl;
    }
}
