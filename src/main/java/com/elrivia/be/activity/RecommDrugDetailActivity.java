/*
 * Shows one drug's details and lets the doctor send a purchase recommendation for it to patients,
 * or share an invitation link through WeChat. onCreate reads the patient id, patient name, drug id
 * and drug bean from the intent and wires the views. It then runs DataGetAsyncTask, and when that
 * succeeds it stores itemData and refreshUI fills in the banner and text. Tapping tv_collect sends
 * for a single patient (type 1) when a positive patient id was passed; otherwise it opens
 * ChoosePatientActivity first, and the result leads to a multi-patient send (type 2). The type 2
 * recipients are read from the application-wide BWApplication.selectUserHm map, which is cleared
 * on creation and after every successful send.
 */
package com.elrivia.be.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.elrivia.be.BroadcastType;
import com.elrivia.be.BWApplication;
import com.elrivia.be.ConstData;
import com.elrivia.be.R;
import com.elrivia.be.act.banner.MyBannerImageAdapter;
import com.elrivia.be.act.common.ChoosePatientActivity;
import com.elrivia.be.act.common.ImageViewActivity;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.ChatUtls;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.model.AllDrugsBean;
import com.elrivia.be.di.http.model.RPMsgBean;
import com.elrivia.be.dialog.DelDialog;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.log.LogUtil;
import com.elrivia.be.presenter.api.DrugApi;
import com.elrivia.be.presenter.data.DrugData;
import com.elrivia.be.presenter.data.FileData;
import com.elrivia.be.presenter.data.PatientData;
import com.elrivia.be.utils.FunctionHelper;
import com.elrivia.be.utils.HtmlFromUtils;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.PreferenceUtils;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.widget.ObserveScrollView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推荐购买详情
 */
public class RecommDrugDetailActivity extends BaseActivity implements OnBannerListener {

  private Banner banner;
  /**
   * Filled in step with images from the same FileData list, so a banner position indexes the same
   * URL in both; this array is what the full-screen viewer receives.
   */
  private String[] imageUrls;
  private TextView tv_collect;
  private ImageView mTopLeftIv;
  private TextView tv_name;
  private TextView tv_company;
  private TextView tv_size;
  private ObserveScrollView sv_parent;
  private ImageView iv_uptop;
  private TextView tv_content;
  /**
   * Id sent to both DrugApi tasks; comes straight from the "drugId" extra.
   */
  private String drugId = "";

  /**
   * Stays null until the detail request succeeds; refreshUI does nothing while it is null.
   */
  private DrugData itemData;

  /**
   * List handed to the banner adapter; it is replaced only when a non-empty file list arrives,
   * otherwise earlier contents stay.
   */
  private List<String> images = new ArrayList<>();

  IWXAPI wxApi = null;

  /**
   * Patient member id from "hz_mid"; the default 0 makes sendMsg take the patient-picker path
   * instead of the single-patient send.
   */
  private int mId;
  private String hz_name;
  /**
   * Drug bean from the intent; it supplies drugId for the request body, the name in the
   * confirmation text and the item passed to ChatUtls, and it may be null.
   */
  private AllDrugsBean selItem = null;

  private static final int PATIENT_RESULT = 1000;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    super.setContentView(R.layout.act_drug_recomm_detail);
    // The selection map is global and is filled by the patient picker; clearing it here keeps
    // earlier picks out of a type 2 send from this screen.
    BWApplication.selectUserHm.clear();
    //微信初始化
    wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
    // Registration must happen before wechatShare calls sendReq on the same wxApi.
    wxApi.registerApp("YOUR_WECHAT_APP_ID");

