/*
 * Read-only view of a prescription being filled in: patient identity and age, diagnosis text and
 * ids, pharmacy, medicine list, form, usage, doses, dosage name and a CalculationBean bill. The
 * nested CmRcdResultsBean pairs a recipe id with its own diagnosis text and ids. There are no
 * setters, and primitive fields read as 0 when unset.
 */
package com.elrivia.be.act.chinesedrug.model;

import java.util.List;

public class ChinaInfoRecipeBean {
    private String code;
    private String memberId;
    private String memberName;
    private int age;
    private String gender;
    private List<CmRcdResultsBean> cmRcdResults;
    /**
     * A Boolean, so it can be null. Testing it directly in a condition unboxes it and throws
     * NullPointerException when null.
     */
    private Boolean chargeable;
    private int daysBefore;
    private int quantityVisible;
    /**
     * An Integer rather than int, so an absent value stays null instead of 0.
     */
    private Integer pregnant;
    private String checkResults;
    private String checkIds;
    private int pharmacyId;
    private String pharmacyName;
    /**
     * Has no default, so it is null until assigned. Callers should treat null and empty alike.
     */
    private List<ChinaMedicineBean> medicines;
    private String remark;
    private String productionRequirements;
    private int formType;
    /**
     * Returned as Boolean by isDecoctingDesignated, so the same null unboxing rule as chargeable
     * applies.
     */
    private Boolean decoctingDesignated;
    private int useMethod;
    private int doses;
    private String dosageName;
    private CalculationBean bill;

    public String getCode() {
        return code;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public int getAge() {
        return age;
    }

    public String getGender() {
        return gender;
    }

    public List<CmRcdResultsBean> getCmRcdResults() {
        return cmRcdResults;
    }

    public Boolean getChargeable() {
        return chargeable;
    }

    public int getDaysBefore() {
        return daysBefore;
    }

    public int getQuantityVisible() {
        return quantityVisible;
    }

    public Integer getPregnant() {
        return pregnant;
    }

    public String getCheckResults() {
        return checkResults;
    }

    public String getCheckIds() {
        return checkIds;
    }

    public int getPharmacyId() {
        return pharmacyId;
    }

    public String getPharmacyName() {
        return pharmacyName;
    }

    public List<ChinaMedicineBean> getMedicines() {
        return medicines;
    }

    public String getRemark() {
        return remark;
    }

    public String getProductionRequirements() {
        return productionRequirements;
    }

    public int getFormType() {
        return formType;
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

    public CalculationBean getBill() {
        return bill;
    }

    /**
     * One diagnosis entry tied to a recipe id, carrying the same text-and-ids pair as the outer
     * bean's checkResults and checkIds.
     */
    public static class CmRcdResultsBean {
        private String recipeId;
        private String checkResults;
        private String checkIds;

        public String getRecipeId() {
            return recipeId;
        }

        public String getCheckResults() {
            return checkResults;
        }

        public String getCheckIds() {
            return checkIds;
        }
    }
}
