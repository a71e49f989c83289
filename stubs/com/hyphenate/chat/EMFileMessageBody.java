// Stand-in for com.hyphenate.chat.EMFileMessageBody of the Hyphenate IM SDK (no JVM build exists).
package com.hyphenate.chat;

import android.net.Uri;

/**
 * Base of the bodies that carry a file. The stand-in has no file server: when a message with a
 * file goes through it, the remote URL is set to the local file's URI (see EMChatManager).
 */
public abstract class EMFileMessageBody extends EMMessageBody {

    public enum EMDownloadStatus {
        DOWNLOADING, SUCCESSED, FAILED, PENDING
    }

    private final Uri localUri;
    private String remoteUrl;
    private EMDownloadStatus downloadStatus = EMDownloadStatus.PENDING;

    protected EMFileMessageBody(Uri localUri) {
        this.localUri = localUri;
    }

    public Uri getLocalUri() {
        return localUri;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public EMDownloadStatus downloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(EMDownloadStatus downloadStatus) {
        this.downloadStatus = downloadStatus;
    }
}