    mId = getIntent().getIntExtra("hz_mid", 0);
    hz_name = getIntent().getStringExtra("userName");
    drugId = getIntent().getStringExtra("drugId");
    selItem = (AllDrugsBean) getIntent().getSerializableExtra("bean");
    findViews();
    setViews();
    DataGetAsyncTask detailGetTask = new DataGetAsyncTask();
    // The detail request runs on the application's shared executor, and its result is handled on
    // the main thread in onPostExecute.
    detailGetTask.executeOnExecutor(BWApplication.getInstance().getExecutorService());//多线程执行
  }

  /**
   * One listener for all header and page buttons, dispatching on the view id.
   */
  private View.OnClickListener onClick = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      int id = v.getId();
      if (id == R.id.view_right) {
        showHeaderPopWindow();
      } else if (id == R.id.left_iv) {
        finish();
      } else if (id == R.id.iv_uptop) {
        sv_parent.smoothScrollTo(0, 0);
      } else if (id == R.id.tv_collect) {
        sendMsg();
      }
    }
  };

  private void setViews() {
    tv_collect.setOnClickListener(onClick);
    iv_uptop.setOnClickListener(onClick);
    //找到你要针对哪个view进行监听
    sv_parent.setScrollListener(new ObserveScrollView.ScrollListener() {
      @Override
      public void scrollOritention(int l, int t, int oldl, int oldt) {
        LogUtil.log("i", "------->>", l + "   " + t + "   " + oldl + "  " + oldt);
        // The scroll-to-top button is hidden only at horizontal offset 0 with a vertical offset
        // below 300 px; for example t=299 hides it and t=300 shows it.
        if (l == 0 && t < 300) {
          iv_uptop.setVisibility(View.GONE);
        } else {
          iv_uptop.setVisibility(View.VISIBLE);
        }
      }
    });
  }

  private void findViews() {
    ((TextView) findViewById(R.id.title_tv)).setText("药品详情");
    mTopLeftIv = (ImageView) findViewById(R.id.left_iv);
    mTopLeftIv.setVisibility(View.VISIBLE);
    mTopLeftIv.setImageResource(R.drawable.topbar_back);
    mTopLeftIv.setOnClickListener(onClick);
    // The right header area starts hidden even though it gets the click listener that opens the
    // share popup.
    findViewById(R.id.view_right).setVisibility(View.GONE);
    findViewById(R.id.view_right).setOnClickListener(onClick);
    ((TextView) findViewById(R.id.right_tv)).setText("分享");
    ((ImageView) findViewById(R.id.right_tv_iv)).setVisibility(View.VISIBLE);
    ((ImageView) findViewById(R.id.right_tv_iv)).setImageResource(R.drawable.invi_share);
    findViewById(R.id.right_tv).setVisibility(View.VISIBLE);
    banner = (Banner) findViewById(R.id.banner);
    tv_collect = (TextView) findViewById(R.id.tv_collect);
    tv_name = (TextView) findViewById(R.id.tv_name);
    tv_size = (TextView) findViewById(R.id.tv_size);

    tv_company = (TextView) findViewById(R.id.tv_company);
    sv_parent = (ObserveScrollView) findViewById(R.id.sv_parent);

    iv_uptop = (ImageView) findViewById(R.id.iv_uptop);
    tv_content = (TextView) findViewById(R.id.tv_content);
  }


  /**
   * Copies each file URL into both imageUrls and images, then configures the banner with a 3000 ms
   * auto loop and circle indicators; the banner is configured even when the list is empty.
   */
  private void setAdListRun(List<FileData> bannerAds) {
    if (!ListUtils.isEmpty(bannerAds)) {
      images.clear();
      imageUrls = new String[bannerAds.size()];
      for (int i = 0; i < bannerAds.size(); i++) {
        FileData item = bannerAds.get(i);
        imageUrls[i] = item.getFileUrl();
        images.add(item.getFileUrl());
      }
    }
    banner.setAdapter(new MyBannerImageAdapter(images, 1))
        .setLoopTime(3000)
        .isAutoLoop(true)
        .setIndicatorSelectedColor(ContextCompat.getColor(XHThis, R.color.color_main))
        .setIndicatorNormalColor(ContextCompat.getColor(XHThis, R.color.text_d9))
        .setOnBannerListener(this)
        .setIndicator(new CircleIndicator(XHThis));
  }


  private void refreshUI() {
    if (itemData != null) {
      setAdListRun(itemData.getFileList());
      refreshCollectUI();
      // With a common name the title reads "DrugName(CommonName)", for example "A(B)"; otherwise
      // only the drug name is shown.
      if (!StringUtil.isEmpty(itemData.getCommonName())) {
        tv_name.setText(itemData.getDrugName() + "(" + itemData.getCommonName() + ")");
      } else {
        tv_name.setText("" + itemData.getDrugName());
      }
      // Empty producer, standard or attention fields leave the text the layout already has.
      if (!StringUtil.isEmpty(itemData.getProducer())) {
        tv_company.setText("" + itemData.getProducer());
      }
      if (!StringUtil.isEmpty(itemData.getStandard())) {
        tv_size.setText("" + itemData.getStandard());
      }
      if (!StringUtil.isEmpty(itemData.getAttentions())) {
        // Attentions are stored as HTML and rendered by HtmlFromUtils, not set as plain text.
        HtmlFromUtils.setTextFromHtml(this, tv_content, itemData.getAttentions());
      }
    }
  }

  @Override
  public void OnBannerClick(Object data, int position) {//banner点击事件
    Intent intent = new Intent(XHThis, ImageViewActivity.class);
    intent.putExtra("imgs", imageUrls);
    intent.putExtra("pos", position);
    startActivity(intent);
  }

  private void sendMsg() {
    if (mId > 0) {
      // Single-patient path: the prompt names the drug and hz_name; with a null selItem the drug
      // part is empty.
      sureSendPop("确定将" + (selItem != null ? selItem.getDrugName() + " " + selItem.getCommonName() : "") + "发送至" + hz_name + "购买吗", 1);
    } else {
      // No patient preset: the picker is opened in buy mode without labels, and onActivityResult
      // continues the flow.
      Intent intent = new Intent(XHThis, ChoosePatientActivity.class);
      intent.putExtra("showLabel", false);
      intent.putExtra("isBuy", true);
      startActivityForResult(intent, PATIENT_RESULT);
    }
  }


  /**
   * Runs its body only through BaseHttpUtils.goAuthorization, and type decides the recipients.
   * Type 1 sends just mId, type 2 sends every key of selectUserHm, and any other value sends an
   * empty array.
   */
  private void sendRecommendBuy(int type, String qty) {
    BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
      @Override
      public Object onGo() {
        JSONObject jsonObject = new JSONObject();
        try {
          JSONArray array = new JSONArray();
          if (type == 1) { //单聊
            array.put(mId);
          } else if (type == 2) { //多聊
            if (!ListUtils.isEmpty(BWApplication.selectUserHm)) {
              for (Map.Entry<String, PatientData> entry : BWApplication.selectUserHm.entrySet()) {
                // Map keys are parsed as integers; a non-numeric key throws into the catch below,
                // and then no request is made.
                array.put(Integer.valueOf(entry.getKey()));
              }
            }
          }

          // The type field is always the string "0" here, separate from the method's type
          // argument; qty is sent as the raw text from the quantity field.
          jsonObject.put("type", String.valueOf(0));
          if (selItem != null) {
            jsonObject.put("drugId", selItem.getDrugId());
          }
          jsonObject.put("qty", qty);
          jsonObject.put("memerIds", array);
          RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString());
          // The response is delivered on the scheduler set by rxSchedulerHelper, unwrapped by
          // handleResult, and shows a progress dialog while sending; only onNext continues to
          // loadSuccess.
          addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).sendRecommendBuy(body)
              .compose(RxUtil.rxSchedulerHelper())
              .compose(RxUtil.handleResult())
              .subscribeWith(new CommonSubscriber<List<RPMsgBean>>(XHThis, true, "发送中") {
                @Override
                public void onNext(List<RPMsgBean> responseBody) {
                  super.onNext(responseBody);
                  loadSuccess(qty, responseBody);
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
   * Rebuilt on each successful send and holds at most the one selected drug.
   */
  private List<AllDrugsBean> drugsList = new ArrayList<>();

  /**
   * Stamps the sent quantity onto selItem, passes the server's message list with the drug to
   * ChatUtls, shows a confirmation dialog, then clears the selection map so the next multi-send
   * starts empty.
   */
  private void loadSuccess(String qty, List<RPMsgBean> responseBody) {
    drugsList.clear();
    if (selItem != null) {
      drugsList.add(selItem);
    }

    for (AllDrugsBean db : drugsList) {
      db.setQty(qty);
    }
    ChatUtls.sendRecommendMsg(XHThis, responseBody, drugsList);
    DelDialog.getInstance(XHThis).setMessage("已发送").show();
    BWApplication.selectUserHm.clear();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == RESULT_OK && requestCode == PATIENT_RESULT) {
      // The picker returns ids under "content" and names joined by "、" under "userIdName".
      String listIds = data.getStringExtra("content");
      String listNames = data.getStringExtra("userIdName");
      // Without ids no confirmation is shown.
      if (StringUtil.isEmpty(listIds)) return;

      String str = "";
      if (selItem != null) {
        str = selItem.getDrugName() + " " + selItem.getCommonName();
      }
      // If ids came back but names are empty, nothing is shown either.
      if (!StringUtil.isEmpty(listNames)) {
        String sele[] = listNames.split("、");
        String tips = "确定将" + str + "发送至" + listNames + "购买吗";
        // More than four names shortens the prompt to the first three plus a count, for example
        // five names give "a,b,c等5位"; the count is the size of selectUserHm, not the number of
        // split names.
        if (sele.length > 4) { //大于四位
          tips = "确定将" + str + "发送至" + sele[0] + "," + sele[1] + "," + sele[2] + "等" + BWApplication.selectUserHm.size() + "位患者购买吗";
        }
        sureSendPop(tips, 2);
      }
    }
  }

  /**
   * Shows a full-screen focusable share sheet (-1 is MATCH_PARENT). v_01 shares to a chat and v_02
   * to the timeline, while the cancel item and the backdrop only dismiss it. The window is dimmed
   * to 0.7 while the sheet is open and restored to 1.0 on dismiss.
   */
  private void showHeaderPopWindow() {
    View popView = LayoutInflater.from(this).inflate(R.layout.pop_code_share, null);
    final PopupWindow popupWindow = new PopupWindow(popView, -1, -1, true);
    View item1 = popView.findViewById(R.id.v_01);
    View item2 = popView.findViewById(R.id.v_02);
    item1.setVisibility(View.VISIBLE);
    item2.setVisibility(View.VISIBLE);

    TextView item3 = (TextView) popView.findViewById(R.id.item_popupwindows_4);
    //微信分享
    item1.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        popupWindow.dismiss();
        wechatShare(0);
      }
    });
    //朋友圈分享
    item2.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        popupWindow.dismiss();
        wechatShare(1);
      }
    });

    item3.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        popupWindow.dismiss();
      }
    });

    popView.findViewById(R.id.view).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        popupWindow.dismiss();
      }
    });
    popView.findViewById(R.id.ll_popup);
    popupWindow.setOutsideTouchable(true);
    DisplayMetrics dm = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(dm);
    backgroundAlpha(0.7f);
    popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style1);
    popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override
      public void onDismiss() {
        backgroundAlpha(1.0f);
      }
    });
  }

  /**
   * 微信分享
   * 0是分享给微信好友，1是分享到朋友圈
   */
  private void wechatShare(int flag) {

    WXWebpageObject webpage = new WXWebpageObject();

    String title = "邀请您加入示例应用";

    String content = "咨询" + PreferenceUtils.getInstance().getNickName() + "医师，为您打造一对一的在线专业服务，点击进入绑定";

    webpage.webpageUrl = ConstData.Host_URL + "/yy/views/scan.html#/?drid=" + BWApplication.getCurrentUserId() + "&type=" + 0;

    WXMediaMessage msg = new WXMediaMessage(webpage);
    msg.title = title;
    msg.description = content;
    Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_small_launcher);
    msg.setThumbImage(thumb);

    SendMessageToWX.Req req = new SendMessageToWX.Req();
    // The current time in milliseconds tags the request so it can be told apart from earlier
    // requests.
    req.transaction = String.valueOf(System.currentTimeMillis());
    req.message = msg;
    // Any flag other than 0 goes to the timeline.
    req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

    wxApi.sendReq(req);
  }


  // 设置窗口背景透明度
  @Override
  public void backgroundAlpha(float bgAlpha) {
    WindowManager.LayoutParams lp = getWindow().getAttributes();
    lp.alpha = bgAlpha;
    getWindow().setAttributes(lp);
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Banner auto-scrolling runs only while the activity is visible, started here and stopped in
    // onStop.
    if (banner != null) {
      banner.start();
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    if (banner != null) {
      banner.stop();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (banner != null) {
      banner.destroy();
    }
  }

  /**
   * Posts a favourite for drugId. Only the exact reply "Request Success" marks itemData as
   * favourite, refreshes and broadcasts BROADCAST_REFRESH_DRUG; any other reply is shown as a
   * toast.
   */
  private class DataCollectGetAsyncTask extends AsyncTask<String, String, String> {

    DrugApi restApi = new DrugApi();

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
      return restApi.FavDrugPost(drugId);
    }

    @Override
    protected void onPostExecute(String result) {
      // Closes the application-wide progress dialog whether or not the request succeeded.
      BWApplication.getInstance().dismissDialog();

      if (result.equals("Request Success")) {
        if (itemData != null) {
          itemData.setIs_fav(true);
          refreshCollectUI();
          sendBroadcast(new Intent(BroadcastType.BROADCAST_REFRESH_DRUG));
        }
      } else {
        Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
      }

      super.onPostExecute(result);
    }
  }

  private void refreshCollectUI() {
  }

  /**
   * Fetches the detail for drugId; DrugDetailGet returns a status string and leaves the parsed
   * result in the same DrugApi instance, read below with getDrugData.
   */
  private class DataGetAsyncTask extends AsyncTask<String, String, String> {

    DrugApi restApi = new DrugApi();

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
      return restApi.DrugDetailGet(drugId);
    }

    @Override
    protected void onPostExecute(String result) {
      BWApplication.getInstance().dismissDialog();

      // Only this exact status string counts as success; anything else is shown to the user as the
      // error text.
      if (result.equals("Request Success")) {
        itemData = restApi.getDrugData();
        if (itemData != null) {
          refreshUI();
        }
      } else {
        Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
      }

      super.onPostExecute(result);
    }
  }

  /**
   * Quantity confirmation popup shared by both send paths. Clicks repeated within 1000 ms are
   * ignored, and confirming passes type and the entered quantity on to sendRecommendBuy.
   */
  public void sureSendPop(String str, int type) {
    if (FunctionHelper.isFastClick(1000)) {
      return;
    }

    View popView = LayoutInflater.from(this).inflate(R.layout.pop_sure_send, null);
    final PopupWindow pop = new PopupWindow(popView, -1, -1, true);
    LinearLayout popLayout = (LinearLayout) popView.findViewById(R.id.ll_popup);
    LinearLayout reduce = (LinearLayout) popView.findViewById(R.id.reduce);
    LinearLayout add = (LinearLayout) popView.findViewById(R.id.add);
    EditText input = (EditText) popView.findViewById(R.id.input);
    // Puts the cursor after any preset text in the quantity field.
    input.setSelection(input.getText().toString().length());

    TextView content = (TextView) popView.findViewById(R.id.content);
    TextView sure = (TextView) popView.findViewById(R.id.sure);
    TextView cancel = (TextView) popView.findViewById(R.id.cancel);
    content.setText(str);

    // Touches on the popup body hide the soft keyboard and are consumed so they do not reach the
    // backdrop.
    popLayout.setOnTouchListener((v, event) -> {
      try {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        //隐藏软键盘
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
      } catch (Exception e) {
        e.printStackTrace();
      }
      return true;
    });

    reduce.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String etNum = input.getText().toString();
        int num = StringUtil.isEmpty(etNum) ? 0 : Integer.parseInt(etNum);
        // Minus never goes below 1; an empty field counts as 0 and is left unchanged.
        if (num > 1) { //数量最少为1
          --num;
          input.setText(String.valueOf(num));
          input.setSelection(input.getText().toString().length());
        }
      }
    });
    add.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String etNum = input.getText().toString();
        int num = StringUtil.isEmpty(etNum) ? 0 : Integer.parseInt(etNum);
        // Plus on an empty field gives 1, and each tap adds one to the current value.
        ++num;
        input.setText(String.valueOf(num));
        input.setSelection(input.getText().toString().length());
        FunctionHelper.hideSoftInputKey(XHThis);
      }
    });
    cancel.setOnClickListener(v -> {
      pop.dismiss();
    });
    sure.setOnClickListener(v -> {
      String num = input.getText().toString();
      // An empty quantity keeps the popup open with a toast; otherwise the request is sent and the
      // popup closes straight away.
      if (StringUtil.isEmpty(num)) {
        Toast.makeText(XHThis, "请输入数量", Toast.LENGTH_SHORT).show();
      } else {
        sendRecommendBuy(type,num);
        pop.dismiss();
      }

    });
    backgroundAlpha(0.7f);
    pop.setOutsideTouchable(true);
    // Anchored at the bottom of the page's root layout, and dismissing it restores full window
    // brightness.
    pop.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.BOTTOM, 0, 0);
    pop.setOnDismissListener(() -> backgroundAlpha(1.0f));
  }
}
