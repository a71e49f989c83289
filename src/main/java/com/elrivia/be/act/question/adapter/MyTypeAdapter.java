/*
 * Binds questionnaire categories to the row layout and holder that MyProblemAdapter uses, and
 * forwards the four row buttons to a MoveLisitner. The title is the category numbered from one,
 * and the subtitle is its question count. Callbacks carry the row position. Whether a listener
 * exists is checked when a row is bound, so rows drawn while none is set ignore taps until they
 * are redrawn.
 */
package com.elrivia.be.act.question.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elrivia.be.R;
import com.elrivia.be.act.question.bean.QuestionTypeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Categories of a questionnaire being edited: name and number of questions, with buttons to move
 * the category up or down, edit or delete it. The buttons report the row's position.
 */
public class MyTypeAdapter extends BaseAdapter {

    /**
     * The method names match MyProblemAdapter's listener, but here each position refers to a
     * category in this adapter's list.
     */
    public interface MoveLisitner {
        void moveUp(int pos);

        void moveDown(int pos);

        void deleteProblem(int pos);

        void editProblem(int pos);
    }

    private List<QuestionTypeBean> mDataList;
    private LayoutInflater mInflater;
    private MoveLisitner moveLisitner;

    public MyTypeAdapter(Context context, List<QuestionTypeBean> list) {
        this.mInflater = LayoutInflater.from(context);
        // A null list becomes an empty one; a given list is kept by reference.
        this.mDataList = list == null ? new ArrayList<>() : list;
    }

    public void setMoveLisitner(MoveLisitner moveLisitner) {
        this.moveLisitner = moveLisitner;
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
        // Reuses MyProblemAdapter's package-private holder, so item_my_problem must keep the six
        // ids that holder looks up.
        MyProblemAdapter.MoveViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_my_problem, null);
            holder = new MyProblemAdapter.MoveViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyProblemAdapter.MoveViewHolder) convertView.getTag();
        }
        QuestionTypeBean bean = mDataList.get(position);
        holder.tv_title.setText((position + 1) + "、" + bean.getCategoryName());
        // A null question list counts as zero: null reads "共0题", and three questions read "共3题".
        int count = bean.getQuestions() == null ? 0 : bean.getQuestions().size();
        holder.tv_sub.setText("共" + count + "题");
        // Maps the holder's neutral actions onto this listener: edit goes to editProblem and
        // delete to deleteProblem.
        holder.bind(position, moveLisitner == null ? null : new MyProblemAdapter.MoveViewHolder.Actions() {
            @Override
            public void up(int pos) {
                moveLisitner.moveUp(pos);
            }

            @Override
            public void down(int pos) {
                moveLisitner.moveDown(pos);
            }

            @Override
            public void edit(int pos) {
                moveLisitner.editProblem(pos);
            }

            @Override
            public void delete(int pos) {
                moveLisitner.deleteProblem(pos);
            }
        });
        return convertView;
    }
}
