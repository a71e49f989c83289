/*
 * Shows one prescription's patient, drug and delivery details, loaded by the recipe id and status
 * passed in the launching Intent, and lets the user re-prescribe, share a link through the WeChat
 * SDK, or act on the prescription. onCreate reads the extras, findViews binds adapters to lists
 * the activity owns, and getDrPatientList fetches the detail, which initLogisticsView writes into
 * those lists and views. The confirm click either voids the prescription through
 * DataDisUsePostAsyncTask or runs a chain: a stock check, then judeDrugStockEnough, then
 * submitData4Send, then DataSendPostAsyncTask. The stock check can instead end in a no-stock or
 * per-warehouse popup. Both the stock check and the send read their drug list from itemData.
 */
package com.elrivia.be.act.index;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.be.BroadcastType;
import com.elrivia.be.BWApplication;
import com.elrivia.be.ConstData;
import com.elrivia.be.R;
import com.elrivia.be.act.address.adapter.DiffStocksAdapter;
import com.elrivia.be.act.chineseorder.bean.LogisticeBean;
import com.elrivia.be.act.genetest.bean.DeliveryDrugItemBean;
import com.elrivia.be.act.genetest.bean.DeliveryListBean;
import com.elrivia.be.act.index.adapter.LogTotalDrugAdapter;
import com.elrivia.be.act.index.adapter.MoreLogisticsAdapter;
import com.elrivia.be.act.index.adapter.NewRecordDrugAdapter;
import com.elrivia.be.act.index.adapter.NoStocksAdapter;
import com.elrivia.be.act.index.adapter.RecordDrugInfoAdapter;
import com.elrivia.be.act.index.model.DiffStocksBean;
import com.elrivia.be.act.index.model.MedicatinDetailBean;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.ChatUtls;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.model.MessageDrugsBean;
import com.elrivia.be.di.http.model.StockCheckBean;
import com.elrivia.be.di.http.model.StoreHouseBean;
import com.elrivia.be.di.http.response.PinHuoResponse;
import com.elrivia.be.dialog.LoadingDialog;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.presenter.api.DoctorApi;
import com.elrivia.be.presenter.api.PatientMessageApi;
import com.elrivia.be.presenter.data.DrugData;
import com.elrivia.be.presenter.data.LogData;
import com.elrivia.be.presenter.data.MedicalData;
import com.elrivia.be.utils.FunctionHelper;
import com.elrivia.be.utils.GlideUtls;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.PreferenceUtils;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.utils.ViewHub;
import com.elrivia.be.widget.ListViewForScrollView;
import com.elrivia.be.widget.ObserveScrollView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lists below (cfDrugs, mList, mLogList, deliveryList) are handed to adapters once. Later code
 * refills them with clear() and addAll() and then notifies, so the adapters keep pointing at the
 * same instances; reassigning a list field would detach it from its adapter.
 */
