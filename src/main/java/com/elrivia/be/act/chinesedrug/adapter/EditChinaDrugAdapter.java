/*
 * Shows the medicines of an editable Chinese prescription: each row has the name, up to two
 * decoction-method labels, the dosage unit, a quantity field and a line total, and it greys out a
 * medicine marked disabled and offers its replacements. User actions go out through one
 * EditListiner: deleting a row, tapping the name, opening replacements, and every quantity edit,
 * reported as a whole number. The adapter never writes to the beans, so changes made by the
 * listener appear only when getView runs again for that row.
 */
package com.elrivia.be.act.chinesedrug.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elrivia.be.R;
import com.elrivia.be.act.chinesedrug.model.ChinaMedicineBean;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.StringUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择中药方适配器
 */
public class EditChinaDrugAdapter extends BaseAdapter {


    private LayoutInflater mInflater = null;
    private Context mContext = null;
    private List<ChinaMedicineBean> mDataList = null;

    /**
     * A null list is replaced by an empty one so getCount can call size() without a check.
     */
    public EditChinaDrugAdapter(Context context, List<ChinaMedicineBean> dataList) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        if (dataList == null) {
            this.mDataList = new ArrayList<ChinaMedicineBean>();
        } else {
            this.mDataList = dataList;
        }
    }

    /**
     * Row callbacks; every pos is an index into mDataList. del comes from the rladd area, editNum
     * from each quantity change, setMakeType from a tap on the name, and rePlace from the
     * replacement area together with the row's bean.
     */
    public interface EditListiner {
        void del(int position);

        void editNum(int pos, int num);

        void setMakeType(int pos);

        void rePlace(int pos, ChinaMedicineBean cmb);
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
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A new row is inflated and its views looked up once; a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            holder = new ViewHolder();


            convertView = mInflater.inflate(R.layout.item_editselcndrug, null);
            holder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
            holder.tv2 = (TextView) convertView.findViewById(R.id.tv2);
            holder.tv3 = (TextView) convertView.findViewById(R.id.tv3);
            holder.tv4 = (TextView) convertView.findViewById(R.id.tv4);
            holder.tv5 = (TextView) convertView.findViewById(R.id.tv5);

            holder.rladd = (RelativeLayout) convertView.findViewById(R.id.rladd);
            holder.input = (EditText) convertView.findViewById(R.id.input);
            holder.tv_replace = (TextView) convertView.findViewById(R.id.tv_replace);
            holder.iv_replace = (ImageView) convertView.findViewById(R.id.iv_replace);
            holder.line_replace = (LinearLayout) convertView.findViewById(R.id.line_replace);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        final ChinaMedicineBean itemData = mDataList.get(position);

        if (itemData != null) {
            String medicineName = itemData.getMedicineName();
            // Decoction methods are comma separated: the first piece goes to tv2, the second to
            // tv3, and any further ones are ignored, so "A,B,C" shows A and B.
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
                // With labels shown the name gets less room: a name over 4 characters is cut to
                // its first 4 plus "...", so a 6-character name shows 4 characters and "...".
                if (!StringUtil.isEmpty(medicineName) && medicineName.length() > 4) {
                    holder.tv1.setText(medicineName.substring(0, 4) + "...");
                } else {
                    holder.tv1.setText(medicineName);
                }

            } else {
                holder.tv2.setVisibility(View.GONE);
                holder.tv3.setVisibility(View.GONE);
                // Without labels, a name over 7 characters is cut to its first 6 plus "...": a
                // 7-character name shows in full, an 8-character one as 6 characters and "...".
                if (!StringUtil.isEmpty(medicineName) && medicineName.length() > 7) {
                    holder.tv1.setText(medicineName.substring(0, 6) + "...");
                } else {
                    holder.tv1.setText(medicineName);
                }

            }

            holder.tv4.setText(itemData.getDosageUnit());


            //替代药
            holder.line_replace.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (editListiner != null && itemData != null) {
                        editListiner.rePlace(position, itemData);
                    }
                }
            });

            // Any value other than 1 is treated as available; when it is 1, both the name and the
            // quantity field are disabled, so the quantity can't be edited.
            if (itemData.getDisabled() == 1) {//不可用
                holder.tv1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);//加删除线
                holder.tv1.setTextColor(ContextCompat.getColor(mContext,R.color.ltgray));
                holder.tv1.setEnabled(false);
                holder.input.setEnabled(false);

                holder.line_replace.setVisibility(View.VISIBLE);
                // With no replacements the area still shows, but greyed, without the arrow, and
                // disabled so taps don't reach rePlace.
                if (ListUtils.isEmpty(itemData.getReplaces())) {//没有替代药

                    holder.tv_replace.setText("无替代药");
                    holder.iv_replace.setVisibility(View.INVISIBLE);
                    holder.tv_replace.setTextColor(ContextCompat.getColor(mContext,R.color.text_ccc));
                    holder.line_replace.setEnabled(false);

                } else {
                    holder.tv_replace.setText("替代药");
                    holder.iv_replace.setVisibility(View.VISIBLE);
                    holder.tv_replace.setTextColor(ContextCompat.getColor(mContext,R.color.text_666));
                    holder.line_replace.setEnabled(true);

                }

            } else {//没禁用 取消删除线
                // setFlags(0) replaces all paint flags, clearing the strike-through a recycled row
                // may still carry from a disabled medicine.
                holder.tv1.getPaint().setFlags(0);
                holder.tv1.setTextColor(ContextCompat.getColor(mContext,R.color.text_black));
                holder.tv1.setEnabled(true);
                holder.input.setEnabled(true);

                // INVISIBLE keeps the area's space so rows line up; disabling it stops its
                // listener from firing.
                holder.line_replace.setVisibility(View.INVISIBLE);
                holder.line_replace.setEnabled(false);

            }


            // The watcher from this row's previous binding is kept in the input's tag; removing it
            // before setText stops the old watcher from reporting the new quantity under the old
            // position.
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

                    // The field's text is read, and empty text counts as 0, so clearing the field
                    // reports a quantity of 0 and shows ¥0.00.
                    String editTe = finalHolder.input.getText().toString();
                    if (StringUtil.isEmpty(editTe)) {
                        editTe = String.valueOf(0);
                    }
                    // The line total is quantity times price, cut rather than rounded to two
                    // decimals: quantity 3 at a price of 0.333 gives 0.999 and shows ¥0.99.
                    BigDecimal priceBD = new BigDecimal(editTe)
                            .multiply(new BigDecimal(itemData.getPrice()))
                            .setScale(2, RoundingMode.DOWN);
                    finalHolder.tv5.setText("¥" + priceBD.toString());
                    if (editListiner != null) {
                        editListiner.editNum(position, Integer.parseInt(editTe));
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {


                }
            };
            // Added only after setText, so setting the stored quantity doesn't itself call
            // editNum; the tag keeps the watcher so the next bind can remove it.
            holder.input.addTextChangedListener(textWatcher);
            holder.input.setTag(textWatcher);


            // The total is computed here as well because the watcher was not attached when the
            // quantity text was set.
            String edNum = holder.input.getText().toString();

            BigDecimal priceBD = new BigDecimal(edNum)
                    .multiply(new BigDecimal(itemData.getPrice()))
                    .setScale(2, RoundingMode.DOWN);
            holder.tv5.setText("¥" + priceBD.toString());


            // Like the other listeners, these are set on every bind so they carry the position the
            // row shows now.
            holder.rladd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (editListiner != null) {
                        editListiner.del(position);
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

        public TextView tv_replace;
        public TextView tv1;
        public TextView tv2;
        public TextView tv3;
        public TextView tv4;
        public TextView tv5;
        public RelativeLayout rladd;
        public EditText input;
        public ImageView iv_replace;
        public LinearLayout line_replace;


    }
}
