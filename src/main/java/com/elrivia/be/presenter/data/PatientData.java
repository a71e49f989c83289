/*
 * Holds one patient row: identity and display strings, age, a dataType int, an unread flag, a
 * label name, contact details, and cost and payment amounts. mobile, the two is_ flags, and the
 * cost and payment ints can only be set. Any field left unset reads as null, 0 or false.
 */
package com.elrivia.be.presenter.data;

/** A patient as listed by the legacy doctor API. */
public class PatientData {

    /**
     * Primitive int, so a missing age reads as 0.
     */
    private int age;
    private String createtime;
    /**
     * A bare int whose meanings are not defined here.
     */
    private int dataType;
    private String gender;
    private String head;
    /**
     * Kept as given; nothing here derives it from patient_name.
     */
    private String initils;
    private String mid;
    private String patient_name;
    private boolean unread;
    private boolean is_attention;
    private boolean is_open;
    private String labelname;
    /**
     * The cost fields and pay_money are ints, so they hold whole numbers only, whereas
     * PatientNewData keeps the same cost keys as Strings.
     */
    private int line_cost;
    private String mobile;
    private int pay_money;
    private int tel_cost;
    private int tw_cost;
    private int video_cost;

    /**
     * Declaring the mid constructor removes Java's implicit no-arg constructor, so without this
     * one new PatientData() would not compile.
     */
    public PatientData() {
    }

    /**
     * Sets only mid; every other field stays null, 0 or false.
     */
    public PatientData(String mid) {
        this.mid = mid;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getInitils() {
        return initils;
    }

    public void setInitils(String initils) {
        this.initils = initils;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getPatient_name() {
        return patient_name;
    }

    public void setPatient_name(String patient_name) {
        this.patient_name = patient_name;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public void setIs_attention(boolean is_attention) {
        this.is_attention = is_attention;
    }

    public void setIs_open(boolean is_open) {
        this.is_open = is_open;
    }

    public String getLabelname() {
        return labelname;
    }

    public void setLabelname(String labelname) {
        this.labelname = labelname;
    }

    public void setLine_cost(int line_cost) {
        this.line_cost = line_cost;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPay_money(int pay_money) {
        this.pay_money = pay_money;
    }

    public void setTel_cost(int tel_cost) {
        this.tel_cost = tel_cost;
    }

    public void setTw_cost(int tw_cost) {
        this.tw_cost = tw_cost;
    }

    public void setVideo_cost(int video_cost) {
        this.video_cost = video_cost;
    }

}
