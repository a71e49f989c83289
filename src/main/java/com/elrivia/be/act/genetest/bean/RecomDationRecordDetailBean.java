/*
 * Detail of one record: member head, memberName, gender and age, sendTime, createTime and
 * finishTime, totalPrice and orderStuats as text, with nested DrugsBean lines and DeliveryListBean
 * deliveries. Only getters exist, so every field reads null, or 0 for age, until populated.
 */
package com.elrivia.be.act.genetest.bean;

import java.util.List;

public class RecomDationRecordDetailBean {
    private String head;
    private String memberName;
    private String gender;
    private int age;
    private String sendTime;
    private String totalPrice;
    private String orderStuats;
    private String createTime;
    private String finishTime;
    /**
     * Null when never assigned, as with deliveryList.
     */
    private List<DrugsBean> drugs;
    private List<DeliveryListBean> deliveryList;

    public String getHead() {
        return head;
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

    public String getSendTime() {
        return sendTime;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public String getOrderStuats() {
        return orderStuats;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getFinishTime() {
        return finishTime;
    }

    public List<DrugsBean> getDrugs() {
        return drugs;
    }

    public List<DeliveryListBean> getDeliveryList() {
        return deliveryList;
    }

    /**
     * One drug line of the record: drugName, standard, qty and price, all strings; unlike
     * DeliveryDrugItemBean it carries no commonName or sixRate.
     */
    public static class DrugsBean {
        private String drugName;
        private String standard;
        private String qty;
        private String price;

        public String getDrugName() {
            return drugName;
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
    }
}
