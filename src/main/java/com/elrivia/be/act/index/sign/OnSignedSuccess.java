package com.elrivia.be.act.index.sign;

/**
 * Told by the sign-in calendar when it shows today as signed.
 */
public interface OnSignedSuccess {
    void OnSignedSuccess();
}
