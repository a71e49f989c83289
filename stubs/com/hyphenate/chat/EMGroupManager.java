// Stand-in for com.hyphenate.chat.EMGroupManager of the Hyphenate IM SDK (no JVM build exists).
package com.hyphenate.chat;

/**
 * Groups of the IM account. The in-memory server holds one-to-one chats only, so there are no
 * groups to load.
 */
public class EMGroupManager {

    EMGroupManager() {
    }

    public void loadAllGroups() {
    }
}
