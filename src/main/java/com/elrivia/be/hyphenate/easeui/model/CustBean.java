package com.elrivia.be.hyphenate.easeui.model;

import java.util.List;

/**
 * One department of MasterData/mdCustList with its diseases. Filled by Gson: the field names are
 * the JSON keys.
 */
public class CustBean {
    private int custId;
    private String custName;
    private List<DiseaseItemsBean> diseaseItems;

    public int getCustId() {
        return custId;
    }

    public String getCustName() {
        return custName;
    }

    public List<DiseaseItemsBean> getDiseaseItems() {
        return diseaseItems;
    }

    public static class DiseaseItemsBean {
        private int diseaseId;
        private String diseaseName;

        public int getDiseaseId() {
            return diseaseId;
        }

        public String getDiseaseName() {
            return diseaseName;
        }
    }
}
