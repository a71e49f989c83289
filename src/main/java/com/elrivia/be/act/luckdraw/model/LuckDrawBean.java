/*
 * The lucky-draw screen's data: jfTotal as a String plus the list of draw activities, read through
 * getters only.
 */
package com.elrivia.be.act.luckdraw.model;

import java.util.List;

public class LuckDrawBean {
    private String jfTotal;
    private List<ActivityListBean> activityList;

    public String getJfTotal() {
        return jfTotal;
    }

    public List<ActivityListBean> getActivityList() {
        return activityList;
    }

    /**
     * One draw activity; activityId is an int, while LuckDrawWebAty reads its "id" extra as a
     * String, so it must be converted when passed.
     */
    public static class ActivityListBean {
        private int activityId;
        private String activityName;
        private String linkUrl;
        private String remark;

        public int getActivityId() {
            return activityId;
        }

        public String getActivityName() {
            return activityName;
        }

        public String getLinkUrl() {
            return linkUrl;
        }

        public String getRemark() {
            return remark;
        }
    }
}
