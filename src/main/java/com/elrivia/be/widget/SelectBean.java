package com.elrivia.be.widget;

/** One option of a DropDownView: the id sent as the filter and the name shown. */
public class SelectBean {

    private int id;
    private String name;

    public int getID() {
        return id;
    }

    public void setID(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
