package com.elrivia.be.act.traditionalrecipe.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * One node of the recipe category tree. A node made with a parent adds itself to that parent's
 * children; its depth is the number of parents above it (0 for a top-level node).
 */
public class TraditionTreeNode {
    private TraditionTreeNode parent;
    private List<TraditionTreeNode> children = new ArrayList<>();
    private String label;
    private String labelId;
    private boolean expand;

    public TraditionTreeNode(TraditionTreeNode parent, String label) {
        this.parent = parent;
        this.label = label;
        if (parent != null) {
            parent.children.add(this);
        }
    }

    public TraditionTreeNode getParent() {
        return parent;
    }

    public List<TraditionTreeNode> getChildren() {
        return children;
    }

    public int getChildCount() {
        return children.size();
    }

    public int getDeepLevel() {
        int level = 0;
        for (TraditionTreeNode p = parent; p != null; p = p.parent) {
            level++;
        }
        return level;
    }

    public String getLabel() {
        return label;
    }

    public String getLabelId() {
        return labelId;
    }

    public void setLabelId(String labelId) {
        this.labelId = labelId;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }
}
