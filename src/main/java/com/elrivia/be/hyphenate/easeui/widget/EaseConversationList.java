/*
 * Wraps EaseConversationAdapter in a vertical list. init must run before getItem, and refresh only
 * redraws, because the adapter keeps the caller's list by reference instead of a copy.
 */
package com.elrivia.be.hyphenate.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.be.hyphenate.easeui.adapter.EaseConversationAdapter;
import com.hyphenate.chat.EMConversation;

import java.util.List;

/**
 * The consultation inbox list. init binds it to the caller's list of conversations; refresh
 * redraws it after that list changed.
 */
public class EaseConversationList extends RecyclerView {
    private EaseConversationAdapter conversationAdapter;

    public EaseConversationList(Context context) {
        super(context);
    }

    public EaseConversationList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(List<EMConversation> conversationList) {
        conversationAdapter = new EaseConversationAdapter(getContext(), conversationList);
        setLayoutManager(new LinearLayoutManager(getContext()));
        setAdapter(conversationAdapter);
    }

    @Override
    public EaseConversationAdapter getAdapter() {
        // Returns the typed adapter, which stays null until init runs.
        return conversationAdapter;
    }

    public EMConversation getItem(int position) {
        return conversationAdapter.getItem(position);
    }

    public void refresh() {
        // Before init there is no adapter, so refresh does nothing.
        if (conversationAdapter != null) {
            conversationAdapter.notifyDataSetChanged();
        }
    }
}
