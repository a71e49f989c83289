/*
 * Holds one live's title, cover, start time and introduction as Strings, with getters only.
 */
package com.elrivia.be.act.live.model;

/**
 * Live/LiveDetail: one live (content is its HTML introduction).
 */
public class LiveDetailBean {
    private String title;
    private String cover;
    private String startTime;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getContent() {
        return content;
    }
}
