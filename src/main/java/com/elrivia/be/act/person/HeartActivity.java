/*
 * Shows the gifts patients sent a doctor in a pull-to-refresh XListView, plus three totals read
 * from one JSON object. onCreate starts a first-page load (refresh type 0) and the totals request
 * together. Paging uses two counters: pageTmpNum is the page being requested, and pageNum is
 * committed to it only after a successful response. Refresh types 0 and 1 replace the list and
 * type 2 appends; load-more is enabled only while the API reports a next page.
 */
package com.elrivia.be.act.person;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lib.common.xlistview.XListView;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.act.person.adapter.HeartAdapter;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.dialog.LoadingDialog;
import com.elrivia.be.presenter.api.DoctorApi;
import com.elrivia.be.presenter.data.HeartData;
import com.elrivia.be.utils.DateUtil;
import com.elrivia.be.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HeartActivity extends BaseActivity implements XListView.IXListViewListener {

	private ImageView mTopLeftIv;
	private RelativeLayout rl_empty_none;
	private RelativeLayout rl_empty_tip;
	private TextView tv_empty_tip;
	private TextView tv_num_1, tv_num_2, tv_num_3;

	private XListView dataLv;
	HeartAdapter dataAdapter;
	private List<HeartData> mData4Show = new ArrayList<HeartData>();
	/**
	 * Last page loaded successfully; onLoadMore requests the page after it.
	 */
	private int pageNum = 1;
	/**
	 * Page requested by the next DataGetAsyncTask; doInBackground reads it on the worker thread,
	 * so it must be set before the task is executed.
	 */
	private int pageTmpNum = 1;

	/**
	 * Stays -1 in this class and is sent with every page request.
	 */
	private int itemType = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_mine_heart);
		findViews();
		setViews();
		pageTmpNum = 1;
		// "0" is the pull-to-refresh type, so the list is cleared before the first page is shown.
		new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), 0 + "");
		new DataNumInfoGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService());
	}

	private void findViews() {
		TextView tvt = (TextView) findViewById(R.id.title_tv);
		tvt.setText("患者心意");
		mTopLeftIv = (ImageView) findViewById(R.id.left_iv);
		mTopLeftIv.setVisibility(View.VISIBLE);
		mTopLeftIv.setImageResource(R.drawable.topbar_back);
		mTopLeftIv.setOnClickListener(onClick);

		tv_num_1 = (TextView) findViewById(R.id.tv_num_1);
		tv_num_2 = (TextView) findViewById(R.id.tv_num_2);
		tv_num_3 = (TextView) findViewById(R.id.tv_num_3);

		dataLv = (XListView) findViewById(R.id.data_xlv);
		rl_empty_tip = (RelativeLayout) findViewById(R.id.rl_empty_tip);
		rl_empty_none = (RelativeLayout) findViewById(R.id.rl_empty_none);
		tv_empty_tip = (TextView) findViewById(R.id.tv_empty_tip);

	}

	private void setViews() {

		dataAdapter = new HeartAdapter(this, mData4Show);
		dataLv.setAdapter(dataAdapter);
		// Load-more stays off until a successful response reports a next page.
		dataLv.setPullLoadEnable(false);// 不能上拉
		dataLv.setPullRefreshEnable(true);// 可以下啦
		dataLv.setXListViewListener(this);
		dataLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});
	}

	private void onLoad() {
		// Both indicators are stopped whatever triggered the load, and the refresh time is stamped
		// with the current date.
		dataLv.stopRefresh();
		dataLv.stopLoadMore();
		dataLv.setRefreshTime(DateUtil.getCurrentDate());
	}

	@Override
	public void onRefresh() {
		pageTmpNum = 1;
		new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), 0 + "");
	}

	@Override
	public void onLoadMore() {
		// Example: with pageNum 2 this requests page 3 with type 2 (append); pageNum becomes 3
		// only on success, so a failed load retries page 3.
		pageTmpNum = pageNum + 1;
		new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), 2 + "");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.left_iv) {
				finish();
			}
		}

	};

	private class DataNumInfoGetAsyncTask extends AsyncTask<String, String, String> {
		DoctorApi userApi = new DoctorApi();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// This task and the list task started in onCreate both use
			// LoadingDialog.getInstance(XHThis); each stops it in onPostExecute.
			LoadingDialog.getInstance(XHThis).start("加载中");
		}

		@Override
		protected String doInBackground(String... params) {
			return userApi.xinyiNumGet();
		}

		@Override
		protected void onPostExecute(String result) {
			LoadingDialog.getInstance(XHThis).stop();
			if (result.equals("Request Success")) {
				String dataStr = userApi.getDataContent();
				if (!StringUtil.isEmpty(dataStr)) {
					try {
						JSONObject jObject = new JSONObject(dataStr);
						// optInt returns 0 for a missing or non-numeric key, so an absent count is
						// shown as 0.
						int mindCount = jObject.optInt("mind_count");
						int flowerCount = jObject.optInt("flower_count");
						int pennantCount = jObject.optInt("pennant_count");
						tv_num_1.setText(mindCount + "");
						tv_num_2.setText(flowerCount + "");
						tv_num_3.setText(pennantCount + "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			super.onPostExecute(result);

		}
	}

	private class DataGetAsyncTask extends AsyncTask<String, String, String> {
		DoctorApi restApi = new DoctorApi();
		int refreshType = 0;// 0下拉刷新（清空重新赋值）1切换标签（清空重新赋值）2上拉加载（只追加赋值）

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LoadingDialog.getInstance(XHThis).start("加载中");
		}

		@Override
		protected String doInBackground(String... params) {
			// Parsed on the worker thread and read in onPostExecute; a non-numeric parameter
			// throws here.
			refreshType = Integer.valueOf(params[0]);
			return restApi.heartsGet(itemType, pageTmpNum);
		}

		@Override
		protected void onPostExecute(String result) {
			LoadingDialog.getInstance(XHThis).stop();
			// Called before the result check so the pull indicators stop even when the request
			// fails.
			onLoad();
			if (result.equals("Request Success")) {
				List<HeartData> listDt = restApi.getHeartList();
				// The requested page is committed only here, so failures leave pageNum pointing at
				// the last good page.
				pageNum = pageTmpNum;
				// Example: type 0 with 10 rows shown and 5 returned ends with 5 rows; type 2 ends
				// with 15.
				if (refreshType == 0 || refreshType == 1) {
					mData4Show.clear();
				}
				if (listDt != null && listDt.size() > 0) {
					mData4Show.addAll(listDt);
				}
				if (mData4Show.size() > 0) {
					rl_empty_tip.setVisibility(View.GONE);
					rl_empty_none.setVisibility(View.VISIBLE);
				} else {
					rl_empty_tip.setVisibility(View.VISIBLE);
					rl_empty_none.setVisibility(View.GONE);
					tv_empty_tip.setText("暂无数据");
				}
				// The API decides whether load-more is offered, so the last page turns pull-up
				// off.
				if (restApi.hasNextPage()) {
					dataLv.setPullLoadEnable(true);
				} else {
					dataLv.setPullLoadEnable(false);
				}
				if (dataAdapter != null) {
					dataAdapter.notifyDataSetChanged();
				}
			} else {
				// On failure the existing rows and pageNum are left unchanged, and only the status
				// string is shown.
				Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);

		}
	}

}
