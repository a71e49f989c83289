/*
 * Shows the medicines of a common prescription for picking: each row has a checkbox drawn from the
 * bean's isSelect flag, the name, up to two decoction-method labels, the dosage unit and an
 * editable quantity. Taps on the rladd area, taps on the name and each quantity edit go out
 * through EditListiner by position. The adapter never changes the beans, so a new checkbox state
 * appears only when the row is bound again. Rows are recycled through a ViewHolder kept in each
 * view's tag.
 */
package com.elrivia.be.act.chinesedrug.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.act.chinesedrug.model.ChinaMedicineBean;
import com.elrivia.be.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择常用中药方适配器
 */
public class EditCommonCnRecipeAdapter extends BaseAdapter {


    private LayoutInflater mInflater = null;
    private Context mContext = null;
    private List<ChinaMedicineBean> mDataList = null;

    /**
     * A null list is replaced by an empty one so getCount can call size() without a check.
     */
    public EditCommonCnRecipeAdapter(Context context, List<ChinaMedicineBean> dataList) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        if (dataList == null) {
            this.mDataList = new ArrayList<ChinaMedicineBean>();
        } else {
            this.mDataList = dataList;
        }
    }

    /**
     * Row callbacks by index into mDataList: select comes from the rladd area, editNum from every
     * quantity change with the text parsed as an int, and setMakeType from a tap on the name.
     */
    public interface EditListiner {
        void select(int index);

        void editNum(int pos, int num);

        void setMakeType(int pos);
    }

    EditListiner editListiner;

    public EditListiner getEditListiner() {
        return editListiner;
    }

    public void setEditListiner(EditListiner editListiner) {
        this.editListiner = editListiner;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, boxed, not the bean at that position.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();


            convertView = mInflater.inflate(R.layout.item_edit_common_cnrecipel, null);
            holder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
            holder.tv2 = (TextView) convertView.findViewById(R.id.tv2);
            holder.tv3 = (TextView) convertView.findViewById(R.id.tv3);
            holder.tv4 = (TextView) convertView.findViewById(R.id.tv4);
            holder.ivadd = (ImageView) convertView.findViewById(R.id.ivadd);
            holder.rladd = (RelativeLayout) convertView.findViewById(R.id.rladd);
            holder.input = (EditText) convertView.findViewById(R.id.input);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        final ChinaMedicineBean itemData = mDataList.get(position);

        if (itemData != null) {
            // Both branches set a drawable, so a recycled row never keeps the previous row's
            // checkbox.
            if (itemData.isSelect()) {
                holder.ivadd.setBackgroundResource(R.drawable.box_sel);
            } else {
                holder.ivadd.setBackgroundResource(R.drawable.box_unsel);
            }

            holder.tv1.setText(itemData.getMedicineName());

            // Decoction methods are comma separated: "A" shows only tv2, and "A,B" shows A in tv2
            // and B in tv3; pieces after the second are ignored.
            if (!StringUtil.isEmpty(itemData.getDecoctingMethods())) {
                String[] ss = itemData.getDecoctingMethods().split(",");
                if (ss.length == 1) {
                    holder.tv2.setVisibility(View.VISIBLE);
                    holder.tv3.setVisibility(View.GONE);
                    holder.tv2.setText(ss[0]);
                } else if (ss.length >= 2) {
                    holder.tv2.setVisibility(View.VISIBLE);
                    holder.tv3.setVisibility(View.VISIBLE);
                    holder.tv2.setText(ss[0]);
                    holder.tv3.setText(ss[1]);
                }
            } else {
                //煎法：无；服法服法无。
                holder.tv2.setVisibility(View.GONE);
                holder.tv3.setVisibility(View.GONE);
            }
            holder.tv4.setText(itemData.getDosageUnit());


            // The watcher from this row's previous binding is kept in the input's tag; removing it
            // before setText stops it from reporting the new quantity under the old position.
            if (holder.input.getTag() instanceof TextWatcher) {
                holder.input.removeTextChangedListener((TextWatcher) holder.input.getTag());
            }
            // Six characters cap the quantity at 999999, which keeps Integer.parseInt in the
            // watcher within int range.
            holder.input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
            holder.input.setText(String.valueOf(itemData.getQuantity()));
            holder.input.setSelection(holder.input.getText().toString().length());
            final ViewHolder finalHolder = holder;
            TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    // Empty text counts as 0, so clearing the field reports a quantity of 0
                    // instead of failing to parse.
                    String editTe = finalHolder.input.getText().toString();
                    if (StringUtil.isEmpty(editTe)) {
                        editTe = String.valueOf(0);
                    }

                    if (editListiner != null) {
                        editListiner.editNum(position, Integer.parseInt(editTe));
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {


                }
            };
            // Added only after setText, so setting the stored quantity doesn't itself call
            // editNum; the tag keeps the watcher for removal on the next bind.
            holder.input.addTextChangedListener(textWatcher);
            holder.input.setTag(textWatcher);


            // Both click listeners are set on every bind so they report the position this row
            // shows now; with no listener set, taps do nothing.
            holder.rladd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (editListiner != null) {
                        editListiner.select(position);
                    }
                }
            });

            holder.tv1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (editListiner != null) {
                        editListiner.setMakeType(position);
                    }
                }
            });


        }


        return convertView;
    }


    static class ViewHolder {


        public TextView tv1;
        public TextView tv2;
        public TextView tv3;
        public TextView tv4;

        private ImageView ivadd;
        public RelativeLayout rladd;
        public EditText input;


    }
}
