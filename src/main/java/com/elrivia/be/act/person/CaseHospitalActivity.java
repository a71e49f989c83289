/*
 * Lists a doctor's branch hospitals, lets the user select one row and delete it, or add a new
 * branch. onCreate loads the list with HospitalDataGetAsyncTask into mData4Show, which backs the
 * adapter and is only changed in place. Tapping a row sets its isselect flag and clears the
 * others; the delete button finds that flagged row, captures it in DataGetAsyncTask, and removes
 * it locally once the server confirms. Adding goes through AddCaseHospitalAty: the name it returns
 * is posted by RequestAsyncTask, which reloads the whole list on success. After each load or
 * delete, rl_empty_none (shown when the list has rows) and rl_empty_tip (shown when it is empty)
 * are swapped.
 */
package com.elrivia.be.act.person;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.act.person.adapter.CaseHospitalAdapter;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.dialog.LoadingDialog;
import com.elrivia.be.presenter.api.DrScheduleApi;
import com.elrivia.be.presenter.data.HospitalData;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.utils.ViewHub;

import java.util.ArrayList;
import java.util.List;

public class CaseHospitalActivity extends BaseActivity implements View.OnClickListener {

	private ListView data_xlv;
	private CaseHospitalAdapter mAdapter;
	/**
	 * Never reassigned; it is cleared, filled and trimmed in place, and each change is followed by
	 * notifyDataSetChanged.
	 */
	private List<HospitalData> mData4Show = new ArrayList<HospitalData>();
	private ImageView mTopLeftIv;

	/**
	 * Visible while mData4Show has rows; rl_empty_tip is visible instead when it is empty.
	 */
	private RelativeLayout rl_empty_none;
	private RelativeLayout rl_empty_tip;
	private TextView tv_empty_tip;
	private TextView tv_addlables;

	private TextView tvdel, tvadd;

