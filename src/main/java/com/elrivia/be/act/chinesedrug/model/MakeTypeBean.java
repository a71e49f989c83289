/*
 * A named option with a select flag. Only the flag can be changed after creation.
 */
package com.elrivia.be.act.chinesedrug.model;

public class MakeTypeBean {
    private String name;
    private boolean select;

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
