// Stand-in for com.hyphenate.chat.EMVoiceMessageBody of the Hyphenate IM SDK (no JVM build exists).
package com.hyphenate.chat;

import android.net.Uri;

/**
 * Body of a voice message: the recording at the local URI and its length in seconds.
 */
public class EMVoiceMessageBody extends EMFileMessageBody {
    private final int length;

    public EMVoiceMessageBody(Uri localUri, int length) {
        super(localUri);
        this.length = length;
    }

    public int getLength() {
        return length;
    }
}
