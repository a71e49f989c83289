package com.elrivia.be.hyphenate.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.be.easemenu.EaseInputMenuAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid of extra actions under the chat input (picture, camera...). Each item has a name, an
 * image, an id and its own click listener; the cells are drawn by EaseInputMenuAdapter.
 */
public class EaseChatExtendMenu extends RecyclerView {
    private static final int COLUMNS = 4;

    private final List<ChatMenuItemModel> items = new ArrayList<>();
    private final EaseInputMenuAdapter menuAdapter;

    public EaseChatExtendMenu(Context context) {
        this(context, null);
    }

    public EaseChatExtendMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new GridLayoutManager(context, COLUMNS));
        menuAdapter = new EaseInputMenuAdapter(context);
        setAdapter(menuAdapter);
    }

    /**
     * Adds an item at the end of the grid.
     */
    public void registerMenuItem(String name, int drawableRes, int itemId, EaseChatExtendMenuItemClickListener listener) {
        ChatMenuItemModel item = new ChatMenuItemModel();
        item.name = name;
        item.image = drawableRes;
        item.id = itemId;
        item.clickListener = listener;
        items.add(item);
        menuAdapter.setDatas(items);
    }

    public interface EaseChatExtendMenuItemClickListener {
        void onClick(int itemId, View view);
    }

    public static class ChatMenuItemModel {
        String name;
        int image;
        int id;
        EaseChatExtendMenuItemClickListener clickListener;

        public String getName() {
            return name;
        }

        public int getImage() {
            return image;
        }

        public int getId() {
            return id;
        }

        public EaseChatExtendMenuItemClickListener getClickListener() {
            return clickListener;
        }
    }
}
