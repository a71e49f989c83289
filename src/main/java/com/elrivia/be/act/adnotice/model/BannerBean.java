package com.elrivia.be.act.adnotice.model;

/**
 * MasterData/bannerDetail: the article behind a banner (content is HTML).
 */
public class BannerBean {
    private String title;
    private String createTime;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getContent() {
        return content;
    }
}
