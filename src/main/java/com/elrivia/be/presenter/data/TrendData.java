/*
 * Holds trend data in two levels of the same class. The outer object carries the shared dateList
 * and an itemList of child TrendData, and each child carries one check item's name, id and values.
 * It is a plain holder with no logic, and nothing checks that the value lists and the date list
 * have the same length.
 */
package com.elrivia.be.presenter.data;

import java.util.List;

/** Trend of check items: the dates, and per item its name and values. */
public class TrendData {

    private String chk_demo_name;
    /**
     * The values are Integer, so fractional readings cannot be stored.
     */
    private List<Integer> chk_value_list;
    private List<String> dateList;
    /**
     * A list of the class's own type. Nothing stops a child from having its own itemList, so the
     * depth is set by the data alone.
     */
    private List<TrendData> itemList;
    private String chk_demo_id;

    public String getChk_demo_name() {
        return chk_demo_name;
    }

    public void setChk_demo_name(String chk_demo_name) {
        this.chk_demo_name = chk_demo_name;
    }

    public List<Integer> getChk_value_list() {
        return chk_value_list;
    }

    public void setChk_value_list(List<Integer> chk_value_list) {
        this.chk_value_list = chk_value_list;
    }

    public List<String> getDateList() {
        return dateList;
    }

    public void setDateList(List<String> dateList) {
        this.dateList = dateList;
    }

    public List<TrendData> getItemList() {
        return itemList;
    }

    public void setItemList(List<TrendData> itemList) {
        this.itemList = itemList;
    }

    public void setChk_demo_id(String chk_demo_id) {
        this.chk_demo_id = chk_demo_id;
    }

}
