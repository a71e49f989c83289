/*
 * Shows a list of drugs that can be picked. Each row has the name, spec, price, producer, a rate
 * value, per-warehouse stock, a status badge, an add button and a tap area that opens the drug's
 * detail screen. Selection state is not kept here: it is read from the shared
 * BWApplication.selectDrugHm map, keyed by drug id. An add tap is reported to the host through
 * ItemClickListener, and the host decides what adding does. Rows are recycled through ViewHolder,
 * so each bind resets every view whose state depends on the item.
 */
package com.elrivia.be.act.index.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.act.index.DrugDetailActivity;
import com.elrivia.be.presenter.data.DrugData;
import com.elrivia.be.utils.GlideUtls;
import com.elrivia.be.utils.PreferenceUtils;
import com.elrivia.be.utils.StocksUtls;
import com.elrivia.be.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class DrugAddAdapter extends BaseAdapter {
    private LayoutInflater mInflater = null;
    private List<DrugData> mDataList;
    private Context mContext;
    /**
     * Mode flag set by the host. In this adapter only the value 3 is tested, and it lets the add
     * button skip the on-shelf status check.
     */
    private int type;
    private ItemClickListener itemClickListener;

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Keeps the caller's list reference rather than copying it, so changes the caller makes show
     * after notifyDataSetChanged. A null list becomes an empty one.
     */
    public DrugAddAdapter(Context context, List<DrugData> dataList) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        if (dataList == null) {
            this.mDataList = new ArrayList();
        } else {
            this.mDataList = dataList;
        }

    }

    public ItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public int getCount() {
        return this.mDataList.size();
    }

    public Object getItem(int pos) {
        // Returns the position itself, not the DrugData at that position.
        return pos;
    }

    public long getItemId(int pos) {
        return (long) pos;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated and its views looked up only when no recycled view is passed in.
        // Otherwise the holder stored in the view's tag is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = this.mInflater.inflate(R.layout.item_drug_add, (ViewGroup) null);
            holder.rl_item = convertView.findViewById(R.id.rl_item);
            holder.tvtab = convertView.findViewById(R.id.tvtab);
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            holder.tv_info = convertView.findViewById(R.id.tv_info);
            holder.tv_price = convertView.findViewById(R.id.tv_price);
            holder.tv_company = convertView.findViewById(R.id.tv_company);
            holder.tv_others = convertView.findViewById(R.id.tv_others);
            holder.tv_collect = convertView.findViewById(R.id.tv_collect);
            holder.tv_status = convertView.findViewById(R.id.tv_status);
            holder.tvstocks = convertView.findViewById(R.id.tvstocks);
            holder.tvflag = convertView.findViewById(R.id.tvflag);
            holder.iv_logo = convertView.findViewById(R.id.iv_logo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final DrugData data = this.mDataList.get(position);

        String name = "";
        if (StringUtil.isEmpty(data.getCommonName())) {
            name = name + data.getDrugName();
        } else {
            name = data.getDrugName() + "(" + data.getCommonName() + ")";
        }

        // Reset before the check because a recycled row may still show the previous item's
        // warehouse flag.
        holder.tvflag.setVisibility(View.INVISIBLE);
        if (!StringUtil.isEmpty(data.getWarehouseName())) {
            holder.tvflag.setText(data.getWarehouseName());
            holder.tvflag.setVisibility(View.VISIBLE);
        }

        holder.tv_name.setText(name);
        holder.tv_info.setText("" + data.getStandard());
        holder.tv_price.setText("¥" + data.getPrice());
        holder.tv_company.setText("" + data.getProducer());
        // Trailing zero decimals are dropped for display: "12.00" and "12.0" both become "12",
        // while "12.5" stays as it is. The two checks never both match, because a value ending in
        // ".00" does not end in ".0".
        String sixrate = data.getSixRate();
        if (data.getSixRate().endsWith(".00")) {
            sixrate = data.getSixRate().replace(".00", "");
        }
        if (data.getSixRate().endsWith(".0")) {
            sixrate = data.getSixRate().replace(".0", "");
        }
        holder.tv_others.setText(sixrate);

        // Visibility follows a stored preference. INVISIBLE is used so the row keeps its layout
        // space.
        if (PreferenceUtils.getInstance().getIsDrugshow()) {
            holder.tv_others.setVisibility(View.VISIBLE);
        } else {
            holder.tv_others.setVisibility(View.INVISIBLE);
        }

        // Each entry adds "warehouse  qty  ", and indices 2, 5 and 8 also end with a newline. This
        // gives three warehouses per line for the first nine; any later entries stay on the last
        // line. For example, stocks A 5, B 3, C 0, D 7 give "A  5  B  3  C  0  \nD  7  ".
        String stocStr = "";
        if (data.getStocks() != null) {
            for (int i = 0; i < data.getStocks().size(); i++) {
                if (i == 2 || i == 5 || i == 8) {
                    stocStr = stocStr + data.getStocks().get(i).getWarehouseName() +
                            "  " + data.getStocks().get(i).getAvailableQty() + "  \n";
                } else {
                    stocStr = stocStr + data.getStocks().get(i).getWarehouseName() +
                            "  " + data.getStocks().get(i).getAvailableQty() + "  ";
                }
            }
        }
        holder.tvstocks.setText(stocStr);
        holder.tvtab.setVisibility(View.GONE);
        // Having no stock takes priority over a promotion: the dark translucent not-for-sale badge
        // shows even for promoted drugs. Otherwise a promotion shows its remark in blue. The badge
        // is hidden when the promotion has no remark or when there is no promotion.
        if (StocksUtls.isEmptyStock(data.getStocks())) {
            holder.tv_status.setText("不可销售");
            holder.tv_status.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            holder.tv_status.setBackgroundColor(Color.parseColor("#80000000"));
            holder.tv_status.setVisibility(View.VISIBLE);
        } else {
            if (data.isPromotion()) {
                holder.tv_status.setVisibility(View.VISIBLE);
                if (!StringUtil.isEmpty(data.getPromotionRemark())) {
                    holder.tv_status.setText(data.getPromotionRemark());
                } else {
                    holder.tv_status.setVisibility(View.GONE);
                }
                holder.tv_status.setTextColor(ContextCompat.getColor(mContext, R.color.text_mainblue));
                holder.tv_status.setBackgroundColor(ContextCompat.getColor(mContext, R.color.text_lessblue));
            } else {
                holder.tv_status.setVisibility(View.GONE);
            }
        }
        // An already-selected drug gets the selected icon and an empty listener. The empty
        // listener is needed so a recycled row does not keep the add listener bound for an earlier
        // item.
        if (BWApplication.selectDrugHm.containsKey(data.getDrugId())) {
            holder.tv_collect.setImageResource(R.drawable.addselect);
            holder.tv_collect.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                }
            });
        } else {
            holder.tv_collect.setImageResource(R.drawable.addunselect);
            holder.tv_collect.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Checked again at tap time because the shared map may have changed since this
                    // row was bound.
                    if (BWApplication.selectDrugHm.containsKey(data.getDrugId())) {
                        return;
                    }
                    // Except in type 3, a drug whose status is not 1 is refused. The host then
                    // gets a message naming the drug and saying it is not on the shelf and cannot
                    // be added.
                    if (type != 3) {
                        if (data.getStatus() != 1) {
                            String name = "" + data.getDrugName();
                            if (itemClickListener != null) {
                                itemClickListener.showNull(name + "，没有上架，可能没有库存，不能进行添加");
                            }
                            return;
                        }
                    }
                    // The host receives only the position, so it must look the drug up in the same
                    // list it passed in.
                    if (itemClickListener != null) {
                        itemClickListener.editDrug(position);
                    }

                }
            });
        }
        // The lambda captures this bind's data, so a recycled row opens the drug it currently
        // shows.
        holder.rl_item.setOnClickListener(v ->
                mContext.startActivity(new Intent(mContext, DrugDetailActivity.class)
                        .putExtra("drugId",data.getDrugId()))
        );
        GlideUtls.glideCommonPhotos(mContext, data.getPic_path(), holder.iv_logo,
                R.drawable.nopic);
        return convertView;
    }

    /**
     * Callbacks to the host: showNull carries a refusal message to display, and editDrug carries
     * the position of the drug to add.
     */
    public interface ItemClickListener {
        void showNull(String msg);

        void editDrug(int pos);
    }

    static class ViewHolder {
        public TextView tvtab;
        public LinearLayout rl_item;
        public TextView tv_name;
        public ImageView iv_logo;
        public TextView tv_info;
        public TextView tv_price;
        public TextView tv_company;
        public TextView tv_others;
        public ImageView tv_collect;
        public TextView tv_status;
        public TextView tvstocks;
        public TextView tvflag;
    }
}
