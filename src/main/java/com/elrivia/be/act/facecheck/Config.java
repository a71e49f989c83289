/*
 * Static settings for face liveness checks built on the face platform's LivenessTypeEnum: action
 * list, random order, sound, action mode, quality level, license data and keys. It also keeps a
 * name-to-Activity registry shared by all callers, so addDestroyActivity must register a screen
 * under a name before destroyActivity with that name can finish it.
 */
package com.elrivia.be.act.facecheck;

import android.app.Activity;

import com.baidu.idl.face.platform.LivenessTypeEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Config {

    public static List<LivenessTypeEnum> livenessList = new ArrayList<>();
    // 活体动作是否随机
    public static boolean isLivenessRandom = true;
    // 是否打开声音
    public static boolean isOpenSound = true;
    // 是否使用动作活体
    public static boolean isActionLive = true;
    // 质量等级
    public static int qualityLevel = 0;
    public static String licenseID = "YOUR_LICENSE_ID"; // 正式
    public static String licenseFileName = "idl-license-fly.face-android"; // 正式

    private static final String apiKey = "YOUR_API_KEY"; // 正式
    private static final String secretKey = "YOUR_SECRET_KEY"; // 正式

    private static final String debug_apiKey = "YOUR_DEBUG_API_KEY"; // 测试
    private static final String debug_secretKey = "YOUR_DEBUG_SECRET_KEY"; // 测试

    /**
     * Keyed by name, so registering a second activity under the same name replaces the first,
     * which this class can then no longer finish.
     */
    private static Map<String, Activity> destroyMap = new HashMap<>();

    public static void addDestroyActivity(Activity activity, String activityName) {
        destroyMap.put(activityName, activity);
    }

    public static void destroyActivity(String activityName){
        Set<String> keySet = destroyMap.keySet();
        // Only the activity registered under activityName is finished, and its entry is removed.
        for (String key:keySet){
            try {
                if(key.equals(activityName) && destroyMap.get(key) != null && destroyMap.get(key) instanceof Activity){
                    destroyMap.get(key).finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
        }
        // Removal happens after the loop because removing from the map while iterating its key set
        // would throw ConcurrentModificationException; an unregistered name leaves the map
        // unchanged.
        destroyMap.remove(activityName);
    }

    public static String getApiKey() {
        return apiKey;
    }

    public static String getSecretKey() {
        return secretKey;
    }

}
