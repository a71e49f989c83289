/*
 * One card in MyLiveListAty's grid; its int id goes to the detail page as a String.
 */
package com.elrivia.be.act.live.model;

public class MyliveBean {
    private int id;
    private String title;
    private String cover;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }
}
