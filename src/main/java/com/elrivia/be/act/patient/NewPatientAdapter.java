/*
 * Turns a list of PatientData into list rows. A row with dataType 0 is a group header, and its
 * label shows only at the first position carrying that initials value. Any other row shows a
 * patient's unread dot, age, gender icon, added date, name and avatar. Row views are recycled
 * through a ViewHolder stored in the view's tag. The data list is held by reference, so callers
 * change it and then call notifyDataSetChanged.
 */
package com.elrivia.be.act.patient;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.presenter.data.PatientData;
import com.elrivia.be.utils.DateUtil;
import com.elrivia.be.utils.GlideUtls;
import com.elrivia.be.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class NewPatientAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	private Activity mContext;
	private List<PatientData> mDataList;
	private int selectPos = -1;

	/**
	 * Stores the selected position and redraws all rows.
	 */
	public void setSelectItem(int selectItem) {
		this.selectPos = selectItem;
		notifyDataSetChanged();
	}

	public NewPatientAdapter(Activity context, List<PatientData> dataList) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		// A null list is replaced by a private empty one, so getCount returns 0 instead of
		// throwing.
		if (dataList == null) {
			this.mDataList = new ArrayList<PatientData>();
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
		// Returns the index itself, not the PatientData; the activity reads items straight from
		// its own list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled view already holds its ViewHolder in its tag, so the findViewById lookups run
		// only once per inflated row.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_patient_new, null);
			holder.tv_sort = (TextView) convertView.findViewById(R.id.tv_sort);
			holder.rl_item = (RelativeLayout) convertView.findViewById(R.id.rl_item);

			// 病人显示项
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_label = (TextView) convertView.findViewById(R.id.tv_label);
			holder.tv_info = (TextView) convertView.findViewById(R.id.tv_info);
			holder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
			holder.tv_age = (TextView) convertView.findViewById(R.id.tv_age);
			holder.iv_sex = (ImageView) convertView.findViewById(R.id.iv_sex);
			holder.iv_dot = (ImageView) convertView.findViewById(R.id.iv_dot);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every branch below sets each visibility it touches, because a recycled view keeps
		// whatever state its previous row left behind.
		PatientData pd = mDataList.get(position);
		if (pd != null) {
			if (pd.isUnread()){
				holder.iv_dot.setVisibility(View.VISIBLE);
			}else{
				holder.iv_dot.setVisibility(View.GONE);
			}
			// A header row hides the whole patient block and may show only the sort label.
			if (pd.getDataType() == 0) {
				holder.rl_item.setVisibility(View.GONE);
				if (!StringUtil.isEmpty(pd.getInitils())) {
					// 分组的首字母
					if (position == getPositionForSection(pd.getInitils())) {
						holder.tv_sort.setVisibility(View.VISIBLE);
						holder.tv_sort.setText(pd.getInitils() + "年");
					} else {
						holder.tv_sort.setVisibility(View.GONE);
					}
				} else {
					holder.tv_sort.setVisibility(View.GONE);
				}

			} else {
				holder.tv_sort.setVisibility(View.GONE);
				holder.rl_item.setVisibility(View.VISIBLE);
				holder.tv_age.setText(pd.getAge() + "岁");
				if (TextUtils.isEmpty(pd.getGender().trim())) {
					holder.iv_sex.setVisibility(View.GONE);
				} else {
					holder.iv_sex.setVisibility(View.VISIBLE);
					// An exact "男" selects the male icon; any other non-blank gender selects the
					// female icon.
					if (pd.getGender().equals("男")) {
						holder.iv_sex.setImageResource(R.drawable.h_man);
					} else {
						holder.iv_sex.setImageResource(R.drawable.h_women);
					}
				}
				// Without a create time the whole "added on" line is hidden rather than left
				// empty.
				if (!StringUtil.isEmpty(pd.getCreatetime())) {
					holder.tv_info.setVisibility(View.VISIBLE);
					holder.tv_info.setText("添加于："
							+ DateUtil.formateString2Date2(pd.getCreatetime() + ""));
				} else {
					holder.tv_info.setVisibility(View.GONE);
				}
				holder.tv_name.setText(pd.getPatient_name() + "");
				// Loads the patient's head image into iv_logo, passing ic_header_default and 6 as
				// the other arguments.
				GlideUtls.loadRoundedCorners(
						mContext,
						R.drawable.ic_header_default,
						pd.getHead(),
						holder.iv_logo,
						6);
			}
		}
		return convertView;
	}

	/**
	 * 根据首字母得到集合中第一个出现的位置
	 * 
	 * @param sortStr 首字母
	 * @return 第一个出现的位置，没有则返回 -1
	 */
	public int getPositionForSection(String sortStr) {
		// Scans from the top on every call and compares case-insensitively; a row whose initials
		// are null never matches, and -1 means no row matched.
		for (int i = 0; i < getCount(); i++) {
			PatientData pd = mDataList.get(i);
			String sortStr2 = pd.getInitils();
			if (sortStr.equalsIgnoreCase(sortStr2)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Caches one row's child views so that getView can rebind them without looking them up again.
	 */
	static class ViewHolder {
		public RelativeLayout rl_item;
		public TextView tv_sort;
		// 病人信息
		public TextView tv_name;
		public TextView tv_label;
		public TextView tv_info;
		public TextView tv_age;
		public ImageView iv_logo;
		public ImageView iv_sex;
		public ImageView iv_dot;
	}

}
