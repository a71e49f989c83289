/*
 * Read-only detail of one goods request as GoodsOnDetailAty consumes it: text fields for the drug,
 * delivery type, prices, contacts, remark and createTime, the isShared flag, and an integer
 * checkStatus with its checkRemark. checkStatus picks the status label, and only status 3 with a
 * non-empty checkRemark reveals the reason row.
 */
package com.elrivia.be.act.goodson.bean;

/**
 * 商品需求（上架申请）详情 Drug/StudioListDetail，字段与 Drug/DrugListingApp 提交的一致，
 * 另加审核状态。
 */
public class GoodOnDetailBean {
    private int pkid;
    private String drugCommonName;//通用名
    private String drugName;//商品名
    private String standard;//规格
    private String producerName;//生产公司
    private String deliveryType;//配送方式
    private String retailPrice;//零售价
    private String doctorProfit;//医事服务费
    /**
     * Its getter is named isShared(); the activity renders true as 是 and false as 否.
     */
    private boolean isShared;//是否共享
    private String contacts;//联系人
    private String tel;//联系电话
    private String remark;//备注
    /**
     * Values the activity labels: 1 applying, 2 and 5 approved, 3 rejected, 4 listed; any other
     * value shows a blank label.
     */
    private int checkStatus;//审核状态
    /**
     * Displayed only when checkStatus is 3 and this is non-empty.
     */
    private String checkRemark;//拒绝原因
    private String createTime;//申请时间

    public int getPkid() {
        return pkid;
    }

    public String getDrugCommonName() {
        return drugCommonName;
    }

    public String getDrugName() {
        return drugName;
    }

    public String getStandard() {
        return standard;
    }

    public String getProducerName() {
        return producerName;
    }

    public String getDeliveryType() {
        return deliveryType;
    }

    public String getRetailPrice() {
        return retailPrice;
    }

    public String getDoctorProfit() {
        return doctorProfit;
    }

    public boolean isShared() {
        return isShared;
    }

    public String getContacts() {
        return contacts;
    }

    public String getTel() {
        return tel;
    }

    public String getRemark() {
        return remark;
    }

    public int getCheckStatus() {
        return checkStatus;
    }

    public String getCheckRemark() {
        return checkRemark;
    }

    public String getCreateTime() {
        return createTime;
    }
}
