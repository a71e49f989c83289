/*
 * Detail of one promotion package: names, two prices, sixRate, remark, rule, evaluate and filePath
 * as read-only Strings, plus its drug rows. DrugsBean, by contrast, has setters for 13 of its 14
 * fields (all but filePath), so drug rows can be edited in place after loading. Every quantity and
 * price in it is a String and must be parsed before any arithmetic.
 */
package com.elrivia.be.act.market.bean;

import java.util.List;

public class MarketingDetailBean {
    private String name;
    /**
     * marketPrice and price are separate fields; getPrice returns only price.
     */
    private String marketPrice;
    private String price;
    private String sixRate;
    private String remark;
    private String rule;
    private String evaluate;
    private String filePath;
    /**
     * The rows of this package, returned by getDrugs as this same list object.
     */
    private List<DrugsBean> drugs;

    public String getName() {
        return name;
    }

    public String getMarketPrice() {
        return marketPrice;
    }

    public String getPrice() {
        return price;
    }

    public String getSixRate() {
        return sixRate;
    }

    public String getRemark() {
        return remark;
    }

    public String getRule() {
        return rule;
    }

    public String getEvaluate() {
        return evaluate;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Returns the list itself, so edits to its DrugsBean rows change this bean too.
     */
    public List<DrugsBean> getDrugs() {
        return drugs;
    }

    /**
     * One drug in the package; only showadd is a boolean, and every other field is a String.
     */
    public static class DrugsBean {
        private String drugId;
        private String name;
        private String standard;
        private String producer;
        private String filePath;
        /**
         * getDurgPrice and setDurgPrice use this same spelling.
         */
        private String durgPrice;
        /**
         * num and lastNum are Strings; parse them before comparing or counting, and expect null if
         * a value never arrived.
         */
        private String num;
        private String lastNum;
        private String unitName;
        /**
         * useNum, useNumName, useType and dayUseNum are kept as separate Strings with no checks
         * that they agree.
         */
        private String useNum;
        private String useNumName;
        private String useType;
        private String dayUseNum;
        /**
         * A boolean field, so it is false until setShowadd is called.
         */
        private boolean showadd;

        public String getDrugId() {
            return drugId;
        }

        public void setDrugId(String drugId) {
            this.drugId = drugId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getStandard() {
            return standard;
        }

        public void setStandard(String standard) {
            this.standard = standard;
        }

        public String getProducer() {
            return producer;
        }

        public void setProducer(String producer) {
            this.producer = producer;
        }

        /**
         * filePath has no setter, so it keeps whatever value it was filled with.
         */
        public String getFilePath() {
            return filePath;
        }

        public String getDurgPrice() {
            return durgPrice;
        }

        public void setDurgPrice(String durgPrice) {
            this.durgPrice = durgPrice;
        }

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public String getLastNum() {
            return lastNum;
        }

        public void setLastNum(String lastNum) {
            this.lastNum = lastNum;
        }

        public String getUnitName() {
            return unitName;
        }

        public void setUnitName(String unitName) {
            this.unitName = unitName;
        }

        public String getUseNum() {
            return useNum;
        }

        public void setUseNum(String useNum) {
            this.useNum = useNum;
        }

        public String getUseNumName() {
            return useNumName;
        }

        public void setUseNumName(String useNumName) {
            this.useNumName = useNumName;
        }

        public String getUseType() {
            return useType;
        }

        public void setUseType(String useType) {
            this.useType = useType;
        }

        public String getDayUseNum() {
            return dayUseNum;
        }

        public void setDayUseNum(String dayUseNum) {
            this.dayUseNum = dayUseNum;
        }

        public boolean isShowadd() {
            return showadd;
        }

        public void setShowadd(boolean showadd) {
            this.showadd = showadd;
        }
    }
}
