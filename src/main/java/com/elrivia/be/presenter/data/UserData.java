/*
 * Holds a profile mapped from JSON by Gson. Each annotated field takes its value from the key
 * named in @SerializedName, which often differs from the Java name; for example, the key "Pkid"
 * fills userObjId. The fields without annotations are matched by their own names. The class is
 * plain state with accessors and no logic, so a missing key leaves strings null, ints 0 and
 * booleans false.
 */
package com.elrivia.be.presenter.data;

import com.google.gson.annotations.SerializedName;

/** A doctor's profile (user/DoctorInfo keys), also used for a patient's details. */
public class UserData {

    /**
     * The key is "Pkid" while the field is userObjId. Renaming the field leaves the mapping
     * intact, but editing the annotation string changes which JSON key is read.
     */
    @SerializedName("Pkid")
    private String userObjId;
    @SerializedName("Name")
    private String name;
    @SerializedName("Head")
    private String head;
    @SerializedName("Title")
    private String title;
    /**
     * The key "HispitalId" is matched exactly, case included, and is a separate key from
     * "HospitalName" on the next field.
     */
    @SerializedName("HispitalId")
    private String hispitalId;
    @SerializedName("HospitalName")
    private String hospitalName;
    @SerializedName("Gender")
    private String gender;
    @SerializedName("CustName")
    private String custName;
    @SerializedName("Remark")
    private String remark;
    @SerializedName("Introduction")
    private String introduction;
    /**
     * The keys mix their casing ("Auth_Status" versus "qrcode"), and Gson matches them exactly, so
     * each annotation string must stay as written. auth_Status is an int, and a missing key leaves
     * it at 0.
     */
    @SerializedName("Auth_Status")
    private int auth_Status;
    /**
     * qrcode, qrcode2, qrcode3 and studioQrcode are separate string fields, and each reads null if
     * its key is absent.
     */
    @SerializedName("qrcode")
    private String qrcode;
    @SerializedName("qrcode2")
    private String qrcode2;
    @SerializedName("qrcode3")
    private String qrcode3;
    @SerializedName("studioQrcode")
    private String studioQrcode;
    @SerializedName("invite_code")
    private String invite_code;
    /**
     * idt_auth_status is an int kept apart from auth_Status. Both default to 0.
     */
    @SerializedName("idt_auth_status")
    private int idt_auth_status;
    /**
     * Defaults to false. It has a setter but no getter in this class.
     */
    @SerializedName("cert_is_complete")
    private boolean cert_is_complete;
    /**
     * studioId is an int, so a missing key reads as 0.
     */
    @SerializedName("studioId")
    private int studioId;
    @SerializedName("internetHospitalName")
    private String internetHospitalName;
    /**
     * idCard (key "idCard") and the unannotated idcard field below are distinct, because Java
     * names are case-sensitive. A JSON key "idcard" fills the latter, and "idCard" fills the
     * former. setIdcard writes the lower-case field, while getIdCard reads the other one.
     */
    @SerializedName("idCard")
    private String idCard;
    @SerializedName("idtType")
    private String idtType;
    /**
     * The fields from here on carry no annotation, so each is matched by its own Java name as the
     * key. They have setters only.
     */
    private String account;
    /**
     * age is an int, so a missing key leaves it at 0.
     */
    private int age;
    private String addr;
    private String joinTime;
    private String allergys;
    private String labelName;
    private String idcard;
    /**
     * allergic_drugs_his, previous_his and surgery_his are free text and null when absent.
     */
    private String allergic_drugs_his;
    private String previous_his;
    private String surgery_his;

    public String getUserObjId() {
        return userObjId;
    }

    public void setUserObjId(String userObjId) {
        this.userObjId = userObjId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHispitalId() {
        return hispitalId;
    }

    public void setHispitalId(String hispitalId) {
        this.hispitalId = hispitalId;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getCustName() {
        return custName;
    }

    public void setCustName(String custName) {
        this.custName = custName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public int getAuth_Status() {
        return auth_Status;
    }

    public void setAuth_Status(int auth_Status) {
        this.auth_Status = auth_Status;
    }

    public String getQrcode() {
        return qrcode;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    public String getQrcode2() {
        return qrcode2;
    }

    public void setQrcode2(String qrcode2) {
        this.qrcode2 = qrcode2;
    }

    public String getQrcode3() {
        return qrcode3;
    }

    public void setQrcode3(String qrcode3) {
        this.qrcode3 = qrcode3;
    }

    public String getStudioQrcode() {
        return studioQrcode;
    }

    public void setStudioQrcode(String studioQrcode) {
        this.studioQrcode = studioQrcode;
    }

    public String getInvite_code() {
        return invite_code;
    }

    public void setInvite_code(String invite_code) {
        this.invite_code = invite_code;
    }

    public int getIdt_auth_status() {
        return idt_auth_status;
    }

    public void setIdt_auth_status(int idt_auth_status) {
        this.idt_auth_status = idt_auth_status;
    }

    public void setCert_is_complete(boolean cert_is_complete) {
        this.cert_is_complete = cert_is_complete;
    }

    public int getStudioId() {
        return studioId;
    }

    public void setStudioId(int studioId) {
        this.studioId = studioId;
    }

    public void setInternetHospitalName(String internetHospitalName) {
        this.internetHospitalName = internetHospitalName;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getIdtType() {
        return idtType;
    }

    public void setIdtType(String idtType) {
        this.idtType = idtType;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public void setJoinTime(String joinTime) {
        this.joinTime = joinTime;
    }

    public void setAllergys(String allergys) {
        this.allergys = allergys;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public void setAllergic_drugs_his(String allergic_drugs_his) {
        this.allergic_drugs_his = allergic_drugs_his;
    }

    public void setPrevious_his(String previous_his) {
        this.previous_his = previous_his;
    }

    public void setSurgery_his(String surgery_his) {
        this.surgery_his = surgery_his;
    }

}
