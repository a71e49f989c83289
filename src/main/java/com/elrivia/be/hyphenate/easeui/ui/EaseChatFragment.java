/*
 * Shows and sends the messages of one conversation, chosen by the userId and chatType arguments
 * and fetched from the Hyphenate chat manager. The list on screen is a copy of the conversation's
 * messages. refreshSelectLast rebuilds that copy after the view is created, on resume, when a
 * message for this peer arrives, and after each send and its result. Every outgoing message goes
 * through sendMessage, which first lets a subclass add attributes in onSetMessageAttributes and
 * then sets the chat type and a status callback. Pictures come back through onActivityResult: a
 * camera shot is read from cameraFile, and an album pick is sent after it is copied into the image
 * cache.
 */
package com.elrivia.be.hyphenate.easeui.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.be.R;
import com.elrivia.be.SDCardPath;
import com.elrivia.be.hyphenate.easeui.EaseConstant;
import com.elrivia.be.hyphenate.easeui.adapter.EaseConversationAdapter;
import com.elrivia.be.hyphenate.easeui.widget.EaseChatExtendMenu;
import com.elrivia.be.utils.GlideUtls;
import com.elrivia.be.utils.ViewHub;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The conversation screen: the messages of the conversation with "userId" (oldest at the top),
 * an input with send for text, and an extend menu to send a picture from the album or the
 * camera. Opening it, and every message that arrives for it while it is shown, marks the
 * conversation read. Subclasses add the attributes of their messages and more menu items.
 */
public class EaseChatFragment extends Fragment {
    /**
     * Request codes told apart in onActivityResult; a subclass that starts its own activities
     * should use other values.
     */
    protected static final int REQUEST_CODE_CAMERA = 2;
    protected static final int REQUEST_CODE_LOCAL = 3;

    /**
     * Ids passed to registerMenuItem and compared in onExtendMenuItemClick; items added by a
     * subclass need other ids, or they would trigger these actions.
     */
    protected static final int ITEM_PICTURE = 1;
    protected static final int ITEM_TAKE_PICTURE = 2;

    /** Messages less than this far apart share one time label. */
    private static final long TIME_GAP = 5 * 60 * 1000;

    /**
     * Kept so the one-shot "forward_msg_id" entry can be removed from the same bundle that the
     * fragment keeps as its arguments.
     */
    protected Bundle fragmentArgs;
    protected String toChatUsername;
    protected int chatType;
    protected EMConversation conversation;

    protected RecyclerView messageListView;
    protected EditText inputView;
    protected EaseChatExtendMenu extendMenu;
    /**
     * Target of the current camera shot, kept from selectPicFromCamera until onActivityResult;
     * each new shot replaces it.
     */
    protected File cameraFile;

    /**
     * A copy of the conversation's messages and the adapter's only data; refreshSelectLast is the
     * only method that changes it.
     */
    private final List<EMMessage> messages = new ArrayList<>();
    private MessageAdapter messageAdapter;

