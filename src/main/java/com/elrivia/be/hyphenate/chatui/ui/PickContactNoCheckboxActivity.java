/*
 * Builds its contact list once, in onCreate, from the IM client's conversations at that moment.
 * Later conversations show only after the screen is recreated. Each row shows an EaseUser's
 * nickname, and a tap hands the row position to onListItemClick.
 */
package com.elrivia.be.hyphenate.chatui.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.hyphenate.easeui.domain.EaseUser;
import com.elrivia.be.utils.FunctionHelper;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks one contact (a patient the doctor chats with) from a plain list; subclasses act on the
 * picked row in onListItemClick.
 */
public class PickContactNoCheckboxActivity extends BaseActivity {
    protected ArrayAdapter<EaseUser> contactAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pick_contact_no_checkbox_activity);
        ListView listView = findViewById(R.id.pick_contact_list);
        // The list from loadContacts becomes the adapter's data, so later changes must go through
        // contactAdapter.
        contactAdapter = new ArrayAdapter<EaseUser>(this, android.R.layout.simple_list_item_1, loadContacts()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                // Replaces the adapter's default toString text with the nickname.
                view.setText(getItem(position).getNickname());
                return view;
            }
        };
        listView.setAdapter(contactAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> onListItemClick(position));
    }

    /**
     * Does nothing here; subclasses can read the row with contactAdapter.getItem(position).
     */
    protected void onListItemClick(int position) {
    }

    /**
     * The peers of the one-to-one conversations, other than the user, named by the patient name
     * of their latest message that has one.
     */
    private List<EaseUser> loadContacts() {
        List<EaseUser> users = new ArrayList<>();
        String me = EMClient.getInstance().getCurrentUser();
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            // Skips group and other conversation types, and a conversation whose id is the user's
            // own.
            if (conversation.getType() != EMConversation.EMConversationType.Chat
                    || conversation.conversationId().equals(me)) {
                continue;
            }
            EaseUser user = new EaseUser(conversation.conversationId());
            List<EMMessage> messages = conversation.getAllMessages();
            // Walks the messages from the end of the list backward and stops at the first one with
            // a non-empty "hz_name", the key ChatFragment sets on every message it sends.
            for (int i = messages.size() - 1; i >= 0; i--) {
                String name = FunctionHelper.getValueByKeyFromMap(messages.get(i).ext(), "hz_name");
                if (!name.isEmpty()) {
                    user.setNickname(name);
                    break;
                }
            }
            // A peer is listed even when no message had a name; then no nickname is set.
            users.add(user);
        }
        return users;
    }
}
