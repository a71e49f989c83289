/*
 * Shows one prescription, fetched by the id passed in the intent, either as a PDF or as a
 * filled-in form. onCreate reads the intent's id and url, binds the views and starts
 * DataGetAsyncTask on the application's executor. When that task succeeds, it decides whether to
 * download and show a PDF and calls refreshUI to fill the form and the drug list. The shared
 * fields itemData, mDataDrug4Show and selectList are filled from that response. They are read
 * later by the save button, which posts them back through DataPostAsyncTask, and by the void
 * button, which confirms in a popup and then calls disuseWestRecipe.
 */
package com.elrivia.be.act.patient;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.SDCardPath;
import com.elrivia.be.act.patient.adapter.ChufangDrugAdapter;
import com.elrivia.be.act.sign.utils.HttpOkhUtils;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.exception.ApiException;
import com.elrivia.be.dialog.LoadingDialog;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.presenter.api.DoctorApi;
import com.elrivia.be.presenter.api.PatientApi;
import com.elrivia.be.presenter.data.DrugData;
import com.elrivia.be.presenter.data.MedicalDiseaseData;
import com.elrivia.be.presenter.data.RecipeData;
import com.elrivia.be.utils.DiagnosisUtils;
import com.elrivia.be.utils.PreferenceUtils;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.utils.ViewHub;
import com.elrivia.be.widget.ListViewForScrollView;
import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处方详情
 */
public class ChufangDetailActivity extends BaseActivity {
	ImageView mTopLeftIv;
	ImageView yizuofei;
	TextView save, cancelRecipe;
	private TextView tv_code, tv_time, tv_name, tv_sex, tv_age, tv_area;
	private ListViewForScrollView lv_drugs;
	ChufangDrugAdapter dataAdapter;
	/**
	 * Drug rows that back the list adapter; refreshUI fills them and generateDrugArr reads them
	 * back when saving.
	 */
	List<DrugData> mDataDrug4Show = new ArrayList<>();

