/*
 * Holds a doctor's profile in eight private strings, each with a getter and setter that return and
 * store the value unchanged; none is validated, so an unset field reads null.
 */
package com.elrivia.be.presenter.data;

public class DoctorData {

    private String deptName;
    private String header;
    private String hospital;
    /**
     * intro and introDetail are stored separately; nothing here derives one from the other, so
     * both must be set.
     */
    private String intro;
    private String introDetail;
    private String name;
    private String title;
    /**
     * Its accessors, getdId and setdId, keep the field's exact spelling after get and set.
     */
    private String dId;

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getIntroDetail() {
        return introDetail;
    }

    public void setIntroDetail(String introDetail) {
        this.introDetail = introDetail;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getdId() {
        return dId;
    }

    public void setdId(String dId) {
        this.dId = dId;
    }

}
