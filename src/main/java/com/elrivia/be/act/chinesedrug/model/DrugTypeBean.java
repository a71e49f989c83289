/*
 * A drug type entry with an int code, a name and a select flag. Every field has a setter, and
 * select defaults to false.
 */
package com.elrivia.be.act.chinesedrug.model;

public class DrugTypeBean {
    private int type;
    private String name;
    private boolean select;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
