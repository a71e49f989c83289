package com.elrivia.be.act.genetest.bean;

/**
 * An id and name with a select flag, the only field setSelect lets other code change, false until
 * set.
 */
public class ReDationClassBean {
    private int id;
    private String name;
    private boolean select;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
