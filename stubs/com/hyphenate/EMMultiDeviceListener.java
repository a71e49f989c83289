// Stand-in for com.hyphenate.EMMultiDeviceListener of the Hyphenate IM SDK (no JVM build exists).
package com.hyphenate;

import java.util.List;

/**
 * Events from the same account on other devices. The stand-in keeps the listeners registered
 * with EMClient.addMultiDeviceListener; the in-memory server has no other devices.
 */
public interface EMMultiDeviceListener {
    void onContactEvent(int event, String target, String ext);

    void onGroupEvent(int event, String target, List<String> usernames);
}
