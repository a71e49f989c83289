/*
 * Holds a disease entry with two separate identifiers, a name and two more fields that only have
 * setters; each setter stores its value unchanged.
 */
package com.elrivia.be.presenter.data;

/** A disease in the doctor's list; chinese marks a Chinese-medicine one. */
public class DiseaseData {

    /**
     * diseaseId and pkid are independent strings; setting one never fills the other.
     */
    private String diseaseId;
    private String pkid;
    /**
     * Defaults to false.
     */
    private boolean chinese;
    private String doctor_id;
    private String name;

    public String getDiseaseId() {
        return diseaseId;
    }

    public void setDiseaseId(String diseaseId) {
        this.diseaseId = diseaseId;
    }

    public String getPkid() {
        return pkid;
    }

    public void setPkid(String pkid) {
        this.pkid = pkid;
    }

    public void setChinese(boolean chinese) {
        this.chinese = chinese;
    }

    public void setDoctor_id(String doctor_id) {
        this.doctor_id = doctor_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
