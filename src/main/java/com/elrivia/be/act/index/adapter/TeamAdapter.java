/*
 * Binds studio team members to ListView rows, one item layout per member, using a ViewHolder kept
 * in each row's tag so recycled rows skip the view lookups. Each bind sets the name, a circular
 * avatar, the title with a second name field and the hospital. It shows the flag only for members
 * whose duty value is 1.
 */
package com.elrivia.be.act.index.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.di.http.model.StudioInfoBean;
import com.elrivia.be.utils.GlideUtls;

import java.util.ArrayList;
import java.util.List;

public class TeamAdapter extends BaseAdapter {

    private Context mContext;
    private List<StudioInfoBean.ComponentItems> mDataList;
    private LayoutInflater mInflater = null;

    /**
     * A null list becomes an empty one; otherwise the given list is held by reference, so the
     * host's later changes show after a redraw.
     */
    public TeamAdapter(Context context, List<StudioInfoBean.ComponentItems> list) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        if (list == null) {
            this.mDataList = new ArrayList<>();
        } else {
            this.mDataList = list;
        }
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
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_team_doc, null);
            viewHolder.tv_name = convertView.findViewById(R.id.tv_name);
            viewHolder.iv_logo = convertView.findViewById(R.id.iv_logo);
            viewHolder.tv_info = convertView.findViewById(R.id.tv_info);
            viewHolder.tvflag = convertView.findViewById(R.id.tvflag);
            viewHolder.tv_group_1 = convertView.findViewById(R.id.tv_group_1);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The position must be within the list; all five views are rewritten on each bind, so no
        // content from a recycled row survives.
        StudioInfoBean.ComponentItems info = mDataList.get(position);
        // Prefixing with an empty string turns a null name into the text "null" instead of
        // throwing.
        viewHolder.tv_name.setText("" + info.getDoctorName());
        GlideUtls.glideCirclePic(mContext, info.getHead(), viewHolder.iv_logo, R.drawable.ic_header_default);

        viewHolder.tv_info.setText(info.getTitle() + " " + info.getCustName());
        viewHolder.tv_group_1.setText("" + info.getHospitalName());
        // Visibility is set both ways because a recycled row may still show the flag from another
        // member.
        viewHolder.tvflag.setVisibility(info.getDuty() == 1 ? View.VISIBLE : View.GONE);
        return convertView;
    }

    static class ViewHolder {
        public TextView tv_name, tv_info, tvflag,tv_group_1;
        public ImageView iv_logo;
    }
}
