/*
 * Holds a pkid and a name through plain accessors, plus a public flag.
 */
package com.elrivia.be.presenter.data;

/** A sub-department (or drug sub-class). */
public class DeptChildData {

    /**
     * Public with no accessor and false by default.
     */
    public boolean isCheck;
    private String pkid;
    private String name;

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

}
