/*
 * Shows question-bank entries with a tick image chosen from each bean's check flag and a kind
 * label from MyProblemAdapter.typeName. The adapter never changes check itself; a row tap only
 * passes the position to SetCheckLisitner. The image changes only when the flag on the bean in the
 * shared list changes and the row is drawn again.
 */
package com.elrivia.be.act.question.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.act.question.bean.QuestionBankBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The question bank: each question with its kind and a check mark (isCheck). A tap reports the
 * row for the screen to tick or untick it.
 */
public class QesBankAdapter extends BaseAdapter {

    /**
     * Receives the zero-based position of the tapped row.
     */
    public interface SetCheckLisitner {
        void setCheckListner(int index);
    }

    private List<QuestionBankBean> mDataList;
    private LayoutInflater mInflater;
    private SetCheckLisitner setCheckLisitner;

    public QesBankAdapter(Context context, List<QuestionBankBean> list) {
        this.mInflater = LayoutInflater.from(context);
        // A null list becomes an empty one; a given list is kept by reference, so flags set on its
        // beans appear after a refresh.
        this.mDataList = list == null ? new ArrayList<>() : list;
    }

    public void setSetCheckLisitner(SetCheckLisitner setCheckLisitner) {
        this.setCheckLisitner = setCheckLisitner;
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
        // The holder is stored as the view tag on first inflation, so reused rows skip
        // findViewById.
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_qes_bank, null);
            holder.iv_check = convertView.findViewById(R.id.iv_check);
            holder.tv_title = convertView.findViewById(R.id.tv_title);
            holder.tv_sub = convertView.findViewById(R.id.tv_sub);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        QuestionBankBean bean = mDataList.get(position);
        // The flag is read on every bind, so the image always follows the bean's current check
        // flag.
        holder.iv_check.setImageResource(bean.isCheck() ? R.drawable.sel_fang : R.drawable.unsel_fang);
        holder.tv_title.setText(bean.getQuestionDesc());
        holder.tv_sub.setText(MyProblemAdapter.typeName(bean.getType()));
        // The listener is replaced on every bind, so a recycled row reports its current position.
        convertView.setOnClickListener(v -> {
            if (setCheckLisitner != null) {
                setCheckLisitner.setCheckListner(position);
            }
        });
        return convertView;
    }

    /**
     * Holds the three views of an item_qes_bank row.
     */
    static class ViewHolder {
        ImageView iv_check;
        TextView tv_title;
        TextView tv_sub;
    }
}
