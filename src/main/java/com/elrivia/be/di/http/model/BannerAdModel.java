/*
 * Read-only data for one banner: pkid, an image file path, an int banner_type, a link URL and an
 * activityId. There are no setters, so values come only from reflection-based parsing such as
 * Gson.
 */
package com.elrivia.be.di.http.model;

public class BannerAdModel {
    private int pkid;
    private String filePath;
    private int banner_type;
    private String link_url;
    private String activityId;

    public int getPkid() {
        return pkid;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getBanner_type() {
        return banner_type;
    }

    public String getLink_url() {
        return link_url;
    }

    public String getActivityId() {
        return activityId;
    }
}
