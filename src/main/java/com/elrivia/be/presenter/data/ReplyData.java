/*
 * Holds a quick reply whose pkid and content are mapped from JSON by Gson through their
 * @SerializedName keys, plus a local selected flag.
 */
package com.elrivia.be.presenter.data;

import com.google.gson.annotations.SerializedName;

/** A quick-reply text (Doctor/quickReplys); selected marks it chosen in the list. */
public class ReplyData {

    @SerializedName("pkid")
    private int pkid;
    @SerializedName("content")
    private String content;
    /**
     * Carries no annotation and defaults to false. The list's choice state is changed through
     * setSelected, while pkid and content have no setters.
     */
    private boolean selected;

    public int getPkid() {
        return pkid;
    }

    public String getContent() {
        return content;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
