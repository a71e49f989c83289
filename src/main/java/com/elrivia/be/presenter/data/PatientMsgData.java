/*
 * Holds one row of a message list, with its row kind fixed when it is built and its other values,
 * such as sender, times, ids, message type, record contents, DrugData and file strings and a
 * confirm flag, supplied through setters. The class declares no getters, itemType included.
 */
package com.elrivia.be.presenter.data;

import java.util.List;

/** One row of a patient's message history: itemType 1 is a time divider, 2 a message. */
public class PatientMsgData {

    /**
     * No setter reassigns it, so the kind chosen at construction stays with the row.
     */
    private int itemType;

    private String createtime;
    private String createuser;
    private List<DrugData> drugList;
    /**
     * Holds plain Strings, unlike the FileData lists in the other record types here.
     */
    private List<String> fileList;
    private String head;
    private boolean is_confirm;
    private String medical_id;
    private String minute;
    private String msg_id;
    private int msg_type;
    private String rcd_contents;
    private int user_type;
    private String username;
    private String zx_no;

    /**
     * The only constructor, so new PatientMsgData() will not compile and every row must name its
     * kind when it is created.
     */
    public PatientMsgData(int itemType) {
        this.itemType = itemType;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setCreateuser(String createuser) {
        this.createuser = createuser;
    }

    public void setDrugList(List<DrugData> drugList) {
        this.drugList = drugList;
    }

    public void setFileList(List<String> fileList) {
        this.fileList = fileList;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public void setIs_confirm(boolean is_confirm) {
        this.is_confirm = is_confirm;
    }

    public void setMedical_id(String medical_id) {
        this.medical_id = medical_id;
    }

    public void setMinute(String minute) {
        this.minute = minute;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    public void setMsg_type(int msg_type) {
        this.msg_type = msg_type;
    }

    public void setRcd_contents(String rcd_contents) {
        this.rcd_contents = rcd_contents;
    }

    public void setUser_type(int user_type) {
        this.user_type = user_type;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setZx_no(String zx_no) {
        this.zx_no = zx_no;
    }

}
