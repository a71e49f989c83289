// Stand-in for com.hyphenate.EMCallBack of the Hyphenate IM SDK (no JVM build exists).
package com.hyphenate;

/**
 * Result of an IM operation without a value (login, logout, send). The stand-in calls it on the
 * main thread.
 */
public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    default void onProgress(int progress, String status) {
    }
}
