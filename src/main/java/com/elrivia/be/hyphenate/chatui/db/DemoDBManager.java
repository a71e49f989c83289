package com.elrivia.be.hyphenate.chatui.db;

/**
 * Owner of the chat's local database. Chat data live in the IM client (in memory here), and the
 * app opens no local chat database of its own, so closing before a new IM login has nothing to
 * close.
 */
public class DemoDBManager {
    private static DemoDBManager instance;

    public static synchronized DemoDBManager getInstance() {
        if (instance == null) {
            instance = new DemoDBManager();
        }
        return instance;
    }

    public synchronized void closeDB() {
    }
}
