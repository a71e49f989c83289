/*
 * Groups pharmacies under one int form type. Each PharmaciesBean carries an id, a name, a
 * description and an int star count, all read-only.
 */
package com.elrivia.be.act.chinesedrug.model;

import java.util.List;

public class PharmacyBean {
    private int formType;
    private List<PharmaciesBean> pharmacies;

    public int getFormType() {
        return formType;
    }

    public List<PharmaciesBean> getPharmacies() {
        return pharmacies;
    }

    public static class PharmaciesBean {
        private int pharmacyId;
        private String pharmacyName;
        private String description;
        private int stars;

        public int getPharmacyId() {
            return pharmacyId;
        }

        public String getPharmacyName() {
            return pharmacyName;
        }

        public String getDescription() {
            return description;
        }

        public int getStars() {
            return stars;
        }
    }
}
