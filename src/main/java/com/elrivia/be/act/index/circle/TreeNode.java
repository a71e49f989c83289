package com.elrivia.be.act.index.circle;

import java.util.ArrayList;
import java.util.List;

/**
 * One doctor in the invitation tree. A node made with a parent adds itself to that parent's
 * children; its depth is the number of parents above it (0 for the root).
 */
public class TreeNode {

    private TreeNode parent;
    private List<TreeNode> children = new ArrayList<>();
    private String label;
    private boolean expand;
    private boolean isNew;

    public TreeNode(TreeNode parent, String label) {
        this.parent = parent;
        this.label = label;
        if (parent != null) {
            parent.children.add(this);
        }
    }

    public TreeNode getParent() {
        return parent;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public int getChildCount() {
        return children.size();
    }

    public int getDeepLevel() {
        int level = 0;
        for (TreeNode p = parent; p != null; p = p.parent) {
            level++;
        }
        return level;
    }

    public String getLabel() {
        return label;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

}
