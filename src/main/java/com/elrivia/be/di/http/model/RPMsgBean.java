/*
 * Read-only message data: member hx id and int id, patient name and head image, chat id, closed
 * and charge flags, and recommendation and commodity ids as strings.
 */
package com.elrivia.be.di.http.model;

public class RPMsgBean {
    private String memberHxId;
    private int memberId;
    private String hzName;
    private String hzHead;
    private int buChatId;
    /**
     * Primitive booleans, so an absent closed or charge reads as false.
     */
    private boolean closed;
    private boolean charge;
    private String recommendationId;
    private String commodityId;

    public String getMemberHxId() {
        return memberHxId;
    }

    public int getMemberId() {
        return memberId;
    }

    public String getHzName() {
        return hzName;
    }

    public String getHzHead() {
        return hzHead;
    }

    public int getBuChatId() {
        return buChatId;
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isCharge() {
        return charge;
    }

    public String getRecommendationId() {
        return recommendationId;
    }

    public String getCommodityId() {
        return commodityId;
    }
}
