/*
 * Shows each HelpBean title as a numbered line in item_help.
 */
package com.elrivia.be.di.http.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elrivia.be.R;
import com.elrivia.be.di.http.model.HelpBean;

public class HelpAdapter extends BaseQuickAdapter<HelpBean, BaseViewHolder> {



    Context context;

    public HelpAdapter(Context context) {
        super(R.layout.item_help);
        this.context = context;

    }

    @Override
    protected void convert(BaseViewHolder holder, HelpBean item) {
        // The number is the adapter position plus one, so position 0 titled "X" shows "1、X".
        holder.setText(R.id.tv, (holder.getAdapterPosition() + 1)  +"、"+ item.getTitle());

    }
}
