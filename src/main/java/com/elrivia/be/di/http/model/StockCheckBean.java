/*
 * Stock check result nested three levels deep. The outer class holds a code and a list of drugs.
 * Each drug holds its name, common name, standard and a list of stocks, and each stock pairs a
 * warehouse name with an int quantity.
 */
package com.elrivia.be.di.http.model;

import java.util.List;

public class StockCheckBean {
    private String code;
    /**
     * drugStocks and each drug's stocks list stay null when they were never filled; check both
     * levels before iterating.
     */
    private List<DrugStocksBean> drugStocks;

    public String getCode() {
        return code;
    }

    public List<DrugStocksBean> getDrugStocks() {
        return drugStocks;
    }

    public static class DrugStocksBean {
        private String drugName;
        private String drugCommonName;
        private String drugStandard;
        private List<StocksBean> stocks;

        public String getDrugName() {
            return drugName;
        }

        public String getDrugCommonName() {
            return drugCommonName;
        }

        public String getDrugStandard() {
            return drugStandard;
        }

        public List<StocksBean> getStocks() {
            return stocks;
        }

        public static class StocksBean {
            private String warehouseName;
            /**
             * An absent quantity reads as 0, the same as a warehouse that holds none.
             */
            private int quantity;

            public String getWarehouseName() {
                return warehouseName;
            }

            public int getQuantity() {
                return quantity;
            }
        }
    }
}
