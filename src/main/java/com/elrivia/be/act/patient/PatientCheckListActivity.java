/*
 * Shows the check forms for the patient whose userId arrives in the intent, and opens the files of
 * whichever form is tapped. The list is loaded by DataGetAsyncTask through PatientApi on the
 * application's executor when the screen is created, on pull-to-refresh and on every resume. Its
 * onPostExecute refills mData4Show in place; that list is the same object the adapter holds, so
 * notifyDataSetChanged shows the new rows. A tap marks the form read, then getChkDetail fetches
 * its details over an authorized HTTP call and picks an image viewer, a PDF viewer or a file-list
 * screen from the files returned.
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
import com.elrivia.be.act.check.CheckDetailAty;
import com.elrivia.be.act.common.ImageViewActivity;
import com.elrivia.be.act.genetest.bean.ChkDetailBean;
import com.elrivia.be.act.patient.adapter.PatientCheckListAdapter;
import com.elrivia.be.act.sign.PDFPreViewActivity;
import com.elrivia.be.act.sign.SignTestAty;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.exception.ApiException;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.presenter.api.PatientApi;
import com.elrivia.be.presenter.data.ChkTypeData;
import com.elrivia.be.utils.DateUtil;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.PreferenceUtils;
import com.elrivia.be.utils.ViewHub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PatientCheckListActivity extends BaseActivity implements
		XListView.IXListViewListener {

	private ImageView mTopLeftIv;
	private XListView dataLv;
	PatientCheckListAdapter dataAdapter;
	private RelativeLayout rl_empty_tip;
	private RelativeLayout rl_empty_none;
	private TextView tv_empty_tip;

	private String userId;
	/**
	 * The adapter keeps this exact list, so it is never reassigned; refreshes only clear and
	 * refill it.
	 */
	private List<ChkTypeData> mData4Show = new ArrayList<ChkTypeData>();

	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.left_iv) {
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.setContentView(R.layout.act_patient_checklist);
		// May be null if the caller sent no extra; it is passed unchanged to ChkTypeListGet.
		userId = getIntent().getStringExtra("userId");
		findViews();
		setViews();

		new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance()
				.getExecutorService());
	}

	private void findViews() {
		((TextView) findViewById(R.id.title_tv)).setText("检查单列表");
		mTopLeftIv = (ImageView) findViewById(R.id.left_iv);
		mTopLeftIv.setVisibility(View.VISIBLE);
		mTopLeftIv.setImageResource(R.drawable.topbar_back);
		mTopLeftIv.setOnClickListener(onClick);

		rl_empty_tip = (RelativeLayout) findViewById(R.id.rl_empty_tip);
		rl_empty_none = (RelativeLayout) findViewById(R.id.rl_empty_none);
		tv_empty_tip = (TextView) findViewById(R.id.tv_empty_tip);
		dataLv = (XListView) findViewById(R.id.data_xlv);

		tv_empty_tip.setText("您暂时还没有检查单哦～");
	}

	private void setViews() {
		dataAdapter = new PatientCheckListAdapter(XHThis, mData4Show);
		dataLv.setAdapter(dataAdapter);
		// Only pull-to-refresh is enabled, and onLoadMore does nothing, so the whole list is
		// reloaded each time.
		dataLv.setPullLoadEnable(false);
		dataLv.setPullRefreshEnable(true);
		dataLv.setXListViewListener(this);

		dataLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {
				// The click position is shifted down by one to index mData4Show, so position 1
				// maps to entry 0.
				ChkTypeData obj = mData4Show.get(arg2 - 1);
				// The read flag is cleared locally and redrawn before the request, so the row
				// changes even if the detail call fails.
				obj.setUnread(false);
				if (dataAdapter != null) {
					dataAdapter.notifyDataSetChanged();
				}
				getChkDetail(obj.getChk_id(), String.valueOf(obj.getType()));

			}
		});
	}

	private void getChkDetail(final String chk_id, final String type) {
		// The request is built inside onGo, which goAuthorization runs; the returned null is not
		// used here.
		BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
			@Override
			public Object onGo() {
				Map<String, Object> mParams = new HashMap<>();
				mParams.put("chk_id", chk_id);
				mParams.put("type", type);
				addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
						.getChkDetail(mParams).compose(RxUtil.rxSchedulerHelper())
						.compose(RxUtil.<ChkDetailBean>handleResult())
						.subscribeWith(new CommonSubscriber<ChkDetailBean>(XHThis, false, "") {
							@Override
							public void onNext(ChkDetailBean data) {
								super.onNext(data);
								if (data != null) {
									// With no checkFiles2 entries, the images in checkFiles are
									// shown, or a toast if there are none. With exactly one entry,
									// that file opens in PDFPreViewActivity or SignTestAty. With
									// two or more, the whole bean goes to CheckDetailAty; for
									// example, three entries open CheckDetailAty.
									if (ListUtils.isEmpty(data.getCheckFiles2())){
										//没有pdf数据
										//图片加载
										if (!ListUtils.isEmpty(data.getCheckFiles())){
											// The array is sized to the list, so toArray fills it
											// and the URLs go out as a String[]; "pos" 0 opens the
											// first image.
											String[] urlArr = new String[data.getCheckFiles().size()];
											urlArr = data.getCheckFiles().toArray(urlArr);
											Intent intent = new Intent(XHThis, ImageViewActivity.class);
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											intent.putExtra("imgs", urlArr);
											intent.putExtra("pos", 0);
											startActivity(intent);
										}else {
											ViewHub.showToast(XHThis, "暂未获取到检查单数据");
										}

									}else {
										//有pdf数据
										if (data.getCheckFiles2().size() == 1){
											//查看pdf
											if (PreferenceUtils.getInstance().getTbsInit()){
												startActivity(new Intent(XHThis, PDFPreViewActivity.class)
														.putExtra("pdfUrl",data.getCheckFiles2().get(0)));
											}else {
												startActivity(new Intent(XHThis,SignTestAty.class)
														.putExtra("title","检查单详情").putExtra("url",data.getCheckFiles2().get(0)));
											}
										}else {
											//多pdf文件
											//预览文件列表
											startActivity(new Intent(XHThis, CheckDetailAty.class)
													.putExtra("obj", data));
										}

									}
								}else {
									ViewHub.showToast(XHThis, "暂未获取到检查单数据");
								}
							}

							@Override
							public void onError(Throwable t) {
								super.onError(t);
								// Only ApiException shows its message here; other errors are left
								// to the base subscriber.
								if (t instanceof ApiException) {
									String errorMsg = ((ApiException) t).getErrorMessage();
									Toast.makeText(XHThis, errorMsg, Toast.LENGTH_SHORT).show();
								}
							}
						})

				);
				return null;
			}
		},XHThis);
	}

	/**
	 * Ends the refresh and load-more indicators and stamps the current time; onPostExecute calls
	 * it first, so the spinner stops on success and on failure alike.
	 */
	private void onLoad() {
		dataLv.stopRefresh();
		dataLv.stopLoadMore();
		dataLv.setRefreshTime(DateUtil.getCurrentDate());
	}

	@Override
	public void onRefresh() {
		new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance()
				.getExecutorService());
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Any exception from starting the reload is swallowed so resuming the screen cannot fail
		// here.
		try {
			onRefresh();
		} catch (Exception e) {
		}

	}

	/**
	 * Each run creates its own PatientApi, which keeps the parsed list between doInBackground and
	 * onPostExecute.
	 */
	private class DataGetAsyncTask extends AsyncTask<String, String, String> {

		PatientApi restApi = new PatientApi();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return restApi.ChkTypeListGet(userId);
		}

		@SuppressWarnings("unused")
		@Override
		protected void onPostExecute(String result) {

			onLoad();

			// Any result other than this exact string is shown to the user as a toast, and the
			// current rows stay as they are.
			if (result.equals("Request Success")) {
				List<ChkTypeData> data = restApi.getChkTypeList();
				// Clearing before refilling makes a refresh replace the rows, not add to them;
				// null or empty data leaves the list empty.
				mData4Show.clear();
				if (data != null && data.size() > 0) {
					mData4Show.addAll(data);
				}

				if (dataAdapter != null) {
					dataAdapter.notifyDataSetChanged();
				}

				// An empty list shows the empty tip; otherwise the tip is hidden and rl_empty_none
				// is made visible.
				if (mData4Show.size() == 0) {
					rl_empty_tip.setVisibility(View.VISIBLE);
					tv_empty_tip.setText("您暂时还没有检查单哦～");
				} else {
					rl_empty_tip.setVisibility(View.GONE);
					rl_empty_none.setVisibility(View.VISIBLE);
				}

			} else {
				Toast.makeText(BWApplication.getInstance(), result,
						Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}

	}
}
