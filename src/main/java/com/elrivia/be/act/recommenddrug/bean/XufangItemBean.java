/*
 * The outer class holds nothing but the nested ItemsBean, which carries one drug's name, common
 * name, quantity and standard as strings, with getters only.
 */
package com.elrivia.be.act.recommenddrug.bean;

public class XufangItemBean {

    public static class ItemsBean {
        private String drugName;
        private String commonName;
        private String qty;
        private String standard;

        public String getDrugName() {
            return drugName;
        }

        public String getCommonName() {
            return commonName;
        }

        public String getQty() {
            return qty;
        }

        public String getStandard() {
            return standard;
        }
    }
}
