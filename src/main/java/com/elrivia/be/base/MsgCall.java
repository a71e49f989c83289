/*
 * Receives a fetched attachment body together with its originating chat message.
 */
package com.elrivia.be.base;

import com.elrivia.be.di.http.model.XHMesssage;
import com.hyphenate.chat.EMMessage;

public interface MsgCall {
    void call(XHMesssage.BodyBean xhMessageStatus, EMMessage message);
}
