/*
 * Renders each category as one row and builds all of its question text into a single string.
 * getView puts the category name in one view. For each question it appends a numbered line with
 * the text and a kind label from MyProblemAdapter.typeName, followed by one indented line per
 * option, lettered from A. Numbering restarts at 1 in every category. The adapter only displays;
 * it sets no listeners.
 */
package com.elrivia.be.act.question.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.act.question.bean.QuestionBankBean;
import com.elrivia.be.act.question.bean.QuestionTypeBean;
import com.elrivia.be.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A questionnaire's content, one row per category: the category name, then its questions,
 * numbered, each with its kind and its options.
 */
public class QuestionDetailAdapter extends BaseAdapter {

    private List<QuestionTypeBean> mDataList;
    private LayoutInflater mInflater;

    public QuestionDetailAdapter(Context context, List<QuestionTypeBean> list) {
        this.mInflater = LayoutInflater.from(context);
        // A null list becomes an empty one, so getCount returns 0.
        this.mDataList = list == null ? new ArrayList<>() : list;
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
            convertView = mInflater.inflate(R.layout.item_question_detail, null);
        }
        QuestionTypeBean bean = mDataList.get(position);
        ((TextView) convertView.findViewById(R.id.tv_category)).setText(bean.getCategoryName());
        StringBuilder sb = new StringBuilder();
        // When ListUtils.isEmpty holds for the questions, the questions view is set to an empty
        // string, which also clears text left from a recycled row.
        if (!ListUtils.isEmpty(bean.getQuestions())) {
            int n = 1;
            for (QuestionBankBean q : bean.getQuestions()) {
                // A newline goes only between questions, so the text never starts with one.
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                // For example, the second question "Sleep?" of kind 2 starts with "2、Sleep? "
                // followed by its kind label.
                sb.append(n++).append("、").append(q.getQuestionDesc()).append(" ")
                        .append(MyProblemAdapter.typeName(q.getType()));
                if (!ListUtils.isEmpty(q.getOptions())) {
                    // Letters restart at A for every question, so three options read A., B. and C.
                    char letter = 'A';
                    for (QuestionBankBean.OptionsBean o : q.getOptions()) {
                        // Each option sits on its own line, indented four spaces, for example "
                        // A. Never".
                        sb.append("\n    ").append(letter++).append(". ").append(o.getValue());
                    }
                }
            }
        }
        ((TextView) convertView.findViewById(R.id.tv_questions)).setText(sb.toString());
        return convertView;
    }
}
