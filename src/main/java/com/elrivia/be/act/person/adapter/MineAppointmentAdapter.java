/*
 * Renders PreOrderData appointment records for one appointment kind, fixed at construction by
 * preType, as rows with an avatar, name, gender and age, booking time, an optional location line
 * and a coloured status label. getView recycles rows through a ViewHolder in the row tag and then
 * sets each field from the record. It chooses the location line's visibility from preType before
 * the status switch runs, and the switch may hide that line again. The order of these two steps
 * decides what the row shows. Null records are skipped.
 */
package com.elrivia.be.act.person.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elrivia.be.R;
import com.elrivia.be.presenter.data.PreOrderData;
import com.elrivia.be.utils.GlideUtls;
import com.elrivia.be.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MineAppointmentAdapter extends BaseAdapter {
    private Context mContext;
    private List<PreOrderData> mDataList;

    private LayoutInflater mInflater = null;
    /**
     * Defaults to 1 but is always overwritten by the constructor. It decides whether the location
     * line appears and how status 2 is worded.
     */
    private int mPreType = 1;// 1处方预约 2远程门诊 3面诊门诊 4图文问诊
    public MineAppointmentAdapter(Context context, List<PreOrderData> dataList, int preType) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        if (dataList == null) {
            mDataList = new ArrayList<PreOrderData>();
        } else {
            mDataList = dataList;
        }
        this.mPreType = preType;
    }


    @Override
    public int getCount() {
        return mDataList.size();
    }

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
        ViewHolder holder;
        View view = convertView;

        // Child views are looked up once per inflated row and reused via the tag for recycled
        // rows.
        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.item_appointment, null);
            holder.iv_logo = (ImageView) view.findViewById(R.id.iv_logo);
            holder.sex = view.findViewById(R.id.sex);
            holder.tv_status = view.findViewById(R.id.tv_status);
            holder.tv_name = view.findViewById(R.id.tv_name);
            holder.tv_sexage = view.findViewById(R.id.tv_sexage);
            holder.tv_datetime = view.findViewById(R.id.tv_datetime);
            holder.tv_addr = view.findViewById(R.id.tv_addr);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        PreOrderData data = mDataList.get(position);
        if (data != null) {
            GlideUtls.loadRoundedCorners(mContext,R.drawable.ic_header_default,data.getHead(),holder.iv_logo,6);
            holder.tv_name.setText(data.getName() + "");

            // Gender and age are joined by three spaces, and the age gets the 岁 suffix: gender 男
            // with age 30 shows as "男   30岁".
            holder.tv_sexage.setText(data.getGender() + "   " + data.getAge() + "岁");
            // Only the exact value 男 picks the sex_boy background; any other value, including an
            // empty one, falls through to sex_girl. Emptiness is checked before the equals
            // comparison.
            if (!StringUtil.isEmpty(data.getGender()) && data.getGender().equals("男")) {
                holder.sex.setBackgroundResource(R.drawable.sex_boy);
            } else {
                holder.sex.setBackgroundResource(R.drawable.sex_girl);
            }
            holder.tv_datetime.setText("预约时间：" + data.getPreDate());
            // The location line is shown only for preType 3, and the status switch below can still
            // hide it for statuses 0, 1 and 3.
            if (mPreType == 3) {// 3面诊门诊
                holder.tv_addr.setVisibility(View.VISIBLE);
                holder.tv_addr.setText("面诊地点：" + data.getLocation());
            } else {
                holder.tv_addr.setVisibility(View.GONE);
            }
            // Statuses 0 to 2 use the txt_ff8 colour and statuses 3 to 6 use text_666. Example:
            // with preType 3, status 2 keeps the location visible and shows 待面诊, while status 0
            // hides the location and shows 待审核.
            switch (data.getStatus()) {
                case 0:// 0待审核，1待付款，2待处理，3已关闭，4已结束，5已评价，6已退款
                    holder.tv_status.setTextColor(ContextCompat.getColor(mContext, R.color.txt_ff8));
                    holder.tv_status.setText("待审核");
                    holder.tv_addr.setVisibility(View.GONE);
                    break;
                case 1:
                    holder.tv_status.setTextColor(ContextCompat.getColor(mContext, R.color.txt_ff8));
                    holder.tv_status.setText("待付款");
                    holder.tv_addr.setVisibility(View.GONE);
                    break;
                case 2:
                    holder.tv_status.setTextColor(ContextCompat.getColor(mContext, R.color.txt_ff8));
                    // The status 2 label depends on preType, and preType 1 sets an empty label.
                    if(mPreType == 1){// 1处方预约
                        holder.tv_status.setText("");
                    }else if(mPreType == 2){// 2远程门诊
                        holder.tv_status.setText("待通话");
                    }else if(mPreType == 3){// 3面诊门诊
                        holder.tv_status.setText("待面诊");
                    }else if(mPreType == 4){// 4图文问诊
                        holder.tv_status.setText("待咨询");
                    }
                    break;
                case 3:
                    holder.tv_status.setTextColor(ContextCompat.getColor(mContext, R.color.text_666));
                    holder.tv_status.setText("已关闭");
                    holder.tv_addr.setVisibility(View.GONE);
                    break;
                // Statuses 4, 5 and 6 leave the location visibility as chosen from preType, so a
                // finished in-person appointment still shows its location.
                case 4:
                    holder.tv_status.setTextColor(ContextCompat.getColor(mContext, R.color.text_666));
                    holder.tv_status.setText("已结束");
                    break;
                case 5:
                    holder.tv_status.setTextColor(ContextCompat.getColor(mContext, R.color.text_666));
                    holder.tv_status.setText("已评价");
                    break;
                case 6:
                    holder.tv_status.setTextColor(ContextCompat.getColor(mContext, R.color.text_666));
                    holder.tv_status.setText("已退款");
                    break;


            }

        }


        return view;
    }


    static class ViewHolder {

        public TextView tv_name, tv_status, tv_sexage, tv_datetime, tv_addr;
        public ImageView sex, iv_logo;
    }
}
