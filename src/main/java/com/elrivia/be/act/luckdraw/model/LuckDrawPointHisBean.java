/*
 * Point history: jfTotal here is an int, unlike the String of the same name in LuckDrawBean, plus
 * a list of entries whose date, type and point are all Strings, so point needs parsing before any
 * arithmetic.
 */
package com.elrivia.be.act.luckdraw.model;

import java.util.List;

public class LuckDrawPointHisBean {
    private int jfTotal;
    private List<PointListBean> pointList;

    public int getJfTotal() {
        return jfTotal;
    }

    public List<PointListBean> getPointList() {
        return pointList;
    }

    public static class PointListBean {
        private String date;
        private String type;
        private String point;

        public String getDate() {
            return date;
        }

        public String getType() {
            return type;
        }

        public String getPoint() {
            return point;
        }
    }
}
