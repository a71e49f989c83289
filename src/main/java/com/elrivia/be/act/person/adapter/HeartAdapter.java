/*
 * Binds a list of HeartData records to rows that show a name, a type, a line with the time after a
 * fixed label, and two images loaded from the record's logo and icon URLs through GlideUtls. Rows
 * are recycled through a ViewHolder stored in each row's tag, so the five child views are looked
 * up only when a row is first inflated. Every one of those five views is set again on each bind,
 * so a recycled row carries nothing over from its previous record.
 */
package com.elrivia.be.act.person.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.presenter.data.HeartData;
import com.elrivia.be.utils.GlideUtls;

import java.util.ArrayList;
import java.util.List;

public class HeartAdapter extends BaseAdapter {
    private Context mContext;
    private List<HeartData> mDataList;

    private LayoutInflater mInflater = null;

    public HeartAdapter(Context context, List<HeartData> dataList) {
        this.mContext = context;
        // A null list becomes an empty one so getCount can call size() safely from the first draw.
        this.mInflater = LayoutInflater.from(context);
        if (dataList == null) {
            mDataList = new ArrayList<HeartData>();
        } else {
            mDataList = dataList;
        }
    }


    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int arg0) {
        // Item and id are both the position index rather than the HeartData record.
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

        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.item_heart, null);
            holder.tv_name = view.findViewById(R.id.tv_name);
            holder.tv_type = view.findViewById(R.id.tv_type);
            holder.tv_content = view.findViewById(R.id.tv_content);
            holder.iv_logo = view.findViewById(R.id.iv_logo);
            holder.iv_reward = view.findViewById(R.id.iv_reward);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        HeartData data = mDataList.get(position);

        holder.tv_name.setText(data.getName() + "");
        String time = data.getTime();
        // The time string is shown as received, appended to the fixed label with no formatting.
        holder.tv_content.setText("赠送时间：" + time);
        // The logo is loaded as a circle with an extra numeric argument, and the reward icon as a
        // plain photo. Both calls pass the same drawable resource to GlideUtls along with
        // mContext.
        GlideUtls.glideCirclePic(mContext, data.getLogo(), holder.iv_logo, R.drawable.bg_bank_circle,10);
        GlideUtls.glideCommonPhotos(mContext, data.getIcon(),holder.iv_reward,R.drawable.bg_bank_circle);
        holder.tv_type.setText(data.getType());

        return view;
    }


    static class ViewHolder {

        public TextView tv_name, tv_content, tv_type;
        public ImageView iv_logo;
        public ImageView iv_reward;

    }
}
