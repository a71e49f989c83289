// Stand-in for com.hyphenate.EMConnectionListener of the Hyphenate IM SDK (no JVM build exists).
package com.hyphenate;

/**
 * Connection state of the IM client. The stand-in reports onConnected after a login (and to a
 * listener added while logged in), on the main thread.
 */
public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int errorCode);
}
