/*
 * Holds a prescription order's detail: head, patient data, prescription time, check result and
 * total price. It also holds the drugs as CfDrugsBean items, the delivery entries, and the order
 * status with its created and finished times. Only getters are declared, so no code here sets a
 * field; an instance made with new has null fields and a patientAge of 0.
 */
package com.elrivia.be.act.index.model;

import com.elrivia.be.act.genetest.bean.DeliveryListBean;

import java.util.List;

public class MedicatinDetailBean {
    private String head;
    private String patientName;
    /**
     * The only numeric field; prices, times and quantities are all kept as strings.
     */
    private int patientAge;
    private String patientGender;
    private String cfCreateTime;
    private String cfCheckResult;
    private String cfTotalPrice;
    /**
     * Either list is null when nothing sets it, so check it before iterating.
     */
    private List<CfDrugsBean> cfDrugs;
    private List<DeliveryListBean> deliveryList;
    private String mainOrderStuats;
    private String createTime;
    private String finishTime;

    public String getHead() {
        return head;
    }

    public String getPatientName() {
        return patientName;
    }

    public int getPatientAge() {
        return patientAge;
    }

    public String getPatientGender() {
        return patientGender;
    }

    public String getCfCreateTime() {
        return cfCreateTime;
    }

    public String getCfCheckResult() {
        return cfCheckResult;
    }

    public String getCfTotalPrice() {
        return cfTotalPrice;
    }

    public List<CfDrugsBean> getCfDrugs() {
        return cfDrugs;
    }

    public List<DeliveryListBean> getDeliveryList() {
        return deliveryList;
    }

    public String getMainOrderStuats() {
        return mainOrderStuats;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getFinishTime() {
        return finishTime;
    }

    /**
     * One drug line of the prescription: names, standard, quantity, price, usage text and purchase
     * remark, all kept as strings.
     */
    public static class CfDrugsBean {
        private String drugName;
        private String commonName;
        private String standard;
        private String qty;
        private String price;
        private String useTypeNum;
        private String buyRemark;

        public String getDrugName() {
            return drugName;
        }

        public String getCommonName() {
            return commonName;
        }

        public String getStandard() {
            return standard;
        }

        public String getQty() {
            return qty;
        }

        public String getPrice() {
            return price;
        }

        public String getUseTypeNum() {
            return useTypeNum;
        }

        public String getBuyRemark() {
            return buyRemark;
        }
    }
}
