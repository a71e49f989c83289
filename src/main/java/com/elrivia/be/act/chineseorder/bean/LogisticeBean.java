/*
 * One logistics trace entry, a time string and its text, both read-only. ChinaRecipeDetail holds a
 * list of these.
 */
package com.elrivia.be.act.chineseorder.bean;

public class LogisticeBean {
    private String ftime;
    private String context;

    public String getFtime() {
        return ftime;
    }

    public String getContext() {
        return context;
    }
}
