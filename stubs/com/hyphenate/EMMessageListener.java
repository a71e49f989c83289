// Stand-in for com.hyphenate.EMMessageListener of the Hyphenate IM SDK (no JVM build exists).
package com.hyphenate;

import com.hyphenate.chat.EMMessage;

import java.util.List;

/**
 * Registered with EMChatManager.addMessageListener. The stand-in calls it on the main thread when
 * a message reaches the logged-in user (see com.hyphenate.chat.EMStandInServer).
 */
public interface EMMessageListener {
    void onMessageReceived(List<EMMessage> messages);

    default void onCmdMessageReceived(List<EMMessage> messages) {
    }

    default void onMessageRead(List<EMMessage> messages) {
    }

    default void onMessageDelivered(List<EMMessage> messages) {
    }

    default void onMessageRecalled(List<EMMessage> messages) {
    }

    default void onMessageChanged(EMMessage message, Object change) {
    }
}
