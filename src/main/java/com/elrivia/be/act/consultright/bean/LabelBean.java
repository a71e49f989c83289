/*
 * Holds one consultation label: a number, a display name, a list of hxIds and a selection flag.
 * Only the flag can be changed through these methods.
 */
package com.elrivia.be.act.consultright.bean;

import java.util.List;

public class LabelBean {
    private int label;
    private String name;
    private boolean select;
    private List<String> hxIds;

    public int getLabel() {
        return label;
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

    public List<String> getHxIds() {
        return hxIds;
    }
}
