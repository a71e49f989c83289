/*
 * Holds a page's content and filePath with getters and setters, plus a num and a pid that can only
 * be set. num reads 0 when unset, and nothing here checks it against the page's position in a
 * list.
 */
package com.elrivia.be.presenter.data;

/** One page of an article: number, text and picture. */
public class NewsPageInfo {

    private String content;
    private String filePath;
    private int num;
    private String pid;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

}
