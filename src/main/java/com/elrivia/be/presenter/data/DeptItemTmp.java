package com.elrivia.be.presenter.data;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/** A row of the drug-class list: itemType 0 is a class header, 1 a selectable item. */
public class DeptItemTmp implements MultiItemEntity {

    private int itemType;
    private String name;
    private String pkid;

    @Override
    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPkid() {
        return pkid;
    }

    public void setPkid(String pkid) {
        this.pkid = pkid;
    }

}