    private final EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> list) {
            for (EMMessage message : list) {
                // One-to-one messages are keyed by their sender, group and chat-room messages by
                // their recipient (the group or room id), so either kind can match toChatUsername.
                String id = message.getChatType() == EMMessage.ChatType.Chat ? message.getFrom() : message.getTo();
                if (toChatUsername.equals(id)) {
                    refreshSelectLast();
                    // One refresh covers the whole batch, so the loop stops at the first match.
                    break;
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ease_chat_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Missing arguments become an empty bundle, which gives an empty peer id and a one-to-one
        // chat.
        fragmentArgs = getArguments() != null ? getArguments() : new Bundle();
        toChatUsername = fragmentArgs.getString(EaseConstant.EXTRA_USER_ID, "");
        chatType = fragmentArgs.getInt(EaseConstant.EXTRA_CHAT_TYPE, EaseConstant.CHATTYPE_SINGLE);
        // The true argument asks the SDK to create the conversation when none exists yet.
        conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername, conversationType(), true);

        messageListView = view.findViewById(R.id.chat_message_list);
        messageListView.setLayoutManager(new LinearLayoutManager(getContext()));
        messageAdapter = new MessageAdapter();
        messageListView.setAdapter(messageAdapter);

        inputView = view.findViewById(R.id.chat_input);
        extendMenu = view.findViewById(R.id.chat_extend_menu);
        view.findViewById(R.id.chat_send).setOnClickListener(v -> {
            String content = inputView.getText().toString();
            // Input that is only whitespace is ignored, but the text that is sent keeps its
            // spaces; the box is cleared before sending.
            if (!TextUtils.isEmpty(content.trim())) {
                inputView.setText("");
                sendTextMessage(content);
            }
        });
        view.findViewById(R.id.chat_more).setOnClickListener(v ->
                extendMenu.setVisibility(extendMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        // Runs after extendMenu is found; a subclass override that adds items should call super to
        // keep the album and camera items.
        registerExtendMenuItem();

        String forwardMsgId = fragmentArgs.getString("forward_msg_id");
        if (!TextUtils.isEmpty(forwardMsgId)) {
            // Removed before forwarding because the arguments bundle outlives the view; without
            // the removal, a recreated view would send the message again.
            fragmentArgs.remove("forward_msg_id");
            forwardMessage(forwardMsgId);
        }
        // Runs after the adapter exists, since refreshSelectLast does nothing while messageAdapter
        // is null.
        refreshSelectLast();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is active only between onResume and onPause, so this refresh picks up
        // messages that arrived while the screen was paused.
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        refreshSelectLast();
    }

    @Override
    public void onPause() {
        super.onPause();
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
    }

    private EMConversation.EMConversationType conversationType() {
        // Any value other than group or chat room maps to a one-to-one chat, the same mapping
        // sendMessage uses for the message's type.
        if (chatType == EaseConstant.CHATTYPE_GROUP) return EMConversation.EMConversationType.GroupChat;
        if (chatType == EaseConstant.CHATTYPE_CHATROOM) return EMConversation.EMConversationType.ChatRoom;
        return EMConversation.EMConversationType.Chat;
    }

    /**
     * Adds the album and camera items of the extend menu.
     */
    protected void registerExtendMenuItem() {
        // Both items go through onExtendMenuItemClick, so a subclass can override it and handle
        // its own ids alongside these.
        extendMenu.registerMenuItem("相册", android.R.drawable.ic_menu_gallery, ITEM_PICTURE, this::onExtendMenuItemClick);
        extendMenu.registerMenuItem("拍照", android.R.drawable.ic_menu_camera, ITEM_TAKE_PICTURE, this::onExtendMenuItemClick);
    }

    protected void onExtendMenuItemClick(int itemId, View view) {
        if (itemId == ITEM_PICTURE) {
            selectPicFromLocal();
        } else if (itemId == ITEM_TAKE_PICTURE) {
            selectPicFromCamera();
        }
    }

    /**
     * Re-reads the conversation, marks it read and scrolls to the newest message.
     */
    protected void refreshSelectLast() {
        // Before onViewCreated has set these fields there is nothing to refresh.
        if (conversation == null || messageAdapter == null) return;
        conversation.markAllMessagesAsRead();
        messages.clear();
        messages.addAll(conversation.getAllMessages());
        // The whole list is replaced, so a full notify is used instead of item-level updates.
        messageAdapter.notifyDataSetChanged();
        if (!messages.isEmpty()) {
            // Jumps to the last index, which holds the newest message because the list is oldest
            // first; an empty conversation skips the scroll.
            messageListView.scrollToPosition(messages.size() - 1);
        }
    }

    protected EMMessage createTextMessage(String content) {
        return EMMessage.createTxtSendMessage(content, toChatUsername);
    }

    protected EMMessage createImageMessage(String imagePath) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
        message.setTo(toChatUsername);
        // The body gets a file Uri built from the path; callers pass a local file such as
        // cameraFile or a cached album copy.
        message.addBody(new EMImageMessageBody(Uri.fromFile(new File(imagePath))));
        return message;
    }

    /**
     * Called for every message before it is sent, to add the subclass's attributes.
     */
    protected void onSetMessageAttributes(EMMessage message) {
    }

    protected void sendTextMessage(String content) {
        sendMessage(createTextMessage(content));
    }

    protected void sendImageMessage(String imagePath) {
        sendMessage(createImageMessage(imagePath));
    }

    protected void sendMessage(EMMessage message) {
        // A null returned by an overridden create method is dropped without sending.
        if (message == null) return;
        // The subclass hook runs before the chat type is set, so the type set here overrides any
        // type set in the hook.
        onSetMessageAttributes(message);
        if (chatType == EaseConstant.CHATTYPE_GROUP) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        } else if (chatType == EaseConstant.CHATTYPE_CHATROOM) {
            message.setChatType(EMMessage.ChatType.ChatRoom);
        } else {
            message.setChatType(EMMessage.ChatType.Chat);
        }
        // Both outcomes refresh so the row's failure marker matches the new status; isAdded skips
        // the UI work once the fragment has left its activity.
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                if (isAdded()) refreshSelectLast();
            }

            @Override
            public void onError(int code, String error) {
                if (isAdded()) {
                    refreshSelectLast();
                    ViewHub.showShortToast(getActivity(), "消息发送失败");
                }
            }
        });
        EMClient.getInstance().chatManager().sendMessage(message);
        // Shows the new message at once, before the SDK reports success or failure.
        refreshSelectLast();
    }

    /**
     * Sends the text or picture of the stored message msgId to this conversation.
     */
    protected void forwardMessage(String msgId) {
        EMMessage source = EMClient.getInstance().chatManager().getMessage(msgId);
        if (source == null) return;
        if (source.getType() == EMMessage.Type.TXT) {
            // digest returns the body text for text messages, so the new message carries the same
            // text; messages that are neither text nor image are not forwarded.
            sendTextMessage(EaseConversationAdapter.digest(source));
        } else if (source.getType() == EMMessage.Type.IMAGE) {
            Uri uri = ((EMImageMessageBody) source.getBody()).getLocalUri();
            // Only a picture with a local file can be forwarded; one with no local Uri or path is
            // skipped.
            if (uri != null && uri.getPath() != null) sendImageMessage(uri.getPath());
        }
    }

    /**
     * Takes a picture with the camera into the image cache; onActivityResult sends it.
     */
    public void selectPicFromCamera() {
        // The file is named by the current time in milliseconds, and mkdirs creates the cache
        // folder if it is missing.
        cameraFile = new File(SDCardPath.IMAGE_PATH_CACHE, System.currentTimeMillis() + ".jpg");
        cameraFile.getParentFile().mkdirs();
        Context context = requireContext();
        Uri uri = Build.VERSION.SDK_INT >= 24
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", cameraFile)
                : Uri.fromFile(cameraFile);
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri),
                REQUEST_CODE_CAMERA);
    }

    /**
     * Picks a picture from the album; onActivityResult sends it.
     */
    public void selectPicFromLocal() {
        // If no app can handle the pick, the exception is printed and nothing else happens.
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_CODE_LOCAL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hook of the video-visit item of subclasses, run when its permissions are granted.
     */
    public void getDrVisitSetInfo() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or failed results send nothing.
        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode == REQUEST_CODE_CAMERA) {
            // The file is checked because the camera app may return OK without writing to it.
            if (cameraFile != null && cameraFile.exists()) {
                sendImageMessage(cameraFile.getAbsolutePath());
            }
        } else if (requestCode == REQUEST_CODE_LOCAL) {
            if (data != null && data.getData() != null) {
                // The picked content Uri need not be a file path, so the picture is copied into
                // the cache and the copy is sent; an empty path means the copy failed.
                String path = copyToImageCache(data.getData());
                if (!TextUtils.isEmpty(path)) sendImageMessage(path);
            }
        }
    }

    /**
     * Copies the picture at uri into the image cache; returns its path, or "" when it can't be
     * read.
     */
    private String copyToImageCache(Uri uri) {
        File file = new File(SDCardPath.IMAGE_PATH_CACHE, System.currentTimeMillis() + ".jpg");
        file.getParentFile().mkdirs();
        try (InputStream in = requireContext().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int count;
            // Copies in 8 KB chunks until read returns -1; try-with-resources closes both streams
            // on success and on failure.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as an unreadable Uri, gives "" instead of a path.
            return "";
        }
    }

    /**
     * Back closes the extend menu if it is open, otherwise the chat screen.
     */
    public void onBackPressed() {
        // Fragment has no back callback of its own, so this runs only when the host activity calls
        // it.
        if (extendMenu != null && extendMenu.getVisibility() == View.VISIBLE) {
            extendMenu.setVisibility(View.GONE);
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /** The head picture shown beside a received message. */
    protected String getPeerAvatar() {
        return "";
    }

    /** The head picture shown beside a sent message. */
    protected String getMyAvatar() {
        return "";
    }

    /** A long press on a message; subclasses offer what can be done with it. */
    protected void onMessageLongClick(EMMessage message) {
    }

    private void showBigImage(EMMessage message) {
        // Passes every message on screen plus the tapped one, under the keys "data" and
        // "curent_message", which the viewer must read by those names.
        startActivity(new Intent(getActivity(), ImageListActivity.class)
                .putParcelableArrayListExtra("data", new ArrayList<>(messages))
                .putExtra("curent_message", message));
    }

    private class MessageAdapter extends RecyclerView.Adapter<RowHolder> {

        @Override
        public int getItemCount() {
            return messages.size();
        }

        @Override
        public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RowHolder(LayoutInflater.from(getContext()).inflate(R.layout.ease_chat_fragment_row, parent, false));
        }

        @Override
        public void onBindViewHolder(RowHolder holder, int position) {
            EMMessage message = messages.get(position);
            boolean sent = message.direct() == EMMessage.Direct.SEND;

            // A label shows on the first row and on any row more than TIME_GAP (300000 ms) after
            // the one before it. Rows 4 minutes apart share a label and rows 6 minutes apart each
            // get one; rows exactly 5 minutes apart share, because the test is strictly greater.
            boolean showTime = position == 0
                    || message.getMsgTime() - messages.get(position - 1).getMsgTime() > TIME_GAP;
            holder.time.setVisibility(showTime ? View.VISIBLE : View.GONE);
            // Chat rows always use month-day hour:minute, unlike the inbox, whose format depends
            // on the message's age.
            holder.time.setText(android.text.format.DateFormat.format("MM-dd HH:mm", message.getMsgTime()));

            holder.avatarLeft.setVisibility(sent ? View.GONE : View.VISIBLE);
            holder.avatarRight.setVisibility(sent ? View.VISIBLE : View.GONE);
            ImageView avatar = sent ? holder.avatarRight : holder.avatarLeft;
            // Only the avatar on the message's own side is shown and loaded; the other one is
            // hidden.
            GlideUtls.glideCirclePic(getContext(), sent ? getMyAvatar() : getPeerAvatar(), avatar, R.drawable.ic_header_default);
            holder.row.setGravity(sent ? android.view.Gravity.END : android.view.Gravity.START);
            // Sent bubbles are green and received ones white.
            holder.text.setBackgroundColor(sent ? 0xFF9EEA6A : 0xFFFFFFFF);

            if (message.getType() == EMMessage.Type.IMAGE) {
                EMImageMessageBody body = (EMImageMessageBody) message.getBody();
                // Prefers the server URL and falls back to the local file Uri, so a picture with
                // no server URL still shows from disk; with neither, "" is passed.
                String url = !TextUtils.isEmpty(body.getRemoteUrl()) ? body.getRemoteUrl()
                        : body.getLocalUri() != null ? body.getLocalUri().toString() : "";
                holder.text.setVisibility(View.GONE);
                holder.image.setVisibility(View.VISIBLE);
                GlideUtls.glidePics(getContext(), url, holder.image, R.drawable.em_empty_photo);
                holder.image.setOnClickListener(v -> showBigImage(message));
            } else {
                holder.image.setVisibility(View.GONE);
                // Holders are recycled, so the click listener left by an earlier picture row is
                // cleared here.
                holder.image.setOnClickListener(null);
                holder.text.setVisibility(View.VISIBLE);
                if (message.getType() == EMMessage.Type.VOICE) {
                    // Voice rows show the SDK's reported length followed by a double quote mark,
                    // as text only.
                    holder.text.setText("[语音] " + ((EMVoiceMessageBody) message.getBody()).getLength() + "\"");
                } else {
                    holder.text.setText(EaseConversationAdapter.digest(message));
                }
            }
            holder.itemView.setOnLongClickListener(v -> {
                onMessageLongClick(message);
                return true;
            });
            // The failure marker shows only for sent messages whose status is FAIL.
            holder.status.setVisibility(sent && message.status() == EMMessage.Status.FAIL ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Views are found once per holder and reused at each bind.
     */
    private static class RowHolder extends RecyclerView.ViewHolder {
        final TextView time;
        final android.widget.LinearLayout row;
        final ImageView avatarLeft;
        final ImageView avatarRight;
        final TextView text;
        final ImageView image;
        final TextView status;

        RowHolder(View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.chat_row_time);
            row = itemView.findViewById(R.id.chat_row);
            avatarLeft = itemView.findViewById(R.id.chat_row_avatar_left);
            avatarRight = itemView.findViewById(R.id.chat_row_avatar_right);
            text = itemView.findViewById(R.id.chat_row_text);
            image = itemView.findViewById(R.id.chat_row_image);
            status = itemView.findViewById(R.id.chat_row_status);
        }
    }
}
