/*
 * Decides whether the current user may use a named function: the main account always may, and
 * sub-accounts follow their loaded permission map.
 */
package com.elrivia.be.act.subaccount;

import com.elrivia.be.BWApplication;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.PreferenceUtils;

public class SubUtils {

    /**
     * 判断当前用户对某个功能的权限是否开启
     */
    public static boolean isOpenFunction(String name){
        //assistId 为 0 表示主账号，其余为子账号
        if(PreferenceUtils.getInstance().getAssistId()==0){
            return true;
        }
        // A sub-account with no loaded permission map is denied every function.
        if(ListUtils.isEmpty(BWApplication.curSubList)){
            return false;
        }
        // A name missing from the map counts as closed.
        if(BWApplication.curSubList.containsKey(name)){
            return BWApplication.curSubList.get(name);
        }
        return false;
    }
}
