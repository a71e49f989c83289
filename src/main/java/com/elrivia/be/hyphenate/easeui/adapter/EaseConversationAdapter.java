/*
 * Binds each conversation of a caller-owned list to an inbox row and reports taps and confirmed
 * deletes through ItemClickListener. The list is kept by reference, so the owner changes it and
 * then tells the adapter; getItem gives the conversation behind a reported position. The patient
 * name and head come from attributes stored on the conversation's messages, found by patientValue.
 * The preview text comes from digest, which the chat screen also uses for its own rows and for
 * forwarding.
 */
package com.elrivia.be.hyphenate.easeui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.utils.FunctionHelper;
import com.elrivia.be.utils.GlideUtls;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows of the consultation inbox: patient head and name (marked when the patient closed the
 * account, BWApplication.userList), last message and its time, and the unread count. A tap
 * opens the conversation; a long press asks whether to delete it.
 */
public class EaseConversationAdapter extends RecyclerView.Adapter<EaseConversationAdapter.ViewHolder> {

    /**
     * Receives the position read at tap time; itemDelete is called only after the user confirms in
     * the dialog.
     */
    public interface ItemClickListener {
        void itemClick(int position);

        void itemDelete(int position);
    }

    private final Context context;
    /**
     * Held by reference, not copied: the caller's later changes show after a notify call.
     */
    private final List<EMConversation> conversationList;
    private ItemClickListener itemClickListener;

    public EaseConversationAdapter(Context context, List<EMConversation> conversationList) {
        this.context = context;
        this.conversationList = conversationList;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public EMConversation getItem(int position) {
        // Out-of-range positions, including the -1 a row reports once it has left the adapter,
        // yield null instead of throwing, so callers must check for null.
        return position >= 0 && position < conversationList.size() ? conversationList.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return conversationList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.ease_conversation_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        EMConversation conversation = conversationList.get(position);
        EMMessage last = conversation.getLastMessage();

        // Each call scans the messages from the newest back, so a name on a later message wins
        // over an older one; with no name, the conversation id is shown.
        String name = patientValue(conversation, "hz_name");
        holder.name.setText((TextUtils.isEmpty(name) ? conversation.conversationId() : name)
                + (BWApplication.userList.contains(conversation.conversationId()) ? "(已注销)" : ""));
        GlideUtls.glideCirclePic(context, patientValue(conversation, "hz_head"), holder.avatar, R.drawable.ic_header_default);

        // A conversation with no messages shows empty text and time instead of failing on a null
        // message.
        holder.message.setText(last == null ? "" : digest(last));
        holder.time.setText(last == null ? "" : timeText(last.getMsgTime()));

        int unread = conversation.getUnreadMsgCount();
        // Zero hides the badge; 5 shows "5" and 150 shows "99+".
        holder.unread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        holder.unread.setText(unread > 99 ? "99+" : String.valueOf(unread));

        holder.itemView.setOnClickListener(v -> {
            // The position is read when tapped, not captured at bind, so it stays right after rows
            // above it are added or removed.
            if (itemClickListener != null) itemClickListener.itemClick(holder.getBindingAdapterPosition());
        });
        holder.itemView.setOnLongClickListener(v -> {
            new AlertDialog.Builder(context)
                    .setMessage("删除该会话？")
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        if (itemClickListener != null) itemClickListener.itemDelete(holder.getBindingAdapterPosition());
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
            // Returning true consumes the long press, so the tap listener does not also fire.
            return true;
        });
    }

    /**
     * The newest non-empty value of a patient attribute among the conversation's messages.
     */
    private static String patientValue(EMConversation conversation, String key) {
        List<EMMessage> messages = conversation.getAllMessages();
        // Walks from the last index down to 0 and stops at the first non-empty value; with no
        // match, or no messages, it returns "".
        for (int i = messages.size() - 1; i >= 0; i--) {
            String value = FunctionHelper.getValueByKeyFromMap(messages.get(i).ext(), key);
            if (!TextUtils.isEmpty(value)) return value;
        }
        return "";
    }

    /**
     * What the inbox shows for a message: its text, or the kind of content.
     */
    public static String digest(EMMessage message) {
        switch (message.getType()) {
            case TXT:
                // Text messages show their body text itself; forwardMessage in the chat screen
                // relies on this to resend the same text.
                return ((EMTextMessageBody) message.getBody()).getMessage();
            case IMAGE:
                return "[图片]";
            case VOICE:
                return "[语音]";
            case VIDEO:
                return "[视频]";
            case FILE:
                return "[文件]";
            default:
                return "[消息]";
        }
    }

    /**
     * "HH:mm" for today, "MM-dd" for another day of this year, else "yyyy-MM-dd".
     */
    private static String timeText(long time) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        String pattern;
        // The year is compared first because DAY_OF_YEAR alone would match the same day number in
        // another year; so a message from the end of the previous year shows the full date even if
        // it was sent yesterday.
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd";
        } else if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) {
            pattern = "MM-dd";
        } else {
            pattern = "HH:mm";
        }
        // A new formatter is built on each call because the pattern depends on the message's age.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    /**
     * Views are looked up once per holder and reused at each bind.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;
        final TextView message;
        final TextView time;
        final TextView unread;

        ViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.conversation_avatar);
            name = itemView.findViewById(R.id.conversation_name);
            message = itemView.findViewById(R.id.conversation_message);
            time = itemView.findViewById(R.id.conversation_time);
            unread = itemView.findViewById(R.id.conversation_unread);
        }
    }
}
