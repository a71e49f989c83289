/*
 * Shows a paged list of group-sent notices with pull-to-refresh. Each fetch creates a
 * DataGetAsyncTask on the application executor. The task takes the page from pageTmpNum when it is
 * constructed and the refresh type from its string parameter. On success it records the page as
 * pageNum, then replaces the list for types 0 and 1 or appends for other types, and toggles the
 * empty tip.
 */
package com.elrivia.be.act.patient;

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
import com.elrivia.be.act.patient.adapter.GroupMsgListAdapter;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.presenter.api.DoctorApi;
import com.elrivia.be.presenter.data.NoticeData;
import com.elrivia.be.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 群发消息列表
 */
public class GroupMsgListActivity extends BaseActivity implements XListView.IXListViewListener {
	private ImageView mTopLeftIv;
	private RelativeLayout rl_empty_tip, rl_empty_none;
	private TextView tv_empty_tip;
	private XListView dataLv;
	GroupMsgListAdapter dataAdapter;
	private List<NoticeData> mData4Show = new ArrayList<NoticeData>();
	/**
	 * pageNum is the last page loaded successfully; pageTmpNum is the page the next task will
	 * request.
	 */
	private int pageNum = 1, pageTmpNum = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_notice_list);
		findViews();
		setViews();
		// 获取数据
		new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), "0");
	}

	private void findViews() {
		((TextView) findViewById(R.id.title_tv)).setText("消息列表");
		mTopLeftIv = (ImageView) findViewById(R.id.left_iv);
		mTopLeftIv.setVisibility(View.VISIBLE);
		mTopLeftIv.setImageResource(R.drawable.topbar_back);
		mTopLeftIv.setOnClickListener(onClick);

		rl_empty_tip = (RelativeLayout) findViewById(R.id.rl_empty_tip);
		rl_empty_none = (RelativeLayout) findViewById(R.id.rl_empty_none);
		tv_empty_tip = (TextView) findViewById(R.id.tv_empty_tip);
		dataLv = (XListView) findViewById(R.id.data_xlv);
	}

	private void setViews() {
		dataAdapter = new GroupMsgListAdapter(this, mData4Show);
		dataLv.setAdapter(dataAdapter);
		// Pull-up loading is turned off here while pull-down refresh stays on.
		dataLv.setPullLoadEnable(false);
		dataLv.setPullRefreshEnable(true);
		dataLv.setXListViewListener(this);
		dataLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
	}

	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.left_iv:
					finish();
					break;
			}
		}
	};

	/**
	 * Ends both spinners and stamps the refresh time; onPostExecute calls it before checking the
	 * result, so a failed fetch also stops them.
	 */
	private void onLoad() {
		dataLv.stopRefresh();
		dataLv.stopLoadMore();
		dataLv.setRefreshTime(DateUtil.getCurrentDate());
	}

	/** 下拉刷新 */
	@Override
	public void onRefresh() {
		pageTmpNum = 1;
		// 获取数据
		new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), "0");
	}

	/** 加载更多 */
	@Override
	public void onLoadMore() {
		// For example, with pageNum 3 the next task requests page 4 with type "2", and the rows
		// are appended.
		pageTmpNum = pageNum + 1;
		// 获取数据
		new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), "2");
	}

	// 获取群发消息列表
	private class DataGetAsyncTask extends AsyncTask<String, String, String> {
		DoctorApi restApi = new DoctorApi();
		int refreshType = 0;
		/**
		 * Read once, when the task is constructed, so pageTmpNum must be set before creating the
		 * task.
		 */
		int requestPage = pageTmpNum;

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Callers pass "0" for the first load and refresh and "2" for load more.
			refreshType = Integer.valueOf(params[0]);
			String result = restApi.DrNoticeListGet(requestPage);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			onLoad();
			if (result.equals("Request Success")) {
				List<NoticeData> itemDatas = restApi.getNoticeList();
				// pageNum advances only on success, so after a failure the next load more asks for
				// the same page again.
				pageNum = requestPage;
				if (refreshType == 0 || refreshType == 1) {
					mData4Show.clear();
				}
				if (itemDatas != null && itemDatas.size() > 0) {
					mData4Show.addAll(itemDatas);
				}
				if (dataAdapter != null) {
					dataAdapter.notifyDataSetChanged();
				}
				// The tip is chosen from the whole shown list, not from this page alone.
				if (mData4Show.size() == 0) {
					rl_empty_tip.setVisibility(View.VISIBLE);
					tv_empty_tip.setText("您暂时还没有群发消息哦～");
				}
				else {
					rl_empty_tip.setVisibility(View.GONE);
					rl_empty_none.setVisibility(View.VISIBLE);
				}
			}
			else {
				Toast.makeText(BWApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
