/*
 * Shows a paged list of new patients that is fetched in the background and supports
 * pull-to-refresh and load-more. Each fetch runs in DataGetAsyncTask, which requests page
 * pageTmpNum from DoctorApi. On success it commits that page to pageNum and either replaces or
 * appends to mData4Show. mData4Show is the same list the adapter renders, so each change ends with
 * notifyDataSetChanged. Tapping a row marks it read and opens PatientDetailActivity for that
 * patient.
 */
package com.elrivia.be.act.patient;

import android.content.Intent;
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
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.dialog.LoadingDialog;
import com.elrivia.be.presenter.api.DoctorApi;
import com.elrivia.be.presenter.data.PatientData;
import com.elrivia.be.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class NewPatientActivity extends BaseActivity implements
		XListView.IXListViewListener {

	private XListView dataLv;
	NewPatientAdapter dataAdapter;
	private ImageView mTopLeftIv;
	private RelativeLayout rl_empty_tip, rl_empty_none;
	private TextView tv_empty_tip;

	/**
	 * The adapter receives this exact list in setViews, so clearing or adding here changes what it
	 * draws once it is notified.
	 */
	private List<PatientData> mData4Show = new ArrayList<PatientData>();

	// 分页所需
	private int pageNum = 1, pageTmpNum = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_patient_new);
		findViews();
		setViews();
		// The string argument is the refresh type that doInBackground parses. "0" or "1" clear the
		// list first, and "2" appends.
		new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance()
						.getExecutorService(), "0");// 获取数据
	}

	private void findViews() {
		((TextView) findViewById(R.id.title_tv)).setText("新患者");
		mTopLeftIv = (ImageView) findViewById(R.id.left_iv);
		mTopLeftIv.setVisibility(View.VISIBLE);
		mTopLeftIv.setImageResource(R.drawable.topbar_back);

		mTopLeftIv.setOnClickListener(onClick);
		dataLv = (XListView) findViewById(R.id.data_xlv);

		rl_empty_tip = (RelativeLayout) findViewById(R.id.rl_empty_tip);
		rl_empty_none = (RelativeLayout) findViewById(R.id.rl_empty_none);
		tv_empty_tip = (TextView) findViewById(R.id.tv_empty_tip);
	}

	private void setViews() {
		dataAdapter = new NewPatientAdapter(this, mData4Show);
		dataLv.setAdapter(dataAdapter);
		// Load-more stays off until a successful response reports a next page.
		dataLv.setPullLoadEnable(false);
		dataLv.setPullRefreshEnable(true);
		dataLv.setXListViewListener(this);
		dataLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 列表带有下拉刷新头部，位置需减一
				PatientData pd = mData4Show.get(position - 1);
				// Clearing the unread flag locally and notifying the adapter hides the row's dot
				// before the detail screen opens.
				pd.setUnread(false);
				if (dataAdapter != null){
					dataAdapter.notifyDataSetChanged();
				}
				if (pd != null) {
					Intent intent = new Intent(NewPatientActivity.this, PatientDetailActivity.class);
					// The patient's mid is passed under the "userId" key.
					intent.putExtra("userId", pd.getMid());
					startActivity(intent);

				}
			}
		});
	}

	/**
	 * Runs at the start of every onPostExecute, whether or not the request succeeded, so the
	 * header and footer spinners always stop.
	 */
	private void onLoad() {
		dataLv.stopRefresh();
		dataLv.stopLoadMore();
		dataLv.setRefreshTime(DateUtil.getCurrentDate());
	}

	@Override
	public void onRefresh() {
		// 刷新
		pageTmpNum = 1;
		new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance()
				.getExecutorService(), "0");
	}

	@Override
	public void onLoadMore() {
		// 加载更多
		pageTmpNum = pageNum + 1;
		new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance()
				.getExecutorService(), "2");
	}

	/**
	 * 数据获取
	 */
	private class DataGetAsyncTask extends AsyncTask<String, String, String> {
		/**
		 * Set from params[0] on the worker thread and read in onPostExecute on the UI thread.
		 */
		int refreshType = 0;
		DoctorApi restApi = new DoctorApi();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The same dialog instance is stopped in onPostExecute.
			LoadingDialog.getInstance(NewPatientActivity.this.XHThis).start("加载中");
		}

		@Override
		protected String doInBackground(String... params) {
			refreshType = Integer.valueOf(params[0]);
			// The network call runs off the UI thread and returns only a status string; the
			// patient list and next-page flag are read back from restApi afterwards.
			return restApi.DrNewPatientGet(pageTmpNum);
		}

		@Override
		protected void onPostExecute(String result) {
			LoadingDialog.getInstance(NewPatientActivity.this.XHThis).stop();
			onLoad();
			// Only the exact text "Request Success" counts as success; any other result is shown
			// as a toast, and the list and pageNum stay as they were.
			if (result.equals("Request Success")) {
				List<PatientData> tmpList = restApi.getPatientList();
				pageNum = pageTmpNum;
				// Types 0 and 1 (first load and refresh) replace the list; type 2 (load-more)
				// keeps existing rows.
				if (refreshType == 0 || refreshType == 1) {
					// 刷新
					mData4Show.clear();
				}
				if (tmpList != null && tmpList.size() > 0) {
					mData4Show.addAll(tmpList);
				}
				// The footer's load-more is switched on or off after every successful page,
				// following the server's next-page flag.
				if (restApi.hasNextPage()) {
					dataLv.setPullLoadEnable(true);
				} else {
					dataLv.setPullLoadEnable(false);
				}
				refreshAdapter();
			} else {
				Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	private void refreshAdapter() {

		// The empty tip is shown only when no rows remain, and the list container is hidden in
		// that case.
		if (mData4Show.size() == 0) {
			rl_empty_tip.setVisibility(View.VISIBLE);
			rl_empty_none.setVisibility(View.GONE);
			tv_empty_tip.setText("您暂时还没有新患者哦～");
		} else {
			rl_empty_tip.setVisibility(View.GONE);
			rl_empty_none.setVisibility(View.VISIBLE);
		}
		if (dataAdapter != null)
			dataAdapter.notifyDataSetChanged();
	}

	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The only listener target is the back icon, which closes the screen.
			if (v.getId() == R.id.left_iv) {
				// 返回
				NewPatientActivity.this.finish();
			}

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
