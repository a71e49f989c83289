/*
 * Holds four summary totals as strings together with a list of tree nodes, all through plain
 * getters and setters that store and return values unchanged.
 */
package com.elrivia.be.presenter.data;

import com.elrivia.be.act.index.circle.TreeNode;

import java.util.List;

public class CircleData {

    /**
     * Totals are held as strings, so comparing or adding them needs parsing first.
     */
    private String sumAmount;
    private String sumDoctor;
    private String sumOrder;
    private String sumPass;
    /**
     * The getter returns the stored list itself, so edits through it change this object.
     */
    private List<TreeNode> treeList;

    public String getSumAmount() {
        return sumAmount;
    }

    public void setSumAmount(String sumAmount) {
        this.sumAmount = sumAmount;
    }

    public String getSumDoctor() {
        return sumDoctor;
    }

    public void setSumDoctor(String sumDoctor) {
        this.sumDoctor = sumDoctor;
    }

    public String getSumOrder() {
        return sumOrder;
    }

    public void setSumOrder(String sumOrder) {
        this.sumOrder = sumOrder;
    }

    public String getSumPass() {
        return sumPass;
    }

    public void setSumPass(String sumPass) {
        this.sumPass = sumPass;
    }

    public List<TreeNode> getTreeList() {
        return treeList;
    }

    public void setTreeList(List<TreeNode> treeList) {
        this.treeList = treeList;
    }

}
