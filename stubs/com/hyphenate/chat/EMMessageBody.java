// Stand-in for com.hyphenate.chat.EMMessageBody of the Hyphenate IM SDK (no JVM build exists).
package com.hyphenate.chat;

/**
 * Base of the message bodies (text, image, voice, cmd).
 */
public abstract class EMMessageBody {
}