	/**
	 * Index of the selected row, or -1 for none. onItemClick sets it, but delHos recomputes it
	 * from the isselect flags before use.
	 */
	private int pos = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_case_hospital);
		findViews();
		setViews();
		new HospitalDataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService());
	}

	private void findViews() {
		TextView tvt = (TextView) findViewById(R.id.title_tv);
		tvt.setText("分院区列表");
		mTopLeftIv = (ImageView) findViewById(R.id.left_iv);
		mTopLeftIv.setVisibility(View.VISIBLE);
		mTopLeftIv.setImageResource(R.drawable.topbar_back);
		mTopLeftIv.setOnClickListener(onClick);
		data_xlv = (ListView) findViewById(R.id.data_xlv);
		tvdel = (TextView) findViewById(R.id.tvdel);
		tvadd = (TextView) findViewById(R.id.tvadd);
		tv_addlables = (TextView) findViewById(R.id.tv_addlables);
		tv_empty_tip = (TextView) findViewById(R.id.tv_empty_tip);
		tv_empty_tip.setText("您暂时还没有分院区哦～");
		tv_addlables.setText("添加分院区");
		tv_addlables.setVisibility(View.VISIBLE);
		tv_addlables.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CaseHospitalActivity.this, AddCaseHospitalAty.class);
				// Request code 123; onActivityResult checks only RESULT_OK, not this code.
				startActivityForResult(intent, 123);
			}
		});
		rl_empty_none = (RelativeLayout) findViewById(R.id.rl_empty_none);
		rl_empty_tip = (RelativeLayout) findViewById(R.id.rl_empty_tip);
		tvdel.setOnClickListener(this);
		tvadd.setOnClickListener(this);
	}

	private void setViews() {
		mAdapter = new CaseHospitalAdapter(XHThis, mData4Show);
		data_xlv.setAdapter(mAdapter);
		data_xlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clearing every flag before setting the tapped one keeps at most one row
				// selected; tapping the already selected row leaves it selected.
				pos = position;
				for (HospitalData hdata : mData4Show) {
					hdata.setIsselect(false);
				}
				mData4Show.get(position).setIsselect(true);
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.left_iv) {
				finish();
			}
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The name returned by AddCaseHospitalAty is passed as the task's single parameter, which
		// RequestAsyncTask reads as params[0].
		if (resultCode == RESULT_OK) {
			String name = data.getStringExtra("name");
			new RequestAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), name);
		}

	}

	private class HospitalDataGetAsyncTask extends AsyncTask<String, String, String> {
		DrScheduleApi restApi = new DrScheduleApi();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return restApi.DrBranchHospitalGet();
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("Request Success")) {
				List<HospitalData> listDt = restApi.getHospitalList();
				// Clearing first makes each successful load replace the list instead of appending
				// to it.
				mData4Show.clear();
				if (listDt.size() > 0) {
					mData4Show.addAll(listDt);
				}
				// Selection is reset after every reload, so a delete always needs a fresh tap on
				// the new rows.
				for (HospitalData hdata : mData4Show) {
					hdata.setIsselect(false);
				}
				mAdapter.notifyDataSetChanged();
				if (mData4Show.size() > 0) {
					// Visibility is changed only when it differs from the target state.
					if (rl_empty_none.getVisibility() != View.VISIBLE) {
						rl_empty_none.setVisibility(View.VISIBLE);
					}
					if (rl_empty_tip.getVisibility() != View.GONE) {
						rl_empty_tip.setVisibility(View.GONE);
					}
				} else {
					if (rl_empty_tip.getVisibility() != View.VISIBLE) {
						rl_empty_tip.setVisibility(View.VISIBLE);
					}
					if (rl_empty_none.getVisibility() != View.GONE) {
						rl_empty_none.setVisibility(View.GONE);
					}
				}
			}
			super.onPostExecute(result);
		}
	}

	private class RequestAsyncTask extends AsyncTask<String, String, String> {
		DrScheduleApi restApi = new DrScheduleApi();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading dialog started here is stopped first thing in onPostExecute, on success
			// or failure.
			LoadingDialog.getInstance(XHThis).start("加载中");
		}

		@Override
		protected String doInBackground(String... params) {
			return restApi.AddDrHospitalBranchPost(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			LoadingDialog.getInstance(XHThis).stop();
			if (result.equals("Request Success")) {
				// On success the list is fetched again from the server rather than having the new
				// row inserted locally, so new rows come with their server data, such as the pkid
				// used by delete.
				new HospitalDataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService());
			} else {
				Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	private class DataGetAsyncTask extends AsyncTask<String, String, String> {
		DrScheduleApi restApi = new DrScheduleApi();
		/**
		 * The row index arrives as a string parameter and is parsed back here. The row itself is
		 * captured on the UI thread, and onPostExecute removes that row once the server confirms
		 * the delete.
		 */
		int itemPos = 0;
		HospitalData itemData;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {
			itemPos = Integer.valueOf(params[0]);
			// The pkid of the row captured by delHos is sent as a string; itemData must be
			// assigned before the task executes.
			return restApi.DelDrHospitalBranchPost(itemData.getPkid() + "");
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("Request Success")) {
				// Removing the captured row keeps the right entry even if the list was reloaded
				// or reordered since the delete started.
				mData4Show.remove(itemData);
				mAdapter.notifyDataSetChanged();
				// Success feedback is shown before the empty-state views are updated.
				ViewHub.showivToast("删除成功");
				if (mData4Show.size() > 0) {
					if (rl_empty_none.getVisibility() != View.VISIBLE) {
						rl_empty_none.setVisibility(View.VISIBLE);
					}
					if (rl_empty_tip.getVisibility() != View.GONE) {
						rl_empty_tip.setVisibility(View.GONE);
					}
				} else {
					if (rl_empty_tip.getVisibility() != View.VISIBLE) {
						rl_empty_tip.setVisibility(View.VISIBLE);
					}
					if (rl_empty_none.getVisibility() != View.GONE) {
						rl_empty_none.setVisibility(View.GONE);
					}
				}
			} else {
				Toast.makeText(BWApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		switch (vId) {
		// Both the add button here and tv_addlables open AddCaseHospitalAty with the same request
		// code, so both results go through onActivityResult.
		case R.id.tvdel:
			delHos();
			break;
		case R.id.tvadd:
			Intent intent = new Intent(CaseHospitalActivity.this, AddCaseHospitalAty.class);
			startActivityForResult(intent, 123);
			break;
		}
	}

	private void delHos() {
		// The index is taken from the isselect flags, not from the last tap, because a reload
		// clears the flags and would make an older tap stale.
		pos = getSelectHosp();
		if (pos == -1) {
			ViewHub.showToast(XHThis, "请选择要删除的分医院");
			return;
		}
		DataGetAsyncTask delTask = new DataGetAsyncTask();
		// The row object is captured on the UI thread before the task starts, so the background
		// request and the later removal both refer to this exact row.
		delTask.itemData = mData4Show.get(pos);
		delTask.executeOnExecutor(BWApplication.getInstance().getExecutorService(), pos + "");
	}

	private int getSelectHosp() {
		// Returns the first flagged row; with the single selection kept by onItemClick that is the
		// only one, and -1 means nothing is selected.
		for (int i = 0; i < mData4Show.size(); i++) {
			if (mData4Show.get(i).isIsselect()) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Shows a centred popup with a text field: OK rejects empty input with a toast, otherwise
	 * dismisses the popup and posts the text through RequestAsyncTask. Cancel or a tap on the
	 * popup's root view dismisses it.
	 */
	private void showAddPopWindow() {
		View view = LayoutInflater.from(this).inflate(R.layout.pop_dlg_add, null);
		// The last argument makes the popup focusable, so the EditText can take keyboard input.
		final PopupWindow popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		TextView okButton = (TextView) view.findViewById(R.id.tv_item_ok);
		TextView cancelButton = (TextView) view.findViewById(R.id.tv_item_cancel);
		final EditText et_content = (EditText) view.findViewById(R.id.et_content);

		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String tinput = et_content.getText().toString();
				if (StringUtil.isEmpty(tinput)) {
					Toast.makeText(getApplicationContext(), "输入不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				popupWindow.dismiss();
				new RequestAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), tinput);
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		// The translucent background drawable together with setOutsideTouchable lets a touch
		// outside the popup dismiss it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x33000000));
		popupWindow.setOutsideTouchable(true);

		try {
			view.measure(0, 0);
		} catch (Exception e) {
		}
		// The window is dimmed to 0.7 while the popup is up, and the dismiss listener restores it
		// to 1 however the popup closes.
		backgroundAlpha(0.7f);
		popupWindow.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.CENTER, 0, 0);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
	}
}
