/*
 * ListView adapter that renders RecommendationRecordBean records. Each row shows a status line
 * built from the order status and pay status, the member name, age, drug name, creation time, a
 * gender icon and a round avatar. Row views are reused through a ViewHolder stored as the view's
 * tag, so a row is inflated only when ListView has no view to recycle.
 */
package com.elrivia.be.act.genetest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.act.genetest.bean.RecommendationRecordBean;
import com.elrivia.be.utils.GlideUtls;
import com.elrivia.be.utils.StringUtil;

import java.util.List;

public class SendBuyRecordAdapter extends BaseAdapter {

    /**
     * Kept as passed; the constructor does not check for null, so getCount needs a non-null list.
     */
    private List<RecommendationRecordBean> mDataList;
    private Context mContext;
    public SendBuyRecordAdapter(Context context, List<RecommendationRecordBean> list) {
        this.mContext = context;
        mDataList = list;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the record; callers that need the record must read the
        // list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_sendbuy, null);
            holder.iv_header = (ImageView) convertView.findViewById(R.id.iv_header);
            holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_sexage = (TextView) convertView.findViewById(R.id.tv_sexage);
            holder.tv_drugs = (TextView) convertView.findViewById(R.id.tv_drugs);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.ivsex = (ImageView) convertView.findViewById(R.id.ivsex);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RecommendationRecordBean item = mDataList.get(position);
        // A null entry is not bound, and the view is returned as it is.
        if (item != null) {

            // Status codes "2" and "3" each choose a fixed label, and any other code gives no
            // label. A non-empty pay status then adds " | " plus a label for "0000" or "0001", or
            // just " | " for any other code. For example, status "3" with pay status "0002" gives
            // the "3" label followed by " | ".
            String status = "";
            if(!StringUtil.isEmpty(item.getStatus())){
                if(item.getStatus().equals("2")){
                    status = "未下单";
                }else if(item.getStatus().equals("3")){
                    status = "已下单";
                }
            }
            if(!StringUtil.isEmpty(item.getPayStatus())){
                if(item.getPayStatus().equals("0000")){
                    status+=" | 未支付";
                }else if(item.getPayStatus().equals("0001")){
                    status+=" | 已支付";
                }else {
                    status+=" | ";
                }
            }
            holder.tv_status.setText(status);
            // An empty member name hides the name view instead of showing blank text.
            if(!StringUtil.isEmpty(item.getMemberName())){
                holder.tv_name.setVisibility(View.VISIBLE);
                holder.tv_name.setText(""+item.getMemberName());
            }else {
                holder.tv_name.setVisibility(View.GONE);
            }
            // String concatenation turns a null value into the text "null", here and in the next
            // two lines.
            holder.tv_sexage.setText(item.getAge()+"岁");
            holder.tv_drugs.setText(""+item.getDrugName());
            holder.tv_time.setText(""+item.getCreateTime());
            // Gender text containing 男 selects the sex_boy icon; any other text, including empty
            // or null, selects sex_girl.
            if(!StringUtil.isEmpty(item.getGender())&&item.getGender().contains("男"))
                holder.ivsex.setImageResource(R.drawable.sex_boy);
            else
                holder.ivsex.setImageResource(R.drawable.sex_girl);

            GlideUtls.glideCirclePic(mContext,item.getHead(), holder.iv_header, R.drawable.ic_header_default_fang,10);

        }
        return convertView;
    }

    static class ViewHolder {
        public TextView
                tv_status,
                tv_name,
                tv_sexage,
                tv_drugs,
                tv_time;
        public ImageView
                iv_header,ivsex;

    }


}
