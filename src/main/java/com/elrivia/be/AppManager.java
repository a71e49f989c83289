package com.elrivia.be;

import android.app.Activity;

import java.util.Iterator;
import java.util.Stack;

/**
 * Keeps the screens opened through BaseActivity/BaseFragmentActivity so that login, logout and
 * password reset can close them all at once.
 */
public class AppManager {
    private static AppManager instance;
    private final Stack<Activity> activityStack = new Stack<>();

    private AppManager() {
    }

    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        Iterator<Activity> iterator = activityStack.iterator();
        while (iterator.hasNext()) {
            Activity kept = iterator.next();
            if (kept == null || kept.isFinishing()) {
                iterator.remove();
            }
        }
        if (activity != null && !activityStack.contains(activity)) {
            activityStack.add(activity);
        }
    }

    /**
     * Finishes every kept activity that is still open and empties the stack.
     */
    public synchronized void killAllActivity() {
        for (Activity activity : activityStack) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        activityStack.clear();
    }
}
