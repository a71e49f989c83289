// Stand-in for com.hyphenate.chat.EMChatManager of the Hyphenate IM SDK (no JVM build exists).
package com.hyphenate.chat;

import android.text.TextUtils;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Conversations and messages, kept in memory: it is both the client's local store and the
 * "server" side (fetching from the server returns this same store). A sent message is stored in
 * the conversation with its receiver; a message from a peer arrives through
 * EMStandInServer.patientSends. Callbacks and listeners run on the main thread.
 */
public class EMChatManager {
    /** Error code for a call made while no user is logged in. */
    static final int USER_NOT_LOGIN = 201;

    private final Map<String, EMConversation> conversations = new LinkedHashMap<>();
    private final List<EMMessageListener> messageListeners = new CopyOnWriteArrayList<>();

    EMChatManager() {
    }

    public void addMessageListener(EMMessageListener listener) {
        if (listener != null && !messageListeners.contains(listener)) messageListeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        messageListeners.remove(listener);
    }

    /**
     * Stores the message in the conversation with its receiver, stamped with the sender (the
     * logged-in user) and the time. A picture or voice file counts as uploaded where it lies: its
     * remote URL becomes the local file URI. Then, on the main thread, the message's status
     * callback gets onSuccess, or onError when no user is logged in (status FAIL). Command
     * messages are not stored.
     */
    public void sendMessage(EMMessage message) {
        final String user = EMClient.getInstance().getCurrentUser();
        message.setFrom(user);
        message.setMsgTime(EMMessage.nextTime());
        message.setStatus(EMMessage.Status.INPROGRESS);
        if (message.getType() != EMMessage.Type.CMD) {
            getConversation(message.getTo(), typeOf(message.getChatType()), true).appendMessage(message);
        }
        if (user == null) {
            message.setStatus(EMMessage.Status.FAIL);
        } else {
            markUploaded(message);
            message.setStatus(EMMessage.Status.SUCCESS);
        }
        // The callback is read when the post runs, so one set just after sendMessage is called too.
        EMClient.post(() -> {
            EMCallBack callback = message.getMessageStatusCallback();
            if (callback == null) return;
            if (message.status() == EMMessage.Status.SUCCESS) callback.onSuccess();
            else callback.onError(USER_NOT_LOGIN, "User is not logged in");
        });
    }

    /** Stores a message that reached the logged-in user and tells the message listeners. */
    void receiveMessage(final EMMessage message) {
        markUploaded(message);
        final List<EMMessage> list = Collections.singletonList(message);
        if (message.getType() == EMMessage.Type.CMD) {
            EMClient.post(() -> {
                for (EMMessageListener listener : messageListeners) listener.onCmdMessageReceived(list);
            });
            return;
        }
        message.setUnread(true);
        String id = message.getChatType() == EMMessage.ChatType.Chat ? message.getFrom() : message.getTo();
        getConversation(id, typeOf(message.getChatType()), true).appendMessage(message);
        EMClient.post(() -> {
            for (EMMessageListener listener : messageListeners) listener.onMessageReceived(list);
        });
    }

    private static void markUploaded(EMMessage message) {
        if (message.getBody() instanceof EMFileMessageBody) {
            EMFileMessageBody body = (EMFileMessageBody) message.getBody();
            if (TextUtils.isEmpty(body.getRemoteUrl()) && body.getLocalUri() != null) {
                body.setRemoteUrl(body.getLocalUri().toString());
            }
        }
    }

    private static EMConversation.EMConversationType typeOf(EMMessage.ChatType chatType) {
        if (chatType == EMMessage.ChatType.GroupChat) return EMConversation.EMConversationType.GroupChat;
        if (chatType == EMMessage.ChatType.ChatRoom) return EMConversation.EMConversationType.ChatRoom;
        return EMConversation.EMConversationType.Chat;
    }

    /** The conversation with id; a new empty one is made and kept when createIfNotExists. */
    public synchronized EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
        EMConversation conversation = conversations.get(id);
        if (conversation == null && createIfNotExists) {
            conversation = new EMConversation(id, type);
            conversations.put(id, conversation);
        }
        return conversation;
    }

    /** A snapshot of all conversations by id. */
    public synchronized Map<String, EMConversation> getAllConversations() {
        return new LinkedHashMap<>(conversations);
    }

    /** Conversations are always in memory here, so there is nothing to load. */
    public void loadAllConversations() {
    }

    /** Gives the conversations held for the logged-in user, on the main thread. */
    public void asyncFetchConversationsFromServer(final EMValueCallBack<Map<String, EMConversation>> callBack) {
        final boolean loggedIn = EMClient.getInstance().getCurrentUser() != null;
        final Map<String, EMConversation> snapshot = getAllConversations();
        EMClient.post(() -> {
            if (loggedIn) callBack.onSuccess(snapshot);
            else callBack.onError(USER_NOT_LOGIN, "User is not logged in");
        });
    }

    /**
     * Up to pageSize messages of the conversation, oldest first, all older than startMsgId (the
     * latest ones when startMsgId is empty). The cursor is the id of the oldest one returned, or
     * "" when no older message is left.
     */
    public EMCursorResult<EMMessage> fetchHistoryMessages(String conversationId, EMConversation.EMConversationType type, int pageSize, String startMsgId) throws HyphenateException {
        if (EMClient.getInstance().getCurrentUser() == null) {
            throw new HyphenateException(USER_NOT_LOGIN, "User is not logged in");
        }
        EMConversation conversation = getConversation(conversationId, type, false);
        List<EMMessage> all = conversation == null ? new ArrayList<>() : conversation.getAllMessages();
        int end = all.size();
        if (!TextUtils.isEmpty(startMsgId)) {
            for (int i = 0; i < all.size(); i++) {
                if (all.get(i).getMsgId().equals(startMsgId)) {
                    end = i;
                    break;
                }
            }
        }
        int start = Math.max(0, end - Math.max(pageSize, 0));
        List<EMMessage> page = new ArrayList<>(all.subList(start, end));
        return new EMCursorResult<>(page);
    }

    /** Unread received messages over all conversations. */
    public synchronized int getUnreadMessageCount() {
        int count = 0;
        for (EMConversation conversation : conversations.values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    /** Removes the conversation and its messages; false when there was none. */
    public synchronized boolean deleteConversation(String username, boolean deleteMessages) {
        return conversations.remove(username) != null;
    }

    /** The stored message with msgId, or null. */
    public synchronized EMMessage getMessage(String msgId) {
        if (msgId == null) return null;
        for (EMConversation conversation : conversations.values()) {
            EMMessage message = conversation.findMessage(msgId);
            if (message != null) return message;
        }
        return null;
    }

    /** Stores message in place of the one with the same id; false when there is none. */
    public synchronized boolean updateMessage(EMMessage message) {
        for (EMConversation conversation : conversations.values()) {
            if (conversation.replaceMessage(message)) return true;
        }
        return false;
    }
}
