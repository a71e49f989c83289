// Stand-in for com.hyphenate.EMValueCallBack of the Hyphenate IM SDK (no JVM build exists).
package com.hyphenate;

/**
 * Result of an IM operation that returns a value. The stand-in calls it on the main thread.
 */
public interface EMValueCallBack<T> {
    void onSuccess(T value);

    void onError(int error, String errorMsg);
}
