// Stand-in for com.hyphenate.EMContactListener of the Hyphenate IM SDK (no JVM build exists).
package com.hyphenate;

/**
 * Contact events. The stand-in keeps the listener set through EMContactManager; the in-memory
 * server has no contact events to send.
 */
public interface EMContactListener {
    void onContactAdded(String username);

    void onContactDeleted(String username);

    void onContactInvited(String username, String reason);

    void onFriendRequestAccepted(String username);

    void onFriendRequestDeclined(String username);
}
