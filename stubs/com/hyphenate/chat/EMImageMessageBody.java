// Stand-in for com.hyphenate.chat.EMImageMessageBody of the Hyphenate IM SDK (no JVM build exists).
package com.hyphenate.chat;

import android.net.Uri;

/**
 * Body of a picture message; the picture is the file at the local URI.
 */
public class EMImageMessageBody extends EMFileMessageBody {
    private boolean sendOriginalImage;

    public EMImageMessageBody(Uri imageLocalPath) {
        super(imageLocalPath);
    }

    public void setSendOriginalImage(boolean sendOriginalImage) {
        this.sendOriginalImage = sendOriginalImage;
    }
}
