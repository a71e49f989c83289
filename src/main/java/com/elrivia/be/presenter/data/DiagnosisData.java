/*
 * Holds a diagnosis entry's text, attached file list and edit flag through getters and setters,
 * with createtime and pkid written only through setters.
 */
package com.elrivia.be.presenter.data;

import java.util.List;

public class DiagnosisData {

    private String content;
    private List<FileData> fileList;
    /**
     * Starts false, so isCan_edit reports false for any entry whose flag is never set.
     */
    private boolean can_edit;
    private String createtime;
    private String pkid;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<FileData> getFileList() {
        return fileList;
    }

    public void setFileList(List<FileData> fileList) {
        this.fileList = fileList;
    }

    public boolean isCan_edit() {
        return can_edit;
    }

    public void setCan_edit(boolean can_edit) {
        this.can_edit = can_edit;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setPkid(String pkid) {
        this.pkid = pkid;
    }

}
