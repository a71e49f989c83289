/*
 * Read-only entry holding a doctor name, a head string and an int duty value.
 */
package com.elrivia.be.act.traditionalrecipe.bean;

public class DutyDetailBean {
    private String doctorName;
    private String head;
    private int duty;

    public String getDoctorName() {
        return doctorName;
    }

    public String getHead() {
        return head;
    }

    public int getDuty() {
        return duty;
    }
}
