/*
 * Screen for writing a new article or editing an existing one. On start it fetches the category
 * tree and the visibility scopes. When an "itemId" extra is present it also loads that article and
 * refills the form through refreshUI. The body is a vertical list of subtitle, paragraph and image
 * rows in ll_mid_items. Image rows and the cover are uploaded one at a time as multipart requests,
 * and the returned URL is kept in a view tag or in thumbnailPath. submitData checks the form and
 * builds one JSON body. DataSaveAsyncTask then adds or updates the article depending on whether
 * pkid is set, and previews it, closes the screen, or sends a publish notice.
 */
package com.elrivia.be.act.index.article;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.elrivia.be.BWApplication;
import com.elrivia.be.ConstData;
import com.elrivia.be.R;
import com.elrivia.be.SDCardPath;
import com.elrivia.be.act.article.mode.NewsCategories;
import com.elrivia.be.act.article.mode.RangeBean;
import com.elrivia.be.act.common.ChoosePatientActivity;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.exception.ApiException;
import com.elrivia.be.eventbus.BusEvent;
import com.elrivia.be.eventbus.EventBusId;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.log.LogUtil;
import com.elrivia.be.presenter.api.NewsApi;
import com.elrivia.be.presenter.data.NewsData;
import com.elrivia.be.presenter.data.NewsPageInfo;
import com.elrivia.be.presenter.data.PatientData;
import com.elrivia.be.presenter.data.UserData;
import com.elrivia.be.utils.CommonUtils;
import com.elrivia.be.utils.FunctionHelper;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.utils.ViewHub;
import com.elrivia.be.wheelview.adapter.ChangeDatePopwindow;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增文章
 */

