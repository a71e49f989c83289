/*
 * Binds an editable list of questions to rows and forwards the row buttons to a MoveLisitner
 * supplied by the screen. getView numbers each question from one, labels its kind through typeName
 * and appends the required marker. It then has the MoveViewHolder attach click handlers that carry
 * the row's position. typeName and MoveViewHolder are package-private, so the category, bank and
 * detail adapters reuse the same labels, and MyTypeAdapter reuses the row layout. Rows drawn while
 * no listener is set get a null action set and ignore taps until they are drawn again.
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

import java.util.ArrayList;
import java.util.List;

/**
 * Questions of a questionnaire category being edited: number, text and kind, with buttons to
 * move the question up or down, edit or delete it. The buttons report the row's position.
 */
public class MyProblemAdapter extends BaseAdapter {

    /**
     * Each callback gets the zero-based position the row had when it was last drawn.
     */
    public interface MoveLisitner {
        void moveUp(int pos);

        void moveDown(int pos);

        void deleteProblem(int pos);

        void editProblem(int pos);
    }

    private List<QuestionBankBean> mDataList;
    private LayoutInflater mInflater;
    private MoveLisitner moveLisitner;

    public MyProblemAdapter(Context context, List<QuestionBankBean> list) {
        this.mInflater = LayoutInflater.from(context);
        // A null list becomes an empty one, so getCount returns 0. A non-null list is kept by
        // reference, so changes the caller makes to it appear once the adapter is refreshed.
        this.mDataList = list == null ? new ArrayList<>() : list;
    }

    public void setMoveLisitner(MoveLisitner moveLisitner) {
        this.moveLisitner = moveLisitner;
    }

    /**
     * The label of a question kind: 0 single choice, 1 multiple choice, 2 true/false, 3 open.
     */
    static String typeName(int type) {
        // Any code outside 0 to 3 yields an empty label, so a type of 4 shows nothing before the
        // required marker.
        switch (type) {
            case 0:
                return "[单选题]";
            case 1:
                return "[多选题]";
            case 2:
                return "[判断题]";
            case 3:
                return "[问答题]";
            default:
                return "";
        }
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        // The item reported is the position itself, boxed, not the bean.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MoveViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_my_problem, null);
            holder = new MoveViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MoveViewHolder) convertView.getTag();
        }
        QuestionBankBean bean = mDataList.get(position);
        // Numbering starts at one: the bean at position 2 with text "Age" reads "3、Age".
        holder.tv_title.setText((position + 1) + "、" + bean.getQuestionDesc());
        // An unknown kind leaves only the required marker, and a question that is not required
        // shows just the kind label.
        holder.tv_sub.setText(typeName(bean.getType()) + (bean.isRequired() ? " 必答" : ""));
        // The wrapper is built only when a listener is present. It reads the moveLisitner field at
        // tap time, so a listener replaced later is the one called.
        holder.bind(position, moveLisitner == null ? null : new MoveViewHolder.Actions() {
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

    /**
     * The views of an item_my_problem row, shared with MyTypeAdapter.
     */
    static class MoveViewHolder {
        /**
         * Neutral row actions that each adapter maps onto its own listener.
         */
        interface Actions {
            void up(int pos);

            void down(int pos);

            void edit(int pos);

            void delete(int pos);
        }

        TextView tv_title;
        TextView tv_sub;
        TextView tv_up;
        TextView tv_down;
        TextView tv_edit;
        TextView tv_delete;

        /**
         * Looks up all six views once per inflated row, so reused rows skip findViewById.
         */
        MoveViewHolder(View view) {
            tv_title = view.findViewById(R.id.tv_title);
            tv_sub = view.findViewById(R.id.tv_sub);
            tv_up = view.findViewById(R.id.tv_up);
            tv_down = view.findViewById(R.id.tv_down);
            tv_edit = view.findViewById(R.id.tv_edit);
            tv_delete = view.findViewById(R.id.tv_delete);
        }

        /**
         * Runs on every getView, so a recycled row gets fresh listeners and never reports the
         * position it held before. A null actions set makes all four buttons do nothing.
         */
        void bind(final int position, final Actions actions) {
            tv_up.setOnClickListener(v -> {
                if (actions != null) actions.up(position);
            });
            tv_down.setOnClickListener(v -> {
                if (actions != null) actions.down(position);
            });
            tv_edit.setOnClickListener(v -> {
                if (actions != null) actions.edit(position);
            });
            tv_delete.setOnClickListener(v -> {
                if (actions != null) actions.delete(position);
            });
        }
    }
}
