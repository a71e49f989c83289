/*
 * Lists remark groups, and each row shows a group name and a count of its advices out of 10; the
 * flag and the count are visible only for type 0 groups. Each bind builds a fresh
 * CnDrugRemarkItemsAdapter and a wrapping row FlexboxLayoutManager for the row's nested
 * RecyclerView, so the advice chips flow left to right and wrap. Taps and long presses on a chip
 * pass from the item adapter's ClickItemListener to this adapter's ClickListener. Long presses
 * pass on only for type 0 groups. The list is kept by reference and may be null.
 */
package com.elrivia.be.act.chinesedrug.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.be.R;
import com.elrivia.be.act.chinesedrug.model.CnDrugRemark;
import com.elrivia.be.utils.ListUtils;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;

import java.util.List;

public class CnDrugRemarkAdapter extends BaseAdapter {
    private Context mContext;
    private List<CnDrugRemark> mDataList;
    ClickListener clickListener;

    public ClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private LayoutInflater mInflater = null;

    public CnDrugRemarkAdapter(Context context, List<CnDrugRemark> dataList) {
        this.mContext = context;
        this.mDataList = dataList;
        mInflater = LayoutInflater.from(context);

    }

    public int getCount() {
        // A null or empty list gives a count of 0, so getView is never asked for a row of a
        // missing list.
        return ListUtils.isEmpty(mDataList) ? 0 : mDataList.size();
    }


    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView,
                        final ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_cndrug_remark, null);
            holder.tv = (TextView) convertView.findViewById(R.id.tv);
            holder.tvnum = (TextView) convertView.findViewById(R.id.tvnum);
            holder.tvflag = (TextView) convertView.findViewById(R.id.tvflag);
            holder.rv_remark = convertView.findViewById(R.id.rv_remark);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CnDrugRemark mb = mDataList.get(position);
        if (mb != null) {
            holder.tvflag.setVisibility(mb.getType() == 0 ? View.VISIBLE : View.GONE);
            holder.tvnum.setVisibility(mb.getType() == 0 ? View.VISIBLE : View.GONE);
            holder.tv.setText(mb.getName());
            // num is the advice count, or 0 when the list is null or empty; three advices show as
            // "3/10".
            int num = 0;
            if (!ListUtils.isEmpty(mb.getAdvices())) {
                num = mb.getAdvices().size();
            }
            holder.tvnum.setText(num + "/10");
            CnDrugRemarkItemsAdapter cnDrugRemarkItemsAdapter = new CnDrugRemarkItemsAdapter(mContext);
            // Vertical scrolling is switched off so the nested chip list does not take vertical
            // scroll gestures away from the outer list.
            FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(mContext, FlexDirection.ROW,
                    FlexWrap.WRAP) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            cnDrugRemarkItemsAdapter.setClickItemListener(new CnDrugRemarkItemsAdapter.ClickItemListener() {
                @Override
                public void onClick(String id, String content) {
                    if (clickListener!=null){
                        clickListener.onClick(id,content);
                    }
                }

                @Override
                public void onLongClick(View view, String id, String content) {
                    // mb is captured by the listener, so the type check reads the bean bound when
                    // this row was last built.
                    if (clickListener!=null&&mb.getType()==0){
                        clickListener.onLongClick(view, id, content);
                    }
                }
            });
            // Rows without advices get a null adapter, which clears chips that a recycled row
            // would otherwise keep from its previous group.
            if (mb != null && !ListUtils.isEmpty(mb.getAdvices())) {
                cnDrugRemarkItemsAdapter.setNewData(mb.getAdvices());
                holder.rv_remark.setLayoutManager(flexboxLayoutManager);
                holder.rv_remark.setAdapter(cnDrugRemarkItemsAdapter);
            } else {
                holder.rv_remark.setAdapter(null);
            }

        }

        return convertView;

    }


    /**
     * Cached child views of one row; rv_remark hosts the advice chips.
     */
    public class ViewHolder {
        TextView tv;
        TextView tvnum;
        TextView tvflag;
        private RecyclerView rv_remark;
    }

    /**
     * Both methods receive the advice id as text and its full, untrimmed content.
     */
    public interface ClickListener {
        void onClick(String id, String content);

        void onLongClick(View view, String id, String content);
    }
}
