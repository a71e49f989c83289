/*
 * A typed, named group of advice texts, where each AdvicesBean is an id with its content. All
 * values are read-only.
 */
package com.elrivia.be.act.chinesedrug.model;

import java.util.List;

public class CnDrugRemark {
    private int type;
    private String name;
    private List<AdvicesBean> advices;

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public List<AdvicesBean> getAdvices() {
        return advices;
    }

    public static class AdvicesBean {
        private int id;
        private String content;

        public int getId() {
            return id;
        }

        public String getContent() {
            return content;
        }
    }
}
