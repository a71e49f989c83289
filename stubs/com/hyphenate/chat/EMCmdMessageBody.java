// Stand-in for com.hyphenate.chat.EMCmdMessageBody of the Hyphenate IM SDK (no JVM build exists).
package com.hyphenate.chat;

/**
 * Body of a command message: an action name; its data travel in the message's attributes.
 * Command messages are delivered to onCmdMessageReceived and not kept in a conversation.
 */
public class EMCmdMessageBody extends EMMessageBody {
    private final String action;

    public EMCmdMessageBody(String action) {
        this.action = action;
    }

    public String action() {
        return action;
    }
}
