/*
 * Loads the device's contacts into a searchable, letter-indexed list, lets the user tick several
 * of them, and sends one SMS invitation to every ticked number. onCreate reads the mode extras and
 * builds the views. If READ_CONTACTS and SEND_SMS are already held it loads the contacts at once;
 * otherwise it requests them and loads from onRequestPermissionsResult. Two lists share the same
 * ContactInfo objects: mData4ShowAll holds every contact, and mData4Show is the filtered subset
 * the adapter draws. Each tap rebuilds the selection into selectedHm, which the confirm button
 * reads.
 */
package com.elrivia.be.act.index;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.elrivia.be.BWApplication;
import com.elrivia.be.ConstData;
import com.elrivia.be.R;
import com.elrivia.be.act.index.adapter.InviteContactsAdapter;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.presenter.data.ContactInfo;
import com.elrivia.be.presenter.data.UserData;
import com.elrivia.be.utils.CommonUtils;
import com.elrivia.be.utils.ContactUtils;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.PreferenceUtils;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.widget.sidebar.SideBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InviteContactsActivity extends BaseActivity {
	private InviteContactsActivity activity;

	private ImageView mTopLeftIv;

	InviteContactsAdapter dataAdapter;

	private SideBar side_bar;
	private ListView list_view;

	private TextView tv_input_phone, tv_confirm;


	/**
	 * This list instance is handed to the adapter, so it is cleared and refilled in place rather
	 * than reassigned; a new list would not reach the adapter.
	 */
	private List<ContactInfo> mData4Show = new ArrayList<>();
	/**
	 * Filled by initDatas; filterContacts and the selection scan read from it.
	 */
	private List<ContactInfo> mData4ShowAll = new ArrayList<>();

	private EditText search_et;
	private TextView search_tv;

//	需要的权限：读取联系人(通讯录)、发送短信
	private static String[] PERMISSIONS_STORAGE = new String[]{
			Manifest.permission.READ_CONTACTS,Manifest.permission.SEND_SMS
	};
	/**
	 * Defaults to true when the extra is absent; true builds a clinic invite, false a studio
	 * invite that uses studioId.
	 */
	private boolean isindividual;
	/**
	 * Keyed by the contact's position in mData4ShowAll and rebuilt from the isSelected flags on
	 * every tap, so contacts sharing a name each keep their own entry.
	 */
	private HashMap<String, String> selectedHm = new HashMap<>();
	private String shortUrl="";
	/**
	 * Updated on every keystroke but applied only when the search button is pressed.
	 */
	private String keywordStr = "";
	private String studioId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_invite_contacts);
		activity = this;
		// studioId is read only in studio mode; in individual mode it stays null and is still
		// forwarded to the manual phone-entry screen.
		isindividual=getIntent().getBooleanExtra("isindividual", true);
		if (!isindividual) {
			studioId = getIntent().getStringExtra("studioId");
		}
		findViews();
		setViews();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			List<String> needPermiss = new ArrayList<>();
			// Only permissions not yet granted are requested, so a partial grant asks just for the
			// rest.
			for (String perss : PERMISSIONS_STORAGE) {
				if (ContextCompat.checkSelfPermission(activity, perss) != PackageManager.PERMISSION_GRANTED) {
					needPermiss.add(perss);
				}
			}
			if (!needPermiss.isEmpty()){
				// Request code 1 is the case handled in onRequestPermissionsResult.
				ActivityCompat.requestPermissions(activity,
						needPermiss.toArray(new String[needPermiss.size()]),
						1);
			}else {
				initDatas();
			}
		} else {
			// 低版本系统安装时已授予权限
			initDatas();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode){
			case 1:
				// Contacts load whenever READ_CONTACTS is held, whatever happened to SEND_SMS.
				if(ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED){
					initDatas();
				}else {
					Toast.makeText(activity,"授予通讯录权限后才可以获取联系人哦",Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	private void initDatas(){
		try {
			List<ContactInfo> allContacts = ContactUtils.getAllContacts(XHThis);
			// Both lists receive the same ContactInfo references, so an isSelected flag set
			// through one list is seen in the other.
			mData4Show.clear();
			if (!ListUtils.isEmpty(allContacts)) {
				mData4Show.addAll(allContacts);
				mData4ShowAll.addAll(allContacts);
				// addAll copied the references, so clearing the source list leaves both display
				// lists intact.
				allContacts.clear();
			}
			if (dataAdapter != null){
				dataAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			// A failure while reading contacts is only logged and leaves the list as it was.
			e.printStackTrace();
		}

	}

	private void findViews() {
		TextView titleTv = (TextView) findViewById(R.id.title_tv);
		titleTv.setText("邀请联系人");
		mTopLeftIv = (ImageView) findViewById(R.id.left_iv);
		mTopLeftIv.setVisibility(View.VISIBLE);
		mTopLeftIv.setImageResource(R.drawable.topbar_back);
		mTopLeftIv.setOnClickListener(onClick);

		side_bar = findViewById(R.id.side_bar);
		list_view = findViewById(R.id.list_view);

		search_et = findViewById(R.id.search_et);
		search_tv = findViewById(R.id.search_tv);

		tv_input_phone = findViewById(R.id.tv_input_phone);
		tv_confirm = findViewById(R.id.tv_confirm);

	}

	private void setViews() {
		search_tv.setOnClickListener(onClick);
		tv_input_phone.setOnClickListener(onClick);
		tv_confirm.setOnClickListener(onClick);

		dataAdapter = new InviteContactsAdapter(XHThis, mData4Show);
		list_view.setAdapter(dataAdapter);
		list_view.setOnItemClickListener((parent, view, position, id) -> {
			// The position indexes the filtered list, but the shared object also changes in
			// mData4ShowAll, which the loop below scans. For example, after filtering 10 contacts
			// down to 2, tapping shown item 1 selects it among all 10, and contacts ticked before
			// the filter stay selected.
			mData4Show.get(position).isSelected = !mData4Show.get(position).isSelected;
			dataAdapter.notifyDataSetChanged();
			selectedHm.clear();
			for (int i = 0; i < mData4ShowAll.size(); i++) {
				if (mData4ShowAll.get(i).isSelected) {
					selectedHm.put(String.valueOf(i), mData4ShowAll.get(i).phone);
				}
			}

			// The button looks active only while something is selected; its click handler checks
			// the count again.
			if (selectedHm.size() > 0) {
				tv_confirm.setBackgroundResource(R.drawable.bg_rect_addlabel);
				tv_confirm.setTextColor(ContextCompat.getColor(XHThis, R.color.white));
			} else {
				tv_confirm.setBackgroundResource(R.drawable.bg_rect_gray);
				tv_confirm.setTextColor(ContextCompat.getColor(XHThis, R.color.text_666));
			}
		});
		side_bar.setOnStrSelectCallBack((index, selectStr) -> {
			if (mData4Show == null){
				return;
			}
			// Scrolls to the first shown contact whose firstLetter matches the tapped letter,
			// ignoring case; if none matches, the list does not move.
			for (int i = 0; i < mData4Show.size(); i++) {

				if (selectStr.equalsIgnoreCase(mData4Show.get(i).firstLetter)) {
					list_view.setSelection(i);
					return;
				}
			}
		});

		search_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				keywordStr = s.toString();
			}
			@Override
			public void afterTextChanged(Editable s) {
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
				case R.id.search_tv:
					filterContacts();
					break;

				case R.id.tv_confirm:
					if (selectedHm.size() == 0) {
						Toast.makeText(getApplicationContext(), "请选择联系人", Toast.LENGTH_SHORT).show();
					} else {
						// Joins the non-empty phone numbers with ";" and then drops the trailing
						// separator. For example, phones "111" and "222" give "111;222". The order
						// follows HashMap iteration, not list order. If every selected phone is
						// empty, an empty string is sent.
						String mobiles = "" ;
						for (Map.Entry<String, String> entry : selectedHm.entrySet()) {
							if(!StringUtil.isEmpty(entry.getValue())) {
								mobiles += entry.getValue() + ";";
							}
						}
						if (mobiles.length() > 0) {
							mobiles = mobiles.substring(0, mobiles.length() - 1);
						}
						String docName = "";
						UserData userData = BWApplication.getInstance().getUserData();
						if (userData != null) {
							// docName stays empty when no user data is loaded, leaving a blank
							// name in the message.
							docName = userData.getName();
						}
						String smsText;
						// The clinic link carries the current user id and type=0; the studio link
						// carries studioId.
						if (isindividual) {
							smsText = "我是" + PreferenceUtils.getInstance().getHospitalName() + "的" + docName + "医生，我在示例健康上开通了云端诊所，让我成为您的私人医生可好？关注请点击链接：" + ConstData.Host_URL + "/yy/views/scan.html#/?drid=" + BWApplication.getCurrentUserId() + "&type=0。";
						} else {
							smsText = "我是" + PreferenceUtils.getInstance().getHospitalName() + "的" + docName + "医生，我在示例健康上开通了工作室，让我成为您的私人医生可好？关注请点击链接：" + ConstData.Host_URL + "/yy/views/studio.html?id=" + studioId + "。";
						}
						CommonUtils.SendSMS(XHThis, mobiles, smsText);
						// The screen closes right after handing the message to SendSMS.
						finish();
					}
					break;
				case R.id.tv_input_phone:
					Intent intent = new Intent(XHThis, InviteContactMobieActivity.class)
							.putExtra("isindividual", isindividual)
							.putExtra("studioId", studioId);
					startActivity(intent);
					break;

				default:
					break;
			}
		}
	};

	private void filterContacts() {
		// Rebuilds the shown list from the full list, keeping names that contain the keyword as a
		// case-sensitive substring. An empty keyword restores every named contact, while contacts
		// with empty names are dropped from every filtered result.
		mData4Show.clear();
		for (int i = 0; i < mData4ShowAll.size(); i++) {
			String name = mData4ShowAll.get(i).name;
			if (StringUtil.isEmpty(name)) {
				continue;
			}
			if (name.contains(keywordStr)) {
				mData4Show.add(mData4ShowAll.get(i));
			}
		}
		if (dataAdapter != null) {
			// The adapter holds mData4Show, so refreshing it is enough to show the new subset.
			dataAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}



}
