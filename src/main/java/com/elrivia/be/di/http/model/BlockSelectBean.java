/*
 * An option with an id and text; is_check is a public field holding whether it is selected, read
 * and written directly.
 */
package com.elrivia.be.di.http.model;

public class BlockSelectBean {
    private int id;
    private String txt;
    public boolean is_check;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTxt() {
        return txt;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }
}
