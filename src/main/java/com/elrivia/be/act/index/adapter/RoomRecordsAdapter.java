/*
 * Binds a list of prescription records to ListView rows, one inflated item layout per record, with
 * row views recycled through a ViewHolder kept in each view's tag. Each bind first resets the
 * action buttons. It then picks the status label, the payment and refund suffixes, the color strip
 * and which buttons show, all from the record's status strings. The re-edit and delete buttons
 * report back through a DelLister that the host sets; while none is set, taps do nothing.
 */
package com.elrivia.be.act.index.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elrivia.be.R;
import com.elrivia.be.presenter.data.MedicalRecordData;
import com.elrivia.be.utils.GlideUtls;
import com.elrivia.be.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class RoomRecordsAdapter extends BaseAdapter {

    /**
     * Callbacks for the two row buttons; both receive the adapter position of the tapped row so
     * the host can act on its own copy of the list.
     */
    public interface DelLister {
        void reOpenOrder(String id, boolean flag, int position);

        void del(int position);
    }

    private Context mContext;
    /**
     * Held by reference rather than copied, so changes the host makes to this list show after
     * notifyDataSetChanged; a null list becomes an empty one so getCount works from the start.
     */
    private List<MedicalRecordData> mDataList;
    private LayoutInflater mInflater = null;
    private DelLister delLister;
    private boolean isEditFlag = false;

    public RoomRecordsAdapter(Context context, List<MedicalRecordData> mDataList) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        if (mDataList == null) {
            this.mDataList = new ArrayList<>();
        } else {
            this.mDataList = mDataList;
        }
    }

    public void setDelLister(DelLister delLister) {
        this.delLister = delLister;
    }


    /**
     * Stores the flag and redraws every visible row via notifyDataSetChanged.
     */
    public void setEditFlag(boolean flag) {
        isEditFlag = flag;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    /**
     * Returns the position itself as an Integer, not the record, so callers that need the data
     * read it from their own list.
     */
    @Override
    public Object getItem(int arg0) {
        return arg0;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated and its child views are looked up once, then kept in the view's
        // tag; recycled rows read those lookups back instead of searching again.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_mychufang, null);
            viewHolder.iv_header = convertView.findViewById(R.id.iv_header);
            viewHolder.tv_num = convertView.findViewById(R.id.tv_num);
            viewHolder.tv_status = convertView.findViewById(R.id.tv_status);
            viewHolder.tv_name = convertView.findViewById(R.id.tv_name);
            viewHolder.tv_sexage = convertView.findViewById(R.id.tv_sexage);
            viewHolder.tv_drugs = convertView.findViewById(R.id.tv_drugs);
            viewHolder.tv_time = convertView.findViewById(R.id.tv_time);
            viewHolder.tv_reedit = convertView.findViewById(R.id.tv_reedit);
            viewHolder.tv_del = convertView.findViewById(R.id.tv_del);
            viewHolder.nouse = convertView.findViewById(R.id.nouse);
            viewHolder.stateLine = convertView.findViewById(R.id.stateLine);
            viewHolder.ivsex = convertView.findViewById(R.id.ivsex);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The position must lie within the list, since get throws for any index outside it.
        final MedicalRecordData record = mDataList.get(position);
        // Hidden first because a recycled row may still show buttons from an earlier record; if
        // the record is null, only these two resets happen and the other views keep their earlier
        // content.
        viewHolder.tv_reedit.setVisibility(View.GONE);
        viewHolder.tv_del.setVisibility(View.GONE);
        if (record != null) {
            viewHolder.tv_num.setText("处方编号:" + record.getRecipe_no());
            // Payment suffix: "0000" and "0001" pick their two labels, any other non-empty value
            // adds a bare bar, and an empty value adds nothing.
            String pay = "";
            if (!StringUtil.isEmpty(record.getPayStatus())) {
                if (record.getPayStatus().equals("0000")) {
                    pay = "|未支付";
                } else if (record.getPayStatus().equals("0001")) {
                    pay = "|已支付";
                } else {
                    pay = "|";
                }
            }
            // A refund suffix is added only for "1" or "2"; any other value adds nothing.
            String refundText = "";
            if (!StringUtil.isEmpty(record.getRefundStatus())) {
                if (record.getRefundStatus().equals("1")) {
                    refundText = "|部分退货";
                } else if (record.getRefundStatus().equals("2")) {
                    refundText = "|全部退货";
                }
            }
            viewHolder.tv_reedit.setVisibility(View.GONE);
            viewHolder.tv_del.setVisibility(View.GONE);
            // The void marker is reset here because only status "1" shows it again below.
            viewHolder.nouse.setVisibility(View.GONE);
            // Status sets the label, strip color, text color and buttons; e.g. status "3" with pay
            // "0001" and refund "2" yields 已下单|已支付|全部退货 in the main color. A value outside "0" to
            // "3" leaves the label and colors as the recycled row had them.
            if (!StringUtil.isEmpty(record.getStatus())) {
                switch (record.getStatus()) {
                    case "0":
                        // Only unsent records (status "0") get the delete button.
                        viewHolder.tv_del.setVisibility(View.VISIBLE);
                        viewHolder.tv_status.setText("未发送" + pay + refundText);
                        viewHolder.stateLine.setBackgroundResource(R.drawable.bg_btn_less_yellow);
                        viewHolder.tv_status.setTextColor(ContextCompat.getColor(mContext, R.color.color_yellow));
                        break;
                    case "1":
                        //已作废
                        viewHolder.tv_status.setText("已作废" + pay + refundText);
                        // Voided records get the re-edit button and the void marker instead of
                        // delete.
                        viewHolder.tv_reedit.setVisibility(View.VISIBLE);
                        viewHolder.nouse.setVisibility(View.VISIBLE);
                        viewHolder.stateLine.setBackgroundResource(R.drawable.bg_btn_less_gray);
                        viewHolder.tv_status.setTextColor(ContextCompat.getColor(mContext, R.color.color_gray_bf));
                        break;
                    case "2":
                        viewHolder.tv_status.setText("未下单" + pay + refundText);
                        viewHolder.stateLine.setBackgroundResource(R.drawable.bg_btn_less_red);
                        viewHolder.tv_status.setTextColor(ContextCompat.getColor(mContext, R.color.color_red));
                        break;
                    case "3":
                        viewHolder.tv_status.setText("已下单" + pay + refundText);
                        viewHolder.stateLine.setBackgroundResource(R.drawable.bg_btn_less_blue);
                        viewHolder.tv_status.setTextColor(ContextCompat.getColor(mContext, R.color.color_main));
                        break;
                }
            }
            // The name view is hidden rather than left blank when there is no name, so the row
            // collapses around it.
            if (!StringUtil.isEmpty(record.getPatient_name())) {
                viewHolder.tv_name.setVisibility(View.VISIBLE);
                viewHolder.tv_name.setText("" + record.getPatient_name());
            } else {
                viewHolder.tv_name.setVisibility(View.GONE);
            }
            viewHolder.tv_sexage.setText(record.getPatient_age() + "岁");
            viewHolder.tv_drugs.setText("" + record.getDrug_names());
            viewHolder.tv_time.setText("" + record.getCreatetime());
            // Any gender text containing 男 picks the boy icon; empty, null or any other text falls
            // back to the girl icon.
            if (!StringUtil.isEmpty(record.getPatient_gender()) && record.getPatient_gender().contains("男")) {
                viewHolder.ivsex.setImageResource(R.drawable.sex_boy);
            } else {
                viewHolder.ivsex.setImageResource(R.drawable.sex_girl);
            }
            // Loads the head image as a circle through the shared Glide helper, with the default
            // drawable passed for when no image is available.
            GlideUtls.glideCirclePic(mContext, record.getHead(), viewHolder.iv_header,R.drawable.user_head_default);
            // Listeners are set again on every bind, so the captured record and position always
            // belong to the row now shown, not the one the view was first made for.
            viewHolder.tv_reedit.setOnClickListener(v -> {
                if (delLister != null) {
                    // Passes the recipe id as text, a fixed true flag and the row position.
                    delLister.reOpenOrder("" + record.getRecipe_id(), true, position);
                }
            });
            viewHolder.tv_del.setOnClickListener(v -> {
                if (delLister != null) {
                    delLister.del(position);
                }
            });


        }
        return convertView;
    }

    static class ViewHolder {
        public ImageView iv_header, ivsex;
        public ImageView nouse;
        public TextView tv_name, tv_num, tv_sexage, tv_time, tv_drugs, tv_status,
                tv_del, tv_reedit;
        LinearLayout stateLine;
    }

}
