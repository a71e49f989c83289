/*
 * One selectable home function. groupId identifies it when ConfigSelfHomeAty matches, marks or
 * saves functions, and name, iconPath and type describe it.
 */
package com.elrivia.be.act.selfdefinehome.bean;

public class FunctionBean {
    private int groupId;
    private String name;
    private String iconPath;
    private int type;
    /**
     * Set only on the client through setAdd, to mark that the function is already on the home
     * page.
     */
    private boolean add;

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconPath() {
        return iconPath;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isAdd() {
        return add;
    }

    public void setAdd(boolean add) {
        this.add = add;
    }
}
