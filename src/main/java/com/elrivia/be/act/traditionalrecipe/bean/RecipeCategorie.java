/*
 * Recursive category node: an int id, a name and a list of child categories of the same type, so
 * categories can nest to any depth.
 */
package com.elrivia.be.act.traditionalrecipe.bean;

import java.util.List;

public class RecipeCategorie {
    private int categoryId;
    private String name;
    private List<RecipeCategorie> children;

    public int getCategoryId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }

    public List<RecipeCategorie> getChildren() {
        return children;
    }
}
