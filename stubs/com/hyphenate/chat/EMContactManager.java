// Stand-in for com.hyphenate.chat.EMContactManager of the Hyphenate IM SDK (no JVM build exists).
package com.hyphenate.chat;

import com.hyphenate.EMContactListener;

/**
 * Contacts of the IM account. The stand-in keeps the listener; its in-memory server sends no
 * contact events.
 */
public class EMContactManager {
    private EMContactListener contactListener;

    EMContactManager() {
    }

    public void setContactListener(EMContactListener contactListener) {
        this.contactListener = contactListener;
    }

    public void removeContactListener(EMContactListener contactListener) {
        if (this.contactListener == contactListener) this.contactListener = null;
    }
}
