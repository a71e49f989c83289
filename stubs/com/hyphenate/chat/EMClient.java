// Stand-in for com.hyphenate.chat.EMClient of the Hyphenate IM SDK (no JVM build exists).
package com.hyphenate.chat;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMClientListener;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMMultiDeviceListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Entry of the IM client. Login succeeds for any non-empty user name and password and makes that
 * user the current one; there is no IM server, the chat manager keeps everything in memory (see
 * EMChatManager and EMStandInServer). Every callback and listener runs on the main thread.
 */
public class EMClient {
    private static final EMClient instance = new EMClient();

    private final EMChatManager chatManager = new EMChatManager();
    private final EMContactManager contactManager = new EMContactManager();
    private final EMGroupManager groupManager = new EMGroupManager();
    private final EMCallManager callManager = new EMCallManager();
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final List<EMClientListener> clientListeners = new CopyOnWriteArrayList<>();
    private final List<EMMultiDeviceListener> multiDeviceListeners = new CopyOnWriteArrayList<>();
    private volatile String currentUser;
    private boolean debugMode;

    private EMClient() {
    }

    public static EMClient getInstance() {
        return instance;
    }

    /** Runs r on the main thread, after the current call returns. */
    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMContactManager contactManager() {
        return contactManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMCallManager callManager() {
        return callManager;
    }

    /**
     * Sets the current user at once; then, on the main thread, the callback gets onSuccess and the
     * connection listeners onConnected. An empty name or password gets onError instead.
     */
    public void login(String username, String password, final EMCallBack callback) {
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            final int code = TextUtils.isEmpty(username) ? 101 : 102;
            post(() -> {
                if (callback != null) callback.onError(code, code == 101 ? "Invalid user name" : "Invalid password");
            });
            return;
        }
        currentUser = username;
        post(() -> {
            if (callback != null) callback.onSuccess();
            for (EMConnectionListener listener : connectionListeners) listener.onConnected();
        });
    }

    /** Clears the current user; the conversations stay in memory. */
    public void logout(boolean unbindToken, final EMCallBack callback) {
        currentUser = null;
        post(() -> {
            if (callback != null) callback.onSuccess();
        });
    }

    /** The logged-in user name, or null. */
    public String getCurrentUser() {
        return currentUser;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    /** There is no log server; the upload reports success. */
    public void uploadLog(final EMCallBack callback) {
        post(() -> {
            if (callback != null) callback.onSuccess();
        });
    }

    /** A listener added while a user is logged in hears onConnected at once (on the main thread). */
    public void addConnectionListener(final EMConnectionListener listener) {
        if (listener == null || connectionListeners.contains(listener)) return;
        connectionListeners.add(listener);
        if (currentUser != null) post(listener::onConnected);
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    public void addClientListener(EMClientListener listener) {
        if (listener != null && !clientListeners.contains(listener)) clientListeners.add(listener);
    }

    public void removeClientListener(EMClientListener listener) {
        clientListeners.remove(listener);
    }

    public void addMultiDeviceListener(EMMultiDeviceListener listener) {
        if (listener != null && !multiDeviceListeners.contains(listener)) multiDeviceListeners.add(listener);
    }

    public void removeMultiDeviceListener(EMMultiDeviceListener listener) {
        multiDeviceListeners.remove(listener);
    }
}
