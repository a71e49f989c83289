/*
 * Binds the rows of a questionnaire's recipients, each through a ViewHolder cached in the row's
 * tag. getView loads the round photo through GlideUtls with a default image and builds the
 * sex-and-age line and the send-date line. It sets the filled-in label and its colour from
 * isSubmit. A tap reports only the position, so the listener looks the patient up in the list it
 * supplied. UserSendHisAdapter uses the same row layout and holder shape but fills the views
 * differently.
 */
package com.elrivia.be.act.question.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elrivia.be.R;
import com.elrivia.be.act.question.bean.SendUserBean;
import com.elrivia.be.utils.GlideUtls;
import com.elrivia.be.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Patients a questionnaire was sent to: photo, name, sex and age, send date and whether they
 * have filled it in. A tap reports the row.
 */
public class QesSendUserHisAdapter extends BaseAdapter {

    /**
     * Receives the zero-based position of the tapped row.
     */
    public interface SetDefaultLisitner {
        void clickItem(int pos);
    }

    private Context mContext;
    private List<SendUserBean> mDataList;
    private LayoutInflater mInflater;
    private SetDefaultLisitner setDefaultLisitner;

    public QesSendUserHisAdapter(Context context, List<SendUserBean> list) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        // A null list becomes an empty one; a given list is kept by reference.
        this.mDataList = list == null ? new ArrayList<>() : list;
    }

    public void setSetDefaultLisitner(SetDefaultLisitner setDefaultLisitner) {
        this.setDefaultLisitner = setDefaultLisitner;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_qes_send_user_his, null);
            holder.iv_head = convertView.findViewById(R.id.iv_head);
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            holder.tv_info = convertView.findViewById(R.id.tv_info);
            holder.tv_date = convertView.findViewById(R.id.tv_date);
            holder.tv_status = convertView.findViewById(R.id.tv_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SendUserBean bean = mDataList.get(position);
        // The photo is requested on every bind, so a recycled row gets the current patient's
        // image, with ic_header_default passed as the fallback.
        GlideUtls.glideCirclePic(mContext, bean.getHead(), holder.iv_head, R.drawable.ic_header_default);
        holder.tv_name.setText(bean.getMemberName());
        // When StringUtil.isEmpty holds for the gender, both the gender and its two spaces are
        // dropped: gender "X" with age 30 gives "X  30岁", and no gender gives "30岁".
        holder.tv_info.setText((StringUtil.isEmpty(bean.getGender()) ? "" : bean.getGender() + "  ") + bean.getAge() + "岁");
        // When StringUtil.isEmpty holds for the send date, only the prefix is shown.
        holder.tv_date.setText("发送时间：" + (StringUtil.isEmpty(bean.getSendDate()) ? "" : bean.getSendDate()));
        // Label and colour both follow isSubmit: the accent colour for filled in, the sub-text
        // colour otherwise.
        holder.tv_status.setText(bean.isSubmit() ? "已填写" : "未填写");
        holder.tv_status.setTextColor(ContextCompat.getColor(mContext,
                bean.isSubmit() ? R.color.views_accent : R.color.views_text_sub));
        // Replaced on every bind so a recycled row reports its current position.
        convertView.setOnClickListener(v -> {
            if (setDefaultLisitner != null) {
                setDefaultLisitner.clickItem(position);
            }
        });
        return convertView;
    }

    /**
     * Holds the five views of an item_qes_send_user_his row.
     */
    static class ViewHolder {
        ImageView iv_head;
        TextView tv_name;
        TextView tv_info;
        TextView tv_date;
        TextView tv_status;
    }
}
