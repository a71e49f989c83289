/*
 * Shows one article, fetched by the id and type taken from the launching intent, and lets the user
 * send it to patients. onCreate reads the extras, builds the views, then runs DataGetAsyncTask on
 * the application's executor. Its result fills itemData, and refreshUI renders the title, metadata
 * and page blocks from it. The send button either sends straight to the chat contact held in obj
 * or opens SelPatientAty, whose result sets patientType before sendDrNewsNotice runs. The edit
 * action opens NewArticle2Activity and closes this screen.
 */
package com.elrivia.be.act.index.article;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.act.article.SelPatientAty;
import com.elrivia.be.act.common.ImageViewActivity;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.ChatUtls;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.exception.ApiException;
import com.elrivia.be.di.http.model.XhMessageStatus;
import com.elrivia.be.dialog.LoadingDialog;
import com.elrivia.be.eventbus.BusEvent;
import com.elrivia.be.eventbus.EventBusId;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.presenter.api.NewsApi;
import com.elrivia.be.presenter.data.NewsData;
import com.elrivia.be.presenter.data.NewsPageInfo;
import com.elrivia.be.presenter.data.PatientData;
import com.elrivia.be.utils.GlideUtls;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.utils.ViewHub;

import de.greenrobot.event.EventBus;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArticleDetailActiivty extends BaseActivity {

	private TextView tv_subtitle,tv_title, tv_author, tv_disease, tv_time, tv_num, tv_01, tv_02;
	private LinearLayout ll_mid_items;

	/**
	 * Request code for SelPatientAty, matched in onActivityResult.
	 */
	final int REQ_PATIENT = 1987;

	private TextView tv_send;
	private String pkid = "", articleType;
	private NewsData itemData;

	private TextView mTopRightTv;
	private ImageView mTopLeftIv;

	private int optionType=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_article_detail);
		pkid = getIntent().getStringExtra("itemId");
		articleType = getIntent().getStringExtra("articleType");
		// A missing type is sent to the detail request as "0".
		if (StringUtil.isEmpty(articleType))
			articleType = String.valueOf(0);
		obj = (XhMessageStatus) getIntent().getSerializableExtra("obj");//用于聊天发送给患者
		// Type 1 is preview mode: the title reads "文章预览", "编辑" shows at top right and the send
		// button is always visible. In other modes the send button shows only for the article's
		// author.
		optionType = getIntent().getIntExtra("type",0);
		findViews();
		setViews();
		new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService());
	}

	private void findViews() {
		if (optionType ==1)
			((TextView)findViewById(R.id.title_tv)).setText("文章预览");
		else
			((TextView)findViewById(R.id.title_tv)).setText("文章详情");
		mTopLeftIv = (ImageView)findViewById(R.id.left_iv);
		mTopLeftIv.setVisibility(View.VISIBLE);
		mTopLeftIv.setImageResource(R.drawable.topbar_back);
		mTopLeftIv.setOnClickListener(onClick);
		((ImageView)findViewById(R.id.right_tv_iv)).setImageResource(R.drawable.arti_edit);


		if(optionType==1){
			mTopRightTv = (TextView)findViewById(R.id.right_tv);
			mTopRightTv.setVisibility(View.VISIBLE);
			mTopRightTv.setText("编辑");
		}

		// The edit tap area is wired in every mode, not only in preview.
		findViewById(R.id.view_right).setOnClickListener(onClick);

		tv_send = (TextView) findViewById(R.id.public_bottom_tv);
		tv_send.setText("发送给患者");


		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_subtitle = (TextView)findViewById(R.id.tv_subtitle);
		tv_author = (TextView)findViewById(R.id.tv_author);
		tv_time = (TextView)findViewById(R.id.tv_time);
		tv_num = (TextView)findViewById(R.id.tv_num);
		tv_disease = (TextView)findViewById(R.id.tv_disease);

		ll_mid_items = (LinearLayout)findViewById(R.id.ll_mid_items);

		tv_01 = (TextView)findViewById(R.id.tv_01);
		tv_02 = (TextView)findViewById(R.id.tv_02);

	}

	private void setViews() {
		tv_send.setOnClickListener(onClick);
		refreshBottomUI();
	}

	/**
	 * Runs once before the data arrives, when itemData is null and only preview mode shows the
	 * button, and again after loading, when the author check can apply.
	 */
	private void refreshBottomUI(){
		if (optionType ==1){
			tv_send.setVisibility(View.VISIBLE);
		}
		else{
			tv_send.setVisibility(View.GONE);
			if (itemData!=null && itemData.getAuthorId().equals(BWApplication.getCurrentUserId()))
				tv_send.setVisibility(View.VISIBLE);

		}

	}

	private void refreshUI() {

		if (itemData == null)
			return;
		refreshBottomUI();
		tv_title.setText(""+itemData.getTitle());
		if (StringUtil.isEmpty(itemData.getSubTitle())){
			tv_subtitle.setVisibility(View.GONE);
		}else{
			tv_subtitle.setVisibility(View.VISIBLE);
			tv_subtitle.setText("-----------"+itemData.getSubTitle());
		}

		if (StringUtil.isEmpty(itemData.getTags())){
			tv_disease.setVisibility(View.GONE);
		}else{
			tv_disease.setVisibility(View.VISIBLE);
			tv_disease.setText(""+itemData.getTags());
		}

		tv_author.setText(""+itemData.getAuthorName());
		tv_01.setText(""+itemData.getAuthorTitle());
		String createTime = "";
		// Falls back to the end time when the create time is empty or is the text "null" in any
		// letter case.
		if (StringUtil.isEmpty(itemData.getCreateTime()) || itemData.getCreateTime().toLowerCase().equals("null"))
			createTime = itemData.getEndTime();
		else
			createTime = itemData.getCreateTime();
		tv_02.setText(""+itemData.getAuthorHospital());
		tv_time.setText(createTime);
		tv_num.setText(itemData.getClickNum()+"人阅读");

		// Cleared first so that another refresh does not append a second copy of the pages.
		ll_mid_items.removeAllViews();
		if (itemData.getPageInfoList()!=null && itemData.getPageInfoList().size()>0){
			for (int i=0;i<itemData.getPageInfoList().size();i++){
				final NewsPageInfo pageInfo = itemData.getPageInfoList().get(i);
				// A page with non-empty content is shown as text, and any other page as an image.
				// The image view is added only when it has a file path, and Glide is skipped once
				// the activity is finishing.
				if (!StringUtil.isEmpty(pageInfo.getContent())){
					View textView = View.inflate(XHThis, R.layout.item_article_text,null);
					((TextView)textView.findViewById(R.id.tv_content)).setText(""+pageInfo.getContent());
					ll_mid_items.addView(textView);
				}else{
					View picView = View.inflate(XHThis, R.layout.item_articel_pic,null);
					final ImageView iv = (ImageView)picView.findViewById(R.id.iv_content);
					if (!isFinishing())
						GlideUtls.loadPicsFitWidth(this, pageInfo.getFilePath(), iv,
								R.drawable.album_default_image);
					if (!StringUtil.isEmpty(pageInfo.getFilePath())){
						ll_mid_items.addView(picView);
						iv.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								// A one-element array at position 0, so the viewer shows only this
								// image.
								String [] imgs = new String[1];
								imgs[0] = pageInfo.getFilePath();
								Intent intent = new Intent(XHThis, ImageViewActivity.class);
								intent.putExtra("imgs", imgs);
								intent.putExtra("pos", 0);
								startActivity(intent);
							}
						});
					}

				}
			}
		}
	}

	/**
	 * One listener serves the back icon, the edit area and the send button, chosen by view id.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int vId = v.getId();
			if (vId == R.id.left_iv)
				finish();
			else if(vId == R.id.view_right){
				Intent intent = new Intent(XHThis, NewArticle2Activity.class);
				intent.putExtra("itemId",  pkid);
				startActivity(intent);
				finish();
			}
			else if(vId == R.id.public_bottom_tv){
				// A non-null obj means the screen was opened to send into a chat, so the article
				// goes to that contact without choosing patients.
				if (obj!=null){
					sendDrNewsNotice(pkid, true);
				}else{
					Intent intent = new Intent(XHThis, SelPatientAty.class);
					startActivityForResult(intent, REQ_PATIENT);
				}
			}
		}
	};
	XhMessageStatus obj;
	int patientType;
	/**
	 * Builds the JSON body inside goAuthorization. In the chat case it sends mids with the
	 * contact's mid, is_attention false and recive_type as the string "1". Otherwise patientType
	 * decides the target: 1 sends the selected label keys, 2 sends the selected patient ids as
	 * mids, and any other value sends recive_type 0. news_id is always added.
	 */
	private void sendDrNewsNotice(final String news_id, final boolean isIm) {
		BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
			@Override
			public Object onGo() {
				try {
					JSONObject jsObj = new JSONObject();
					JSONArray arr = new JSONArray();
					JSONArray Label = new JSONArray();
					if (isIm){
						arr.put(obj.getMid());
						jsObj.put("is_attention",false);
						jsObj.put("mids",arr);
						jsObj.put("recive_type","1");
					}
					else{
						// For example, patientType 2 with two patients selected in
						// BWApplication.selectUserHm gives mids holding those two keys and
						// recive_type 1.
						if (patientType==1) {
							jsObj.put("recive_type",1);
							for (Map.Entry<Integer, Integer> entry : BWApplication.selectLabelHm.entrySet()) {
								Label.put(entry.getKey());
							}
							jsObj.put("label", Label);
						} else if(patientType==2){
							jsObj.put("recive_type",1);
							for (Map.Entry<String,PatientData> entry : BWApplication.selectUserHm.entrySet()) {
								arr.put(entry.getKey());
							}
							jsObj.put("mids", arr);
						}else{
							jsObj.put("recive_type",0);
						}
					}
					jsObj.put("news_id", news_id);


					RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsObj.toString());
					// The request goes through the shared scheduler and result handler. Its
					// subscription is registered with addSubscribe, and the subscriber is given
					// the text "发送中".
					addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(BaseActivity.TAG).
							SendDrNewsNotice(body).
							compose(RxUtil.rxSchedulerHelper()).
							compose(RxUtil.handleResult()).
							subscribeWith(new CommonSubscriber<Object>(XHThis,true,"发送中") {
								@Override
								public void onNext(Object o) {
									super.onNext(o);
									// On success the user sees a toast, other screens get a
									// ReFresh_Article event, and in the chat case an article
									// message with the pid, title, type and news type of itemData
									// is sent to the contact.
									ViewHub.showivToast("发送成功");
									EventBus.getDefault().post(BusEvent.getEvent(EventBusId.ReFresh_Article, 1));

									if (isIm && itemData!=null){
										ChatUtls.sendArticleMsg(ArticleDetailActiivty.this.obj,
												String.valueOf(itemData.getPid()),
												itemData.getTitle(),
												String.valueOf(itemData.getType()),
												String.valueOf(itemData.getNewsType()));
									}
								}
								@Override
								public void onError(Throwable e) {
									super.onError(e);
									// API errors show the server's message.
									if (e instanceof ApiException){
										ApiException apiException = (ApiException) e;
										String msg = apiException.getErrorMessage();
										Toast.makeText(XHThis,msg, Toast.LENGTH_SHORT).show();
									} else if (e instanceof NullPointerException){
										ViewHub.showivToast("发送成功");
										EventBus.getDefault().post(BusEvent.getEvent(EventBusId.ReFresh_Article, 1));

										if (isIm && itemData!=null){
											ChatUtls.sendArticleMsg(ArticleDetailActiivty.this.obj,
												String.valueOf(itemData.getPid()),
												itemData.getTitle(),
												String.valueOf(itemData.getType()),
												String.valueOf(itemData.getNewsType()));
										}
									}
								}
							}));
				} catch (Exception e) {
					// Failures while building the body are only printed, so nothing is sent.
					e.printStackTrace();
				}
				return null;
			}

		},XHThis);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled selection returns no data, so nothing is sent.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQ_PATIENT:
					// A missing type extra gives 0, which sends with recive_type 0.
					patientType = data.getIntExtra("type",0);
					sendDrNewsNotice(pkid, false);
					break;
				default:
					break;
			}
		}
	}
	/**
	 * Fetches the article off the main thread and keeps the loading dialog open from before the
	 * request until its result comes back.
	 */
	private class DataGetAsyncTask extends AsyncTask<String, String, String> {

		NewsApi restApi = new NewsApi();
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LoadingDialog.getInstance(XHThis).start("加载中");
		}

		@Override
		protected String doInBackground(String... params) {
			return restApi.newsDetailGet(pkid, articleType);
		}

		@Override
		protected void onPostExecute(String ret) {
			LoadingDialog.getInstance(XHThis).stop();
			// Only the exact text "Request Success" counts as success, and the parsed article is
			// then read from the same NewsApi instance. Any other returned text is shown as a
			// toast.
			if (ret.equals("Request Success")) {

				itemData = restApi.getNewsData();
				if (itemData!=null){
					refreshUI();
				}
			} else {
				Toast.makeText(getApplicationContext(), ret,Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(ret);
		}
	}

}
