// Stand-in for com.hyphenate.exceptions.HyphenateException of the Hyphenate IM SDK (no JVM build exists).
package com.hyphenate.exceptions;

/**
 * Error of an IM call, with the SDK's error code and description.
 */
public class HyphenateException extends Exception {
    protected int errorCode = -1;
    protected String desc = "";

    public HyphenateException(int errorCode, String desc) {
        super(desc);
        this.errorCode = errorCode;
        this.desc = desc;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getDescription() {
        return desc;
    }
}
