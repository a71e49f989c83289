/*
 * Static helpers around the Tencent X5 SDK (QbSdk). initTbs starts the X5 environment and applies
 * the speedy-classloader and dex-loader-service settings once the view init reports success.
 * openFile applies the same two settings right before passing a path to the SDK's file reader.
 */
package com.elrivia.be.act.x5webview;

import android.content.Context;
import android.util.Log;

import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.ValueCallback;

import java.util.HashMap;

public class TbsUtil {
    public static void openFile(Context context,String path){
        HashMap<String, Object> map = new HashMap<>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);
        // The ValueCallback leaves its result unused, so the caller gets no word on whether the
        // file opened.
        QbSdk.openFileReader(context,path, null, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {

            }
        });
    }

    //初始化腾讯浏览服务
    public static void initTbs(Context context){
        QbSdk.initX5Environment(context, new QbSdk.PreInitCallback() {//回调接口
            @Override
            public void onViewInitFinished(boolean b) {
                Log.d("TAG","onViewInitFinished TBS加载结果: "+b);
                // The settings are applied only when the core loaded; on false the callback only
                // logs the result.
                if (b){
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("use_speedy_classloader", true);
                    map.put("use_dexloader_service", true);
                    QbSdk.initTbsSettings(map);
                }
            }

            @Override
            public void onCoreInitFinished() {

            }
        });
        //允许在非WiFi网络下下载内核
        QbSdk.setDownloadWithoutWifi(true);
    }



}