public class NewArticle2Activity extends BaseActivity {

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this instance, so a
	 * newer instance's reference is not wiped by an older one being destroyed.
	 */
	public static NewArticle2Activity mInstance;// 用于其他activity发送事件
	/**
	 * Read from the "type" extra with default 0; it is only used as the second argument to
	 * newsDetailGet.
	 */
	private int type;
	ImageView ivSelf;
	/**
	 * True marks the article as original; then the source and source-URL rows are hidden and those
	 * fields are neither checked nor sent.
	 */
	boolean isSelf = false;
	EditText input_from,input_web,input_summary;//非原创来源、网址 摘要
	ImageView mTopLeftIv;
	TextView mTopRightTv;
	LinearLayout linePatient;
	TextView patient;
	ImageView firstPic;
	TextView seeRange;
	TextView type1;
	TextView type2;
	String typeId1;//一级栏目id, 维护 typeName1的同时,也要维护, typeId1
	String typeId2;//二级栏目id, 维护 typeName2的同时,也要维护, typeId2
	String range;//发送范围 中文
	/**
	 * Scope code sent as visibleScope; the value TYPE_CHOOSE_PATIENT additionally requires a
	 * patient selection.
	 */
	String rangeId;//发送范围id
	String typeName1;
	String typeName2;
	private TextView tv_preview,tv_save,tv_del;//预览、保存、删除按钮
	private EditText et_title;
	private EditText et_disease;//标题, 疾病
	private LinearLayout ll_mid_items;
	private RelativeLayout rl_add_new;
	private NewsData itemData;
	/**
	 * Empty or null means a new article: submitData then sends pkid 0 and DataSaveAsyncTask calls
	 * newsMaxPost. After the first successful add it holds the server's id, so the delete button
	 * appears and later saves go to saveNewsPagePost.
	 */
	private String pkid;//添加传0,修改传int id
	/**
	 * menuList holds the first-level categories from getNewsCategories; subList is rebuilt from
	 * one entry's children each time the second-level picker is opened.
	 */
	List<NewsCategories> menuList = new ArrayList<>(),subList = new ArrayList<>();
	/**
	 * Routes the next uploaded image URL: true sends it to the cover and thumbnailPath, false
	 * sends it to the image row in tmpView.
	 */
	boolean isFirstPic = false;
	List<RangeBean> rangeList = new ArrayList<>();
	/**
	 * Request code for the patient chooser, matched in onActivityResult.
	 */
	final int PATIENT_RESULT = 1000;
	/**
	 * Scope code that shows the patient row and makes submitData require a non-empty
	 * BWApplication.selectUserHm.
	 */
	final String TYPE_CHOOSE_PATIENT = "SPECIFIED_MEMBERS";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_article_new2);
		mInstance = this;
		// Clears the application-wide patient selection so picks from an earlier screen do not
		// carry into this article; refreshUI refills it when editing.
		BWApplication.selectUserHm.clear();
		type = getIntent().getIntExtra("type", 0);
		pkid = getIntent().getStringExtra("itemId");
		
		// findViews must run first because setViews attaches listeners to the fields it assigns;
		// setViews also hides delete while pkid is empty.
		findViews();
		setViews();

		// Both requests are asynchronous; the category and scope pickers stay disabled from
		// findViews until their responses arrive.
		getNewsCategories();//获取栏目
		getNewsSendingRecords();//获取可见范围

		// Edit mode: replaces the "新建文章" title set in findViews and loads the article in the
		// background; refreshUI runs on success.
		if (!StringUtil.isEmpty(pkid)){
			TextView tvTitle = findViewById(R.id.title_tv);
			tvTitle.setText("编辑文章");
			//编辑 获取文章详情
			new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance()
					.getExecutorService(), new String[]{});
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mInstance == this){
			mInstance = null;
		}
	}

	private void findViews(){
		TextView tvTitle = findViewById(R.id.title_tv);
		tvTitle.setText("新建文章");
		ivSelf = findViewById(R.id.ivSelf);
		input_from = findViewById(R.id.input_from);
		input_web = findViewById(R.id.input_web);
		input_summary = findViewById(R.id.input_summary);
		mTopLeftIv = findViewById(R.id.left_iv);
		mTopLeftIv.setVisibility(View.VISIBLE);
		mTopLeftIv.setImageResource(R.drawable.topbar_back);
		mTopRightTv = findViewById(R.id.right_tv);
		linePatient = findViewById(R.id.linePatient);
		patient = findViewById(R.id.patient);
		firstPic = findViewById(R.id.firstPic);
		seeRange = findViewById(R.id.seeRange);
		type1 = findViewById(R.id.type1);
		type2 = findViewById(R.id.type2);
		// Disabled until the category list has loaded; getNewsCategories re-enables them.
		type1.setEnabled(false);
		type2.setEnabled(false);
		seeRange.setEnabled(false);

		mTopRightTv.setVisibility(View.VISIBLE);
		mTopRightTv.setText("发表文章");
		mTopRightTv.setOnClickListener(onClick);

		tv_preview = findViewById(R.id.tv_preview);
		tv_save = findViewById(R.id.tv_save);
		tv_del = findViewById(R.id.tv_del);
		et_title = findViewById(R.id.et_title);
		et_disease = findViewById(R.id.et_disease);
		ll_mid_items = findViewById(R.id.ll_mid_items);
		rl_add_new = findViewById(R.id.rl_add_new);
	}
	
	private void setViews(){
		tv_preview.setOnClickListener(onClick);
		tv_save.setOnClickListener(onClick);
		tv_del.setOnClickListener(onClick);
		rl_add_new.setOnClickListener(onClick);
		ivSelf.setOnClickListener(onClick);
		type1.setOnClickListener(onClick);
		type2.setOnClickListener(onClick);
		mTopLeftIv.setOnClickListener(onClick);
		seeRange.setOnClickListener(onClick);
		firstPic.setOnClickListener(onClick);
		patient.setOnClickListener(onClick);
		linePatient.setOnClickListener(onClick);
		refreshBottomUI();
	}

	/**
	 * Fills the shared nameList/codeList from the given level and opens a wheel popup positioned
	 * on the current choice. The callback stores the chosen name and then looks up its id at the
	 * same index of the parallel code list.
	 */
	private void selType(List<NewsCategories> myList, int level){//选择 一级栏目 二级栏目
		nameList.clear();
		codeList.clear();
		for (NewsCategories itemBean : myList){
			nameList.add(itemBean.getName());
			codeList.add(String.valueOf(itemBean.getId()));
		}
		ChangeDatePopwindow categoryPopwindow = new ChangeDatePopwindow(XHThis,nameList);
		if (level==1){//一级栏目
			// getSelectPos returns 0 when nothing matches, so a fresh choice starts on the first
			// entry.
			categoryPopwindow.setCurrentItem(getSelectPos(menuList,typeName1,typeId1));
		}else {//二级栏目
			categoryPopwindow.setCurrentItem(getSelectPos(subList,typeName2,typeId2));
		}
		//popwindw的依赖view
		categoryPopwindow.showAtLocation(level==1?type1:type2, Gravity.BOTTOM, 0, 0);
		categoryPopwindow.setBirthdayListener(s -> {
			if (level==1){
				// Picking a different first-level name clears the second level, because the old
				// child belongs to the previous parent; re-picking the same name keeps it.
				if (!s.equals(typeName1)){
					typeName2 = null;
					typeId2 = null;
					type2.setText("");
				}
				type1.setText(s);
				typeName1 = s;
			}else {
				type2.setText(s);
				typeName2 = s;
			}

			// The id comes from the first entry whose name equals the choice, so duplicate names
			// resolve to the earliest one.
			int size = nameList.size();
			for (int i=0; i < size; i++){
				if (nameList.get(i).equals(s)){
					if (level==1){
						typeId1 = codeList.get(i);
					}else {
						typeId2 = codeList.get(i);
					}
					break;
				}
			}
		});
	}

	/**
	 * Parallel lists (same index = same entry), rebuilt each time selType or selRange opens, so
	 * they always reflect the most recently opened picker.
	 */
	List<String> nameList = new ArrayList<>();
	List<String> codeList = new ArrayList<>();
	List<String> rangeNameList = new ArrayList<>();
	List<String> rangeCodeList = new ArrayList<>();

	/**
	 * Same wheel-popup pattern as selType, for the visibility scope; choosing the patient scope
	 * reveals the patient row.
	 */
	private void selRange(List<RangeBean> myList){//选择 可见范围
		rangeNameList.clear();
		rangeCodeList.clear();
		for (RangeBean itemBean : myList){
			rangeNameList.add(itemBean.getName());
			rangeCodeList.add(itemBean.getCode());
		}
		ChangeDatePopwindow rangePopwindow = new ChangeDatePopwindow(XHThis,rangeNameList);
		int currentIndex = 0;
		// The wheel is preselected only when both the stored name and code match an entry;
		// otherwise it opens at index 0.
		if (!StringUtil.isEmpty(range) && !StringUtil.isEmpty(rangeId)){
			int size = myList.size();
			for (int i=0; i < size; i++){
				if (myList.get(i).getName().equals(range) && myList.get(i).getCode().equals(rangeId)){
					currentIndex = i;
					break;
				}
			}
		}
		rangePopwindow.setCurrentItem(currentIndex);
		//popwindw的依赖view
		rangePopwindow.showAtLocation(seeRange, Gravity.BOTTOM, 0, 0);
		rangePopwindow.setBirthdayListener(s -> {
			seeRange.setText(s);
			range = s;
			// rangeId is taken from the first scope with the chosen name; if none matches, rangeId
			// keeps its previous value.
			for (RangeBean itemBean : rangeList){
				if (itemBean.getName().equals(range)){
					rangeId = itemBean.getCode();
					break;
				}
			}
			if (rangeId.equals(TYPE_CHOOSE_PATIENT)){
				linePatient.setVisibility(View.VISIBLE);
				findViewById(R.id.view_patient).setVisibility(View.VISIBLE);
			}else{
				linePatient.setVisibility(View.GONE);
				findViewById(R.id.view_patient).setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Original articles hide both source input rows and their dividers; otherwise all four are
	 * shown again.
	 */
	private void changeSelfUI() {
		ivSelf.setBackgroundResource(isSelf?R.drawable.blueselect:R.drawable.blueunselect);
		findViewById(R.id.lineFrom1).setVisibility(isSelf?View.GONE:View.VISIBLE);
		findViewById(R.id.lineFrom2).setVisibility(isSelf?View.GONE:View.VISIBLE);
		findViewById(R.id.viewFrom1).setVisibility(isSelf?View.GONE:View.VISIBLE);
		findViewById(R.id.viewFrom2).setVisibility(isSelf?View.GONE:View.VISIBLE);
	}

	/**
	 * Requires both name and id to match. For example, with typeName1 "A" and typeId1 "7", it
	 * returns the index of the entry named A with id 7. An empty list or no match gives 0.
	 */
	private int getSelectPos(List<NewsCategories> myList, String typeName, String typeId){
		if (!ListUtils.isEmpty(myList)){
			int size = myList.size();
			for (int i=0; i < size; i++){
				if (myList.get(i).getName().equals(typeName) && String.valueOf(myList.get(i).getId()).equals(typeId)){
					return i;
				}
			}
		}
		return 0;
	}

	/**
	 * Checks fields in a fixed order: title, disease, source, category, scope, patients, cover,
	 * summary, then body rows. The first failure shows a toast and returns without sending.
	 * optionType is 0 save, 1 preview, 2 publish, as passed from onClick.
	 */
	private void submitData(int optionType){
		JSONObject jsonObject = new JSONObject();
		try{
			if (StringUtil.isEmpty(pkid)){
				jsonObject.put("pkid",  0);
			}else {
				jsonObject.put("pkid",  Integer.valueOf(pkid));
			}

			String title = et_title.getText().toString();
			if (StringUtil.isEmpty(title)){
				Toast.makeText(XHThis,"标题不能为空",Toast.LENGTH_SHORT).show();
				return;
			}else{
				// removeStyle collapses blank-line pairs before the text is sent; the disease tags
				// and subtitle get the same treatment.
				jsonObject.put("NewsTitle",  removeStyle(title));
			}

			String disease = et_disease.getText().toString();
			if (StringUtil.isEmpty(disease)){
				Toast.makeText(XHThis,"疾病不能为空",Toast.LENGTH_SHORT).show();
				return;
			}else{
				jsonObject.put("Tags",  removeStyle(disease));
			}

			jsonObject.put("original",  isSelf);
			if (!isSelf){
				String from = input_from.getText().toString();
				String web = input_web.getText().toString();
				if (StringUtil.isEmpty(from)){
					Toast.makeText(XHThis,"非原创请输入来源",Toast.LENGTH_SHORT).show();
					return;
				}
				if (StringUtil.isEmpty(web)){
					Toast.makeText(XHThis,"非原创请输入来源网址",Toast.LENGTH_SHORT).show();
					return;
				}
				jsonObject.put("source", from);
				jsonObject.put("sourceUrl", web);
			}
			// A second-level id, when chosen, replaces the first-level id in categoryId; the first
			// level is still required.
			if (StringUtil.isEmpty(typeId1)){
				Toast.makeText(XHThis,"请选择发布的一级栏目",Toast.LENGTH_SHORT).show();
				return;
			}else{
				if (!StringUtil.isEmpty(typeId2)){
					jsonObject.put("categoryId", typeId2);
				}else{
					jsonObject.put("categoryId", typeId1);
				}
			}
			if (StringUtil.isEmpty(rangeId)){
				Toast.makeText(XHThis,"请选择文章的可见范围",Toast.LENGTH_SHORT).show();
				return;
			}else{
				jsonObject.put("visibleScope", rangeId);
				if (rangeId.equals(TYPE_CHOOSE_PATIENT)){
					if (ListUtils.isEmpty(BWApplication.selectUserHm)){
						Toast.makeText(XHThis,"请选择患者",Toast.LENGTH_SHORT).show();
						return;
					}
					// Joins the keys of the selection map, each followed by a comma. For example,
					// keys "12" and "15" give "12,15," in the map's iteration order.
					Iterator it = BWApplication.selectUserHm.entrySet().iterator();
					String specifiedIds= "";
					while (it.hasNext()) {
						Map.Entry en = (Map.Entry) it.next();
						String key = (String) en.getKey();
						specifiedIds += key + ",";
					}
					jsonObject.put("specifiedIds",  specifiedIds.substring(0, specifiedIds.length()));
				}
			}
			if (StringUtil.isEmpty(thumbnailPath)){
				Toast.makeText(XHThis,"请上传封面图片",Toast.LENGTH_SHORT).show();
				return;
			}else{
				jsonObject.put("thumbnailPath", thumbnailPath);
			}
			String summary = input_summary.getText().toString();
			if (StringUtil.isEmpty(summary)){
				Toast.makeText(XHThis,"请输入摘要",Toast.LENGTH_SHORT).show();
				return;
			}else{
				jsonObject.put("summary",  summary);
			}
			UserData userData = BWApplication.getInstance().getUserData();
			if(userData != null){
				// drid is added only when user data is available.
				jsonObject.put("drid",  userData.getUserObjId() + "");
			}
			// Content is sent empty; the body travels as DrNewsPageInfos entries instead.
			jsonObject.put("Content", "");
			JSONArray jsonArray = new JSONArray();
			// Each child is a subtitle, paragraph or image row. findViewById returns null for ids
			// a row lacks, and the resulting exception is caught, so each try block acts only on
			// its own row type. A return inside a try still ends submitData.
			int size = ll_mid_items.getChildCount();
			for (int i=0; i<size; i++){
				View view = ll_mid_items.getChildAt(i);
				try{
					String subTitle = ((EditText)view.findViewById(R.id.et_single)).getText().toString();
					if (StringUtil.isEmpty(subTitle)){
						Toast.makeText(XHThis,"副标题不能为空",Toast.LENGTH_SHORT).show();
						return;
					}else{
						// Only one subtitle row can exist (hasSubTitle), so NewsSTitle holds at
						// most one value.
						jsonObject.put("NewsSTitle",  removeStyle(subTitle));
					}
				}catch (Exception e){
					e.printStackTrace();
				}

				try{
					String tvContent = ((EditText)view.findViewById(R.id.et_multi)).getText().toString();
					if (StringUtil.isEmpty(tvContent)){
						Toast.makeText(XHThis,"段落不能为空",Toast.LENGTH_SHORT).show();
						return;
					}else{
						String finalContent = removeStyle(tvContent);
						JSONObject obj = new JSONObject();
						if (StringUtil.isEmpty(pkid)){
							obj.put("drnews_id", "0");
						}else {
							obj.put("drnews_id", pkid);
						}
						// number is the child index, so a subtitle at index 0 shifts the count.
						// For example, rows [subtitle, paragraph, image] give entries numbered 1
						// (content) and 2 (file_path).
						obj.put("number", i);
						obj.put("content", finalContent);
						obj.put("file_path", "");
						jsonArray.put(obj);
					}
				}catch (Exception e){
					e.printStackTrace();
				}
				try{
					ImageView ivContent = view.findViewById(R.id.iv_content);
					// The tag holds the uploaded URL; an image row never given a picture has no
					// tag, throws, and is skipped without a toast.
					String url = ivContent.getTag().toString();
					if (!TextUtils.isEmpty(url)){
						JSONObject imageObj = new JSONObject();
						if (StringUtil.isEmpty(pkid)){
							imageObj.put("drnews_id", "0");
						}else {
							imageObj.put("drnews_id", pkid);
						}
						imageObj.put("number", i);
						imageObj.put("content", "");
						imageObj.put("file_path", url);
						jsonArray.put(imageObj);
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}
			// Fails when no paragraph or image row produced an entry; a lone subtitle does not
			// count.
			if (jsonArray.length() == 0){
				Toast.makeText(XHThis,"您还没有添加段落或图片",Toast.LENGTH_SHORT).show();
				return;
			}else{
				jsonObject.put("DrNewsPageInfos", jsonArray);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The params carry the JSON text and optionType as a string, which doInBackground parses
		// back.
		new DataSaveAsyncTask().executeOnExecutor(BWApplication.getInstance()
				.getExecutorService(), new String[]{jsonObject.toString(), optionType +""});
	}

	/**
	 * The delete button is shown only once the article has a server id.
	 */
	private void refreshBottomUI(){
		if (StringUtil.isEmpty(pkid)){
			tv_del.setVisibility(View.GONE);
		}else{
			tv_del.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Fills the form from itemData after a detail load and rebuilds every body row from scratch
	 * with the same delete and tap handlers as newly added rows.
	 */
	private void refreshUI() {//编辑更新界面
		refreshBottomUI();
		if (itemData == null){ return;}

		et_title.setText(""+ itemData.getTitle());//标题
		et_disease.setText(""+ itemData.getTags());//疾病
		if (itemData.isOriginal()){//原创 是否
			isSelf = true;
			ivSelf.setBackgroundResource(R.drawable.blueselect);
		}else{
			isSelf = false;
			ivSelf.setBackgroundResource(R.drawable.blueunselect);
		}
		// Applies the row visibility that matches the isSelf value just set.
		changeSelfUI();
		if (!isSelf){
			if (!StringUtil.isEmpty(itemData.getSource())){
				input_from.setText(itemData.getSource());
			}
			if (!StringUtil.isEmpty(itemData.getSourceUrl())){
				input_web.setText(itemData.getSourceUrl());
			}
		}
		if (!StringUtil.isEmpty(itemData.getSummary())){
			input_summary.setText(itemData.getSummary());
		}
		if (!StringUtil.isEmpty(itemData.getVisibleScope())){
			rangeId = itemData.getVisibleScope();
			// Known scope codes get fixed labels; an unknown code leaves the label blank but is
			// still kept in rangeId and sent back on save.
			switch (rangeId){//可见范围 确定
				case "ALL":
					seeRange.setText("平台所有会员可见");
					break;
				case "INVITED_MEMBERS":
					seeRange.setText("医生所邀请的会员可见");
					break;
				case TYPE_CHOOSE_PATIENT:
					seeRange.setText("指定的会员可见");
					break;
				default:
					seeRange.setText("");
					break;
			}

			if (rangeId.equals(TYPE_CHOOSE_PATIENT)){
				linePatient.setVisibility(View.VISIBLE);
				// Splits on commas and skips empty pieces, so a trailing comma adds no entry; each
				// patient is rebuilt from its id alone.
				if (!StringUtil.isEmpty(itemData.getSpecifiedIds())){
					String[] patients = itemData.getSpecifiedIds().split(",");
					BWApplication.selectUserHm.clear();
					for (String str : patients){
						if (!StringUtil.isEmpty(str)){
							PatientData bean = new PatientData(str);
							BWApplication.selectUserHm.put(str, bean);
						}
					}
					patient.setText("已选择" + BWApplication.selectUserHm.size() +"位患者");
				}
			}else{
				linePatient.setVisibility(View.GONE);
			}
		}
		if (!StringUtil.isEmpty(itemData.getThumbnailPath())){
			// Storing the existing cover URL lets submitData pass the cover check without a new
			// upload.
			thumbnailPath = itemData.getThumbnailPath();
			Picasso.with(this).load(itemData.getThumbnailPath()).placeholder(R.drawable.album_default_image).into(firstPic);//封面图片
		}

		ll_mid_items.removeAllViews();
		if (!StringUtil.isEmpty(itemData.getSubTitle())){//副标题
			View singleView = View.inflate(XHThis, R.layout.item_article_single, null);
			final EditText et_single = singleView.findViewById(R.id.et_single);
			et_single.setText(""+itemData.getSubTitle());
			ll_mid_items.addView(singleView);
			// Prevents a second subtitle from being added through the add popup; the row's delete
			// handler resets it.
			hasSubTitle = true;
			ImageView iv_del = singleView.findViewById(R.id.iv_del);
			iv_del.setOnClickListener(v12 -> {//点击 副标题 删除按钮
				ll_mid_items.removeView(singleView);
				hasSubTitle = false;
			});
		}

		// Pages with non-empty content become paragraph rows; the rest become image rows, added in
		// list order.
		if (itemData.getPageInfoList() != null && itemData.getPageInfoList().size() > 0){
			int size = itemData.getPageInfoList().size();
			for (int i = 0; i < size; i++){
				NewsPageInfo bean = itemData.getPageInfoList().get(i);
				if (!StringUtil.isEmpty(bean.getContent())){//段落
					View multiView = View.inflate(XHThis, R.layout.item_article_multi, null);
					final EditText et_multi = multiView.findViewById(R.id.et_multi);
					et_multi.setText(""+bean.getContent());
					ll_mid_items.addView(multiView);
					ImageView iv_del = multiView.findViewById(R.id.iv_del);
					iv_del.setOnClickListener(v13 -> {//点击 段落 删除按钮
						ll_mid_items.removeView(multiView);
					});
				}else{//图片
					View imageView = View.inflate(XHThis, R.layout.item_article_image, null);
					ImageView iv_content = imageView.findViewById(R.id.iv_content);//图片
					if(!StringUtil.isEmpty(bean.getFilePath())){
						// The tag is the URL that submitData reads back when saving.
						iv_content.setTag(bean.getFilePath());
						Picasso.with(this).load(bean.getFilePath()).placeholder(R.drawable.album_default_image).into(iv_content);
					}
					// Remembers the tapped row so uploadImageSuccess knows which image view
					// receives the new URL.
					iv_content.setOnClickListener(v -> {//点击 图片点击 事件
						isFirstPic = false;
						tmpView = iv_content;
						showPicPopWindow();
					});
					ll_mid_items.addView(imageView);
					ImageView iv_del = imageView.findViewById(R.id.iv_del);
					iv_del.setOnClickListener(v1 -> {//点击 图片删除 X号
						ll_mid_items.removeView(imageView);
					});
				}
			}
		}
	}
	
	/**
	 * 请求权限后的系统回调
	 * requestCode 请求状态码
	 * permissions 请求的权限
	 * grantResults 权限状态码的授权情况
	 * */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Codes 111 and 112 match the requests made in showPicPopWindow; after a grant the chosen
		// action is retried. Any denial shows a toast asking for storage and camera permissions.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (FunctionHelper.isGrant(grantResults)){
			//彻底允许后
			switch (requestCode) {
				case 111://拍照
					selectPicFromCamera();
					break;
				case 112://本地
					selectPicFromLocal();
					break;
			}
		}else{
			Toast.makeText(XHThis, "请授予存储和相机权限后重试", Toast.LENGTH_LONG).show();
		}
	}
	
	//添加框 添加(副标题和段落)
	private void showAddPopWindow(){
		//设置layout布局
		View popView = LayoutInflater.from(this).inflate(R.layout.pop_article_add, null);
		//设置弹窗的宽度和高度
		final PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		// Add menu: the first option inserts the single subtitle row, the second appends a
		// paragraph row, the third appends an image row. Each choice closes the popup.
		LinearLayout ll_add1 = popView.findViewById(R.id.ll_add1);
		LinearLayout ll_add2 = popView.findViewById(R.id.ll_add2);
		LinearLayout ll_add3 = popView.findViewById(R.id.ll_add3);
		ll_add1.setOnClickListener(v -> {
			if (hasSubTitle){
				Toast.makeText(XHThis,"您已添加过副标题",Toast.LENGTH_SHORT).show();
				return;
			}else{
				final View singleView = View.inflate(XHThis, R.layout.item_article_single, null);
				// Inserted at index 0 so the subtitle always sits above the paragraphs.
				ll_mid_items.addView(singleView, 0);
				hasSubTitle = true;
				ImageView iv_del = singleView.findViewById(R.id.iv_del);
				iv_del.setOnClickListener(v12 -> {//点击 副标题 删除按钮
					ll_mid_items.removeView(singleView);
					hasSubTitle = false;
				});
			}
			popupWindow.dismiss();
		});
		ll_add2.setOnClickListener(v -> {
			final View multiView = View.inflate(XHThis, R.layout.item_article_multi, null);
			// Paragraph and image rows are appended at the end, which sets their page numbers in
			// submitData.
			ll_mid_items.addView(multiView);
			ImageView iv_del = multiView.findViewById(R.id.iv_del);
			iv_del.setOnClickListener(v12 -> {//点击 段落 删除按钮
				ll_mid_items.removeView(multiView);
			});
			popupWindow.dismiss();
		});
		ll_add3.setOnClickListener(v -> {
			View imageView = View.inflate(XHThis, R.layout.item_article_image, null);
			ImageView iv_content = imageView.findViewById(R.id.iv_content);//图片
			iv_content.setOnClickListener(v1 -> {//点击 图片点击 事件
				isFirstPic = false;
				tmpView = iv_content;
				showPicPopWindow();
			});
			ll_mid_items.addView(imageView);
			ImageView iv_del = imageView.findViewById(R.id.iv_del);
			iv_del.setOnClickListener(v12 -> {//点击 图片删除 X号
				ll_mid_items.removeView(imageView);
			});
			popupWindow.dismiss();
		});
		popView.setOnClickListener(v -> {
			popupWindow.dismiss();
		});
		// Dims the window to 0.7 alpha while the popup is open; the dismiss listener restores 1.
		backgroundAlpha(0.7f);
		popupWindow.setAnimationStyle(R.style.LightPopDialogAnim);
		LinearLayout ll_popup = popView.findViewById(R.id.ll_popup);
		popupWindow.setOutsideTouchable(true);
		//获取窗口的宽高
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int screenHeight = metric.heightPixels;
		int top = popView.getTop();
		int popViewBottom = popView.getBottom();
		popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		// Dismisses on finger-up outside the vertical span of ll_popup; it returns true, so this
		// listener consumes every touch on the backdrop.
		popView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int height = ll_popup.getTop();
				int bottom = ll_popup.getBottom();
				int y = (int) event.getY();
				Log.e("yu","y=>"+y+"==>height==>"+height+"==>>bottom=>>"+bottom);
				if(event.getAction() == MotionEvent.ACTION_UP){
					if(y<height||y>bottom){
						popupWindow.dismiss();
					}
				}
				return true;
			}
		});
		popupWindow.setOnDismissListener(() -> backgroundAlpha(1f));
	}

	//照相,去相册
	public void showPicPopWindow(){
		//设置layout布局
		View popView = LayoutInflater.from(this).inflate(R.layout.pop_select_pic, null);
		//设置弹窗的宽度和高度
		final PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		//拍照
		TextView grabPhoto = popView.findViewById(R.id.item_popupwindows_1);
		// Camera or gallery chooser for both the cover and image rows; which one receives the
		// result depends on isFirstPic and tmpView, set before this opens.
		TextView album = popView.findViewById(R.id.item_popupwindows_2);
		TextView cancel = popView.findViewById(R.id.item_popupwindows_4);
		//获取照相的图片
		grabPhoto.setOnClickListener(v -> {
			popupWindow.dismiss();
			// Set before the permission check so it holds when the capture result arrives;
			// uploadImage reads it to decide on compression.
			isTakePhoto = true;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){            //6.0以上，需要权限申请
				// On API 23 and above, both storage and camera permissions must already be
				// granted; otherwise they are requested with code 111 and the action resumes in
				// onRequestPermissionsResult.
				if(ContextCompat.checkSelfPermission(XHThis, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
						&& ContextCompat.checkSelfPermission(XHThis, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){
					//则可以直接操作
					selectPicFromCamera();
				}else{
					//提出申请
					String[] needPermission = FunctionHelper.getNeedPermission(1);
					ActivityCompat.requestPermissions(XHThis, needPermission, 111);
				}
			}else{//6.0以下，无需申请，直接操作
				selectPicFromCamera();
			}
		});
		//选择图库的图片
		album.setOnClickListener(v -> {
			popupWindow.dismiss();
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){        //6.0以上，需要权限申请
				// The gallery path checks the same two permissions but requests with code 112.
				if(ContextCompat.checkSelfPermission(XHThis, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
						&& ContextCompat.checkSelfPermission(XHThis, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){
					//则可以直接操作
					selectPicFromLocal();
				}else{
					//提出申请
					String[] needPermission = FunctionHelper.getNeedPermission(2);
					ActivityCompat.requestPermissions(XHThis, needPermission, 112);
				}
			}else{//6.0以下，无需申请，直接操作
				selectPicFromLocal();
			}
		});
		cancel.setOnClickListener(v -> {
			popupWindow.dismiss();
		});
		//设置显示动画
		popupWindow.setAnimationStyle(R.style.LightPopDialogAnim);
		LinearLayout ll_popup = popView.findViewById(R.id.ll_popup);
		//点击外部隐藏弹出窗口
		popupWindow.setOutsideTouchable(true);
		//获取窗口的宽高
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		backgroundAlpha(0.7f);
		popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		popView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int height = ll_popup.getTop();
				int bottom = ll_popup.getBottom();
				int y = (int) event.getY();
				Log.e("yu","y=>"+y+"==>height==>"+height+"==>>bottom=>>"+bottom);
				if(event.getAction() == MotionEvent.ACTION_UP){
					if(y<height||y>bottom){
						popupWindow.dismiss();
					}
				}
				return true;
			}
		});
		popupWindow.setOnDismissListener(() -> backgroundAlpha(1f));
	}
	
	//设置手机屏幕的背景透明度
	@Override
	public void backgroundAlpha(float bgAlpha) {
		// Changes the activity window's own alpha, which is how both popups dim the screen behind
		// them.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	/**
	 * Image view of the row whose picture is being chosen; set only by row taps, not by the cover.
	 */
	private ImageView tmpView;
	private String picPath = "";

	/**
	 * 添加选项的点击事件
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// One listener for every clickable view, dispatching on view id.
			int id = v.getId();
			if (id == R.id.left_iv) {//返回键
				FunctionHelper.hideSoftInput(XHThis);//隐藏软盘
				finish();
			} else if (id == R.id.ivSelf) {
				isSelf = !isSelf;
				changeSelfUI();
			} else if (id == R.id.right_tv) {//发表文章
				// Publish, preview and save differ only in the optionType passed on; the action
				// happens in DataSaveAsyncTask after the server accepts the data.
				submitData(2);
			} else if (id == R.id.tv_preview) {//预览
				submitData(1);
			} else if (id == R.id.tv_save) {//保存
				submitData(0);
			} else if (id == R.id.tv_del) {//删除按钮
				JSONObject jsonObject = new JSONObject();
				try{
					// Reached only from the delete button, which refreshBottomUI shows only when
					// pkid is set.
					jsonObject.put("news_id",  Integer.valueOf(pkid));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				new DataDelAsyncTask().executeOnExecutor(BWApplication.getInstance()
						.getExecutorService(), new String[]{jsonObject.toString()});
			} else if (id == R.id.rl_add_new) {//添加新的标题... 加号弹窗
				FunctionHelper.hideSoftInput(XHThis);//隐藏软盘
				showAddPopWindow();
			} else if (id == R.id.type1) {//一级栏目
				if (ListUtils.isEmpty(menuList)){
					ViewHub.showShortToast(XHThis,"暂无栏目信息可供选择");
					return;
				}
				selType(menuList, 1);
			} else if (id == R.id.type2) {//二级栏目
				if (ListUtils.isEmpty(menuList)){
					ViewHub.showShortToast(XHThis,"暂无栏目信息可供选择");
					return;
				}
				if (StringUtil.isEmpty(typeName1) || StringUtil.isEmpty(typeId1)){
					ViewHub.showShortToast(XHThis,"请先选择一级栏目");
					return;
				}
				// Rebuilds the second-level list from the children of the first-level entry
				// matching both the stored name and id.
				subList.clear();
				for (NewsCategories bean : menuList){//遍历一级栏目
					if (bean.getName().equals(typeName1) && String.valueOf(bean.getId()).equals(typeId1)){//确定 一级栏目
						if (!ListUtils.isEmpty(bean.getChildren())){
							subList.addAll(bean.getChildren());//添加从<二级栏目>
						}
						break;
					}
				}
				if (ListUtils.isEmpty(subList)){
					ViewHub.showShortToast(XHThis,"暂无栏目信息可供选择");
					return;
				}
				selType(subList,2);
			} else if (id == R.id.firstPic) {//封面照片 点击事件
				// Routes the next upload to the cover instead of a body row.
				isFirstPic = true;
				showPicPopWindow();
			} else if (id == R.id.seeRange) {//可见范围
				if (ListUtils.isEmpty(rangeList)){
					ViewHub.showShortToast(XHThis,"暂无范围可供选择");
					return;
				}
				selRange(rangeList);
			} else if (id == R.id.patient || id == R.id.linePatient) {//选择患者
				Intent intent1 = new Intent(XHThis,ChoosePatientActivity.class);
				intent1.putExtra("showLabel",false);
				intent1.putExtra("isBuy",false);
				// The chooser's result is handled under PATIENT_RESULT, which only refreshes the
				// count label.
				startActivityForResult(intent1, PATIENT_RESULT);
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any non-OK result, including a cancelled capture or pick, is ignored.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
			case REQUEST_CODE_CAMERA://照相
				// The camera writes to the URI given in EXTRA_OUTPUT, so the file is read from
				// cameraFile rather than from data.
				if (cameraFile != null && cameraFile.exists()){
					picPath = cameraFile.getAbsolutePath();
				}else {
					Toast.makeText(XHThis,"图片获取失败",Toast.LENGTH_SHORT).show();
					return;
				}
				if (!StringUtil.isEmpty(picPath)){
					// OkHttp calls back on a background thread, so UI updates are posted to the
					// main thread.
					uploadImage(picPath, new OnUploadCallback() {
						@Override
						public void onSuccess(String response) {
							LogUtil.log("i", "httpPost=============>requestUrl", ""+response);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									uploadImageSuccess(response);
								}
							});
						}
						@Override
						public void onFailed() {
							runOnUiThread(() -> Toast.makeText(XHThis, "上传失败", Toast.LENGTH_SHORT).show());
						}
					});
				}
				break;
			// 186 is the request code used in selectPicFromLocal.
			case 186://本地图库
				if (data == null){return;}
				// An empty path from getCopyFilePath means nothing is uploaded and no toast is
				// shown.
				picPath = getCopyFilePath(data.getData());
				if (!StringUtil.isEmpty(picPath)){
					uploadImage(picPath, new OnUploadCallback() {
						@Override
						public void onSuccess(String body) {
							runOnUiThread(() -> uploadImageSuccess(body));
						}
						@Override
						public void onFailed() {
							runOnUiThread(() -> Toast.makeText(XHThis, "上传失败", Toast.LENGTH_SHORT).show());
						}
					});
				}
				break;
			case PATIENT_RESULT://选择患者
				// The count comes from the shared selection map.
				patient.setText("已选择" + BWApplication.selectUserHm.size() +"位患者");
				break;
		}
	}

	private boolean isTakePhoto = false;

	/**
	 * Expects retcode 0 and a non-empty data array whose first object has a non-empty Url; for
	 * example {"retcode":0,"data":[{"Url":"x"}]} yields "x". Any other shape, or unparsable text,
	 * shows the failure toast.
	 */
	private void uploadImageSuccess(String data){
		try {
			JSONObject obj = new JSONObject(data);
			if (obj.optInt("retcode") == 0){//请求成功
				JSONArray array = obj.optJSONArray("data");
				String url = "";
				if (array != null && array.length() > 0){
					url = array.optJSONObject(0).optString("Url");
					if (!StringUtil.isEmpty(url)){
						if (isFirstPic){
							thumbnailPath = url;
							Picasso.with(this)
									.load(url)
									.placeholder(R.drawable.album_default_image)
									.into(firstPic);
						}else{
							if (tmpView != null){
								tmpView.setTag(url);
								Picasso.with(this)
										.load(url)
										.placeholder(R.drawable.album_default_image)
										.into(tmpView);
							}
						}
						return;
					}
				}
				showUploadFailTosat();
			}else{//业务处理异常
				showUploadFailTosat();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			showUploadFailTosat();
		}
	}

	/**
	 * 上传图片
	 */
	private void uploadImage(String reqFile, OnUploadCallback myCallback)
	{

		// Runs after goAuthorization and builds a multipart form with a "file" part and a "type"
		// part. It posts the form with the session headers and enqueues the call; both callbacks
		// run off the main thread.
		BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
			@Override
			public Object onGo() {
				final StringBuilder url = new StringBuilder(ConstData.GENERAL_URL)
						.append("MasterData/uploadImage");
				OkHttpClient client = new OkHttpClient();
				MultipartBody.Builder requestBody = new MultipartBody.Builder()
						.setType(MultipartBody.FORM);
				File file = new File(reqFile);
				// 1048576 bytes is 1 MiB; only files above it are compressed, and a null result
				// from compressFile keeps the original file.
				if (isTakePhoto && file.exists() && file.length() > 1048576){//图片大于1m 就进行压缩一下
					File tmpFile = new CommonUtils().compressFile(reqFile);
					if (tmpFile != null){
						file = tmpFile;
					}
				}

				RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
				// If the file does not exist, the request goes out with only the "type" part.
				if (file.exists()){
					requestBody.addFormDataPart("file", file.getName(), fileBody);
				}
				requestBody.addFormDataPart("type", ConstData.TYPE_HJWZ);

				RequestBody body = requestBody.build();
				Request request = new Request.Builder()
						.url(url.toString())
						.header("Authorization", BWApplication.getAuthorization())
						.header("App_version", BWApplication.versionName)
						.header("channelId", "" + 5)
						.header("Cookie", BWApplication.getmMyCookie())
						.header("Content-Type", "application/json;charset=UTF-8")
						.header("Accept", "application/json")
						.header("Connection", "keep-alive")
						.post(body)
						.build();
				client.newCall(request).enqueue(new Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						myCallback.onFailed();
					}

					@Override
					public void onResponse(Call call, Response response) throws IOException {
						// The body is read whatever the HTTP status, so server errors also reach
						// onSuccess; there uploadImageSuccess judges them by retcode.
						String result = response.body().string();
						myCallback.onSuccess(result);
					}
				});
				return null;
			}
		}, this);
	}

	//拍照,
	private File cameraFile;
	String thumbnailPath;
	public static final int REQUEST_CODE_CAMERA = 18;
	private static final int MULTISELECT_REQUEST_IMAGE = 2;
	/**
	 * Names the capture file after the current millisecond in the image cache directory and
	 * creates that directory if needed, then hands the camera a writable URI.
	 */
	public void selectPicFromCamera() {
		cameraFile = new File(SDCardPath.IMAGE_PATH_CACHE, System.currentTimeMillis() + ".jpg");
		cameraFile.getParentFile().mkdirs();
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,
				getUriForFile(XHThis, cameraFile)), REQUEST_CODE_CAMERA);
	}

	private static Uri getUriForFile(Context context, File file) {
		if (context == null || file == null) {
			throw new NullPointerException();
		}
		Uri uri;
		if (Build.VERSION.SDK_INT >= 24) {
			uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
		} else {
			uri = Uri.fromFile(file);
		}
		return uri;
	}

	/**
	 * 选择本地图片
	 */
	public void selectPicFromLocal() {
		try {
			// Opens the system image picker on external media; the result comes back with request
			// code 186.
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			// 授予临时权限
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivityForResult(intent, 186);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void getNewsCategories() {//获取栏目列表  全部栏目
		try{
			BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
				@Override
				public Object onGo() {
					addSubscribe(HttpManager.getInstance().getPinHuoNetCacheApi(TAG).getNewsCategories()
							.compose(RxUtil.rxSchedulerHelper()).compose(RxUtil.handleResult())
							.subscribeWith(new CommonSubscriber<List<NewsCategories>>(XHThis, true, "加载中"){

								@Override
								public void onNext(List<NewsCategories> data) {
									super.onNext(data);
									// Both pickers are enabled as soon as a response arrives, even
									// an empty one; the click handlers then report that there are
									// no categories.
									type1.setEnabled(true);
									type2.setEnabled(true);
									if (!ListUtils.isEmpty(data)){
										// Appends without clearing; it is called once, from
										// onCreate.
										menuList.addAll(data);
									}
								}

								@Override
								public void onError(Throwable e) {
									super.onError(e);
									if (e instanceof ApiException) {
										String msg = ((ApiException)e).getErrorMessage();
										Toast.makeText(XHThis,msg,Toast.LENGTH_SHORT).show();
									}
								}
							}));
					return null;
				}
			}, XHThis);
		}catch (Exception e){
			e.printStackTrace();
		}
	}


	public void getNewsSendingRecords() {//可见范围
		try{
			BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
				@Override
				public Object onGo() {
					try{
						addSubscribe(HttpManager.getInstance().getPinHuoNetCacheApi(TAG).getNewsVisibleScopes()
								.compose(RxUtil.rxSchedulerHelper()).compose(RxUtil.handleResult())
								.subscribeWith(new CommonSubscriber<List<RangeBean>>(XHThis){

									@Override
									public void onNext(List<RangeBean> data) {
										super.onNext(data);
										// Cleared first so a repeated response replaces the list
										// instead of duplicating it.
										rangeList.clear();
										if (!ListUtils.isEmpty(data)){
											rangeList.addAll(data);
										}
										seeRange.setEnabled(true);
									}

									@Override
									public void onError(Throwable e) {
										super.onError(e);
										if (e instanceof ApiException) {
											String msg = ((ApiException)e).getErrorMessage();
											Toast.makeText(XHThis,msg,Toast.LENGTH_SHORT).show();
										}
									}
								}));
					}catch (Exception e){
						e.printStackTrace();
					}
					return null;
				}
			}, XHThis);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/**编辑时需要
	 * 根据id获取文章
	 */
	private class DataGetAsyncTask extends
			AsyncTask<String, String, String> {
		/**
		 * Each task creates its own NewsApi; the parsed article is read from it after a successful
		 * call.
		 */
		NewsApi restApi = new NewsApi();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Runs off the main thread; the returned status string is examined in onPostExecute.
			return restApi.newsDetailGet(pkid, String.valueOf(type));
		}


		@Override
		protected void onPostExecute(String result) {
			// Success is signalled by the exact string "Request Success"; any other text is shown
			// to the user as the error.
			if (result.equals("Request Success")) {// 验证成功
				itemData = restApi.getNewsData();
				if (itemData != null){
					refreshUI();
				}
			} else {// 请求失败
				Toast.makeText(XHThis, result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * True while a subtitle row exists; set by showAddPopWindow and refreshUI, cleared by that
	 * row's delete button.
	 */
	private boolean hasSubTitle = false;
	//添加文章 更新文章
	private class DataSaveAsyncTask extends
			AsyncTask<String, String, String> {
		NewsApi restApi = new NewsApi();
		int optionType = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// params[1] is the optionType string from submitData.
			optionType = Integer.valueOf(params[1]);
			// Existing articles are updated through saveNewsPagePost; new ones are created through
			// newsMaxPost.
			if (!StringUtil.isEmpty(pkid)){
				return restApi.saveNewsPagePost(params[0]);
			} else {
				return restApi.newsMaxPost(params[0]);
			}
		}


		@Override
		protected void onPostExecute(String result) {
			if (result.equals("Request Success")) {// 验证成功
				if (StringUtil.isEmpty(pkid)){//添加文章
					// Stores the new article's id, so a following preview, save or delete targets
					// it.
					pkid = restApi.getDataContent();
				}
				refreshBottomUI();
				// Preview opens the detail screen for the saved id with type 1 and keeps this
				// screen open for further edits.
				if (optionType == 1){//预览
					Intent intent = new Intent(XHThis, ArticleDetailActiivty.class);
					intent.putExtra("itemId", pkid);
					intent.putExtra("type",  1);
					startActivity(intent);
				}else if (optionType == 0){//保存
					ViewHub.showShortToast(XHThis,"保存成功");
					// The refresh event carries 0 for save; publish posts the same event with 1.
					EventBus.getDefault().post(BusEvent.getEvent(EventBusId.ReFresh_Article, 0));
					finish();
				}else if (optionType == 2){//发表pkid
					// Publishing first saves, then sends the notice; the screen closes only after
					// the notice call completes.
					sendDrNewsNotice(pkid);
				}
			} else {// 请求失败
				Toast.makeText(XHThis, result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	//删除文章
	private class DataDelAsyncTask extends
			AsyncTask<String, String, String> {
		NewsApi restApi = new NewsApi();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Deletes by the current pkid; on success only a toast is shown and the screen stays
			// open.
			return restApi.newsDeletePost(pkid);
		}


		@Override
		protected void onPostExecute(String result) {
			if (result.equals("Request Success")) {// 验证成功
				Toast.makeText(XHThis, "操作成功", Toast.LENGTH_SHORT).show();
			} else {// 请求失败
				Toast.makeText(XHThis, result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Sends the publish notice for the saved article. On success it shows a toast, posts
	 * ReFresh_Article with 1 and finishes. A NullPointerException reaching onError takes the same
	 * path; other non-API errors only get the base handling.
	 */
	private void sendDrNewsNotice(String newsId){//文章发表通知
		BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
			@Override
			public Object onGo() {
				try{
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("news_id", newsId);
					RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString());
					addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).SendDrNewsNotice(body)
							.compose(RxUtil.rxSchedulerHelper()).compose(RxUtil.handleResult())
							.subscribeWith(new CommonSubscriber<Object>(XHThis, true,"发送中"){

								@Override
								public void onNext(Object o) {
									super.onNext(o);
									ViewHub.showivToast("发送成功");
									EventBus.getDefault().post(BusEvent.getEvent(EventBusId.ReFresh_Article, 1));
									finish();
								}

								@Override
								public void onError(Throwable e) {
									super.onError(e);
									if (e instanceof ApiException) {
										String msg = ((ApiException)e).getErrorMessage();
										Toast.makeText(XHThis,msg,Toast.LENGTH_SHORT).show();
									}else if (e instanceof NullPointerException){
										ViewHub.showivToast("发送成功");
										EventBus.getDefault().post(BusEvent.getEvent(EventBusId.ReFresh_Article, 1));
										finish();
									}
								}
							}));
				}catch (Exception e){
					e.printStackTrace();
				}
				return null;
			}
		}, XHThis);
	}

	/**
	 * Result hook for uploadImage; both methods are called on OkHttp's thread, so implementations
	 * post to the main thread.
	 */
	public static interface OnUploadCallback
	{
		public void onSuccess(String response);

		public void onFailed();

	}
	/**
	 * Replaces each non-overlapping pair of newlines with one in a single pass. For example,
	 * "a\n\n\n\nb" becomes "a\n\nb" and "a\n\n\nb" becomes "a\n\nb".
	 */
	private String removeStyle(String oldStr){
		return oldStr.replaceAll("\n\n","\n");
	}
}
