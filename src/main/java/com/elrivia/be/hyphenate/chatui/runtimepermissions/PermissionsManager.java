package com.elrivia.be.hyphenate.chatui.runtimepermissions;

import android.content.pm.PackageManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the runtime permissions that the user granted or denied, as the screens pass on their
 * onRequestPermissionsResult.
 */
public class PermissionsManager {
    private static PermissionsManager instance;
    private final Set<String> granted = new HashSet<>();

    public static synchronized PermissionsManager getInstance() {
        if (instance == null) {
            instance = new PermissionsManager();
        }
        return instance;
    }

    /**
     * Records each permission as granted or denied by its result.
     */
    public synchronized void notifyPermissionsChange(String[] permissions, int[] results) {
        if (permissions == null || results == null) return;
        for (int i = 0; i < permissions.length && i < results.length; i++) {
            if (results[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                granted.remove(permissions[i]);
            }
        }
    }
}
