/*
 * Lists the doctor's patients. Each row shows an optional label, the name, age, a sex icon, up to
 * four consultation price tags, a round avatar and an attention star. Tapping the star runs
 * DataGetAsyncTask on the application's executor service with the row position. The task shows a
 * loading dialog and calls DoctorApi.setAttentionPost with the opposite of the current attention
 * flag. On the reply "Request Success" it flips the flag in the list and redraws; any other reply
 * is shown as a toast. The list and its PatientNewData items are shared between getView and the
 * task.
 */
package com.elrivia.be.act.patient.adapter;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.dialog.LoadingDialog;
import com.elrivia.be.presenter.api.DoctorApi;
import com.elrivia.be.presenter.data.PatientNewData;
import com.elrivia.be.utils.FunctionHelper;
import com.elrivia.be.utils.GlideUtls;
import com.elrivia.be.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MinePatientAdapter extends BaseAdapter {
	private Activity mContext;
	private LayoutInflater mInflater = null;
	private List<PatientNewData> mDataList;
	/**
	 * Written by setSelectItem, which also redraws; getView does not read it.
	 */
	private int selectPos = -1;
	
	public MinePatientAdapter(Activity mContext, List<PatientNewData> mDataList) {
		this.mContext = mContext;
		this.mInflater = LayoutInflater.from(mContext);
		if (mDataList == null) this.mDataList = new ArrayList<PatientNewData>();
		else this.mDataList = mDataList;
	}

	public void setSelectItem(int pos) {
		selectPos = pos;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.mDataList.size();
	}
	
	@Override
	public Object getItem(int position) {
		// Returns the position, not the PatientNewData.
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
			convertView = this.mInflater.inflate(R.layout.item_patient_mine, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_label = (TextView) convertView.findViewById(R.id.tv_label);
			holder.tv_age = (TextView) convertView.findViewById(R.id.tv_age);
			holder.iv_sex = (ImageView) convertView.findViewById(R.id.iv_sex);
			holder.tv_group_1 = (TextView)convertView.findViewById(R.id.tv_group_1);
			holder.tv_group_2 = (TextView)convertView.findViewById(R.id.tv_group_2);
			holder.tv_group_3 = (TextView)convertView.findViewById(R.id.tv_group_3);
			holder.tv_group_4 = (TextView)convertView.findViewById(R.id.tv_group_4);
			holder.iv_collected = (ImageView) convertView.findViewById(R.id.iv_collected);
			holder.iv_logo = (ImageView)convertView.findViewById(R.id.iv_logo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final PatientNewData data = this.mDataList.get(position);
		if (data != null) {
			if (!StringUtil.isEmpty(data.getLabelName())) {
				holder.tv_label.setVisibility(View.VISIBLE);
				holder.tv_label.setText(data.getLabelName());
			} else {
				holder.tv_label.setVisibility(View.GONE);
			}
			holder.tv_name.setText(("" + data.getMembername()));
			holder.tv_age.setText(data.getAge() + "岁");
			// The gender is trimmed first, so a blank value hides the icon. Exactly "男" gives the
			// boy icon, and any other non-blank value gives the girl icon.
			if (TextUtils.isEmpty(data.getGender().trim())) {
				holder.iv_sex.setVisibility(View.GONE);
			} else {
				holder.iv_sex.setVisibility(View.VISIBLE);
				if (data.getGender().equals("男"))
					holder.iv_sex.setImageResource(R.drawable.sex_boy);
				else
					holder.iv_sex.setImageResource(R.drawable.sex_girl);
			}
			// All four tags are hidden first, so a recycled row never shows a price left over from
			// the patient it last displayed. Each tag is then shown again only if its own check
			// passes.
			holder.tv_group_1.setVisibility(View.GONE);
			holder.tv_group_2.setVisibility(View.GONE);
			holder.tv_group_3.setVisibility(View.GONE);
			holder.tv_group_4.setVisibility(View.GONE);
			if (!StringUtil.isEmpty(data.getTwCost())) {
				try {
					// The tag appears only when the trimmed cost parses as a whole number ≥ 0. If
					// the trimmed text is still not an integer, parseInt throws, the exception is
					// printed and the tag stays hidden. The same rule holds for the phone, offline
					// and video tags below.
					if (Integer.parseInt(FunctionHelper.TrimEndZero(data.getTwCost())) >= 0) {
						holder.tv_group_1.setVisibility(View.VISIBLE);
						holder.tv_group_1.setText("图文" + FunctionHelper.TrimEndZero(data.getTwCost()) + "元");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (!StringUtil.isEmpty(data.getTelCost())) {
				try {
					if (Integer.parseInt(FunctionHelper.TrimEndZero(data.getTelCost())) >= 0) {
						holder.tv_group_2.setVisibility(View.VISIBLE);
						holder.tv_group_2.setText("电话" + FunctionHelper.TrimEndZero(data.getTelCost()) + "元");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (!StringUtil.isEmpty(data.getLineCost())) {
				try {
					if (Integer.parseInt(FunctionHelper.TrimEndZero(data.getLineCost())) >= 0) {
						holder.tv_group_3.setVisibility(View.VISIBLE);
						holder.tv_group_3.setText("线下" + FunctionHelper.TrimEndZero(data.getLineCost()) + "元");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (!StringUtil.isEmpty(data.getVideoCost())) {
				try {
					if (Integer.parseInt(FunctionHelper.TrimEndZero(data.getVideoCost())) >= 0) {
						holder.tv_group_4.setVisibility(View.VISIBLE);
						holder.tv_group_4.setText("视频" + FunctionHelper.TrimEndZero(data.getVideoCost()) + "元");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			GlideUtls.glideCirclePic(mContext, data.getHead(), holder.iv_logo, R.drawable.user_head_default);
			if (data.isIsAttention()) holder.iv_collected.setImageResource(R.drawable.ic_collected);
			else holder.iv_collected.setImageResource(R.drawable.ic_collect);
			// The position travels to the task as a string and is parsed back in doInBackground.
			// Each tap starts its own task.
			holder.iv_collected.setOnClickListener((v)->{
    			new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), position + "");
			});
		}
		return convertView;
	}
	
	static class ViewHolder {
		public TextView tv_label;
		public ImageView iv_logo;
		public TextView tv_name;
		public ImageView iv_sex;
		public TextView tv_age;
		public TextView tv_group_1;
		public TextView tv_group_2;
		public TextView tv_group_3;
		public TextView tv_group_4;
		public ImageView iv_collected;
	}
	private class DataGetAsyncTask extends AsyncTask<String, String, String> {
		DoctorApi restApi;
		/**
		 * Set in doInBackground and read in onPostExecute, which AsyncTask runs after
		 * doInBackground returns.
		 */
		int itemPos = -1;
		public DataGetAsyncTask() {
			restApi = new DoctorApi();
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LoadingDialog.getInstance(mContext).start("加载中");
		}
		
		@Override
		protected String doInBackground(String... params) {
			itemPos = Integer.valueOf(params[0]);
			// The list is read on the background thread. An item already under attention is sent
			// false (unfollow), and any other item is sent true.
			if (mDataList.get(itemPos).isIsAttention()) return restApi.setAttentionPost(mDataList.get(itemPos).getMid() + "", false);
			return restApi.setAttentionPost(mDataList.get(itemPos).getMid() + "", true);
		}

		@Override
		protected void onPostExecute(String result) {
			LoadingDialog.getInstance(mContext).stop();
    		// Only this exact string counts as success, and only then is the local flag flipped to
    		// match the server. Otherwise the flag stays unchanged and the returned text is shown
    		// to the user.
    		if (result.equals("Request Success")) {
				mDataList.get(itemPos).setIsAttention(!mDataList.get(itemPos).isIsAttention());
				notifyDataSetChanged();
    		} else {
    			Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
    		}
  		    super.onPostExecute(result);
  		}
	}
}
