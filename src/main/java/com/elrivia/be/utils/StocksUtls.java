/*
 * Helpers for warehouse stock data. They parse a JSON stock array into StoreHouseBean lists and
 * attach the list to a prescription or drug object. They also check whether any warehouse has
 * quantity left, and compare two lists of store names.
 */
package com.elrivia.be.utils;

import com.elrivia.be.di.http.model.StoreHouseBean;
import com.elrivia.be.presenter.data.ChufangItem;
import com.elrivia.be.presenter.data.DrugData;
import com.elrivia.be.presenter.data.XufangItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StocksUtls {


    /**
     * Reads the array stored under key_stocks in the given JSON object. Array entries that are not
     * objects are skipped, and a missing quantity becomes 0 through optInt. The list is attached
     * only when the target is a ChufangItem, DrugData or XufangItem. A missing or empty array
     * leaves the target's stocks untouched.
     */
    public static void setStocksJson(JSONObject array, Object stotesObj) {

        JSONArray stocksJsonArray = array.optJSONArray(StoreHouseBean.key_stocks);
        if (null != stocksJsonArray && stocksJsonArray.length() > 0) {
            List<StoreHouseBean> storeHouseBeans = new ArrayList<>();
            for (int j = 0; j < stocksJsonArray.length(); j++) {
                StoreHouseBean item = new StoreHouseBean();
                JSONObject jsonObject = stocksJsonArray.optJSONObject(j);
                if (jsonObject != null) {
                    item.setAvailableQty(jsonObject.optInt(StoreHouseBean.key_availableQty));
                    item.setWarehouseName(jsonObject.optString(StoreHouseBean.key_warehouseName));
                    storeHouseBeans.add(item);
                }
            }

            if (stotesObj instanceof ChufangItem) {
                ((ChufangItem) stotesObj).setStocks(storeHouseBeans);
            } else if (stotesObj instanceof DrugData) {
                ((DrugData) stotesObj).setStocks(storeHouseBeans);
            } else if (stotesObj instanceof XufangItem) {
                ((XufangItem) stotesObj).setStocks(storeHouseBeans);
            }
        }
    }

    /**
     * Returns true for a null or empty list, or when every warehouse has availableQty of 0 or
     * less. For example, quantities [0, -1] give true and [0, 3] give false.
     */
    public static boolean isEmptyStock(List<StoreHouseBean> storesList) {
        if (ListUtils.isEmpty(storesList))
            return true;
        for (StoreHouseBean storeItem : storesList) {
            if (storeItem.getAvailableQty() > 0) return false;
        }
        return true;
    }

    /**
     * Treats an empty or null list on either side as a match and returns true. Otherwise it
     * returns true only when at least one name equals a name in the other list; break leaves just
     * the inner loop, which does not change the result.
     */
    public static boolean isHasSameStore(List<String> storeList, List<String> storeString) {
        if (ListUtils.isEmpty(storeList) || ListUtils.isEmpty(storeString)) {
            return true;
        }
        boolean hasStore = false;
        for (int i = 0; i < storeList.size(); i++) {
            for (int j = 0; j < storeString.size(); j++) {
                if (storeList.get(i).equals(storeString.get(j))) {
                    hasStore = true;
                    break;
                }
            }
        }
        return hasStore;
    }

    /**
     * Keeps the order of storeList and adds one entry for each equal pair, so duplicates multiply:
     * ["A","B"] against ["B","B"] gives ["B","B"]. Unlike isHasSameStore, a null list here throws.
     */
    public static List<String> getSameStore(List<String> storeList, List<String> storeString) {
        List<String> sameStores = new ArrayList<>();
        for (int i = 0; i < storeList.size(); i++) {
            for (int j = 0; j < storeString.size(); j++) {
                String item = storeList.get(i);
                if (item.equals(storeString.get(j))) {
                    sameStores.add(item);
                }
            }
        }
        return sameStores;
    }
}
