/*
 * Binds a question's options to editable rows, each with a text field and a remove control. Edits
 * and removals are reported by position to an optional EditProblemListiner, and the adapter never
 * writes into OptionsBean itself. Each row's TextWatcher is kept in the EditText's tag so it can
 * be swapped on every bind, while the ViewHolder sits in the row's tag.
 */
package com.elrivia.be.act.question.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.elrivia.be.R;
import com.elrivia.be.act.question.bean.QuestionBankBean;
import com.elrivia.be.utils.ListUtils;

import java.util.List;

public class EditProOptionAdapter extends BaseAdapter {
    private Context mContext = null;
    private LayoutInflater mInflater = null;
    private List<QuestionBankBean.OptionsBean> mDataList = null;
    /**
     * Optional and read at event time. It receives deletions and every text change, each keyed by
     * row position.
     */
    EditProblemListiner editProblemListiner;

    public EditProOptionAdapter(Context mContext, List<QuestionBankBean.OptionsBean> mDataList) {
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

    public EditProblemListiner getEditProblemListiner() {
        return editProblemListiner;
    }

    public void setEditProblemListiner(EditProblemListiner editProblemListiner) {
        this.editProblemListiner = editProblemListiner;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_question_option, null);
            holder.input = convertView.findViewById(R.id.input);
            holder.remove = convertView.findViewById(R.id.remove);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        QuestionBankBean.OptionsBean qb = mDataList.get(position);
        if (qb != null) {
            // Replaced on each bind so a recycled row reports the position it now shows. Removing
            // the option and refreshing the list are left to the listener.
            holder.remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editProblemListiner != null) {
                        editProblemListiner.delete(position);
                    }

                }
            });
            // Removing the previous bind's watcher first stops setText below from reporting the
            // new row's text against the old position. It also stops watchers piling up on a
            // reused field.
            if (holder.input.getTag() instanceof TextWatcher) {
                holder.input.removeTextChangedListener((TextWatcher) holder.input.getTag());
            }
            // Text is always restored from the bean, so edits survive scrolling only if the
            // listener stores them back into the data.
            holder.input.setText(qb.getValue());
            // Puts the cursor at the end of the restored text.
            holder.input.setSelection(holder.input.getText().toString().length());
            final ViewHolder finalHolder = holder;
            TextWatcher tw = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Reads the whole current text from the field rather than the changed
                    // fragment, so the listener always gets the complete option text.
                    String optionText = finalHolder.input.getText().toString();
                    if (editProblemListiner != null) {
                        editProblemListiner.editProblem(position, optionText);
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };
            // Added only after setText, so binding the row does not itself fire editProblem.
            holder.input.addTextChangedListener(tw);
            holder.input.setTag(tw);

        }
        return convertView;
    }

    public interface EditProblemListiner {
        void delete(int pos);

        void editProblem(int pos, String name);
    }

    public class ViewHolder {
        public EditText input;
        public RelativeLayout remove;

    }

}
