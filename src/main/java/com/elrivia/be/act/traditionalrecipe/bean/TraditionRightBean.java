/*
 * Holds the list of TraditionTreeNode items that make up a tree, with a plain getter and setter
 * and no other logic.
 */
package com.elrivia.be.act.traditionalrecipe.bean;

import com.elrivia.be.act.traditionalrecipe.tree.TraditionTreeNode;

import java.util.List;

public class TraditionRightBean {
    private List<TraditionTreeNode> treeList;

    public List<TraditionTreeNode> getTreeList() {
        return treeList;
    }

    public void setTreeList(List<TraditionTreeNode> treeList) {
        this.treeList = treeList;
    }

}
