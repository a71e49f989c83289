/*
 * Binds a list of patients whose prescription drugs are expiring. Each row shows the avatar, name
 * and order time, a button that sends a reminder chat message, and a nested ListView of the row's
 * drugs backed by a new ExpiredDrugLvAdapter. Rows with more than two drugs get a footer that
 * switches between the first two drugs and all of them. That state lives in each bean's isExpand,
 * so it survives view recycling. setData only swaps the list reference, so callers must call
 * notifyDataSetChanged afterwards.
 */
package com.elrivia.be.act.adnotice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elrivia.be.R;
import com.elrivia.be.act.adnotice.model.ExpiredDrugBean;
import com.elrivia.be.act.subaccount.SubUtils;
import com.elrivia.be.utils.ChatUtils;
import com.elrivia.be.utils.GlideUtls;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.ListviewUtls;
import com.elrivia.be.utils.PreferenceUtils;
import com.elrivia.be.utils.ViewHub;

import java.util.List;

public class ExpiredDrugAdapter extends BaseAdapter {
    private List<ExpiredDrugBean> mDataList;
    private LayoutInflater mInflater = null;
    private Context mContext;

    public ExpiredDrugAdapter(Context mContext) {
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);

    }

    public void setData(List<ExpiredDrugBean> data) {
        this.mDataList = data;
    }


    @Override
    public int getCount() {
        // A null or empty list counts as zero rows.
        return ListUtils.isEmpty(mDataList) ? 0 : mDataList.size();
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
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // The holder stored in the tag lets recycled views skip the findViewById lookups.
            convertView = mInflater.inflate(R.layout.item_drugexpired, null);
            holder.tvname = (TextView) convertView.findViewById(R.id.tvname);
            holder.tvtime = (TextView) convertView.findViewById(R.id.tvtime);
            holder.fastwenzhen = (TextView) convertView.findViewById(R.id.fastwenzhen);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);

            // 底部
            holder.foot = convertView.findViewById(R.id.view_foot);
            holder.lv = (ListView) convertView.findViewById(R.id.lv);
            holder.iv = (ImageView) convertView.findViewById(R.id.iv);
            holder.tv = (TextView) convertView.findViewById(R.id.tv);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ExpiredDrugBean myRegistBean = mDataList.get(position);
        if (myRegistBean != null) {
            GlideUtls.glideCirclePic(mContext, myRegistBean.getHzHead(), holder.icon, R.drawable.ic_header_default, 10);
            holder.tvname.setText(myRegistBean.getHzName());
            holder.tvtime.setText("开单时间：" + myRegistBean.getOrderTime());
            // The reminder uses the doctor's nickname and only the first drug, e.g. nickname N
            // with drugs [D, E] gives "...N医生，你的处方里面的D即将到期..."; a row with an empty drug list
            // throws here.
            String tip = "你好，我是" + PreferenceUtils.getInstance().getNickName() + "医生，你的处方里面的" + myRegistBean.getDrugs().get(0).getDrugName() + "即将到期，如还需要购买，请及时与我联系";
            // 处理权限变色
            if (SubUtils.isOpenFunction("咨询")) {
                holder.fastwenzhen.setBackgroundResource(R.drawable.bg_box_shenlan);
                holder.fastwenzhen.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            } else {
                holder.fastwenzhen.setBackgroundResource(R.drawable.bg_box_gray);
                holder.fastwenzhen.setTextColor(ContextCompat.getColor(mContext, R.color.text_gray));
            }
            holder.fastwenzhen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 权限管理
                    if (SubUtils.isOpenFunction("咨询")) {
                        ChatUtils.insertHxStrMessage(mContext, myRegistBean, tip);
                    } else {
                        ViewHub.showToast(mContext, "请联系您的主管医生开通该权限");
                    }
                }
            });
        }

        // A null drug list counts as zero drugs and takes the branch that shows everything.
        int drugCount = ListUtils.isEmpty(myRegistBean.getDrugs()) ? 0 : myRegistBean.getDrugs().size();
        // 适配器
        final ExpiredDrugLvAdapter adapter = new ExpiredDrugLvAdapter(mContext);

        // With five drugs, the collapsed row shows subList(0, 2), which is two rows and "查看剩余". A
        // tap flips isExpand, and notifyDataSetChanged rebinds with all five rows and "收起全部". With
        // two or fewer drugs the footer is hidden.
        if (drugCount > 2) {
            holder.foot.setVisibility(View.VISIBLE);
            // 点击展开或收起
            holder.foot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDataList.get(position).isExpand = !mDataList.get(position).isExpand;
                    notifyDataSetChanged();
                }
            });
            // 处理收起和全部
            if (myRegistBean.isExpand) {
                holder.iv.setImageResource(R.drawable.iv_up);
                holder.tv.setText("收起全部");
                // 全部
                adapter.setData(myRegistBean.getDrugs());

            } else {
                holder.iv.setImageResource(R.drawable.iv_down);
                holder.tv.setText("查看剩余");
                // 部分
                adapter.setData(myRegistBean.getDrugs().subList(0, 2));
            }


        } else {
            holder.foot.setVisibility(View.GONE);

            // 全部
            adapter.setData(myRegistBean.getDrugs());
        }

        holder.lv.setAdapter(adapter);
        // Runs after setAdapter, once the nested list holds this row's drugs.
        ListviewUtls.setListViewHeightBasedOnChildren(holder.lv);

        return convertView;
    }

    public class ViewHolder {
        public TextView tvname, tvtime;
        public TextView fastwenzhen;
        public View foot;
        public ImageView icon, iv;
        public TextView tv;
        public ListView lv;
    }
}
