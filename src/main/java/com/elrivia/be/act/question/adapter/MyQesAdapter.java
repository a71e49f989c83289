/*
 * Lists questionnaires as title rows with a default switch and passes taps back through a
 * SetDefaultLisitner. getView looks up its two text views on every call. It sets the switch's
 * label and colour from isIsDefault: the accent colour for the default, the sub-text colour
 * otherwise. The switch reports only the position. A tap elsewhere on the row reports the
 * questionnaire id and platform flag read from the bean, so opening a questionnaire needs no list
 * lookup.
 */
package com.elrivia.be.act.question.adapter;

import android.content.Context;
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
 * The doctor's questionnaires (platform ones included). The right-hand switch shows whether one is the default and
 * reports its position to toggle that; a tap on the row reports the questionnaire to open.
 */
public class MyQesAdapter extends BaseAdapter {

    /**
     * setDefault gets the row position; clickItem gets values taken from the bean at that
     * position.
     */
    public interface SetDefaultLisitner {
        void setDefault(int position);

        void clickItem(int questionnaireId, boolean platform);
    }

    private Context mContext;
    private List<QuestionBean.QuestionnaireListBean> mDataList;
    private LayoutInflater mInflater;
    private SetDefaultLisitner setDefaultLisitner;

    public MyQesAdapter(Context context, List<QuestionBean.QuestionnaireListBean> list) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        // A null list becomes an empty one, so getCount returns 0.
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
            convertView = mInflater.inflate(R.layout.item_my_qes, null);
        }
        // No holder is kept, so both views are looked up on every bind.
        TextView tvTitle = convertView.findViewById(R.id.tv_title);
        TextView tvDefault = convertView.findViewById(R.id.tv_default);
        final QuestionBean.QuestionnaireListBean bean = mDataList.get(position);
        tvTitle.setText(bean.getQuestionnaireName());
        tvDefault.setText(bean.isIsDefault() ? "默认问卷" : "设为默认");
        tvDefault.setTextColor(ContextCompat.getColor(mContext,
                bean.isIsDefault() ? R.color.views_accent : R.color.views_text_sub));
        // Both listeners are replaced on every bind, so a recycled row reports its current
        // position and bean. Taps do nothing while no listener is set.
        tvDefault.setOnClickListener(v -> {
            if (setDefaultLisitner != null) {
                setDefaultLisitner.setDefault(position);
            }
        });
        convertView.setOnClickListener(v -> {
            if (setDefaultLisitner != null) {
                setDefaultLisitner.clickItem(bean.getQuestionnaireId(), bean.isPlatform());
            }
        });
        return convertView;
    }
}
