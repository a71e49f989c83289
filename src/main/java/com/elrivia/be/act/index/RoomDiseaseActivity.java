/*
 * Lists the doctor's common diseases, with an edit mode for selecting and deleting entries.
 * DataGetAsyncTask loads the list; it is started from onResume, from pull-to-refresh and after a
 * successful delete. Its onPostExecute refills mData4Show, which RoomDiseaseAdapter shares, and
 * switches between the empty tip and the list. isEditFlag drives refreshEditUI, which shows either
 * the delete bar or the add button and passes the mode to the adapter. A delete asks for
 * confirmation in a popup, collects the selected ids, removes those rows locally, then posts the
 * ids and reloads on success.
 */
package com.elrivia.be.act.index;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cn.lib.common.xlistview.XListView;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.act.index.adapter.RoomDiseaseAdapter;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.dialog.LoadingDialog;
import com.elrivia.be.presenter.api.DoctorApi;
import com.elrivia.be.presenter.api.MasterApi;
import com.elrivia.be.presenter.data.MedicalDiseaseData;
import com.elrivia.be.utils.DateUtil;
import com.elrivia.be.utils.ViewHub;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 常用疾病
 *
 ***/
public class RoomDiseaseActivity extends BaseActivity implements XListView.IXListViewListener {

	private LinearLayout right, lineselall, linedel;
	private ImageView right_iv, ivsel;
	private TextView tvdel;

