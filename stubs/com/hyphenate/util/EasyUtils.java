// Stand-in for com.hyphenate.util.EasyUtils of the Hyphenate IM SDK (no JVM build exists).
package com.hyphenate.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Task helpers of the SDK, read from ActivityManager's running tasks of this app.
 */
public class EasyUtils {

    /**
     * Class name of the activity on top of this app's task, or "" when it can't be read.
     */
    public static String getTopActivityName(Context context) {
        ActivityManager.RunningTaskInfo task = topTask(context);
        if (task == null || task.topActivity == null) return "";
        return task.topActivity.getClassName();
    }

    /**
     * True when this app's task holds one activity only.
     */
    public static boolean isSingleActivity(Context context) {
        ActivityManager.RunningTaskInfo task = topTask(context);
        return task != null && task.numActivities == 1;
    }

    private static ActivityManager.RunningTaskInfo topTask(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            return tasks == null || tasks.isEmpty() ? null : tasks.get(0);
        } catch (Exception e) {
            return null;
        }
    }
}