public class DrugUseDetailActivity extends BaseActivity {
	private ImageView mTopLeftIv, iv_header;
	private TextView mTopRightTv;
	private RelativeLayout rl_status_code;
	private ObserveScrollView sv_parent;
	private ListViewForScrollView lv_drugs;
	private ListViewForScrollView lv_records;
	private TextView tv_name, tv_sexage, tv_status,
			tv_empty, tv_status_time, tv_confirm;
	private LinearLayout ll_status_wait, ll_status_ok;
	private RecordDrugInfoAdapter infoAdapter;
	private NewRecordDrugAdapter drugAdapter;
	LogTotalDrugAdapter totalDrugAdapter;
	private LinearLayout parent_ll;
	private TextView tv_total_price;
	private ListViewForScrollView lv_totaldrugs;
	/**
	 * Backs totalDrugAdapter, which shows the full prescription drug list. It is refilled on every
	 * detail response.
	 */
	List<MedicatinDetailBean.CfDrugsBean> cfDrugs = new ArrayList<MedicatinDetailBean.CfDrugsBean>();
	private LinearLayout lineonemode,linemoremode;
	private TextView  onetv1,onetv2,onetv3,onetv4,onetv5,onetv6,onetv7;
	private TextView  moretv1,moretv2,moretv3;
	private ListViewForScrollView dataLv;
	/**
	 * Comes from the "isPush" extra and defaults to false when the extra is absent.
	 */
	private boolean isPush;
	/**
	 * A new adapter is built on each response that has more than one delivery.
	 */
	private MoreLogisticsAdapter moreLogisticsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_druguse_detail);
		// wechatShare sends through this instance, so it has to exist before any share popup can
		// be opened.
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		wxApi.registerApp("YOUR_WX_APP_ID");
		isPush = getIntent().getBooleanExtra("isPush", false);
        mStatus = getIntent().getStringExtra("status");
        payStatus = getIntent().getStringExtra("payStatus");
        recipeId = getIntent().getStringExtra("id");
		findViews();
		setViews();
		// String.valueOf turns a missing status into the text "null", not null, before it goes
		// into the request.
		getDrPatientList(recipeId, String.valueOf(mStatus));
	}
	/**
	 * Replaced by a fresh adapter each time a logistics popup opens.
	 */
	private RecordDrugInfoAdapter MoreLogAdapter;
	private LinearLayout oldlog;
	private TextView totalprice;

	List<LogData> logDataList = new ArrayList<>();
	private TextView time;
	private TextView tvinfo;
	private TextView result;
	private TextView seelog;
	private ImageView sex;
	private LinearLayout line_webview;

	/**
	 * Binds every view field and attaches the list adapters. It must run before any response
	 * arrives, because initLogisticsView dereferences these fields without null checks.
	 */
	private void findViews() {
        ((TextView) findViewById(R.id.title_tv)).setText("处方物流");
		logDataList.clear();
		mTopLeftIv = (ImageView) findViewById(R.id.left_iv);
		parent_ll = (LinearLayout) findViewById(R.id.parent_ll);
		oldlog = (LinearLayout) findViewById(R.id.oldlog);
		mTopLeftIv.setVisibility(View.VISIBLE);
		mTopLeftIv.setImageResource(R.drawable.topbar_back);
		// The back, re-prescribe, share and confirm views all use the single onClick listener,
		// which branches on the view id.
		mTopLeftIv.setOnClickListener(onClick);
		mTopRightTv = (TextView) findViewById(R.id.right_tv);
		tvinfo= (TextView) findViewById(R.id.tvinfo);
		seelog= (TextView) findViewById(R.id.seelog);
		time= (TextView) findViewById(R.id.time);
		result= (TextView) findViewById(R.id.result);
		totalprice= (TextView) findViewById(R.id.totalprice);

		mTopRightTv.setText("重新开方");
		sex= (ImageView) findViewById(R.id.sex);
		rl_status_code = (RelativeLayout) findViewById(R.id.rl_status_code);
		mTopRightTv.setOnClickListener(onClick);
		rl_status_code.setOnClickListener(onClick);
		rl_status_code.setVisibility(View.VISIBLE);
		iv_header = (ImageView) findViewById(R.id.iv_header);
		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_sexage = (TextView) findViewById(R.id.tv_sexage);
		onetv1 = (TextView) findViewById(R.id.onetv1);
		onetv2 = (TextView) findViewById(R.id.onetv2);
		onetv3 = (TextView) findViewById(R.id.onetv3);
		onetv4 = (TextView) findViewById(R.id.onetv4);
		onetv5= (TextView) findViewById(R.id.onetv5);
		onetv6= (TextView) findViewById(R.id.onetv6);
		onetv7= (TextView) findViewById(R.id.onetv7);
		moretv1= (TextView) findViewById(R.id.moretv1);
		moretv2= (TextView) findViewById(R.id.moretv2);
		moretv3= (TextView) findViewById(R.id.moretv3);
		dataLv = (ListViewForScrollView) findViewById(R.id.data_xlv);
		tv_total_price = (TextView) findViewById(R.id.tv_total_price);
		lv_drugs = (ListViewForScrollView) findViewById(R.id.lv_drugs);
		lv_records = (ListViewForScrollView) findViewById(R.id.lv_records);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		ll_status_wait = (LinearLayout) findViewById(R.id.ll_status_wait);
		ll_status_ok = (LinearLayout) findViewById(R.id.ll_status_ok);
		lineonemode = (LinearLayout) findViewById(R.id.lineonemode);
		linemoremode = (LinearLayout) findViewById(R.id.linemoremode);
		tv_status_time = (TextView) findViewById(R.id.tv_status_time);
		tv_confirm = (TextView) findViewById(R.id.tv_confirm);
		// The adapters wrap mLogList and mList directly. Updating those lists and calling
		// notifyDataSetChanged is how new data reaches the screen.
		infoAdapter = new RecordDrugInfoAdapter(XHThis, mLogList);
		lv_records.setAdapter(infoAdapter);
		drugAdapter = new NewRecordDrugAdapter(XHThis, mList);
		lv_drugs.setAdapter(drugAdapter);
		sv_parent = (ObserveScrollView) findViewById(R.id.sv_parent);

		lv_totaldrugs = (ListViewForScrollView) findViewById(R.id.lv_totaldrugs);
		totalDrugAdapter = new LogTotalDrugAdapter(XHThis, cfDrugs);
		lv_totaldrugs.setAdapter(totalDrugAdapter);
	}

	private void setViews() {
		tv_confirm.setOnClickListener(onClick);
	}

	/**
	 * Opens a full-screen share popup. The QR code image loads only when itemData exists and has a
	 * non-empty code. Tapping the chat icon dismisses the popup and shares to a chat session,
	 * since it passes flag 0. The backdrop view and the cancel text only dismiss.
	 */
	private void showSharePopWindow() {
		final View shareView = LayoutInflater.from(this).inflate(R.layout.pop_drug_sharewx, null);
		final PopupWindow sharePop = new PopupWindow(shareView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		ImageView icodeImg = (ImageView) shareView.findViewById(R.id.iv_code);
		ImageView wxImg = (ImageView) shareView.findViewById(R.id.tv_wechat);
		TextView cancel = (TextView) shareView.findViewById(R.id.cancel);
		View v = shareView.findViewById(R.id.view);
		if (itemData != null && !StringUtil.isEmpty(itemData.getCf_qrcode())) {
			GlideUtls.glideCirclePic(this, itemData.getCf_qrcode(), icodeImg, R.drawable.bg_rect_whitecontent, 20);
		}
		// Registers with a fresh API instance, but the actual send goes through wxApi created in
		// onCreate.
		WXAPIFactory.createWXAPI(DrugUseDetailActivity.this, "YOUR_WX_APP_ID").registerApp("YOUR_WX_APP_ID");
		wxImg.setOnClickListener(v1 -> {
			sharePop.dismiss();
			wechatShare(0);
		});
		v.setOnClickListener(v16 -> {
			sharePop.dismiss();
		});
		cancel.setOnClickListener(v17 -> {
			sharePop.dismiss();
		});
		sharePop.setOutsideTouchable(true);
		try {
			// measure(0, 0) uses unspecified specs, so the content takes its natural size. Any
			// failure here is only logged.
			shareView.measure(0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The backgroundAlpha(0.7f) here is paired with backgroundAlpha(1f) in the dismiss
		// listener, so every way of closing (buttons, backdrop, outside touch) resets it.
		backgroundAlpha(0.7f);
		sharePop.setAnimationStyle(R.style.mypopwindow_anim_style1);
		sharePop.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.CENTER, 0, 0);
		sharePop.setOnDismissListener(() -> backgroundAlpha(1f));
	}

	/**
	 * 设置分享的方式
	 *
	 * @param flag（0:为微信,1:朋友圈）
	 */
	private void wechatShare(int flag) {
		// The shared page URL carries recipeId as the recipe_id query value. The description
		// embeds the stored nickname, and the launcher icon becomes the thumbnail. A flag of 0
		// picks the chat-session scene; any other value, such as 1, picks the timeline.
		WXWebpageObject webpage = new WXWebpageObject();
		String scontent = ("我是" + PreferenceUtils.getInstance().getNickName() + "医生，欢迎关注我的示例健康端公众账号，以便于为你提供一体化服务。");
		webpage.webpageUrl = ConstData.Host_URL + "/yy/views/scan.html#/yyscan?recipe_id=" + recipeId;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "示例健康";
		msg.description = scontent;
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_small_launcher);
		msg.setThumbImage(bmp);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds, as a string, tags this request.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		wxApi.sendReq(req);
	}

	/**
	 * Builds the stock-check body inside the PerformNextLister callback handed to
	 * BaseHttpUtils.goAuthorization. The body holds one {"drugId", "quantity"} object per drug,
	 * with the quantity passed through FunctionHelper.trimZero. For example, two drugs give a
	 * two-element array, and an empty list sends "[]".
	 */
	private void validDrugStockEnough() {
		BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
			@Override
			public Object onGo() {
				try {
					JSONArray jsonArray = new JSONArray();
					// With a null itemData, this call throws; the catch below only logs it, so no
					// request is sent and nothing is shown.
					if (!ListUtils.isEmpty(itemData.getDrugList())) {
						for (int i = 0; i < itemData.getDrugList().size(); i++) {
							DrugData drug = itemData.getDrugList().get(i);
							JSONObject jsonDrug = new JSONObject();
							jsonDrug.put("drugId", drug.getDrugId());
							jsonDrug.put("quantity", FunctionHelper.trimZero(drug.getUserNum()));
							jsonArray.put(jsonDrug);
						}
					}
					MediaType mediaType = MediaType.parse("application/json;charset=UTF-8");
					RequestBody body = RequestBody.create(mediaType, jsonArray.toString());
					// Uses the no-cache API. The CommonSubscriber is given a progress text, and
					// the parsed StockCheckBean goes straight to judeDrugStockEnough.
					addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
							.ValidDrugStockEnough(body)
							.compose(RxUtil.rxSchedulerHelper())
							.compose(RxUtil.handleResult())
							.subscribeWith(new CommonSubscriber<StockCheckBean>(XHThis, true, "验证库存中....") {
								@Override
								public void onError(Throwable e) {
									super.onError(e);
								}

								@Override
								public void onNext(StockCheckBean bean) {
									super.onNext(bean);
									judeDrugStockEnough(bean);
								}
							}));
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		}, XHThis);
	}

	/**
	 * Routes the stock-check result on its code string. Any code other than "0", "1" or "2", or a
	 * null bean, leaves the screen unchanged.
	 */
	private void judeDrugStockEnough(StockCheckBean bean) {
		if (bean != null) {
			if (bean.getCode().equals("0")) {
				//验证成功
				submitData4Send();
			} else if (bean.getCode().equals("1")) {
				//显示各仓库库存差异
				showDiffStocksPopWindow(bean.getDrugStocks());
			} else if (bean.getCode().equals("2")) {
				//无库存
				showNoStocksPopWindow(bean.getDrugStocks());
			}
		}
	}

	/**
	 * Wraps recipeId and the full per-drug usage array into one JSON object. A JSONException is
	 * only logged, so a partly built object would still be sent. The task runs on the
	 * application's executor service.
	 */
	private void submitData4Send() {
		JSONObject object = new JSONObject();
		try {
			object.put("recipe_id", recipeId);
			object.put("druguse_items", generateDrugArr());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new DataSendPostAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), object.toString());
	}

	/**
	 * doInBackground returns whatever sendPrescriptionDispathPost produces. onPostExecute reads a
	 * String result as a message to toast, and treats anything else as a PinHuoResponse.
	 */
	private class DataSendPostAsyncTask extends AsyncTask<String, String, Object> {
		PatientMessageApi restApi = new PatientMessageApi();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(String... params) {
			return restApi.sendPrescriptionDispathPost(params[0]);
		}

		@Override
		protected void onPostExecute(Object object) {
			if (object instanceof String) {
				ViewHub.showShortToast(XHThis, object.toString());
			} else {
				PinHuoResponse response = (PinHuoResponse) object;
				// On a retcode of 0, the response data is inserted into chat through ChatUtls with
				// the default EventBus. The record list is then told to refresh, and the activity
				// finishes with RESULT_OK. If the data is null, nothing happens at all. Any other
				// retcode toasts the server message.
				if (response.getRetcode() == 0) {
					MessageDrugsBean bean = (MessageDrugsBean) response.getData();
					if (bean != null) {
						ChatUtls.insertHxDrugs(XHThis, bean, EventBus.getDefault());
						sendBroadcast(new Intent(BroadcastType.BROADCAST_REFRESH_RECORD)); // 刷新记录
						Toast.makeText(XHThis, "发送成功", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						setResult(RESULT_OK, intent);
						finish();
                    }
				} else {
					ViewHub.showShortToast(XHThis, response.getRetmsg());
				}
			}
			super.onPostExecute(object);
		}
	}

	/**
	 * Makes one object per drug in itemData, with fields such as "drugid", "use_num", the usage
	 * cycle, days, remark, code, name, standard and unit. The id key here is "drugid", while the
	 * stock check sends "drugId". A missing or empty list gives an empty array. A JSONException on
	 * a field is only logged, and the partly filled object is still appended.
	 */
	private JSONArray generateDrugArr() {
		JSONArray jsonArray = new JSONArray();
		if (itemData != null && itemData.getDrugList() != null && itemData.getDrugList().size() > 0) {
			for (int i = 0; i < itemData.getDrugList().size(); i++) {
				DrugData drug = itemData.getDrugList().get(i);
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("drugid", drug.getDrugId());
					jsonObject.put("use_num", drug.getUserNum());
					jsonObject.put("use_type", drug.getUser_type());
					jsonObject.put("days", drug.getDays());
					jsonObject.put("use_cycle", drug.getUse_cycle());
					jsonObject.put("day_use", drug.getDay_use());
					jsonObject.put("use_num_name", drug.getDay_use());
					jsonObject.put("day_use_num", drug.getDay_use_num());
					jsonObject.put("remark", drug.getRemark());
					jsonObject.put("drug_code", drug.getDrug_code());
					jsonObject.put("drug_name", drug.getDrugName());
					jsonObject.put("standard", drug.getStandard());
					jsonObject.put("unit_name", drug.getUnit_name());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				jsonArray.put(jsonObject);
			}
		}
		return jsonArray;
	}

	/**
	 * 作废处方提交
	 */
	private class DataDisUsePostAsyncTask extends AsyncTask<String, String, String> {
		DoctorApi restApi;

		public DataDisUsePostAsyncTask() {
			restApi = new DoctorApi();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LoadingDialog.getInstance(XHThis).start("加载中");
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject object = new JSONObject();
			try {
				object.put("recipe_id", recipeId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return restApi.DisuseRecipePost(object.toString());
		}

		@Override
		protected void onPostExecute(String string) {
			LoadingDialog.getInstance(XHThis).stop();
			// Success means the returned string is exactly "Request Success". Any other string is
			// shown to the user as is, and the screen stays open.
			if (string.equals("Request Success")) {
				sendBroadcast(new Intent(BroadcastType.BROADCAST_REFRESH_RECORD)); // 刷新记录
				Toast.makeText(XHThis, "操作成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			} else {
				Toast.makeText(XHThis, string, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(string);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The right text opens RoomRecommendActivity with recipe_id plus the isOthers and isReedit
	 * flags, both set to true. The status code area opens the share popup.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.left_iv) {
				finish();
			} else if (id == R.id.right_tv) {//重新开方
				Intent intent = new Intent(XHThis, RoomRecommendActivity.class);
                intent.putExtra("recipe_id", recipeId);
				intent.putExtra("isOthers", true);
				intent.putExtra("isReedit", true);
				startActivity(intent);
			} else if (id == R.id.rl_status_code) {//分享
				showSharePopWindow();
			} else if (id == R.id.tv_confirm) {
				// The confirm action depends on mStatus. The value "-0001" does nothing. The
				// values "1", "0000" and "0001" void the prescription. Any other value, for
				// example "0002", goes through the stock check and then the send.
				if (mStatus.equals("-0001")) { // 此状态下不能操作

				} else {
					if (mStatus.equals("1") || mStatus.equals("0000") || mStatus.equals("0001")) {
						new DataDisUsePostAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService());
					} else {
						validDrugStockEnough();
					}
				}
			}
		}
	};

	/**
	 * Holds the drug items of a single delivery; it backs drugAdapter.
	 */
	List<DeliveryDrugItemBean> mList = new ArrayList<DeliveryDrugItemBean>();
	/**
	 * Backs infoAdapter on lv_records.
	 */
	List<LogisticeBean> mLogList = new ArrayList<LogisticeBean>();
	/**
	 * Holds every delivery when a response has more than one; it backs MoreLogisticsAdapter.
	 */
	List<DeliveryListBean> deliveryList = new ArrayList<DeliveryListBean>();
	/**
	 * Supplies the drug list for the stock check and the send, and the QR code for sharing. The
	 * share popup and generateDrugArr check it for null; validDrugStockEnough relies on its catch.
	 */
	private MedicalData itemData;
	private String mStatus;// 处方单状态
	private String payStatus = "";
	private String recipeId = "";
	IWXAPI wxApi = null;

	/**
	 * Fetches the detail through the net-cache API with a "加载中" progress text. A successful result
	 * goes to initLogisticsView. Errors are left to CommonSubscriber.onError, so the views keep
	 * their layout defaults.
	 */
	public void getDrPatientList(String recipe_id, final String status) {
		BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
			@Override
			public Object onGo() {
				try {
					addSubscribe(HttpManager.getInstance().getPinHuoNetCacheApi("DrugUseDetailActivity")
							.medicatinDetail(String.valueOf(recipe_id), String.valueOf(status))
							.compose(RxUtil.rxSchedulerHelper())
							.compose(RxUtil.handleResult())
							.subscribeWith(new CommonSubscriber<MedicatinDetailBean>(XHThis, true, "加载中") {

								@Override
								public void onNext(MedicatinDetailBean medicatinDetailBean) {
									super.onNext(medicatinDetailBean);
									initLogisticsView(medicatinDetailBean);

								}

								@Override
								public void onError(Throwable e) {
									super.onError(e);
									if (e instanceof NullPointerException) {
									} else {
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

	private void initLogisticsView(MedicatinDetailBean medicatinDetailBean) {
		// The waiting panel is hidden whatever the response holds, even when the bean is null.
		if (ll_status_wait.getVisibility()!=View.GONE){
			ll_status_wait.setVisibility(View.GONE);
		}
		if (medicatinDetailBean != null) {
			//头像
			if (!XHThis.isFinishing()){
				GlideUtls.glideCirclePic(XHThis,medicatinDetailBean.getHead(),iv_header,R.drawable.ic_header_default);
			}
			//姓名
			tv_name.setText(""+medicatinDetailBean.getPatientName());
			tv_sexage.setText(medicatinDetailBean.getPatientAge()+"岁");
			// Only the exact value "男" gets the boy icon. Empty, null or any other value shows the
			// girl icon.
			if (!StringUtil.isEmpty(medicatinDetailBean.getPatientGender())&&medicatinDetailBean.getPatientGender().equals("男")){
				sex.setImageResource(R.drawable.sex_boy);
			}else {
				sex.setImageResource(R.drawable.sex_girl);
			}
			//开方时间
			time.setText(medicatinDetailBean.getCfCreateTime());
			//验证结果
			result.setText(medicatinDetailBean.getCfCheckResult());
			//处方金额
			totalprice.setText("¥"+medicatinDetailBean.getCfTotalPrice());
			//药品清单
			cfDrugs.clear();
			// cfDrugs is refilled in place, so totalDrugAdapter, which holds this list, sees the
			// new items.
			cfDrugs.addAll(medicatinDetailBean.getCfDrugs());
			totalDrugAdapter.notifyDataSetChanged();
			if (!ListUtils.isEmpty(medicatinDetailBean.getDeliveryList())){
				// The layout depends on the number of deliveries. Exactly one gives the single
				// mode, filled from delivery 0 with its drug list and price. More than one gives
				// the multi mode list. Otherwise only the three summary rows show, with tvinfo
				// hidden.
				if (medicatinDetailBean.getDeliveryList().size()==1){
					// onetv3 shows the main order status, onetv1 the creation time and onetv2 the
					// finish time. The same three values feed moretv1 to moretv3 in the other
					// modes.
					onetv3.setText(medicatinDetailBean.getMainOrderStuats());
					 onetv1.setText(medicatinDetailBean.getCreateTime());
				 onetv2.setText(medicatinDetailBean.getFinishTime());
				onetv4.setText(medicatinDetailBean.getDeliveryList().get(0).getWlOrderState());
				onetv5.setText(medicatinDetailBean.getDeliveryList().get(0).getSignTime());
				onetv6.setText(medicatinDetailBean.getDeliveryList().get(0).getWlCompanyName());
				onetv7.setText(medicatinDetailBean.getDeliveryList().get(0).getWlOrderNo());
				tv_total_price.setText("¥"+medicatinDetailBean.getDeliveryList().get(0).getDrugTotalPrice());
				lineonemode.setVisibility(View.VISIBLE);
				linemoremode.setVisibility(View.GONE);
				dataLv.setVisibility(View.GONE);
				lv_drugs.setVisibility(View.VISIBLE);
				ll_status_ok.setVisibility(View.VISIBLE);
				mList.clear();
				mList.addAll(medicatinDetailBean.getDeliveryList().get(0).getDrugItems());
				drugAdapter.notifyDataSetChanged();
				oldlog.setVisibility(View.GONE);
				seelog.setVisibility(View.VISIBLE);
				// The listener captures this response's bean, so it always opens delivery 0,
				// titled "订单1".
				seelog.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						showLogisticsPopWindow(0, medicatinDetailBean.getDeliveryList().get(0));
					}
				});

				}else  if (medicatinDetailBean.getDeliveryList().size()>1){
					lineonemode.setVisibility(View.GONE);
					seelog.setVisibility(View.GONE);
					oldlog.setVisibility(View.GONE);
					linemoremode.setVisibility(View.VISIBLE);
						tvinfo.setVisibility(View.VISIBLE);
					dataLv.setVisibility(View.VISIBLE);
					lv_drugs.setVisibility(View.GONE);
					ll_status_ok.setVisibility(View.GONE);
					moretv1.setText(medicatinDetailBean.getMainOrderStuats());
					 moretv2.setText(medicatinDetailBean.getCreateTime());
				 moretv3.setText(medicatinDetailBean.getFinishTime());
					deliveryList.clear();
					deliveryList.addAll(medicatinDetailBean.getDeliveryList());
					// Each row's see-log callback passes its row index i. That index picks the
					// delivery and numbers the popup title.
					moreLogisticsAdapter = new MoreLogisticsAdapter(XHThis, deliveryList);

					moreLogisticsAdapter.setSeeLogLister( (i)->{
						showLogisticsPopWindow(i,deliveryList.get(i));
					});
					dataLv.setAdapter(moreLogisticsAdapter);
		moreLogisticsAdapter.notifyDataSetChanged();
					// Scrolls back to the top once the taller list has been laid out.
					sv_parent.smoothScrollTo(0,0);
				}else {
					lineonemode.setVisibility(View.GONE);
					linemoremode.setVisibility(View.VISIBLE);
					tvinfo.setVisibility(View.GONE);
					moretv1.setText(medicatinDetailBean.getMainOrderStuats());
					 moretv2.setText(medicatinDetailBean.getCreateTime());
				 moretv3.setText(medicatinDetailBean.getFinishTime());
				}

			}else{
				lineonemode.setVisibility(View.GONE);
				linemoremode.setVisibility(View.VISIBLE);
				tvinfo.setVisibility(View.GONE);
				moretv1.setText(medicatinDetailBean.getMainOrderStuats());
				moretv2.setText(medicatinDetailBean.getCreateTime());
				moretv3.setText(medicatinDetailBean.getFinishTime());
				//无物流详情
			}


		}
		//订单不可操作
		tv_confirm.setVisibility(View.GONE);
		// tv_confirm has already been hidden for every response, so a push launch leaves it hidden
		// as well.
		if (isPush) {
			tv_confirm.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows one delivery's tracking in a full-screen popup. The title is "订单" followed by i+1, so
	 * index 2 gives "订单3". The close icon, the outer "all" layout and the "view" backdrop all
	 * dismiss it.
	 */
	private void showLogisticsPopWindow(int i,final DeliveryListBean deliveryListBean){
		// The adapter wraps the delivery's own logistics list, which may be null or empty; the
		// branch below covers that case.
		MoreLogAdapter = new RecordDrugInfoAdapter(XHThis, deliveryListBean.getLogisticsList());
		View view = LayoutInflater.from(XHThis).inflate(R.layout.pop_logistics, null);
		final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, true);
		LinearLayout all = (LinearLayout) view.findViewById(R.id.all);
		LinearLayout ll_popup = (LinearLayout)view.findViewById(R.id.ll_popup);
		TextView title=view.findViewById(R.id.title);
		TextView nolog=view.findViewById(R.id.nolog);
		TextView logstatus=view.findViewById(R.id.logstatus);
		TextView logcompany=view.findViewById(R.id.logcompany);
		TextView logno=view.findViewById(R.id.logno);

		View vi=view.findViewById(R.id.view);
		vi.setOnClickListener((v)->{
			pop.dismiss();
		});
		title.setText("订单"+(i+1));
		logstatus.setText(deliveryListBean.getWlOrderState());
		logcompany.setText(deliveryListBean.getWlCompanyName());
		logno.setText(deliveryListBean.getWlOrderNo());
		ImageView close=view.findViewById(R.id.close);
		ListView dataListView = (ListView) view.findViewById(R.id.data_xlv);

        // With no tracking entries, the "nolog" text replaces the list.
        if (deliveryListBean.getLogisticsList() == null||deliveryListBean.getLogisticsList().size()==0){
            nolog.setVisibility(View.VISIBLE);
            dataListView.setVisibility(View.GONE);
        }else {
            nolog.setVisibility(View.GONE);
            dataListView.setVisibility(View.VISIBLE);
        }
		dataListView.setAdapter(MoreLogAdapter);
		MoreLogAdapter.notifyDataSetChanged();
		close.setOnClickListener((v)->{
			pop.dismiss();
		});
		all.setOnClickListener((v)->{
			pop.dismiss();
		});
		// A click listener that does nothing makes ll_popup consume taps, so a tap inside the card
		// does not reach the "all" layout, which would dismiss.
		ll_popup.setOnClickListener((v)->{
		});
		pop.setOutsideTouchable(true);
		try {
			view.measure(0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		backgroundAlpha(0.7f);
		pop.setAnimationStyle(R.style.mypopwindow_anim_style1);
		pop.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.CENTER, 0, 0);
		pop.setOnDismissListener(() -> backgroundAlpha(1f));
	}

	/**
	 * Converts each DrugStocksBean into a DrugData with its name, its common name and one
	 * StoreHouseBean per warehouse. Each StoreHouseBean gets the warehouse name, and the reported
	 * quantity as its available quantity, which is what NoStocksAdapter displays. Only the OK text
	 * or an outside touch closes the popup.
	 */
	private void showNoStocksPopWindow(List<StockCheckBean.DrugStocksBean> drugStocks) {
		List<StockCheckBean.DrugStocksBean> mList = new ArrayList<>();
		mList.clear();
		mList.addAll(drugStocks);

		List<DrugData> mDList = new ArrayList<>();
		mDList.clear();
		for (StockCheckBean.DrugStocksBean drugStockBean : mList) {
			DrugData drugData = new DrugData();
			drugData.setCommonName(drugStockBean.getDrugCommonName());
			drugData.setDrugName(drugStockBean.getDrugName());
			List<StoreHouseBean> storeList = new ArrayList<>();
			storeList.clear();
			for (StockCheckBean.DrugStocksBean.StocksBean stocksBean : drugStockBean.getStocks()) {
				StoreHouseBean bean = new StoreHouseBean();
				bean.setWarehouseName(stocksBean.getWarehouseName());
				bean.setAvailableQty(stocksBean.getQuantity());
				storeList.add(bean);
			}
			drugData.setStocks(storeList);
			mDList.add(drugData);
		}
		NoStocksAdapter noStocksAdapter = new NoStocksAdapter(XHThis, mDList);
		View view = LayoutInflater.from(XHThis).inflate(R.layout.pop_nostocks, null);
		final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		ListView dataListView = (ListView) view.findViewById(R.id.data_xlv);
		TextView tv_item_ok = (TextView) view.findViewById(R.id.tv_item_ok);

		dataListView.setAdapter(noStocksAdapter);
		noStocksAdapter.notifyDataSetChanged();
		tv_item_ok.setOnClickListener(view1 -> {
			pop.dismiss();
		});
		// The popup gets its own translucent backdrop, on top of the activity dimming applied
		// below.
		pop.setBackgroundDrawable(new ColorDrawable(0x33000000));
		pop.setOutsideTouchable(true);
		try {
			view.measure(0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		backgroundAlpha(0.7f);
		pop.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.CENTER, 0, 0);
		pop.setOnDismissListener(() -> backgroundAlpha(1f));
	}

	/**
	 * 显示各药品及其有库存的仓库列表
	 */
	private void showDiffStocksPopWindow(List<StockCheckBean.DrugStocksBean> drugStocks) {
		List<DiffStocksBean> mlist = new ArrayList<>();
		mlist.clear();
		if (!ListUtils.isEmpty(drugStocks)) {
			for (int i = 0; i < drugStocks.size(); i++) {
				DiffStocksBean mDiff = new DiffStocksBean();
				StockCheckBean.DrugStocksBean mStocksBean = drugStocks.get(i);
				String drugName = "";
				if (StringUtil.isEmpty(mStocksBean.getDrugCommonName())) {
					if (!StringUtil.isEmpty(mStocksBean.getDrugName())) {
						drugName = drugName + mStocksBean.getDrugName();
					}
				} else if (StringUtil.isEmpty(mStocksBean.getDrugName())) {
					drugName = drugName + mStocksBean.getDrugCommonName();
				} else {
					drugName = mStocksBean.getDrugName() + "(" + mStocksBean.getDrugCommonName() + ")";
				}
				drugName = drugName + "  " + mStocksBean.getDrugStandard();
				mDiff.setDrugName(drugName);
				String stocksName = "";
				if (!ListUtils.isEmpty(mStocksBean.getStocks())) {
					for (StockCheckBean.DrugStocksBean.StocksBean bean : mStocksBean.getStocks()) {
						stocksName = stocksName + bean.getWarehouseName();
						if (!TextUtils.isEmpty(bean.getWarehouseName())) {
							stocksName = stocksName + "/";
						}
					}
				}
				if (stocksName.endsWith("/")) {
					stocksName = stocksName.substring(0, stocksName.length() - 1);
				}
				mDiff.setStockName(stocksName);
				mlist.add(mDiff);
			}
		}
		DiffStocksAdapter diffStocksAdapter = new DiffStocksAdapter(XHThis, mlist);
		View view = LayoutInflater.from(XHThis).inflate(R.layout.pop_diffstocks, null);
		// The popup height wraps its content, so the list must be sized first by
		// setListViewHeightBasedOnChildren for every row to show.
		final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		TextView tv_item_ok = (TextView) view.findViewById(R.id.tv_item_ok);
		ListView dataListView = (ListView) view.findViewById(R.id.listview);
		dataListView.setAdapter(diffStocksAdapter);
		diffStocksAdapter.notifyDataSetChanged();
		setListViewHeightBasedOnChildren(dataListView);
		tv_item_ok.setOnClickListener(view1 -> {
			pop.dismiss();
		});
		pop.setBackgroundDrawable(new ColorDrawable(0x33000000));
		pop.setOutsideTouchable(true);
		try {
			view.measure(0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		backgroundAlpha(0.7f);
		pop.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.CENTER, 0, 0);
		pop.setOnDismissListener(() -> backgroundAlpha(1f));
	}

	/**
	 * Simply measures each children. <br/>
	 * The size of a ListView there is : children total height + all dividers
	 * height
	 *
	 * @param listView
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0, len = adapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = adapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}
}
