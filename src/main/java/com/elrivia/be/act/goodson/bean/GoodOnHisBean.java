/*
 * A data holder for one goods-application history record, which Gson fills from JSON keys that
 * match the field names. Its getters feed GoodOnHisAdapter, and getDeliveryType returns an empty
 * string for a null or empty value so display code never gets null from it.
 */
package com.elrivia.be.act.goodson.bean;

import com.elrivia.be.utils.StringUtil;
import com.google.gson.annotations.SerializedName;

public class GoodOnHisBean {
    @SerializedName("checkRemark")
    private String checkRemark;//拒绝原因
    @SerializedName("checkStatus")
    private int checkStatus;//审核状态
    @SerializedName("createTime")
    private String createTime;//申请时间
    @SerializedName("deliveryType")
    private String deliveryType;//配送方式
    @SerializedName("drugCommonName")
    private String drugCommonName;//通用名
    @SerializedName("drugName")
    private String drugName;//商品名
    @SerializedName("pkid")
    private int pkid;//主键id
    @SerializedName("producerName")
    private String producerName;//生产公司


    public String getCheckRemark() {
        return checkRemark;
    }

    public void setCheckRemark(String checkRemark) {
        this.checkRemark = checkRemark;
    }

    public int getCheckStatus() {
        return checkStatus;
    }

    public void setCheckStatus(int checkStatus) {
        this.checkStatus = checkStatus;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getDeliveryType() {
        // Only this getter normalises its value. The other String getters may return null.
        if (!StringUtil.isEmpty(deliveryType)) {
            return deliveryType;
        } else {
            return "";
        }
    }

    public void setDeliveryType(String deliveryType) {
        this.deliveryType = deliveryType;
    }

    public String getDrugCommonName() {
        return drugCommonName;
    }

    public void setDrugCommonName(String drugCommonName) {
        this.drugCommonName = drugCommonName;
    }

    public String getDrugName() {
        return drugName;
    }

    public void setDrugName(String drugName) {
        this.drugName = drugName;
    }

    public int getPkid() {
        return pkid;
    }

    public void setPkid(int pkid) {
        this.pkid = pkid;
    }

    public String getProducerName() {
        return producerName;
    }

    public void setProducerName(String producerName) {
        this.producerName = producerName;
    }
}
