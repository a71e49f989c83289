/*
 * Holds one sent-news record from the server: id, title, receiver string and send time. It also
 * has two unannotated fields, expend and realCount, that ArticleSendHisAdapter uses to collapse or
 * expand the receivers text. Being Serializable, the record can be passed whole, and those two
 * fields travel with it because they are not transient.
 */
package com.elrivia.be.act.article.mode;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NewsSendRecordBean implements Serializable {

    @SerializedName("newsId")
    private int newsId;
    @SerializedName("newsTitle")
    private String newsTitle;
    @SerializedName("receivers")
    private String receivers;
    @SerializedName("sentTime")
    private String sentTime;
    /**
     * When true, the adapter allows up to 99 receiver lines; when false, at most 3 with an
     * ellipsis.
     */
    boolean expend;
    /**
     * -1 means the receivers text has not been measured yet. ArticleSendHisAdapter replaces it
     * with the laid-out line count on the first bind.
     */
    int realCount=-1;

    public int getRealCount() {
        return realCount;
    }

    public void setRealCount(int realCount) {
        this.realCount = realCount;
    }

    public boolean isExpend() {
        return expend;
    }

    public void setExpend(boolean expend) {
        this.expend = expend;
    }

    public int getNewsId() {
        return newsId;
    }

    public void setNewsId(int newsId) {
        this.newsId = newsId;
    }

    public String getNewsTitle() {
        return newsTitle;
    }

    public void setNewsTitle(String newsTitle) {
        this.newsTitle = newsTitle;
    }

    public String getReceivers() {
        return receivers;
    }

    public void setReceivers(String receivers) {
        this.receivers = receivers;
    }

    public String getSentTime() {
        return sentTime;
    }

    public void setSentTime(String sentTime) {
        this.sentTime = sentTime;
    }
}
