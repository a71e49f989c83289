package com.elrivia.be.act.genetest.bean;

/**
 * Plain holder of an entry's chkId, type, name, lastTime and sub_type_name, all read-only, plus an
 * unread flag that setUnread lets other code change.
 */
public class ChkTypeBean {
    private int chkId;
    private int type;
    private String name;
    private String lastTime;
    private String sub_type_name;
    /**
     * Starts false and is the only field this class lets callers modify.
     */
    private boolean unread;

    public int getChkId() {
        return chkId;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getLastTime() {
        return lastTime;
    }

    public String getSub_type_name() {
        return sub_type_name;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }
}
