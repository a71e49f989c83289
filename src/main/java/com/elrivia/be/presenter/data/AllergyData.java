/*
 * Holds an allergy record in four private strings, written only through setters that store each
 * value unchanged; any field never set stays null.
 */
package com.elrivia.be.presenter.data;

public class AllergyData {

    private String allergy_names;
    private String createtime;
    private String doctor_name;
    private String pkid;

    public void setAllergy_names(String allergy_names) {
        this.allergy_names = allergy_names;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setDoctor_name(String doctor_name) {
        this.doctor_name = doctor_name;
    }

    public void setPkid(String pkid) {
        this.pkid = pkid;
    }

}
