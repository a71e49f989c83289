/*
 * Receives the message status fetched by getCurrentMsgIsClosed.
 */
package com.elrivia.be.base;

import com.elrivia.be.di.http.model.XhMessageStatus;

public interface CurrentMsgCall {
    void call(XhMessageStatus xhMessageStatus);
}
