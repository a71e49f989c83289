/*
 * Carries an article's metadata, namely author fields, title, subtitle, summary, tags, thumbnail
 * path, source and category ids and names, together with a list of NewsPageInfo pages. The fields
 * from authorHospital through original have getters and setters; those from authorDept through
 * status can only be set. The int codes and counts clickNum, newsType, type, read and status
 * default to 0, while times and ids stay as unparsed Strings.
 */
package com.elrivia.be.presenter.data;

import java.util.List;

/** An article as read by the legacy news API (list row or detail with its pages). */
public class NewsData {

    private String authorHospital;
    private String authorId;
    private String authorName;
    private String authorTitle;
    /**
     * Stored as given; nothing here increments it, so it changes only when a new value is set.
     */
    private int clickNum;
    /**
     * createTime and endTime are plain Strings, so comparing them as times needs parsing; string
     * order matches time order only when both share one fixed-width format, e.g. "09:05" sorts
     * before "10:00" but "9:05" does not.
     */
    private String createTime;
    private String endTime;
    /**
     * newsType and type are two separate ints, and nothing here ties one to the other.
     */
    private int newsType;
    /**
     * Pages keep their list order; each NewsPageInfo also has its own num, and nothing here checks
     * that the two agree.
     */
    private List<NewsPageInfo> pageInfoList;
    private String pid;
    private String source;
    private String sourceUrl;
    /**
     * A single String, not a list; if it holds several ids, splitting them is left to the caller.
     */
    private String specifiedIds;
    private String subTitle;
    private String summary;
    /**
     * Also a single String, with no splitting done here.
     */
    private String tags;
    private String thumbnailPath;
    private String title;
    private int type;
    private String visibleScope;
    private boolean original;
    private String authorDept;
    /**
     * Can only be set here, while each page in pageInfoList carries its own content, so text can
     * arrive in either place.
     */
    private String content;
    private String firstLevelCategoryId;
    private String firstLevelCategoryName;
    private String newsSTitle;
    /**
     * An int rather than a boolean; it reads 0 when unset.
     */
    private int read;
    /**
     * The second-level names spell "category" in lower case, unlike firstLevelCategoryId, so under
     * field-name mapping each key must match its own spelling.
     */
    private String secondLevelcategoryId;
    private String secondLevelcategoryName;
    private int status;

    public String getAuthorHospital() {
        return authorHospital;
    }

    public void setAuthorHospital(String authorHospital) {
        this.authorHospital = authorHospital;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getAuthorTitle() {
        return authorTitle;
    }

    public void setAuthorTitle(String authorTitle) {
        this.authorTitle = authorTitle;
    }

    public int getClickNum() {
        return clickNum;
    }

    public void setClickNum(int clickNum) {
        this.clickNum = clickNum;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getNewsType() {
        return newsType;
    }

    public void setNewsType(int newsType) {
        this.newsType = newsType;
    }

    public List<NewsPageInfo> getPageInfoList() {
        return pageInfoList;
    }

    public void setPageInfoList(List<NewsPageInfo> pageInfoList) {
        this.pageInfoList = pageInfoList;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public String getSpecifiedIds() {
        return specifiedIds;
    }

    public void setSpecifiedIds(String specifiedIds) {
        this.specifiedIds = specifiedIds;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getVisibleScope() {
        return visibleScope;
    }

    public void setVisibleScope(String visibleScope) {
        this.visibleScope = visibleScope;
    }

    public boolean isOriginal() {
        return original;
    }

    public void setOriginal(boolean original) {
        this.original = original;
    }

    public void setAuthorDept(String authorDept) {
        this.authorDept = authorDept;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFirstLevelCategoryId(String firstLevelCategoryId) {
        this.firstLevelCategoryId = firstLevelCategoryId;
    }

    public void setFirstLevelCategoryName(String firstLevelCategoryName) {
        this.firstLevelCategoryName = firstLevelCategoryName;
    }

    public void setNewsSTitle(String newsSTitle) {
        this.newsSTitle = newsSTitle;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public void setSecondLevelcategoryId(String secondLevelcategoryId) {
        this.secondLevelcategoryId = secondLevelcategoryId;
    }

    public void setSecondLevelcategoryName(String secondLevelcategoryName) {
        this.secondLevelcategoryName = secondLevelcategoryName;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
