/*
 * Shows a pull-to-refresh list of sale-info records, with a "筛选" popup that filters by name and
 * date range. Start-up, pull-to-refresh, the popup's done button and load-more each set pageTmpNum
 * and start a DataGetAsyncTask on the application's executor. The task sends that page number and
 * the keyword/startDate/endDate fields to DoctorApi.saleInfoListGet. On success it records the
 * page in pageNum, then either replaces or extends mData4Show. It then switches the empty-state
 * layouts, enables load-more only when the API reports a next page, and refreshes the adapter.
 * Dates are picked in ChooseTimeActivity and returned through onActivityResult under request codes
 * 1 and 2.
 */
package com.elrivia.be.act.index;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lib.common.xlistview.XListView;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.act.common.ChooseTimeActivity;
import com.elrivia.be.act.index.circle.CircleDoctorAdapter;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.presenter.api.DoctorApi;
import com.elrivia.be.presenter.data.SaleInfoData;
import com.elrivia.be.utils.DateUtil;
import com.elrivia.be.utils.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CircleOrderListActivity extends BaseActivity implements XListView.IXListViewListener {

	private ImageView mTopLeftIv;
	private TextView mTopRightTv;
	private TextView tvsum;
	PopupWindow popupWindow;

	private XListView dataLv;
	CircleDoctorAdapter dataAdapter;

	/**
	 * The adapter is built on this list, and every update clears or adds to it in place, followed
	 * by notifyDataSetChanged.
	 */
	private List<SaleInfoData> mData4Show = new ArrayList<SaleInfoData>();
	private String keyword = "";
	private String startDate = "";
	private String endDate = "";
	private RelativeLayout rl_empty_tip;
	private LinearLayout rl_empty_none;
	private TextView tv_empty_tip;

	/**
	 * pageNum is the last page that loaded successfully; pageTmpNum is the page the next task will
	 * request.
	 */
	private int pageNum = 1;
	private int pageTmpNum = 1;
	private String numStr = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_circle_doctor);
		// The total count text is set only when this extra is non-empty; otherwise tvsum keeps its
		// layout text.
		numStr = this.getIntent().getStringExtra("numStr");
		findViews();
		setViews();

		new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(),
				new String[] { "0" });
	}

	private void findViews() {
		((TextView) super.findViewById(R.id.title_tv)).setText("开单数量");
		mTopLeftIv = (ImageView) super.findViewById(R.id.left_iv);
		mTopLeftIv.setVisibility(View.VISIBLE);
		mTopLeftIv.setImageResource(R.drawable.topbar_back);
		mTopLeftIv.setOnClickListener(onClick);

		mTopRightTv = (TextView) super.findViewById(R.id.right_tv);
		tvsum = (TextView) super.findViewById(R.id.tvsum);
		if (!StringUtil.isEmpty(numStr)) {
			tvsum.setText("共 " + numStr + " 张");
		}
		mTopRightTv.setVisibility(View.VISIBLE);
		mTopRightTv.setText("筛选");
		mTopRightTv.setOnClickListener(onClick);

		dataLv = (XListView) super.findViewById(R.id.data_xlv);
		rl_empty_tip = (RelativeLayout) super.findViewById(R.id.rl_empty_tip);
		rl_empty_none = (LinearLayout) super.findViewById(R.id.rl_empty_none);
		tv_empty_tip = (TextView) super.findViewById(R.id.tv_empty_tip);
		tv_empty_tip.setText("暂时还没有数据哦～");
	}

	private void setViews() {
		dataAdapter = new CircleDoctorAdapter(this, mData4Show);
		dataLv.setAdapter(dataAdapter);
		// Load-more stays off until a successful response reports that a next page exists.
		dataLv.setPullLoadEnable(false);
		dataLv.setPullRefreshEnable(true);
		dataLv.setXListViewListener(this);
	}

	private void onLoad() {
		// Both indicators are stopped whichever one started the request, so a single completion
		// path serves refresh and load-more alike.
		dataLv.stopRefresh();
		dataLv.stopLoadMore();
		dataLv.setRefreshTime(DateUtil.getCurrentDate());
	}

	@Override
	public void onRefresh() {
		pageTmpNum = 1;
		new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(),
				new String[] { "0" });
	}

	@Override
	public void onLoadMore() {
		// Asks for the page after the last successful one: after page 3 loaded, this requests 4.
		// pageNum only advances once that response succeeds, so a failed request is retried with
		// the same page.
		pageTmpNum = pageNum + 1;
		new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(),
				new String[] { "2" });
	}

	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left_iv:
				finish();
				break;
			case R.id.right_tv:
				showFilterPopWindow();
				break;
			}
		}
	};

	private int timeFlag = 0;
	private TextView et_date_start;
	private TextView et_date_end;
	private DatePickerDialog dialog;
	private Calendar calendar;

	/**
	 * These keep the popup's displayed values between openings, so a new popup is pre-filled from
	 * them.
	 */
	private String startTime = "";
	private String endTime = "";
	private String docterName = "";

	private void showFilterPopWindow() {// 筛选框
		View popupView = LayoutInflater.from(this).inflate(R.layout.pop_circle_right, null);
		popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);// true是获取焦点
		et_date_start = (TextView) popupView.findViewById(R.id.et_date_start);
		et_date_end = (TextView) popupView.findViewById(R.id.et_date_end);
		TextView tvDone = (TextView) popupView.findViewById(R.id.tv_done);
		TextView tv_reset = (TextView) popupView.findViewById(R.id.tv_reset);
		EditText et_name = (EditText) popupView.findViewById(R.id.et_name);
		if (!StringUtil.isEmpty(startTime)) {
			et_date_start.setText(startTime);
		}
		if (!StringUtil.isEmpty(endTime)) {
			et_date_end.setText(endTime);
		}
		if (!StringUtil.isEmpty(docterName)) {
			et_name.setText(docterName);
			et_name.setSelection(et_name.getText().toString().length());
		}
		tv_reset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reset clears only the popup and the remembered display values. keyword,
				// startDate and endDate keep the old filter until done is pressed.
				et_date_start.setText("");
				et_date_end.setText("");
				et_name.setText("");
				startTime = "";
				endTime = "";
				docterName = "";
			}
		});
		popupView.findViewById(R.id.view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});
		et_date_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current value is passed so the picker can open on it; the request code tells
				// onActivityResult which field to fill.
				Intent intent = new Intent(XHThis, ChooseTimeActivity.class);
				intent.putExtra("ishide", true);
				intent.putExtra("currentDate", startTime);
				startActivityForResult(intent, 1);
			}
		});
		et_date_end.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(XHThis, ChooseTimeActivity.class);
				intent.putExtra("ishide", true);
				intent.putExtra("currentDate", endTime);
				startActivityForResult(intent, 2);
			}
		});
		tvDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				keyword = et_name.getText().toString();
				// Every '-' is removed from the date text for the request, while startTime/endTime
				// keep the text exactly as displayed.
				startDate = et_date_start.getText().toString().replace("-", "");
				endDate = et_date_end.getText().toString().replace("-", "");
				startTime = et_date_start.getText().toString();
				endTime = et_date_end.getText().toString();
				docterName = et_name.getText().toString();
				// a new filter always starts again from the first page
				pageTmpNum = 1;
				new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(),
						new String[] { "0" });
			}
		});

		// A semi-transparent background is set with outside-touch enabled, so tapping outside
		// closes the popup. The window is also dimmed to 0.7 alpha, and the dismiss listener
		// restores it to 1.
		ColorDrawable dw = new ColorDrawable(0x33000000);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setOutsideTouchable(true);// 设置可以点击区域外消失
		try {
			// Measuring is wrapped so that a failure here cannot stop the popup from being shown.
			popupView.measure(0, 0);
		} catch (Exception e) {}
		backgroundAlpha(0.7f);
		popupWindow.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.BOTTOM, 0, 0);// 底部出现
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
	}

	@Override
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the popup's text views change here; the remembered times update when done is
		// pressed. With no result data, the field is set to an empty string.
		if (resultCode == Activity.RESULT_OK) {
			String time = "";
			if (data != null) {
				time = data.getStringExtra("time");
			}
			switch (requestCode) {
			case 1:
				et_date_start.setText(time);
				break;
			case 2:
				et_date_end.setText(time);
				break;
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private class DataGetAsyncTask extends AsyncTask<String, String, String> {
		DoctorApi restApi = new DoctorApi();
		int refreshType = 0;// 刷新类型：0、1 清空后重新加载，2 加载下一页
		/**
		 * The page is captured when the task is constructed on the UI thread, so later changes to
		 * pageTmpNum do not affect this task.
		 */
		int requestPage = pageTmpNum;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// The refresh type is read on the background thread but used only in onPostExecute.
			refreshType = Integer.valueOf(params[0]);
			return restApi.saleInfoListGet(requestPage, keyword, startDate, endDate);
		}

		@Override
		protected void onPostExecute(String result) {
			onLoad();
			// Any other result string is shown as a toast, and the list, pageNum and load-more
			// state stay unchanged.
			if (result.equals("Request Success")) {
				List<SaleInfoData> dataList = restApi.getSaleInfoList();

				// The page is committed only on success, which is what lets onLoadMore compute the
				// following page from it.
				pageNum = requestPage;
				// For types 0 and 1 the old rows are cleared before the new page is added, so a
				// refresh or new filter replaces the list. Type 2 appends.
				if (refreshType == 0 || refreshType == 1) {
					mData4Show.clear();
				}
				if (dataList != null && dataList.size() > 0) {
					mData4Show.addAll(dataList);
				}
				// One of the two layouts is shown and the other hidden, based on the list size
				// after this response has been merged.
				if (mData4Show.size() > 0) {
					rl_empty_tip.setVisibility(View.GONE);
					rl_empty_none.setVisibility(View.VISIBLE);
				} else {
					rl_empty_tip.setVisibility(View.VISIBLE);
					rl_empty_none.setVisibility(View.GONE);
					tv_empty_tip.setText("暂时还没有开单数据哦～");
				}
				if (restApi.hasNextPage()) {
					dataLv.setPullLoadEnable(true);
				} else {
					dataLv.setPullLoadEnable(false);
				}
				if (dataAdapter != null) {
					dataAdapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

}
