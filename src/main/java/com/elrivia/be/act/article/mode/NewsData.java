/*
 * Holds one news list item as Gson decodes it, for ArticleOneAdapter and ArticleTwoAdapter. Only
 * the title and subtitle getters normalise their values, turning null or empty into an empty
 * string, so adapters can call setText and test emptiness without null checks. The other getters
 * return raw values, so Tags and thumbnailPath can be null.
 */
package com.elrivia.be.act.article.mode;

import com.elrivia.be.utils.StringUtil;
import com.google.gson.annotations.SerializedName;

public class NewsData {

    @SerializedName("pkid")
    private int pkid;
    @SerializedName("drid")
    private int drid;
    @SerializedName("type")
    private int type;
    @SerializedName("thumbnailPath")
    private String thumbnailPath;
    @SerializedName("NewsTitle")
    private String NewsTitle;
    @SerializedName("NewsSTitle")
    private String NewsSTitle;
    /**
     * ArticleOneAdapter shows the unread dot only when this is 0; a missing key also decodes to 0.
     */
    @SerializedName("read")
    private int read;
    /**
     * ArticleOneAdapter reads 1 as a voice item and 2 as a video item; other values get no icon.
     */
    @SerializedName("newsType")
    private int newsType;
    /**
     * Shown as the view count by ArticleOneAdapter.
     */
    @SerializedName("clike")
    private int clike;
    /**
     * Shown as the view count by ArticleTwoAdapter.
     */
    @SerializedName("Sclike")
    private int Sclike;
    @SerializedName("createOn")
    private String createOn;
    @SerializedName("UpOn")
    private String UpOn;
    /**
     * Kept raw; both adapters check it with StringUtil.isEmpty before showing the tag.
     */
    @SerializedName("Tags")
    private String Tags;
    @SerializedName("ReleaseOn")
    private String ReleaseOn;
    /**
     * status and isDelete are stored as given; nothing in this class reads them.
     */
    @SerializedName("status")
    private int status;
    @SerializedName("isDelete")
    private int isDelete;
    @SerializedName("Content")
    private String Content;

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public String getNewsSTitle() {
        // Example: null or an empty string gives back an empty string; a non-empty subtitle is
        // returned unchanged. ArticleOneAdapter hides tv2 when the result is empty.
        return StringUtil.isEmpty(NewsSTitle)?"":NewsSTitle;
    }

    public void setNewsSTitle(String newsSTitle) {
        NewsSTitle = newsSTitle;
    }

    public String getNewsTitle() {
        // The same normalisation as the subtitle, so the title TextView never receives null.
        return StringUtil.isEmpty(NewsTitle)?"":NewsTitle;
    }

    public void setNewsTitle(String newsTitle) {
        NewsTitle = newsTitle;
    }

    public String getReleaseOn() {
        return ReleaseOn;
    }

    public void setReleaseOn(String releaseOn) {
        ReleaseOn = releaseOn;
    }

    public int getSclike() {
        return Sclike;
    }

    public void setSclike(int sclike) {
        Sclike = sclike;
    }

    public String getTags() {
        return Tags;
    }

    public void setTags(String tags) {
        Tags = tags;
    }

    public String getUpOn() {
        return UpOn;
    }

    public void setUpOn(String upOn) {
        UpOn = upOn;
    }

    public int getClike() {
        return clike;
    }

    public void setClike(int clike) {
        this.clike = clike;
    }

    public String getCreateOn() {
        return createOn;
    }

    public void setCreateOn(String createOn) {
        this.createOn = createOn;
    }

    public int getDrid() {
        return drid;
    }

    public void setDrid(int drid) {
        this.drid = drid;
    }

    public int getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }

    public int getNewsType() {
        return newsType;
    }

    public void setNewsType(int newsType) {
        this.newsType = newsType;
    }

    public int getPkid() {
        return pkid;
    }

    public void setPkid(int pkid) {
        this.pkid = pkid;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * May be null; it is passed straight to the Glide helpers, which decide what to show.
     */
    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
