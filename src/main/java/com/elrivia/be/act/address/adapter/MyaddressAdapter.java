/*
 * Fills item_myaddress rows from AddressBean entries: the consignee, contact number and address
 * text, plus a default marker that is visible only on the default address. A null list gives an
 * empty adapter with zero rows. Changes to the list show only after notifyDataSetChanged.
 */
package com.elrivia.be.act.address.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.act.address.model.AddressBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The doctor's delivery addresses: consignee, phone, address and a mark on the default one. The
 * caller's list is kept by reference.
 */
public class MyaddressAdapter extends BaseAdapter {

    private Context mContext;
    private List<AddressBean> mDataList;
    private LayoutInflater mInflater;

    public MyaddressAdapter(Context context, List<AddressBean> list) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mDataList = list == null ? new ArrayList<>() : list;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Hands back the position rather than the AddressBean; the row data is read from mDataList
        // in getView.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The four views are looked up and stored in a ViewHolder only when a new row is inflated;
        // a recycled row gets them back from its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_myaddress, null);
            holder.tv_consignee = convertView.findViewById(R.id.tv_consignee);
            holder.tv_phone = convertView.findViewById(R.id.tv_phone);
            holder.tv_default = convertView.findViewById(R.id.tv_default);
            holder.tv_addr = convertView.findViewById(R.id.tv_addr);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AddressBean bean = mDataList.get(position);
        holder.tv_consignee.setText(bean.getConsignee());
        holder.tv_phone.setText(bean.getContactNumber());
        holder.tv_addr.setText(bean.getAddr());
        // Both branches are needed because rows are recycled: without the GONE case, a reused row
        // would keep the marker of the default address it last showed. GONE also frees the
        // marker's space in the layout.
        holder.tv_default.setVisibility(bean.isIsDefault() ? View.VISIBLE : View.GONE);
        return convertView;
    }

    static class ViewHolder {
        TextView tv_consignee;
        TextView tv_phone;
        TextView tv_default;
        TextView tv_addr;
    }
}
