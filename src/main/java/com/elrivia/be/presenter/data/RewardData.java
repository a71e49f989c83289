/*
 * Holds a reward's point count together with its icon and remark text.
 */
package com.elrivia.be.presenter.data;

public class RewardData {

    /**
     * point is an int, so an unset point count reads as 0.
     */
    private int point;
    private String icon;
    private String remark;

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

}
