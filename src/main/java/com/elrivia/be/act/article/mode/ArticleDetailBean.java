/*
 * Holds one article's detail as Gson decodes it: text fields, author and doctor info, counters,
 * and an optional list of page entries. Each JSON key comes from @SerializedName, so Java field
 * names can change freely but the annotation strings must match the server exactly, including
 * case. The getters return stored values unchanged. Missing string or list keys stay null, and
 * missing numbers and booleans stay 0 or false.
 */
package com.elrivia.be.act.article.mode;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ArticleDetailBean {

    /**
     * Keys mix styles: camelCase here, capitalized names such as NewsTitle, and snake_case such as
     * hospital_name. Each key must be copied exactly.
     */
    @SerializedName("drid")
    private int drid;
    @SerializedName("newsType")
    private int newsType;
    @SerializedName("NewsTitle")
    private String NewsTitle;
    @SerializedName("NewsSTitle")
    private String NewsSTitle;
    @SerializedName("Tags")
    private String Tags;
    @SerializedName("author")
    private String author;
    @SerializedName("summary")
    private String summary;
    @SerializedName("filePath")
    private String filePath;
    @SerializedName("clike")
    private int clike;
    /**
     * Sclike is a separate counter from clike, and this class never combines them.
     */
    @SerializedName("Sclike")
    private int Sclike;
    @SerializedName("source")
    private String source;
    @SerializedName("ReleaseOn")
    private String ReleaseOn;
    /**
     * This is a JSON boolean. A missing key leaves it false.
     */
    @SerializedName("original")
    private boolean original;
    @SerializedName("type")
    private int type;
    @SerializedName("Content")
    private String Content;
    @SerializedName("drname")
    private String drname;
    @SerializedName("drtitle")
    private String drtitle;
    /**
     * The snake_case key hospital_name maps to a camelCase field, so the key and the field name
     * differ.
     */
    @SerializedName("hospital_name")
    private String hospitalName;
    @SerializedName("cust_name")
    private String custName;
    @SerializedName("pkid")
    private int pkid;
    /**
     * Null when the response has no DrNewsPageInfos key, so callers must check before iterating.
     */
    @SerializedName("DrNewsPageInfos")
    private List<DrNewsPageInfosBean> DrNewsPageInfos;

    /**
     * Content is returned as received, so it may be null.
     */
    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    /**
     * Unlike NewsData, this getter does not turn a null subtitle into an empty string.
     */
    public String getNewsSTitle() {
        return NewsSTitle;
    }

    public void setNewsSTitle(String newsSTitle) {
        NewsSTitle = newsSTitle;
    }

    public String getNewsTitle() {
        return NewsTitle;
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

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public int getClike() {
        return clike;
    }

    public void setClike(int clike) {
        this.clike = clike;
    }

    public String getCustName() {
        return custName;
    }

    public void setCustName(String custName) {
        this.custName = custName;
    }

    public int getDrid() {
        return drid;
    }

    public void setDrid(int drid) {
        this.drid = drid;
    }

    public String getDrname() {
        return drname;
    }

    public void setDrname(String drname) {
        this.drname = drname;
    }

    public String getDrtitle() {
        return drtitle;
    }

    public void setDrtitle(String drtitle) {
        this.drtitle = drtitle;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    /**
     * Returned unchanged. NewsData uses the same key, and its adapter reads 1 and 2 as voice and
     * video markers.
     */
    public int getNewsType() {
        return newsType;
    }

    public void setNewsType(int newsType) {
        this.newsType = newsType;
    }

    public boolean isOriginal() {
        return original;
    }

    public void setOriginal(boolean original) {
        this.original = original;
    }

    public int getPkid() {
        return pkid;
    }

    public void setPkid(int pkid) {
        this.pkid = pkid;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns the stored list reference itself, so changes made through it alter this bean.
     */
    public List<DrNewsPageInfosBean> getDrNewsPageInfos() {
        return DrNewsPageInfos;
    }

    /**
     * Stores the given list by reference without copying it.
     */
    public void setDrNewsPageInfos(List<DrNewsPageInfosBean> drNewsPageInfos) {
        DrNewsPageInfos = drNewsPageInfos;
    }

    /**
     * Declared static so Gson can create it without an enclosing ArticleDetailBean instance.
     */
    public static class DrNewsPageInfosBean {

        /**
         * Nothing in this class orders pages by number; the list keeps the JSON array order.
         */
        @SerializedName("number")
        private int number;
        /**
         * Uses the snake_case key drnews_id, unlike the parent's pkid key.
         */
        @SerializedName("drnews_id")
        private int drnewsId;
        @SerializedName("content")
        private String content;
        /**
         * file_path here is separate from the parent's filePath key.
         */
        @SerializedName("file_path")
        private String filePath;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getDrnewsId() {
            return drnewsId;
        }

        public void setDrnewsId(int drnewsId) {
            this.drnewsId = drnewsId;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }
    }
}
