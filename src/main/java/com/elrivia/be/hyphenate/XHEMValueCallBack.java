/*
 * Delivers a fetched value with requestId, index and conversation passed back, or an error code
 * and message.
 */
package com.elrivia.be.hyphenate;

import com.hyphenate.chat.EMConversation;

public interface XHEMValueCallBack<T> {

    /**
     * 任务成功回调函数
     */
    void onSuccess(T value,int requestId,int index,EMConversation conversation);
    /**
     * 任务失败回调函数
     */
    void onError(int error, String errorMsg);

}
