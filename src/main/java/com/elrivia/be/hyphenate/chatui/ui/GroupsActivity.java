package com.elrivia.be.hyphenate.chatui.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elrivia.be.R;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;

import java.util.ArrayList;
import java.util.List;

/**
 * The group chats of the IM account; a tap opens the group's chat. instance points at the open
 * screen so MainActivity can refresh it when the groups change.
 */
public class GroupsActivity extends BaseActivity {
    public static GroupsActivity instance;

    private final List<String> groupIds = new ArrayList<>();
    private ArrayAdapter<String> groupAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.groups_activity);
        instance = this;
        ListView listView = findViewById(R.id.groups_list);
        groupAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, groupIds);
        listView.setAdapter(groupAdapter);
        listView.setOnItemClickListener((parent, view, position, id) ->
                startActivity(new Intent(this, ChatActivity.class)
                        .putExtra("chatType", 2)
                        .putExtra("userId", groupIds.get(position))));
    }

    /**
     * Reloads the groups from the IM client's conversations.
     */
    @Override
    public void onResume() {
        super.onResume();
        groupIds.clear();
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            if (conversation.getType() == EMConversation.EMConversationType.GroupChat) {
                groupIds.add(conversation.conversationId());
            }
        }
        groupAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) instance = null;
    }
}
