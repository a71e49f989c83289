/*
 * Represents one row of the points detail list, where dateType decides whether the row is a
 * year-month header or a points entry. dateType is set only by the constructor and has no setter,
 * so a row's kind is fixed once the row is built. All other fields are filled afterwards through
 * setters and read null or 0 until then.
 */
package com.elrivia.be.presenter.data;

/** A row of the points detail list: dateType 0 is a year-month header, 1 a points entry. */
public class PointItem {

    private String busTypeCode;
    /**
     * Fixed at construction. Nothing here rejects values other than 0 or 1.
     */
    private int dateType;
    private String deliveryDtId;
    private String detail_description;
    private int id;
    private String integral_date;
    /**
     * The points amount is kept as text. Parse it before adding rows together.
     */
    private String integral_number;
    private String orderId;
    private String prescriptionId;
    /**
     * status is an int with no meanings defined here. An unset status reads as 0.
     */
    private int status;
    private String yearMonth;
    private String zx;
    private String cumulativeJf;

    /**
     * This is the only constructor, so every PointItem must be created with its row kind; for
     * example, new PointItem(0) builds a month header.
     */
    public PointItem(int dateType) {
        this.dateType = dateType;
    }

    public String getBusTypeCode() {
        return busTypeCode;
    }

    public void setBusTypeCode(String busTypeCode) {
        this.busTypeCode = busTypeCode;
    }

    public int getDateType() {
        return dateType;
    }

    public String getDeliveryDtId() {
        return deliveryDtId;
    }

    public void setDeliveryDtId(String deliveryDtId) {
        this.deliveryDtId = deliveryDtId;
    }

    public String getDetail_description() {
        return detail_description;
    }

    public void setDetail_description(String detail_description) {
        this.detail_description = detail_description;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIntegral_date() {
        return integral_date;
    }

    public void setIntegral_date(String integral_date) {
        this.integral_date = integral_date;
    }

    public String getIntegral_number() {
        return integral_number;
    }

    public void setIntegral_number(String integral_number) {
        this.integral_number = integral_number;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPrescriptionId() {
        return prescriptionId;
    }

    public void setPrescriptionId(String prescriptionId) {
        this.prescriptionId = prescriptionId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getYearMonth() {
        return yearMonth;
    }

    public void setYearMonth(String yearMonth) {
        this.yearMonth = yearMonth;
    }

    public String getZx() {
        return zx;
    }

    public void setZx(String zx) {
        this.zx = zx;
    }

    public void setCumulativeJf(String cumulativeJf) {
        this.cumulativeJf = cumulativeJf;
    }

}
