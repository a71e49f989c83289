/*
 * Read-only title and content strings; there are no setters or constructor arguments.
 */
package com.elrivia.be.di.http.model;

public class HelpBean {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
