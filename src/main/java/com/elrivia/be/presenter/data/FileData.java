/*
 * Carries one file entry with fileUrl and pkid readable through getters, and createtime and
 * diagnosis_id that can only be set. The setters store values without checks, so any field left
 * unset reads as null.
 */
package com.elrivia.be.presenter.data;

public class FileData {

    private String fileUrl;
    private String pkid;
    private String createtime;
    private String diagnosis_id;

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getPkid() {
        return pkid;
    }

    public void setPkid(String pkid) {
        this.pkid = pkid;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setDiagnosis_id(String diagnosis_id) {
        this.diagnosis_id = diagnosis_id;
    }

}
