/*
 * Mutable holder for one function entry: a name, an enabled flag, an int icon, unread-message and
 * new flags, and an int type, all read and written through plain getters and setters with no
 * checks.
 */
package com.elrivia.be.act.drughouse.bean;

public class FunctionBean {
    /**
     * 名称
     */
    private String name;
    /**
     * 是否启用
     */
    private boolean enable;
    /**
     * 图片
     */
    private int icon;
    /**
     * 是否有未读消息
     */
    private boolean unreadMsg;
    /**
     * 是否为新
     */
    private boolean isNew;
    /**
     * 类型
     */
    private int type;

    /**
     * Sets only four fields, so enable stays false and icon stays 0 until setEnable and setIcon
     * are called.
     */
    public FunctionBean (String name, boolean isNew, boolean unreadMsg, int type) {
        this.name = name;
        this.isNew = isNew;
        this.unreadMsg = unreadMsg;
        this.type = type;
    }

    public String getName () {
        return name;
    }

    public void setName (String name) {
        this.name = name;
    }

    public boolean isEnable () {
        return enable;
    }

    public void setEnable (boolean enable) {
        this.enable = enable;
    }

    public int getIcon () {
        return icon;
    }

    public void setIcon (int icon) {
        this.icon = icon;
    }

    public boolean isNew () {
        return isNew;
    }

    /**
     * Writes the same field that isNew() returns.
     */
    public void setNew (boolean aNew) {
        isNew = aNew;
    }

    public boolean isUnreadMsg () {
        return unreadMsg;
    }

    public void setUnreadMsg (boolean unreadMsg) {
        this.unreadMsg = unreadMsg;
    }

    public int getType () {
        return type;
    }

    public void setType (int type) {
        this.type = type;
    }
}