	private ImageView mTopLeftIv;
	private TextView mRightTv;
	private XListView dataLv;
	RoomDiseaseAdapter dataAdapter;
	/**
	 * Shared with RoomDiseaseAdapter; selection lives in each item's select flag, which the
	 * adapter, the delete button state and the delete logic all read.
	 */
	private List<MedicalDiseaseData> mData4Show = new ArrayList<MedicalDiseaseData>();
	/**
	 * pageNum is the last page loaded successfully; pageTmpNum is the page being requested and is
	 * copied into pageNum only when a load succeeds, so a failed request does not advance paging.
	 */
	private int pageNum = 1, pageTmpNum = 1;
	private RelativeLayout rl_empty_tip, rl_empty_none;
	private TextView tv_empty_tip, tv_confirm;
	private boolean isEditFlag = false;
	/**
	 * Tracks only the select-all button's last state, not whether every row is currently selected.
	 */
	private boolean isSelall = false;
	/**
	 * Static, so one list is shared by all instances; getSelList rebuilds it before each delete.
	 */
	public static List<Integer> delIdList = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_room_disease);

		findViews();
		setViews();
	}

	/**
	 * 根据是否有选中条目切换删除按钮状态
	 */
	private void changeDelBtn() {
		// Stops at the first selected row; e.g. flags false, true, false enable the button after
		// checking the second row.
		boolean isHaveCheck = false;
		for (MedicalDiseaseData it : mData4Show) {
			if (it.isSelect()) {
				isHaveCheck = true;
				break;
			}
		}
		if (isHaveCheck) {
			tvdel.setBackgroundResource(R.drawable.bg_btn_fenhong);
			tvdel.setTextColor(Color.parseColor("#F94336"));
			tvdel.setEnabled(true);
		} else {
			tvdel.setBackgroundResource(R.drawable.bg_collect_gray2000);
			tvdel.setTextColor(Color.WHITE);
			tvdel.setEnabled(false);
		}
	}


	private void findViews() {
		((TextView) findViewById(R.id.title_tv)).setText("常用疾病");
		right = findViewById(R.id.right);
		right_iv = findViewById(R.id.right_iv);
		lineselall = findViewById(R.id.lineselall);
		linedel = findViewById(R.id.linedel);
		ivsel = findViewById(R.id.ivsel);
		tvdel = findViewById(R.id.tvdel);
		right_iv.setImageResource(R.drawable.blackedit);
		mTopLeftIv = (ImageView) findViewById(R.id.left_iv);
		mTopLeftIv.setVisibility(View.VISIBLE);
		right_iv.setVisibility(View.VISIBLE);
		mTopLeftIv.setImageResource(R.drawable.topbar_back);
		mTopLeftIv.setOnClickListener(onClick);

		mRightTv = (TextView) findViewById(R.id.right_tv);
		mRightTv.setVisibility(View.VISIBLE);
		mRightTv.setText("编辑");
		mRightTv.setOnClickListener(onClick);

		right.setOnClickListener(onClick);
		tvdel.setOnClickListener(onClick);
		tvdel.setEnabled(false);

		tv_confirm = (TextView) findViewById(R.id.tv_confirm);
		rl_empty_tip = (RelativeLayout) findViewById(R.id.rl_empty_tip);
		rl_empty_none = (RelativeLayout) findViewById(R.id.rl_empty_none);
		tv_empty_tip = (TextView) findViewById(R.id.tv_empty_tip);
		dataLv = findViewById(R.id.data_xlv);

	}

	private void setViews() {
		tv_confirm.setOnClickListener(onClick);
		dataAdapter = new RoomDiseaseAdapter(RoomDiseaseActivity.this, mData4Show);
		dataLv.setAdapter(dataAdapter);
		// Only pull-to-refresh is enabled; pulling calls onRefresh through the listener set below.
		dataLv.setPullLoadEnable(false);
		dataLv.setPullRefreshEnable(true);
		dataLv.setXListViewListener(RoomDiseaseActivity.this);
		dataLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 点击处理
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				if (isEditFlag) {
					// List view positions run one ahead of mData4Show, so position 1 maps to index
					// 0; outside edit mode a tap does nothing.
					mData4Show.get(position-1).setSelect(!mData4Show.get(position-1).isSelect());
					dataAdapter.notifyDataSetChanged();
					changeDelBtn();
					return;
				}

			}
		});


		lineselall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap sets every row to the new state, overriding single-row choices, then
				// re-evaluates the delete button.
				isSelall = !isSelall;
				if (isSelall) {
					ivsel.setImageResource(R.drawable.blueselect);
					for (MedicalDiseaseData it : mData4Show) {
						it.setSelect(true);
					}
				} else {
					ivsel.setImageResource(R.drawable.blueunselect);
					for (MedicalDiseaseData it : mData4Show) {
						it.setSelect(false);
					}
				}
				changeDelBtn();
				dataAdapter.notifyDataSetChanged();
			}
		});

		// Must run after dataAdapter is created above, since refreshEditUI passes the edit flag to
		// it.
		refreshEditUI();
	}

	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.left_iv) {
				finish();
			} else if (id == R.id.right_tv || id == R.id.right) {
				isEditFlag = !isEditFlag;
				refreshEditUI();
			} else if (id == R.id.tvdel) {
				showTipPopWindow("是否确认删除选中的常用疾病？");

			} else if (id == R.id.tv_confirm) {
				Intent intent = new Intent(RoomDiseaseActivity.this, DiseaseListActivity.class);
				startActivity(intent);
			} 

		}
	};

	private void refreshEditUI() {
		tv_confirm.setVisibility(View.VISIBLE);
		if (isEditFlag) {
			mRightTv.setText("确定");
			right_iv.setVisibility(View.INVISIBLE);
			linedel.setVisibility(View.VISIBLE);
			tv_confirm.setVisibility(View.GONE);
		} else {
			mRightTv.setText("编辑");
			right_iv.setVisibility(View.VISIBLE);
			linedel.setVisibility(View.GONE);
			tv_confirm.setVisibility(View.VISIBLE);
		}
		dataAdapter.setEditFlag(isEditFlag);
	}

	private void onLoad() {
		// Ends both refresh and load-more indicators and stamps the refresh time; onPostExecute
		// calls it first so the spinner stops on success and failure alike.
		dataLv.stopRefresh();
		dataLv.stopLoadMore();
		dataLv.setRefreshTime(DateUtil.getCurrentDate());
	}

	public void onRefresh() {
		// Requests page 1; pageNum is overwritten only if the request succeeds.
		pageTmpNum = 1;
		new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), "0");
	}

	public void onLoadMore() {
		// Asks for the page after the last loaded one, e.g. 3 when pageNum is 2.
		pageTmpNum = pageNum + 1;
		new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), "2");
	}

	private class DataGetAsyncTask extends AsyncTask<String, String, String> {
		/**
		 * Values 0 and 1 make onPostExecute replace the list; any other value appends.
		 */
		int refreshType = 0;// 0刷新，2更多
		MasterApi restApi = new MasterApi();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return restApi.searchMedicalDiseaseGet("",1,1);
		}

		@Override
		protected void onPostExecute(String result) {
			onLoad();
			if (result.equals("Request Success")) {
				List<MedicalDiseaseData> jaList = restApi.getDiseaseList();
				// The requested page becomes the current one only here, after success.
				pageNum = pageTmpNum;
				if (refreshType == 0 || refreshType == 1) {
					mData4Show.clear();
				}
				if (jaList != null && jaList.size() > 0) {
					mData4Show.addAll(jaList);
				}
				if (dataAdapter != null) {
					dataAdapter.notifyDataSetChanged();
				}
				// With no rows, the edit controls are hidden and the empty tip shown; otherwise
				// the edit icon follows the current mode.
				if (mData4Show.size() == 0) {
					
					rl_empty_tip.setVisibility(View.VISIBLE);
					rl_empty_none.setVisibility(View.GONE);
					tv_empty_tip.setText("您还没有添加常用疾病哦～");
					mRightTv.setVisibility(View.GONE);
					right_iv.setVisibility(View.GONE);
					
				} else {
					if(isEditFlag) {
						right_iv.setVisibility(View.GONE);
					} else {
						right_iv.setVisibility(View.VISIBLE);
					}
					mRightTv.setVisibility(View.VISIBLE);
					rl_empty_tip.setVisibility(View.GONE);
					rl_empty_none.setVisibility(View.VISIBLE);
				}

			} else {
				Toast.makeText(BWApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}



	/**
	 * 获取选中的疾病id
	 */
	private void getSelList() {
		// Cleared first so ids from an earlier delete are not sent again.
		delIdList.clear();
		for (MedicalDiseaseData it : mData4Show) {
			if (it.isSelect()) {
				delIdList.add(it.getId());
			}
		}
	}

	/**
	 * 将列表选中条目删除
	 */
	private void delSel() {
		// Kept rows are gathered in a new list and copied back, so mData4Show stays the same
		// object the adapter holds.
		List<MedicalDiseaseData> listTmp = new ArrayList<MedicalDiseaseData>();
		listTmp.clear();
		for (MedicalDiseaseData it : mData4Show) {
			if (!it.isSelect()) {
				listTmp.add(it);
			}
		}
		mData4Show.clear();
		mData4Show.addAll(listTmp);
		dataAdapter.notifyDataSetChanged();
		// Select-all is reset because the selected rows are gone.
		isSelall = false;
		ivsel.setImageResource(R.drawable.blueunselect);
		changeDelBtn();
		// An emptied list leaves edit mode; otherwise edit mode stays on for further deletes.
		if (mData4Show.size() == 0) {
			rl_empty_none.setVisibility(View.GONE);
			rl_empty_tip.setVisibility(View.VISIBLE);
			isEditFlag = false;
		} else {
			isEditFlag = true;
			rl_empty_none.setVisibility(View.VISIBLE);
			rl_empty_tip.setVisibility(View.GONE);
		}
		refreshEditUI();

	}

	/**
	 * 弹出删除确认窗口
	 */
	private void showTipPopWindow(String str) {

		View popView = LayoutInflater.from(this).inflate(R.layout.pop_content_sureandcancel, null);
		// Full-screen and focusable, so the popup covers the whole window while shown.
		PopupWindow popupWindow_exit = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

		TextView confirmBtn = popView.findViewById(R.id.tv_item_ok);
		TextView cancelBtn = popView.findViewById(R.id.tv_item_cancel);
		TextView tvMsg = popView.findViewById(R.id.tv_content);
		tvMsg.setText(str);

		int color = ContextCompat.getColor(XHThis, R.color.text_black);
		confirmBtn.setTextColor(color);
		cancelBtn.setTextColor(color);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow_exit.dismiss();
				// getSelList must run before delSel, because delSel drops the selected rows and no
				// ids would remain to collect. Rows vanish locally before the server replies.
				getSelList();
				delSel();
				// Ids are sent as a JSON array string, e.g. selected ids 5 and 9 become "[5,9]";
				// nothing is posted when none was selected.
				if (delIdList.size() > 0) {
					JSONArray delArr = new JSONArray();
					for (int i = 0; i < delIdList.size(); i++) {
						delArr.put(delIdList.get(i));
					}
					new DataDelGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), delArr.toString());
				}

			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow_exit.dismiss();
			}
		});

		popupWindow_exit.setBackgroundDrawable(new ColorDrawable(0x33000000));
		popupWindow_exit.setOutsideTouchable(true);
		try {
			popView.measure(0, 0);
		} catch (Exception ex) {
		}
		// Dims the screen behind the popup; the dismiss listener below restores alpha 1.
		backgroundAlpha(0.7f);

		popupWindow_exit.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.CENTER, 0, 0);
		popupWindow_exit.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);

			}
		});

	}

	private class DataDelGetAsyncTask extends AsyncTask<String, String, String> {
		DoctorApi restApi = new DoctorApi();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LoadingDialog.getInstance(XHThis).start("加载中");
		}

		@Override
		protected String doInBackground(String... params) {
			return restApi.delDrDiseasePost(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			LoadingDialog.getInstance(XHThis).stop();
			if (result.equals("Request Success")) {
				// On success, edit mode ends and page 1 is reloaded so the list matches the
				// server.
				isEditFlag = false ;
				refreshEditUI();
				ViewHub.showivToast("删除成功");
				pageTmpNum = 1;
				new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), "0");
			} else {
				Toast.makeText(BWApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Fetches again whenever the screen returns to the foreground, which also covers the first
		// display after onCreate.
		new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), "0");

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
