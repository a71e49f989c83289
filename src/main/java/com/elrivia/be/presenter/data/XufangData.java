/*
 * Plain data holder for one record: a check result, a creation time, a list of XufangItem rows, a
 * market flag with market ids, three string ids and a list of RecommenDrugBean. Values enter
 * through setters; checkResult, createtime, itemList and recipeId also have getters. isExpand is
 * read and written directly as a public field.
 */
package com.elrivia.be.presenter.data;

import com.elrivia.be.act.westdrug.bean.RecommenDrugBean;

import java.util.List;

public class XufangData {

    /**
     * Public, with no accessor; starts false like any unset boolean field.
     */
    public boolean isExpand;
    private String checkResult;
    private String createtime;
    /**
     * The setter stores the caller's list reference without copying it, so later changes to that
     * list show here.
     */
    private List<XufangItem> itemList;
    /**
     * The setter is named setIsHaveMarket, keeping the "is" prefix in its name.
     */
    private boolean isHaveMarket;
    private List<String> marketIds;
    private String medicalId;
    private String mid;
    private String recipeId;
    private List<RecommenDrugBean> recommenList;

    public String getCheckResult() {
        return checkResult;
    }

    public void setCheckResult(String checkResult) {
        this.checkResult = checkResult;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public List<XufangItem> getItemList() {
        return itemList;
    }

    public void setItemList(List<XufangItem> itemList) {
        this.itemList = itemList;
    }

    public void setIsHaveMarket(boolean isHaveMarket) {
        this.isHaveMarket = isHaveMarket;
    }

    public void setMarketIds(List<String> marketIds) {
        this.marketIds = marketIds;
    }

    public void setMedicalId(String medicalId) {
        this.medicalId = medicalId;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getRecipeId() {
        return recipeId;
    }

    public void setRecipeId(String recipeId) {
        this.recipeId = recipeId;
    }

    public void setRecommenList(List<RecommenDrugBean> recommenList) {
        this.recommenList = recommenList;
    }

}
