// Stand-in for com.hyphenate.EMError of the Hyphenate IM SDK (no JVM build exists): the error code
// that the app passes on to a callback itself.
package com.hyphenate;

public class EMError {
    public static final int GENERAL_ERROR = 1;
}
