/*
 * Stores three independent strings through plain getters and setters that keep values exactly as
 * given; nothing is validated, so each stays null until its setter runs.
 */
package com.elrivia.be.presenter.data;

/** The about-us page: title, HTML remark and logo url. */
public class AboutData {

    private String title;
    private String remark;
    private String logo;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

}
