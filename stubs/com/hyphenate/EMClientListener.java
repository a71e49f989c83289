// Stand-in for com.hyphenate.EMClientListener of the Hyphenate IM SDK (no JVM build exists).
package com.hyphenate;

/**
 * Reports the result of migrating local data from an older SDK. The stand-in keeps the listeners
 * registered with EMClient.addClientListener; there is never old data to migrate.
 */
public interface EMClientListener {
    void onMigrate2U(boolean success);
}
