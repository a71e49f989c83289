/*
 * Holds a pkid, a name, a list of children and a public flag; accessors store and return values
 * unchanged.
 */
package com.elrivia.be.presenter.data;

import java.util.List;

/** A department (or drug class) with its sub-items. */
public class DeptData {

    public boolean isCheck;
    private String pkid;
    private String name;
    /**
     * Null until set; the getter returns the stored list, not a copy.
     */
    private List<DeptChildData> childList;

    public String getPkid() {
        return pkid;
    }

    public void setPkid(String pkid) {
        this.pkid = pkid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<DeptChildData> getChildList() {
        return childList;
    }

    public void setChildList(List<DeptChildData> childList) {
        this.childList = childList;
    }

}
