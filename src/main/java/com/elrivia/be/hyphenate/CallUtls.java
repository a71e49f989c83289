/*
 * Keeps one lazily created shared instance, which getInstance returns on every call after the
 * first.
 */
package com.elrivia.be.hyphenate;

public class CallUtls {
    public static CallUtls instance;

    public static CallUtls getInstance(){
        if(instance == null){
            instance = new CallUtls();
        }
        return instance;
    }
    public static void endCall (String easeMobAccount) throws Exception {
    }
}
