package com.elrivia.be.act.globaldata;

import java.util.List;

/**
 * Holder of app-wide values: servicePhone and helperPhone, showIndex and cmDefault flags, an int
 * cmStatus and a list of ActivitysBean entries each with activityId, activityName and linkUrl.
 * Everything is read through getters; booleans default to false and the list to null.
 */
public class GlobalDataBean {
    private String servicePhone;
    private String helperPhone;
    private boolean showIndex;
    private boolean cmDefault;
    private int cmStatus;
    private List<ActivitysBean> activitys;

    public String getServicePhone() {
        return servicePhone;
    }

    public String getHelperPhone() {
        return helperPhone;
    }

    public boolean isShowIndex() {
        return showIndex;
    }

    public boolean isCmDefault() {
        return cmDefault;
    }

    public int getCmStatus() {
        return cmStatus;
    }

    public List<ActivitysBean> getActivitys() {
        return activitys;
    }

    public static class ActivitysBean {
        private int activityId;
        private String activityName;
        private String linkUrl;

        public int getActivityId() {
            return activityId;
        }

        public String getActivityName() {
            return activityName;
        }

        public String getLinkUrl() {
            return linkUrl;
        }
    }
}
