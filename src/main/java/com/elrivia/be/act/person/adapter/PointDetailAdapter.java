/*
 * Shows a list of PointItem records, where each row is either a year header or a detail line with
 * a description, a date, a signed amount and a status label. The constructor keeps the caller's
 * own list rather than a copy, and falls back to an empty list on null. getCount reports the
 * list's size. getView inflates a row or reuses one, caches its child views in a ViewHolder stored
 * as the view's tag, and fills them from the item at that position. It also sets a click handler
 * on the detail area that may open PointItemDetailActivity with identifiers taken from the item.
 */
package com.elrivia.be.act.person.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.act.person.PointItemDetailActivity;
import com.elrivia.be.presenter.data.PointItem;
import com.elrivia.be.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class PointDetailAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater = null;
    /**
     * Never null after construction, so getCount and getView can use it without checks.
     */
    private List<PointItem> mDataList;

    public PointDetailAdapter(Context context, List<PointItem> dataList) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        // A null list becomes an empty one, so getCount returns 0 and no rows are drawn.
        if (dataList == null) {
            mDataList = new ArrayList<>();
        } else {
            mDataList = dataList;
        }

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
        final ViewHolder holder;
        // A null convertView means there is no row to recycle, so one is inflated and its child
        // views are looked up once and kept in the holder through setTag; a reused row gets them
        // back from getTag without searching again.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_pointinfo_detail, null);
            holder.rl_year = (RelativeLayout) convertView.findViewById(R.id.rl_year);
            holder.rl_detail = (LinearLayout) convertView.findViewById(R.id.rl_detail);

            holder.tv_year = (TextView) convertView.findViewById(R.id.tv_year);
            holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
            holder.tv_month = (TextView) convertView.findViewById(R.id.tv_month);
            holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
            holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A null entry skips all binding, so that row keeps the content and click handler from its
        // previous use.
        final PointItem itemData = mDataList.get(position);
        if (itemData != null) {
            // A date type of 0 marks a year header, and any other value marks a detail row. Both
            // sections have their visibility set on every bind because a recycled view may last
            // have been the other kind of row.
            if (itemData.getDateType() == 0) {
                holder.rl_year.setVisibility(View.VISIBLE);
                holder.rl_detail.setVisibility(View.GONE);
                // String concatenation turns the value into text, so a null would show as the word
                // null.
                holder.tv_year.setText(itemData.getYearMonth() + "");
            } else {
                holder.rl_year.setVisibility(View.GONE);
                holder.rl_detail.setVisibility(View.VISIBLE);

                holder.tv_desc.setText("" + itemData.getDetail_description());
                holder.tv_month.setText(itemData.getIntegral_date() + "");
                // An amount that already contains a minus is shown as it is, and any other amount
                // gets a leading plus: "20" is shown as "+20", while "-15" stays "-15".
                if (itemData.getIntegral_number().contains("-")) {
                    holder.tv_count.setText(itemData.getIntegral_number());
                } else {
                    holder.tv_count.setText("+" + itemData.getIntegral_number());
                }

                // a recycled row may have hidden the status before
                holder.tv_status.setVisibility(View.VISIBLE);
                // Status codes 0 to 3 each map to one fixed label. Any other code makes the label
                // INVISIBLE, which keeps its space in the layout, unlike GONE.
                if (itemData.getStatus() == 0) {
                    holder.tv_status.setText("待确认");
                } else if (itemData.getStatus() == 2) {
                    holder.tv_status.setText("已兑换");
                } else if (itemData.getStatus() == 1) {
                    holder.tv_status.setText("已服务");
                } else if (itemData.getStatus() == 3) {
                    holder.tv_status.setText("已取消");
                } else {
                    holder.tv_status.setVisibility(View.INVISIBLE);
                }
            }
            // A new listener is set on every bind and replaces the old one, so a recycled row
            // opens the item it now shows. Year rows also get the listener, but their detail area
            // is GONE and cannot be tapped.
            holder.rl_detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The isChinese extra is true only when getZx is non-empty and equals "z" when
                    // case is ignored.
                    boolean ischinase = false;
                    if (!StringUtil.isEmpty(itemData.getZx())) {
                        if (itemData.getZx().equalsIgnoreCase("z")) {
                            ischinase = true;
                        }
                    }
                    Intent intent = new Intent(mContext, PointItemDetailActivity.class);
                    intent.putExtra("isChinese", ischinase);
                    String prescriptionId = itemData.getPrescriptionId();
                    String orderId = itemData.getOrderId();
                    String deliveryDtId = itemData.getDeliveryDtId();
                    int id = itemData.getId();
                    String busTypeCode = itemData.getBusTypeCode();

                    // For the "YSYQHZ" business type the activity receives only the id, the type
                    // code and isChinese. Otherwise it opens only when prescriptionId is non-empty
                    // and the description contains the fixed keyword, and it then receives the
                    // prescription, order and delivery ids with an empty type code. When neither
                    // case holds, a tap does nothing.
                    if (busTypeCode.equals("YSYQHZ")) {
                        intent.putExtra("id", id);
                        intent.putExtra("busTypeCode", busTypeCode);
                        mContext.startActivity(intent);
                    } else {
                        if (!StringUtil.isEmpty(prescriptionId) && itemData.getDetail_description().contains("问诊")) {
                            intent.putExtra("id", id);
                            intent.putExtra("itemId", prescriptionId);
                            intent.putExtra("orderId", orderId);
                            intent.putExtra("deliveryDtId", deliveryDtId);
                            intent.putExtra("busTypeCode", "");
                            mContext.startActivity(intent);
                        }
                    }


                }
            });
        }

        return convertView;
    }

    /**
     * One holder is created per inflated row and stays attached to it as its tag for as long as
     * the row is reused.
     */
    static class ViewHolder {
        public RelativeLayout rl_year;
        public TextView tv_year;
        public TextView tv_desc;
        public TextView tv_month;
        public TextView tv_count;
        public TextView tv_status;
        public LinearLayout rl_detail;


    }

}
