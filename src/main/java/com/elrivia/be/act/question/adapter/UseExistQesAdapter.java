/*
 * Fills a grid of questionnaire titles and styles each one by its select flag: a blue box with
 * white text when selected, a grey box with dark text otherwise. The adapter never sets select. A
 * tap on the title passes the position and questionnaire id to SetDefaultLisitner. The highlight
 * moves only after the flags in the shared list change and the grid is redrawn.
 */
package com.elrivia.be.act.question.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elrivia.be.R;
import com.elrivia.be.act.question.bean.QuestionBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of existing questionnaires to send or view; the marked one (isSelect) is highlighted. A
 * tap reports the position and the questionnaire id.
 */
public class UseExistQesAdapter extends BaseAdapter {

    /**
     * Gets both the position, for updating select flags, and the questionnaire id read from that
     * row's bean.
     */
    public interface SetDefaultLisitner {
        void clickItem(int position, int questionnaireId);
    }

    private Context mContext;
    private List<QuestionBean.QuestionnaireListBean> mDataList;
    private LayoutInflater mInflater;
    private SetDefaultLisitner setDefaultLisitner;

    public UseExistQesAdapter(Context context, List<QuestionBean.QuestionnaireListBean> list) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        // A null list becomes an empty one; a given list is kept by reference, so select flags set
        // on its beans appear after a refresh.
        this.mDataList = list == null ? new ArrayList<>() : list;
    }

    public void setSetDefaultLisitner(SetDefaultLisitner setDefaultLisitner) {
        this.setDefaultLisitner = setDefaultLisitner;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating against parent without attaching lets the item layout's own size
            // parameters apply; the grid adds the view itself.
            convertView = mInflater.inflate(R.layout.item_use_exist_qes, parent, false);
        }
        TextView tvTitle = convertView.findViewById(R.id.tv_title);
        final QuestionBean.QuestionnaireListBean bean = mDataList.get(position);
        tvTitle.setText(bean.getQuestionnaireName());
        // Both branches set the background and the text colour, so a recycled cell never keeps the
        // highlight of the item it showed before.
        if (bean.isSelect()) {
            tvTitle.setBackgroundResource(R.drawable.bg_box_shenlan);
            tvTitle.setTextColor(Color.WHITE);
        } else {
            tvTitle.setBackgroundResource(R.drawable.bg_box_littlegray);
            tvTitle.setTextColor(ContextCompat.getColor(mContext, R.color.text_black));
        }
        // The listener sits on the title, not the whole cell, and is replaced on every bind.
        tvTitle.setOnClickListener(v -> {
            if (setDefaultLisitner != null) {
                setDefaultLisitner.clickItem(position, bean.getQuestionnaireId());
            }
        });
        return convertView;
    }
}
