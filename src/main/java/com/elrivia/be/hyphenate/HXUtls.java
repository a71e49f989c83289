/*
 * Runs Hyphenate chat-client calls off the caller's thread through a one-thread scheduled
 * executor, and each task starts one second after it is queued. init must run before execute or
 * either fetch method, because the executor is only created there. History fetches report to an
 * XHEMValueCallBack and pass the caller's requestId, index and conversation back with the result.
 * Conversation fetches hand the SDK callback straight through, and report GENERAL_ERROR if
 * starting the call throws.
 */
package com.elrivia.be.hyphenate;

import android.content.Context;

import com.hyphenate.EMError;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMCursorResult;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class HXUtls {

    private ScheduledExecutorService executor = null;
    public static HXUtls instance;

    public static HXUtls getInstance(){
        if(instance == null){
            instance = new HXUtls();
        }
        return instance;
    }

    public void init (Context context){
        // Each call replaces the executor with a new pool of one thread, so queued tasks run one
        // at a time.
        executor = Executors.newScheduledThreadPool(1);
    }

    public void execute(Runnable runnable){
        // Before init the executor is null, so this call throws NullPointerException.
        executor.schedule(runnable, 1, TimeUnit.SECONDS);
    }

    public void asyncFetchHistoryMessage(final String conversationId, final int requestId, final EMConversation.EMConversationType type, final int pageSize, final String startMsgId, final int index, final EMConversation conversation, final XHEMValueCallBack<EMCursorResult<EMMessage>> callBack){
        execute(new Runnable() {
            @Override
            public void run() {
                try {
                    EMCursorResult<EMMessage> emMessage = EMClient.getInstance().chatManager().fetchHistoryMessages(conversationId,type,pageSize,startMsgId);
                    // requestId, index and conversation come back unchanged, so a caller with
                    // several fetches in flight can match each result to its request.
                    callBack.onSuccess(emMessage,requestId,index,conversation);
                } catch (HyphenateException e) {
                    // Only HyphenateException is caught here, and its own code and description are
                    // passed to onError.
                    callBack.onError(e.getErrorCode(),e.getDescription());
                }
            }
        });
    }

    public void asyncFetchConversationsFromServer(final EMValueCallBack callBack){
        execute(new Runnable() {
            @Override
            public void run() {
                try {
                    EMClient.getInstance().chatManager().asyncFetchConversationsFromServer(callBack);
                } catch (Exception e) {
                    // Any exception thrown while starting the fetch becomes EMError.GENERAL_ERROR,
                    // with the exception's message as the text.
                    callBack.onError(EMError.GENERAL_ERROR, e.getMessage());
                }
            }
        });
    }
}
