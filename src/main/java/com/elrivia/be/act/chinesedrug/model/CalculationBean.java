/*
 * Holds a prescription's fee breakdown as strings: discount, doctor profit and its maximum,
 * medical expenses, processing fee and total. Only totalAmount has a setter, so it is the one
 * field the app can change after creation.
 */
package com.elrivia.be.act.chinesedrug.model;

public class CalculationBean {
    private String discount;
    private String doctorMaxProfit;
    private String doctorProfit;
    private String medicalExpenses;
    private String processingFee;
    private String totalAmount;

    public String getDiscount() {
        return discount;
    }

    public String getDoctorMaxProfit() {
        return doctorMaxProfit;
    }

    public String getDoctorProfit() {
        return doctorProfit;
    }

    public String getMedicalExpenses() {
        return medicalExpenses;
    }

    public String getProcessingFee() {
        return processingFee;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }
}
