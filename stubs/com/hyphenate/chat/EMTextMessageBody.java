// Stand-in for com.hyphenate.chat.EMTextMessageBody of the Hyphenate IM SDK (no JVM build exists).
package com.hyphenate.chat;

/**
 * Body of a text message.
 */
public class EMTextMessageBody extends EMMessageBody {
    private final String message;

    public EMTextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
