/*
 * Holds one detail record: the person's age and gender, the inviter and register, the pharmacy,
 * the points and total amount as text, and the drugs involved as a list of DrugData. It is a plain
 * holder with no logic, and each accessor passes its field through unchanged.
 */
package com.elrivia.be.presenter.data;

import java.util.List;

public class PointDetailData {

    /**
     * age and formType are ints, so a value that was never set reads as 0 and cannot be told apart
     * from a real zero.
     */
    private int age;
    private int formType;
    private String gender;
    private String inviter;
    private List<DrugData> itemList;
    /**
     * The snake_case names (member_name, rcd_result, server_time) are used as they stand, and
     * their accessors follow them, as in getMember_name.
     */
    private String member_name;
    private String note;
    private String pharmacyName;
    private String pointSrc;
    /**
     * points and totalAmount are strings. Convert them before summing; for example, parse "12.5"
     * to get 12.5. An unset value is null.
     */
    private String points;
    private String rcd_result;
    private String register;
    private String server_time;
    private String totalAmount;

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getFormType() {
        return formType;
    }

    public void setFormType(int formType) {
        this.formType = formType;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getInviter() {
        return inviter;
    }

    public void setInviter(String inviter) {
        this.inviter = inviter;
    }

    public List<DrugData> getItemList() {
        return itemList;
    }

    /**
     * Keeps the given list reference, not a copy.
     */
    public void setItemList(List<DrugData> itemList) {
        this.itemList = itemList;
    }

    public String getMember_name() {
        return member_name;
    }

    public void setMember_name(String member_name) {
        this.member_name = member_name;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getPharmacyName() {
        return pharmacyName;
    }

    public void setPharmacyName(String pharmacyName) {
        this.pharmacyName = pharmacyName;
    }

    public String getPointSrc() {
        return pointSrc;
    }

    public void setPointSrc(String pointSrc) {
        this.pointSrc = pointSrc;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public String getRcd_result() {
        return rcd_result;
    }

    public void setRcd_result(String rcd_result) {
        this.rcd_result = rcd_result;
    }

    public String getRegister() {
        return register;
    }

    public void setRegister(String register) {
        this.register = register;
    }

    public String getServer_time() {
        return server_time;
    }

    public void setServer_time(String server_time) {
        this.server_time = server_time;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

}
