/*
 * Home page config: showArticle and showLive as ints (ConfigSelfHomeAty treats 1 as shown) and the
 * function groups. Each group has a type (type 0 is the home group there), a text and its list of
 * functions.
 */
package com.elrivia.be.act.selfdefinehome.bean;

import java.util.List;

public class ConfigFunctionBean {
    private int showArticle;
    private int showLive;
    private List<GroupsBean> groups;

    public int getShowArticle() {
        return showArticle;
    }

    public int getShowLive() {
        return showLive;
    }

    public List<GroupsBean> getGroups() {
        return groups;
    }

    public static class GroupsBean {
        private int type;
        private String content;
        private List<FunctionBean> list;

        public int getType() {
            return type;
        }

        public String getContent() {
            return content;
        }

        public List<FunctionBean> getList() {
            return list;
        }
    }
}
