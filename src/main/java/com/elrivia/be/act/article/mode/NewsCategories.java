/*
 * Holds one news category node: id, name, a displayType code and child categories of the same
 * type, so the data forms a tree whose depth comes from the server. check is the only field with a
 * setter, so it is the one value screens change after parsing.
 */
package com.elrivia.be.act.article.mode;

import java.util.List;

public class NewsCategories {
    private int id;
    private String name;
    private int displayType;
    private List<NewsCategories> children;
    private boolean check;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getDisplayType() {
        return displayType;
    }

    public List<NewsCategories> getChildren() {
        return children;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
