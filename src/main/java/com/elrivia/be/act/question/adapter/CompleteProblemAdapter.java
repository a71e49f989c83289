/*
 * Renders one answered question per ListView row. A row shows a required marker, the numbered
 * description and a bracketed type label chosen from codes 0 to 3. It also lists the question's
 * options one per line as the selected answers, followed by their summed scores out of the full
 * score. Rows reuse a ViewHolder kept in the row's tag, and getItem returns the position.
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
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.StringUtil;

import java.util.List;

public class CompleteProblemAdapter extends BaseAdapter {
    private Context mContext = null;
    private LayoutInflater mInflater = null;
    private List<QuestionBankBean> mDataList = null;


    public CompleteProblemAdapter(Context mContext, List<QuestionBankBean> mDataList) {
        this.mContext = mContext;
        this.mDataList = mDataList;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return ListUtils.isEmpty(mDataList) ? 0 : mDataList.size();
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
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_complete_problem, null);
            holder.tv1 = convertView.findViewById(R.id.tv1);
            holder.tv2 = convertView.findViewById(R.id.tv2);
            holder.tv3 = convertView.findViewById(R.id.tv3);
            holder.tv4 = convertView.findViewById(R.id.tv4);
            holder.tv5 = convertView.findViewById(R.id.tv5);
            holder.tv6 = convertView.findViewById(R.id.tv6);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        QuestionBankBean qb = mDataList.get(position);
        if (qb != null) {
            // INVISIBLE rather than GONE keeps the marker's space, so question text lines up
            // whether or not the question is required.
            if (qb.isRequired()) {
                holder.tv1.setVisibility(View.VISIBLE);
            } else {
                holder.tv1.setVisibility(View.INVISIBLE);
            }
            // Numbering comes from the position in this adapter's own list.
            // CompleteQuestionAdapter gives each category its own instance, so numbering restarts
            // at 1 per category.
            holder.tv2.setText((position + 1) + "、 " + qb.getQuestionDesc());
            switch (qb.getType()) {
                case 0:
                    holder.tv3.setText("[单选题]");
                    break;
                case 1:
                    holder.tv3.setText("[多选题]");
                    break;
                case 2:
                    holder.tv3.setText("[判断题]");
                    break;
                case 3:
                    holder.tv3.setText("[问答题]");
                    break;
            }

            // ct sums the score of every listed option; for example, options scoring 2 and 3 give
            // 5.
            int ct = 0;
            // Any options present are shown as the chosen answers, each value followed by a
            // newline. Without options the row says the question was not answered.
            if (!ListUtils.isEmpty(qb.getOptions())) {
                String all = "";
                for (QuestionBankBean.OptionsBean ob :
                        qb.getOptions()) {
                    ct = ct + ob.getScore();
                    all = all + ob.getValue() + "\n";

                }
                holder.tv4.setText("已选：");
                holder.tv5.setText(all);
                holder.tv5.setVisibility(View.VISIBLE);


            } else {
                holder.tv4.setText("该题未作答");
                holder.tv5.setVisibility(View.GONE);
                holder.tv6.setVisibility(View.GONE);
            }
            // Runs after the branch above and overrides its tv6 GONE: an unanswered question with
            // fullScore "5" still shows "(0/5)". An empty or "0" full score hides the score
            // entirely.
            if (StringUtil.isEmpty(qb.getFullScore()) || qb.getFullScore().equals("0")) {
                holder.tv6.setVisibility(View.GONE);
            } else {
                holder.tv6.setText("(" + ct + "/" + qb.getFullScore() + ")");
                holder.tv6.setVisibility(View.VISIBLE);
            }

        }
        return convertView;
    }

    public class ViewHolder {
        public TextView tv1;
        public TextView tv3;
        public TextView tv2;
        public TextView tv4;
        public TextView tv5;
        public TextView tv6;

    }

}
