/*
 * Read-only details of one assistant account: id, name, mobile number, password and an int status.
 * It is Serializable so it can travel in an Intent or Bundle.
 */
package com.elrivia.be.act.subaccount.model;

import java.io.Serializable;

public class MySubBean implements Serializable {
    private String assistId;
    private String assistName;
    private String mobileNo;
    private String password;
    private int status;

    public String getAssistId() {
        return assistId;
    }

    public String getAssistName() {
        return assistName;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public String getPassword() {
        return password;
    }

    public int getStatus() {
        return status;
    }
}
