/*
 * A recipient picker screen offering three modes held in selectItem: send to all (0), send to some
 * (1), or send to some but not oneself (2). Label rows are loaded off the main thread into two
 * lists, one per partial mode, and each tap toggles the row's flag and its entry in the shared
 * static map BWApplication.selectLabelHm. Patients are picked in ChoosePatientActivity, and their
 * names come back through onActivityResult. Confirming packs the mode, selected label ids, label
 * names, patient ids and names into the result intent. Switching mode clears both shared maps and
 * every row flag, so selections never carry across modes.
 */
package com.elrivia.be.act.patient;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.act.common.ChoosePatientActivity;
import com.elrivia.be.act.patient.adapter.ChooseReceiverGroupAdapter;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.dialog.LoadingDialog;
import com.elrivia.be.presenter.api.DoctorApi;
import com.elrivia.be.presenter.data.LabelData;
import com.elrivia.be.presenter.data.PatientData;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.utils.ViewHub;
import com.elrivia.be.widget.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class ChooseReceiverActivity extends BaseActivity {

	private ImageView mTopLeftIv;// 返回

	private TextView mRightTv; // 确定

	/**
	 * Request code matched in onActivityResult to recognise the patient picker's reply.
	 */
	private static final int PATIENT_RESULT = 2004; // 患者名称返回值

	private LinearLayout linesendsome;
	private LinearLayout linenosendsome;
	
	RelativeLayout rl1;
	RelativeLayout rl2;
	RelativeLayout rl3;
	/**
	 * Drives refreshUI, changeUI and the confirm branch; values outside 0 to 2 fall through every
	 * switch and leave the UI untouched.
	 */
	private int selectItem = 0; // 0 全部发送 1部分发送 2部分但不发送本人

	private LinearLayout ll_child_2;
	private LinearLayout ll_child_3;
	
	private TextView tv_title_2_bottom;
	private TextView tv_title_3_bottom;
	private TextView tv_title_2_bottom_user;
	private TextView tv_title_3_bottom_user;
	
	private ImageView iv_selected_1;
	private ImageView iv_selected_2;
	private ImageView iv_selected_3;
	
	private ImageView iv_tri_2;
	private ImageView iv_tri_3;
	
	private ListViewForScrollView lv_label_2;
	private ListViewForScrollView lv_label_3;
	ChooseReceiverGroupAdapter dataAdapter2;
	ChooseReceiverGroupAdapter dataAdapter3;
	/**
	 * Both lists are filled from the same label list, so they hold the same LabelData objects and
	 * a select flag set through one list also shows in the other.
	 */
	List<LabelData> mData4Show2 = new ArrayList<LabelData>();
	List<LabelData> mData4Show3 = new ArrayList<LabelData>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.aty_choose_receiver);
		
		// The lists are emptied before any view or adapter reads them, so the screen starts with
		// no rows until the background load finishes.
		mData4Show2.clear();
		mData4Show3.clear();
		// The caller may reopen the screen in the mode it last returned; with no extra, mode 0 is
		// used.
		selectItem = getIntent().getIntExtra("selectItem",0);
		findViews();
		setViews();
		// Runs after setViews so the adapters already exist when onPostExecute notifies them.
		new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService());
	}

	/**
	 * Only looks up views and attaches the shared click listener; both expand arrows start
	 * pointing down to match collapsed panels.
	 */
	private void findViews() {
		// 标题
		TextView tv = (TextView) findViewById(R.id.title_tv);
		tv.setText("收件人");

		mTopLeftIv = (ImageView) findViewById(R.id.left_iv);
		mTopLeftIv.setVisibility(View.VISIBLE);
		mTopLeftIv.setImageResource(R.drawable.topbar_back);
		mTopLeftIv.setOnClickListener(onClick);

		mRightTv = (TextView) findViewById(R.id.right_tv);
		mRightTv.setVisibility(View.VISIBLE);
		mRightTv.setText("确定");
		mRightTv.setOnClickListener(onClick);

		rl1 = (RelativeLayout) findViewById(R.id.rl1);
		rl2 = (RelativeLayout) findViewById(R.id.rl2);
		rl3 = (RelativeLayout) findViewById(R.id.rl3);
		linesendsome = (LinearLayout) findViewById(R.id.linesendsome);
		linenosendsome = (LinearLayout) findViewById(R.id.linenosendsome);
		rl1.setOnClickListener(onClick);
		rl2.setOnClickListener(onClick);
		rl3.setOnClickListener(onClick);
		ll_child_2 = (LinearLayout) findViewById(R.id.ll_child_2);
		ll_child_3 = (LinearLayout) findViewById(R.id.ll_child_3);
		tv_title_2_bottom = (TextView) findViewById(R.id.tv_title_2_bottom);
		tv_title_3_bottom = (TextView) findViewById(R.id.tv_title_3_bottom);
		tv_title_2_bottom_user = (TextView) findViewById(R.id.tv_title_2_bottom_user);
		tv_title_3_bottom_user = (TextView) findViewById(R.id.tv_title_3_bottom_user);
		
		iv_selected_1 = (ImageView) findViewById(R.id.iv_selected_1);
		iv_selected_2 = (ImageView) findViewById(R.id.iv_selected_2);
		iv_selected_3 = (ImageView) findViewById(R.id.iv_selected_3);
		
		iv_tri_2 = (ImageView) findViewById(R.id.iv_tri_2);
		iv_tri_3 = (ImageView) findViewById(R.id.iv_tri_3);
		iv_tri_2.setImageResource(R.drawable.iv_down);
		iv_tri_3.setImageResource(R.drawable.iv_down);
		
		lv_label_2 = (ListViewForScrollView) findViewById(R.id.lv_label_2);
		lv_label_3 = (ListViewForScrollView) findViewById(R.id.lv_label_3);
	}

	private void setViews() {
		iv_selected_1.setOnClickListener(onClick);
		iv_selected_2.setOnClickListener(onClick);
		iv_selected_3.setOnClickListener(onClick);
		
		tv_title_2_bottom.setOnClickListener(onClick);
		tv_title_3_bottom.setOnClickListener(onClick);
		
		// The adapters wrap the live lists, so later clear and addAll calls show after
		// notifyDataSetChanged without a new adapter.
		dataAdapter2 = new ChooseReceiverGroupAdapter(ChooseReceiverActivity.this, mData4Show2);
		lv_label_2.setAdapter(dataAdapter2);
		lv_label_2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Toggles membership: the first tap stores the label id as both key and value, and
				// a second tap removes it, so the map mirrors the row's flag.
				if(!BWApplication.selectLabelHm.containsKey(mData4Show2.get(position).getLabel())){
					BWApplication.selectLabelHm.put(mData4Show2.get(position).getLabel(), mData4Show2.get(position).getLabel());
				}else{
					BWApplication.selectLabelHm.remove(mData4Show2.get(position).getLabel());
				}
				// The flag is flipped separately from the map, so the two stay in step only while
				// no other code changes just one of them.
				mData4Show2.get(position).setSelect(!mData4Show2.get(position).isSelect());
				dataAdapter2.notifyDataSetChanged();
			}
		});
		
		dataAdapter3 = new ChooseReceiverGroupAdapter(ChooseReceiverActivity.this, mData4Show3);
		lv_label_3.setAdapter(dataAdapter3);
		lv_label_3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(!BWApplication.selectLabelHm.containsKey(mData4Show3.get(position).getLabel())){
					BWApplication.selectLabelHm.put(mData4Show3.get(position).getLabel(), mData4Show3.get(position).getLabel());
				}else{
					BWApplication.selectLabelHm.remove(mData4Show3.get(position).getLabel());
				}
				mData4Show3.get(position).setSelect(!mData4Show3.get(position).isSelect());
				dataAdapter3.notifyDataSetChanged();
			}
		});
		
		// Draws the starting mode taken from the intent before any label data has arrived.
		refreshUI();
	}

	/**
	 * 
	 * @Description: 页面UI改变
	 */
	private void refreshUI() {
		// changeUI toggles the child panel of the chosen mode; the explicit VISIBLE that follows
		// in cases 1 and 2 forces it open anyway, so a mode change always ends expanded.
		switch (selectItem) {
		case 0:// 全部发送
			changeUI(0);
			break;
		case 1:// 部分发送
			changeUI(1);
			
			ll_child_2.setVisibility(View.VISIBLE);
			
			tv_title_2_bottom_user.setVisibility(View.GONE);
			linesendsome.setVisibility(View.GONE);
			// Names are joined with a trailing comma, for example two patients Li and Wang give
			// "Li,Wang,"; map iteration order decides the sequence.
			String names = "";
			if (BWApplication.selectUserHm.size()>0) {
				tv_title_2_bottom_user.setVisibility(View.VISIBLE);
				for(Map.Entry<String,PatientData> entry : BWApplication.selectUserHm.entrySet()){
					names+=entry.getValue().getPatient_name()+",";
				}
				tv_title_2_bottom_user.setText(names);
				if (tv_title_2_bottom_user.getVisibility()!=View.VISIBLE) {
					tv_title_2_bottom_user.setVisibility(View.VISIBLE);
				}
				if (linesendsome.getVisibility()!=View.VISIBLE) {
					linesendsome.setVisibility(View.VISIBLE);
				}
			}
			break;
		case 2:// 部分但不发送本人
			changeUI(2);
			
			ll_child_3.setVisibility(View.VISIBLE);
			
			tv_title_3_bottom_user.setVisibility(View.GONE);
			linenosendsome.setVisibility(View.GONE);
			String names3 = "";
			if (BWApplication.selectUserHm.size()>0) {
				tv_title_3_bottom_user.setVisibility(View.VISIBLE);
				for(Map.Entry<String,PatientData> entry : BWApplication.selectUserHm.entrySet()){
					names3+=entry.getValue().getPatient_name()+",";
				}
				tv_title_3_bottom_user.setText(names3);
				if (tv_title_3_bottom_user.getVisibility()!=View.VISIBLE) {
					tv_title_3_bottom_user.setVisibility(View.VISIBLE);
				}
				if (linenosendsome.getVisibility()!=View.VISIBLE) {
					linenosendsome.setVisibility(View.VISIBLE);
				}
			}
			break;
		}
		// Refreshes both lists so rows cleared by a mode switch redraw as unselected.
		dataAdapter2.notifyDataSetChanged();
		dataAdapter3.notifyDataSetChanged();
	}
	
	/**
	 * 
	 * @Description: UI的具体改变
	 * @param position
	 */
	private void changeUI(int position){
		// Marks the tick for the given mode, hides the other two ticks and sets each arrow from
		// its panel's final visibility; case 0 collapses both panels outright.
		switch (position) {
		case 0:
			if (iv_selected_1.getVisibility() != View.VISIBLE) {
				iv_selected_1.setVisibility(View.VISIBLE);
			}
			if (iv_selected_2.getVisibility() != View.INVISIBLE) {
				iv_selected_2.setVisibility(View.INVISIBLE);
			}
			if (iv_selected_3.getVisibility() != View.INVISIBLE) {
				iv_selected_3.setVisibility(View.INVISIBLE);
			}
			if (ll_child_2.getVisibility() != View.GONE) {
				ll_child_2.setVisibility(View.GONE);
			}
			if (ll_child_3.getVisibility() != View.GONE) {
				ll_child_3.setVisibility(View.GONE);
			}
			iv_tri_2.setImageResource(R.drawable.iv_down);
			iv_tri_3.setImageResource(R.drawable.iv_down);
			break;
		case 1:
			if (iv_selected_1.getVisibility() != View.INVISIBLE) {
				iv_selected_1.setVisibility(View.INVISIBLE);
			}
			if (iv_selected_2.getVisibility() != View.VISIBLE) {
				iv_selected_2.setVisibility(View.VISIBLE);
			}
			if (iv_selected_3.getVisibility() != View.INVISIBLE) {
				iv_selected_3.setVisibility(View.INVISIBLE);
			}
			// The panel of the chosen mode is flipped rather than set, so calling this twice for
			// the same mode closes it again.
			if (ll_child_2.getVisibility() == View.VISIBLE) {
				ll_child_2.setVisibility(View.GONE);
			}else{
				ll_child_2.setVisibility(View.VISIBLE);
			}
			if (ll_child_2.getVisibility() == View.VISIBLE) {
				iv_tri_2.setImageResource(R.drawable.iv_up);
			}else{
				iv_tri_2.setImageResource(R.drawable.iv_down);
			}
			// The other mode's panel is always closed here, so its arrow always ends pointing
			// down.
			if (ll_child_3.getVisibility() != View.GONE) {
				ll_child_3.setVisibility(View.GONE);
			}
			if (ll_child_3.getVisibility() == View.VISIBLE) {
				iv_tri_3.setImageResource(R.drawable.iv_up);
			}else{
				iv_tri_3.setImageResource(R.drawable.iv_down);
			}
			break;
		case 2:
			if (iv_selected_1.getVisibility() != View.INVISIBLE) {
				iv_selected_1.setVisibility(View.INVISIBLE);
			}
			if (iv_selected_2.getVisibility() != View.INVISIBLE) {
				iv_selected_2.setVisibility(View.INVISIBLE);
			}
			if (iv_selected_3.getVisibility() != View.VISIBLE) {
				iv_selected_3.setVisibility(View.VISIBLE);
			}
			if (ll_child_3.getVisibility() == View.VISIBLE) {
				ll_child_3.setVisibility(View.GONE);
			}else{
				ll_child_3.setVisibility(View.VISIBLE);
			}
			if (ll_child_3.getVisibility() == View.VISIBLE) {
				iv_tri_3.setImageResource(R.drawable.iv_up);
			}else{
				iv_tri_3.setImageResource(R.drawable.iv_down);
			}
			if (ll_child_2.getVisibility() != View.GONE) {
				ll_child_2.setVisibility(View.GONE);
			}
			if (ll_child_2.getVisibility() == View.VISIBLE) {
				iv_tri_2.setImageResource(R.drawable.iv_up);
			}else{
				iv_tri_2.setImageResource(R.drawable.iv_down);
			}
			break;
		}
	}
	
	/**
	 * One listener serves back, confirm, patient picking and the three mode rows and ticks,
	 * branching on the clicked view's id.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {
		public void onClick(android.view.View v) {
			// 返回
			int id = v.getId();
			if (id == R.id.left_iv) {
				finish();
			} else if (id == R.id.right_tv) {
				// Defaults are empty strings and false, so mode 0 returns an empty label, label
				// text and id list.
				String label = "";
				String labelstr = "";
				boolean isAttention = false; // 是否是特别关注
				String usersname = "";
				String mids = ""; // 选中患者的ID
				switch (selectItem) {
					case 0: // 全部发送
					break;
					case 1: // 部分发送
						// 标签用标签的id，用户用用户的id
						JSONArray labelIds = new JSONArray();
						for(int i = 0;i<mData4Show2.size();i++){
							// Label id -1 is the added "特别关注" row; it only sets isAttention and is
							// never put into the id array.
							if(mData4Show2.get(i).getLabel() == -1){
								if(mData4Show2.get(i).isSelect()){
									isAttention = true;
								}
							}else{
								if(mData4Show2.get(i).isSelect()){
									labelIds.put(mData4Show2.get(i).getLabel());
									labelstr += mData4Show2.get(i).getName()+"、";
									
									// Each selected label id is written into the shared map on
									// confirm, so the emptiness check below passes once any label
									// row is selected.
									BWApplication.selectLabelHm.put(mData4Show2.get(i).getLabel(), 0);
								}
							}
						}
						// JSON array text of the ids, for example rows 3 and 7 selected give
						// "[3,7]" and label text "name3、name7、", with "特别关注、" appended when the -1
						// row is also selected.
						label = labelIds.toString();
						
						if (isAttention) {
							labelstr+="特别关注、";
						}
						
					break;
					case 2: // 部分但不发本人
						JSONArray jo_us = new JSONArray();
						for(int i = 0;i<mData4Show3.size();i++){
							if(mData4Show3.get(i).getLabel() == -1){
								if(mData4Show3.get(i).isSelect()){
									isAttention = true;
								}
							}else{
								if(mData4Show3.get(i).isSelect()){
									jo_us.put(mData4Show3.get(i).getLabel());
									labelstr += mData4Show2.get(i).getName()+"、";
									BWApplication.selectLabelHm.put(mData4Show3.get(i).getLabel(), 0);
								}
							}
						}
						label = jo_us.toString();
						if (isAttention) {
							labelstr+="特别关注、";
						}
					break;
					default:
					break;
				}
				
				
				// Patient ids are the map keys parsed as integers, for example keys "12" and "40"
				// give "[12,40]"; a key that is not a whole number makes Integer.valueOf throw.
				if (BWApplication.selectUserHm.size()>0) {
					JSONArray jo_us = new JSONArray();
					for(Map.Entry<String,PatientData> entry : BWApplication.selectUserHm.entrySet()){
						jo_us.put(Integer.valueOf(entry.getKey()));
					}
					mids = jo_us.toString();
				}
				
				Intent intent = new Intent();
				Bundle data = new Bundle();
				data.putInt("recive_type", selectItem);
				data.putString("label", label);
				data.putString("labelstr", labelstr);
				data.putString("mids", mids);
				// The check runs after the bundle is filled but before setResult, so an empty
				// partial selection only shows a toast and keeps the screen open.
				if(selectItem == 1 || selectItem == 2){
					if(BWApplication.selectUserHm.size() == 0 && BWApplication.selectLabelHm.size() == 0){
						ViewHub.showToast(XHThis, "请选择收件人");
						return;
					}
				}
				// Names are read back from the visible summary text, so this is whatever refreshUI
				// or onActivityResult last wrote there, trimmed.
				if(selectItem==1){
					usersname = tv_title_2_bottom_user.getText().toString().trim();;
				}else if(selectItem == 2){
					usersname = tv_title_3_bottom_user.getText().toString().trim();
				}
				data.putString("usersname", usersname);
				data.putBoolean("is_attention", isAttention);
				intent.putExtras(data);
				setResult(RESULT_OK, intent);
				finish();
				
			} else if(id == R.id.tv_title_2_bottom || id == R.id.tv_title_3_bottom) {
				// The same picker serves both partial modes; which summary receives its reply is
				// decided later by selectItem.
				Intent intent_patient = new Intent(ChooseReceiverActivity.this, ChoosePatientActivity.class);
				intent_patient.putExtra("showLabel", true);
				startActivityForResult(intent_patient, PATIENT_RESULT);
			} else if(id == R.id.rl1 || id == R.id.iv_selected_1) {
				// Tapping the current mode returns early, so the selections made so far are not
				// wiped.
				if (selectItem==0) { return; }
				selectItem = 0;
				
				// Leaving a partial mode clears both shared maps and every row flag before
				// redrawing.
				BWApplication.selectLabelHm.clear();
				BWApplication.selectUserHm.clear();
				for(int i = 0 ;i< mData4Show2.size();i++){
					mData4Show2.get(i).setSelect(false);
				}
				for(int i = 0 ;i< mData4Show3.size();i++){
					mData4Show3.get(i).setSelect(false);
				}
				
				refreshUI();
			} else if(id == R.id.rl2 || id == R.id.iv_selected_2) {
				// A second tap on the active mode only opens or closes its panel and keeps the
				// current selections.
				if(selectItem == 1){
					if (ll_child_2.getVisibility() == View.VISIBLE) {
						ll_child_2.setVisibility(View.GONE);
					}else{
						ll_child_2.setVisibility(View.VISIBLE);
					}
					if (ll_child_2.getVisibility() == View.VISIBLE) {
						iv_tri_2.setImageResource(R.drawable.iv_up);
					}else{
						iv_tri_2.setImageResource(R.drawable.iv_down);
					}
					return;}
				// Switching into this mode resets all selections the same way the mode 0 branch
				// does, then redraws through refreshUI.
				selectItem = 1;
				
				BWApplication.selectLabelHm.clear();
				BWApplication.selectUserHm.clear();
				for(int i = 0 ;i< mData4Show2.size();i++){
					mData4Show2.get(i).setSelect(false);
				}
				for(int i = 0 ;i< mData4Show3.size();i++){
					mData4Show3.get(i).setSelect(false);
				}
				refreshUI();
			} else if(id == R.id.rl3 || id == R.id.iv_selected_3) {
				if(selectItem == 2){
					if (ll_child_3.getVisibility() == View.VISIBLE) {
						ll_child_3.setVisibility(View.GONE);
					}else{
						ll_child_3.setVisibility(View.VISIBLE);
					}
					if (ll_child_3.getVisibility() == View.VISIBLE) {
						iv_tri_3.setImageResource(R.drawable.iv_up);
					}else{
						iv_tri_3.setImageResource(R.drawable.iv_down);
					}
					return;}
				selectItem = 2;
				
				BWApplication.selectLabelHm.clear();
				BWApplication.selectUserHm.clear();
				for(int i = 0 ;i< mData4Show2.size();i++){
					mData4Show2.get(i).setSelect(false);
				}
				for(int i = 0 ;i< mData4Show3.size();i++){
					mData4Show3.get(i).setSelect(false);
				}
				refreshUI();
			}
		}
	};

	/**
	 * Loads the label list on the application executor; the loading dialog is shown before the
	 * request and stopped when the result arrives.
	 */
	private class DataGetAsyncTask extends AsyncTask<String, String, String> {
		DoctorApi restApi = new DoctorApi();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LoadingDialog.getInstance(XHThis).start("加载中");
		}

		@Override
		protected String doInBackground(String... params) {
			// Returns a status string; on success the parsed labels are kept in restApi and read
			// in onPostExecute.
			return restApi.LabelListGet();
		}

		@Override
		protected void onPostExecute(String result) {
			LoadingDialog.getInstance(XHThis).stop();
			// Any other status string is treated as an error message and shown as a toast.
			if (result.equals("Request Success")) {
				List<LabelData> labels = restApi.getLabelList();
				mData4Show2.clear();
				mData4Show3.clear();
				// The "特别关注" row with id -1 is added only when the server returned at least one
				// label, and the same instance goes into both lists, so toggling it in one list
				// also shows in the other.
				if(labels != null && labels.size()>0){
					mData4Show2.addAll(labels);
					mData4Show3.addAll(labels);
					LabelData data2 = new LabelData();
					data2.setLabel(-1);
					data2.setName("特别关注");
					mData4Show2.add(data2);
					mData4Show3.add(data2);
				}
				// The null checks guard the adapters, although setViews has already created them
				// before this task runs.
				if(dataAdapter2 != null){
					dataAdapter2.notifyDataSetChanged();
				}
				if(dataAdapter3 != null){
					dataAdapter3.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(BWApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result is handled; a cancelled picker leaves the summaries as they
		// were.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case PATIENT_RESULT: { // 选患者返回结果 
					String userIdName = data.getStringExtra("userIdName");
					// The picker's returned text replaces the summary of the current mode, and an
					// empty or missing value leaves it unchanged.
					if (!StringUtil.isEmpty(userIdName)) {
						if (selectItem==1) {
							// 部分发送
							tv_title_2_bottom_user.setText(userIdName);
							if (linesendsome.getVisibility()!=View.VISIBLE) {
								linesendsome.setVisibility(View.VISIBLE);
							}
							if (tv_title_2_bottom_user.getVisibility()!=View.VISIBLE) {
								tv_title_2_bottom_user.setVisibility(View.VISIBLE);
							}
							// Hides the other mode's summary row so only the active mode's picked
							// patients are shown.
							if (linenosendsome.getVisibility()!=View.GONE) {
								linenosendsome.setVisibility(View.GONE);
							}
						} else if(selectItem == 2) {
							tv_title_3_bottom_user.setText(userIdName);
							if (linenosendsome.getVisibility()!=View.VISIBLE) {
								linenosendsome.setVisibility(View.VISIBLE);
							}
							if (tv_title_3_bottom_user.getVisibility()!=View.VISIBLE) {
								tv_title_3_bottom_user.setVisibility(View.VISIBLE);
							}
							if (linesendsome.getVisibility()!=View.GONE) {
								linesendsome.setVisibility(View.GONE);
							}
						}
					}
					break;
				}
		}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
