/*
 * Lists sent questionnaires by name and hands a tapped row's name and id to a SetDefaultLisitner.
 * Views are looked up on each bind without a holder. The click listener is set again on every
 * bind, so a recycled row reports the bean now at its position.
 */
package com.elrivia.be.act.question.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.act.question.bean.SendBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Questionnaires that have been sent; a tap reports the questionnaire's name and id to open who
 * received it.
 */
public class QesSendHisAdapter extends BaseAdapter {

    /**
     * The name and id come from the bean the row was last bound to.
     */
    public interface SetDefaultLisitner {
        void clickItem(String name, int questionnaireId);
    }

    private List<SendBean> mDataList;
    private LayoutInflater mInflater;
    private SetDefaultLisitner setDefaultLisitner;

    public QesSendHisAdapter(Context context, List<SendBean> list) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_qes_send_his, null);
        }
        // Final so the click lambda can capture this row's bean.
        final SendBean bean = mDataList.get(position);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(bean.getQuestionnaireName());
        convertView.setOnClickListener(v -> {
            if (setDefaultLisitner != null) {
                setDefaultLisitner.clickItem(bean.getQuestionnaireName(), bean.getQuestionnaireId());
            }
        });
        return convertView;
    }
}
