// Stand-in for com.hyphenate.chat.EMCallManager of the Hyphenate IM SDK (no JVM build exists).
package com.hyphenate.chat;

/**
 * Audio/video calls. There is no call media here: the stand-in only keeps who the current call
 * is with, from makeVideoCall until endCall.
 */
public class EMCallManager {
    private String callPeer;

    EMCallManager() {
    }

    public void makeVideoCall(String username) {
        callPeer = username;
    }

    public void endCall() {
        callPeer = null;
    }
}