	private String medical_id;
	private TextView tv_detail;
	private TextView tv_bottom_doctor, tv_bottom_tiao, tv_bottom_shen, tv_bottom_he;
	private TextView tv_stamp_doctor, tv_stamp_mid, tv_stamp_time;
	/**
	 * Null until the detail request succeeds, and null after a successful request that returned no
	 * data; the save click does nothing while it is null.
	 */
	private RecipeData itemData;
	private PDFView pdfView;
	/**
	 * Starts as the intent's "url" extra and may be replaced by the server's e-file url; initPdf
	 * downloads whatever it holds when called.
	 */
	private String url;
	NestedScrollView scroll;
	/**
	 * Diagnoses from the loaded prescription, shown in the form and sent again on save.
	 */
	List<MedicalDiseaseData> selectList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_chufang_detail);
		// The same id is sent as recipe_id when saving and as medical_record_id when voiding.
		medical_id = getIntent().getStringExtra("itemId");
		url = getIntent().getStringExtra("url");
		findViews();
		setViews();
		// 获取数据
		new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), new String[0]);
		// Runs while the detail request is still in flight, so visibility here depends only on the
		// intent's url; onPostExecute may switch it later.
		init();
	}

	private void init() {
		// For example, an intent with no url shows the scroll form and hides the PDF view until
		// the server supplies an e-file url.
		if (!StringUtil.isEmpty(url)) {
			pdfView.setVisibility(View.VISIBLE);
			scroll.setVisibility(View.GONE);
		}
		else {
			pdfView.setVisibility(View.GONE);
			scroll.setVisibility(View.VISIBLE);
		}
	}

	private void initPdf() {
		// The name uses the current time in milliseconds, so each call writes a new file in the
		// PDF cache directory.
		String outFilePath = SDCardPath.PDF_PATH_CACHE + System.currentTimeMillis() + ".pdf";
		File policeTrainFile = new File(SDCardPath.PDF_PATH_CACHE);
		// Creates the directory and any missing parents, which the FileOutputStream below needs.
		if (!policeTrainFile.exists()) {
			policeTrainFile.mkdirs();
		}
		LoadingDialog.getInstance(XHThis).start("加载中");
		HttpOkhUtils.getInstance().download(url, new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				LoadingDialog.getInstance(XHThis).stop();
				ViewHub.showToast(XHThis, "电子签名处方下载失败");
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				LoadingDialog.getInstance(XHThis).stop();

				int len = 0;
				byte[] buff = new byte[2048];
				// Try-with-resources closes both streams even when a read or write throws; such an
				// IOException leaves onResponse before the PDF is loaded.
				try (InputStream is = response.body().byteStream();
					 FileOutputStream outputStream = new FileOutputStream(new File(outFilePath))) {
					// Copies in 2048-byte chunks until read returns -1; only len bytes are
					// written, so a last chunk of 500 bytes writes 500, not 2048.
					while ((len = is.read(buff)) != -1) {
						outputStream.write(buff, 0, len);
					}
					outputStream.flush();
				}

				// pdfView is touched only on the UI thread, after the file has been completely
				// written.
				runOnUiThread(() -> {
					pdfView.fromFile(new File(outFilePath)).defaultPage(0).enableAnnotationRendering(true).scrollHandle(null).load();
					pdfView.resetZoom();
				});
			}
		});
	}

	/**
	 * Must run before setViews and init, which use lv_drugs, pdfView and scroll.
	 */
	private void findViews() {
		((TextView) findViewById(R.id.title_tv)).setText("处方详情");
		((TextView) findViewById(R.id.title_tv)).setTextSize(16);
		mTopLeftIv = (ImageView) findViewById(R.id.left_iv);
		mTopLeftIv.setVisibility(View.VISIBLE);
		mTopLeftIv.setImageResource(R.drawable.topbar_back);
		mTopLeftIv.setOnClickListener(onClick);
		yizuofei = (ImageView) findViewById(R.id.yizuofei);
		save = (TextView) findViewById(R.id.save);
		cancelRecipe = (TextView) findViewById(R.id.cancelRecipe);
		pdfView = (PDFView) findViewById(R.id.pdfView);
		scroll = (NestedScrollView) findViewById(R.id.scroll);
		// The back icon, save and void buttons share one listener that dispatches on view id.
		save.setOnClickListener(onClick);
		cancelRecipe.setOnClickListener(onClick);

		tv_bottom_doctor = (TextView) findViewById(R.id.tv_bottom_doctor);
		tv_bottom_tiao = (TextView) findViewById(R.id.tv_bottom_tiao);
		tv_bottom_shen = (TextView) findViewById(R.id.tv_bottom_shen);
		tv_bottom_he = (TextView) findViewById(R.id.tv_bottom_he);

		tv_code = (TextView) findViewById(R.id.tv_code);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_age = (TextView) findViewById(R.id.tv_age);
		tv_area = (TextView) findViewById(R.id.tv_area);
		lv_drugs = (ListViewForScrollView) findViewById(R.id.lv_drugs);
		tv_detail = (TextView) findViewById(R.id.tv_detail);
		tv_stamp_doctor = (TextView) findViewById(R.id.tv_stamp_doctor);
		tv_stamp_mid = (TextView) findViewById(R.id.tv_stamp_mid);
		tv_stamp_time = (TextView) findViewById(R.id.tv_stamp_time);

	}

	private void setViews() {
		dataAdapter = new ChufangDrugAdapter(XHThis, mDataDrug4Show);
		lv_drugs.setAdapter(dataAdapter);
	}

	View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.left_iv:
					finish();
					break;
				case R.id.save:
					// Saving builds its payload from mDataDrug4Show and selectList, which are
					// filled only after the detail has loaded.
					if (itemData == null)
						return;
					submitData4Save();
					break;
				case R.id.cancelRecipe:
					showCancelRecipePop("是否确认作废此处方单？");
					break;
			}
		}
	};

	/**
	 * The void button is hidden once the prescription is bought or disused, and disused also shows
	 * the void mark; for example, bought but not disused hides both.
	 */
	private void refreshUI() {
		cancelRecipe.setVisibility(View.VISIBLE);
		yizuofei.setVisibility(View.GONE);
		if (itemData.isBought()) {
			cancelRecipe.setVisibility(View.GONE);
		}
		if(itemData.isDisused()) {
			cancelRecipe.setVisibility(View.GONE);
			yizuofei.setVisibility(View.VISIBLE);
		}
		tv_code.setText("编号：" + itemData.getCode());
		tv_time.setText("时间：" + itemData.getDate());
		tv_name.setText("姓名：" + itemData.getName());
		tv_sex.setText("性别：" + itemData.getGender());
		tv_age.setText("年龄：" + itemData.getAge());
		tv_area.setText("地区：" + itemData.getRegion());
		selectList = itemData.getDiagnosis();
		tv_detail.setText("临床诊断：" + DiagnosisUtils.getCheckResult(selectList));

		tv_bottom_doctor.setText("医      师：" + itemData.getRecipe_drname());
		tv_bottom_tiao.setText("调配药师/士：" + itemData.getAllocate_drname());
		tv_bottom_shen.setText("审核药师：" + itemData.getCheck_drname());
		tv_bottom_he.setText("核对/发药药师：");

		tv_stamp_doctor.setText(itemData.getRecipe_drname() + "");
		int channel = itemData.getChannel();
		// Channels 0 and 1 put the hospital name from preferences in the title and stamp; any
		// other channel leaves the stamp blank.
		if (channel == 0 || channel == 1) {
			((TextView) findViewById(R.id.title_tv)).setText(PreferenceUtils.getInstance().getInternetHospitalName() + "处方单");
			tv_stamp_mid.setText(PreferenceUtils.getInstance().getInternetHospitalName());
		}
		else {
			tv_stamp_mid.setText("");
		}
		tv_stamp_time.setText(itemData.getDate() + "");
		if (itemData.getDrugList() != null && itemData.getDrugList().size() > 0) {
			// Appends without clearing, which is enough because the detail is loaded once per
			// activity.
			mDataDrug4Show.addAll(itemData.getDrugList());
			dataAdapter.notifyDataSetChanged();
		}
	}

	private void showCancelRecipePop(String text) {
		View popLayout = LayoutInflater.from(this).inflate(R.layout.pop_content_sureandcancel, null);
		// A focusable popup that covers the screen; OK dismisses it and then voids, while Cancel
		// only dismisses.
		final PopupWindow pop = new PopupWindow(popLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		final View okView = popLayout.findViewById(R.id.tv_item_ok);
		final View cancelView = popLayout.findViewById(R.id.tv_item_cancel);
		TextView textView = popLayout.findViewById(R.id.tv_content);
		textView.setText(text);

		((TextView) okView).setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
		((TextView) cancelView).setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
		okView.setOnClickListener(view -> {
			pop.dismiss();
			disuseWestRecipe(medical_id);
		});
		cancelView.setOnClickListener(view -> {
			pop.dismiss();
		});
		pop.setOutsideTouchable(true);
		try {
			// A failure to measure is only logged, and the popup is still shown.
			popLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Dims the window while the popup is open; the dismiss listener set below restores full
		// opacity.
		backgroundAlpha(0.7f);
		pop.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.CENTER, 0, 0);
		pop.setOnDismissListener(() -> backgroundAlpha(1f));
	}

	// 获取处方详情
	private class DataGetAsyncTask extends AsyncTask<String, String, String> {
		PatientApi restApi = new PatientApi();

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = restApi.electronRecipeDetailGet(medical_id);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Any result other than the literal "Request Success" is shown as a toast, and the
			// activity stays open.
			if (result.equals("Request Success")) {
				itemData = restApi.getRecipeData();
				// A non-empty e-file url from the server replaces the intent's url; without one the
				// intent's url is downloaded. The PDF download starts only from here, after a
				// successful detail request.
				if (itemData != null && !StringUtil.isEmpty(itemData.getEfileUrl())) {
					url = itemData.getEfileUrl();
					if (StringUtil.isEmpty(url)) {
						pdfView.setVisibility(View.GONE);
						scroll.setVisibility(View.VISIBLE);
					}
					else {
						pdfView.setVisibility(View.VISIBLE);
						scroll.setVisibility(View.GONE);
						//获取到url后调用初始化
						initPdf();
					}
				}
				else if (itemData != null && !StringUtil.isEmpty(url)) {
					initPdf();
				}
				// A successful request with no data closes the screen after a toast.
				if (itemData != null)
					refreshUI();
				else {
					Toast.makeText(XHThis, "获取数据失败", Toast.LENGTH_SHORT).show();
					finish();
				}
			}
			else {
				Toast.makeText(XHThis, result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	private class DataPostAsyncTask extends AsyncTask<String, String, String> {
		DoctorApi restApi = new DoctorApi();

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// params[0] is the JSON string built by submitData4Save.
			String result = restApi.AddDrCommonRecipe(params[0]);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("Request Success")) {
				// On success clears the application-wide selected-drug map and returns RESULT_OK
				// to the caller.
				BWApplication.selectDrugHm.clear();
				ViewHub.showivToast("保存成功");
				Intent intent = new Intent();
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
			else {
				Toast.makeText(XHThis, result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	// 提交数据
	private void submitData4Save() {
		// 封装数据
		JSONObject params = new JSONObject();
		try {
			// An empty id is sent as "0".
			if (!StringUtil.isEmpty(medical_id))
				params.put("recipe_id", medical_id);
			else
				params.put("recipe_id", "0");
			DiagnosisUtils.setDiagnosisJsonData(params, selectList);
			params.put("drugs", generateDrugArr());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 进行网络请求
		new DataPostAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), params.toString());
	}

	private JSONArray generateDrugArr() {
		JSONArray array = new JSONArray();

		List<DrugData> mDataDrug4Show = this.mDataDrug4Show;
		if (mDataDrug4Show != null && mDataDrug4Show.size() > 0) {
			// Each shown drug becomes one JSON object with pkid fixed at 0, in list order.
			for (int j = 0; j < this.mDataDrug4Show.size(); j++) {
				DrugData itemData = this.mDataDrug4Show.get(j);
				JSONObject obj = new JSONObject();
				try {
					obj.put("pkid", 0);
					obj.put("drugid", itemData.getDrugId());
					obj.put("use_num", itemData.getUserNum());
					obj.put("use_type", itemData.getUser_type());
					obj.put("use_cycle", itemData.getUse_cycle());
					obj.put("days", itemData.getDays());
					obj.put("day_use", itemData.getDay_use());
					obj.put("use_num_name", itemData.getDay_use());
					obj.put("day_use_num", itemData.getDay_use_num());
					obj.put("use_unit", itemData.getUnit_name());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				array.put(obj);
			}
		}
		return array;
	}

	private void disuseWestRecipe(String medical_id) {
		// The request is built and sent inside goAuthorization's onGo callback, with this activity
		// as context.
		BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
			@Override
			public Object onGo() {
				try {
					JSONObject params = new JSONObject();
					// With an empty id the body is an empty JSON object.
					if (!StringUtil.isEmpty(medical_id))
						params.put("medical_record_id", medical_id);

					RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), params.toString());

					// The subscription is registered with addSubscribe; the composed helpers apply
					// scheduling and result handling.
					addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).disuseWestRecipe(requestBody)
							.compose(RxUtil.rxSchedulerHelper()).compose(RxUtil.handleResult())
							.subscribeWith(new CommonSubscriber<Object>(XHThis, true, "") {
								@Override
								public void onNext(Object o) {
									super.onNext(o);
									ViewHub.showivToast("操作成功");
									// Success only updates the controls in place; the detail is
									// not reloaded.
									cancelRecipe.setVisibility(View.GONE);
									yizuofei.setVisibility(View.VISIBLE);
								}

								@Override
								public void onError(Throwable e) {
									super.onError(e);
									// An ApiException shows the server's message; other errors
									// except NullPointerException get only the base subscriber's
									// handling.
									if (e instanceof ApiException) {
										String msg = ((ApiException) e).getErrorMessage();
										Toast.makeText(XHThis, msg, Toast.LENGTH_SHORT).show();
									}
									else if (e instanceof NullPointerException) {
										// 空结果也视为作废成功
										ViewHub.showivToast("操作成功");
										cancelRecipe.setVisibility(View.GONE);
										yizuofei.setVisibility(View.VISIBLE);
									}
								}
							}));
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		}, XHThis);
	}
}
