/*
 * Grid cell data: an id, a label, an int resource id, an open flag, and a public showRedMsg flag.
 */
package com.elrivia.be.di.http.model;

public class MainGirdBean {
    private int id;
    private String name;
    private int res;
    private boolean open;
    /**
     * showRedMsg has no accessors; callers read and write the field itself.
     */
    public boolean showRedMsg;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRes() {
        return res;
    }

    public void setRes(int res) {
        this.res = res;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }
}
