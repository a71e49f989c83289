/*
 * Two-level department picker. The left column lists departments and the right column lists the
 * chosen department's sub-departments, and both adapters share lists owned by this activity.
 * Preselected ids come from the launching Intent. An AsyncTask loads the departments and then
 * checks the preselected department, or the first one when no ids are given, along with any
 * matching sub-department. Choosing a department clears the sub-selection and refills the right
 * list. Confirm returns both ids and names with RESULT_OK, but only after a sub-department is
 * chosen.
 */
package com.elrivia.be.act.common;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.dialog.LoadingDialog;
import com.elrivia.be.presenter.api.MasterApi;
import com.elrivia.be.presenter.data.DeptChildData;
import com.elrivia.be.presenter.data.DeptData;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.utils.XhViewUtlis;

import java.util.ArrayList;
import java.util.List;

/**
 * 科室选择
 * 
 */
public class ChooseDeptActivity extends BaseActivity {

	private TextView mRightTv;
	private ImageView mTopLeftIv;

	private ListView deptLv;
	ChooseDeptAdapter deptAdapter;

	private ListView deptChildLv;
	private List<DeptData> mData4Show = new ArrayList<>();
	private List<DeptChildData> mDataChild4Show = new ArrayList<>();
	ChooseDeptChildAdapter childAdapter;

	/**
	 * Taken from the Intent and may be null. The row tapped in the left list replaces it.
	 */
	private String selectDeptId;//用于判断列表哪一个是已选中状态
	private String selectDeptName;
	private String selectDeptChildId;
	private String selectDeptChildName;

	/**
	 * 实例化所有界面元素
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_common_dept);
		selectDeptId = getIntent().getStringExtra("selectDeptId");
		selectDeptChildId = getIntent().getStringExtra("selectDeptChildId");
		this.findViews();
		this.setViews();
		// Runs on the application's executor service instead of AsyncTask's default serial
		// executor.
		new DeptGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService());

	}

	/**
	 * 查找界面元素
	 */
	private void findViews() {
		((TextView) findViewById(R.id.title_tv)).setText("科室");

		mTopLeftIv = (ImageView) findViewById(R.id.left_iv);
		mTopLeftIv.setVisibility(View.VISIBLE);
		mTopLeftIv.setImageResource(R.drawable.topbar_back);
		mTopLeftIv.setOnClickListener(this.onClick);

		mRightTv = (TextView) findViewById(R.id.tv_confirm);
		mRightTv.setVisibility(View.VISIBLE);
		mRightTv.setText("确定");
		mRightTv.setOnClickListener(this.onClick);
		this.setConfirmBtn();

		deptLv = (ListView) findViewById(R.id.dept_xlv);
		deptChildLv = (ListView) findViewById(R.id.dept_child_xlv);

	}

	private void setConfirmBtn() {
		// The button style depends only on whether a department id is present. The confirm handler
		// separately requires a sub-department id.
		if (!TextUtils.isEmpty(selectDeptId)) {
			XhViewUtlis.setBtn_Txt_Bg_Sate(XHThis, mRightTv, true);
		} else {
			XhViewUtlis.setBtn_Txt_Bg_Sate(XHThis, mRightTv, false);
		}
	}

	/**
	 * 为界面元素设置适配器和监听器
	 */
	private void setViews() {
		// 科室列表
		deptAdapter = new ChooseDeptAdapter(this, mData4Show);
		deptLv.setAdapter(deptAdapter);

		// 设置点击事件
		deptLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectDeptId = mData4Show.get(position).getPkid();
				selectDeptName = mData4Show.get(position).getName();
				deptAdapter.setSelectItem(mData4Show.get(position).getPkid());
				//切换科室，子科室清空
				selectDeptChildId = "";
				selectDeptChildName = "";
				// The child objects come from the department's own child list, so their isCheck
				// would persist if that department were chosen again. They are reset before the
				// shared list is emptied.
				for (DeptChildData child : mDataChild4Show) {
					child.isCheck = false;
				}
				childAdapter.setSelectItem("");
				// Refilled in place because childAdapter holds this same list reference.
				mDataChild4Show.clear();
				if (!ListUtils.isEmpty(mData4Show.get(position).getChildList())) {
					mDataChild4Show.addAll(mData4Show.get(position).getChildList());
				}

				childAdapter.notifyDataSetChanged();
			}

		});


		// 科室子id列表
		childAdapter = new ChooseDeptChildAdapter(this, mDataChild4Show);
		deptChildLv.setAdapter(childAdapter);
		// 设置点击事件
		deptChildLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectDeptChildId = mDataChild4Show.get(position).getPkid();
				selectDeptChildName = mDataChild4Show.get(position).getName();
				childAdapter.setSelectItem(mDataChild4Show.get(position).getPkid());
				setConfirmBtn();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			if (id == R.id.left_iv) {
				ChooseDeptActivity.this.finish();
			} else if (id == R.id.tv_confirm) {
				// Choosing a department without a sub-department shows a toast and keeps the
				// screen open.
				if (StringUtil.isEmpty(selectDeptChildId)) {
					Toast.makeText(getApplicationContext(), "请选择科室", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("selectDeptId", selectDeptId);
					bundle.putString("selectDeptName", selectDeptName);
					bundle.putString("selectDeptChildId", selectDeptChildId);
					bundle.putString("selectDeptChildName", selectDeptChildName);

					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					ChooseDeptActivity.this.finish();
				}
			}
		}
	};

	private class DeptGetAsyncTask extends AsyncTask<String, String, String> {

		MasterApi restApi = new MasterApi();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LoadingDialog.getInstance(XHThis).start("加载中.");
		}

		@Override
		protected String doInBackground(String... params) {
			// Returns only a status string. The department list is read later from this same
			// restApi instance in onPostExecute.
			return restApi.departmentGet();
		}

		@Override
		protected void onPostExecute(String result) {
			LoadingDialog.getInstance(XHThis).stop();
			// Only the exact string "Request Success" counts as success. Any other result is shown
			// to the user as a toast.
			if (result.equals("Request Success")) {
				List<DeptData> list = restApi.getDeptList();
				if (list != null && list.size() > 0) {
					mData4Show.addAll(list);

					// If only a sub-department id was passed, no department matches because the
					// empty department id is excluded. The right list then stays empty and nothing
					// is checked.
					if (!TextUtils.isEmpty(selectDeptId) || !TextUtils.isEmpty(selectDeptChildId)) {
						for (DeptData item : mData4Show) {
							if (item.getPkid().equals(selectDeptId) && !TextUtils.isEmpty(selectDeptId)) {
								selectDeptName = item.getName();
								item.isCheck = true;
								mDataChild4Show.clear();
								if (!ListUtils.isEmpty(item.getChildList())) {
									mDataChild4Show.addAll(item.getChildList());
								}
								break;
							}
						}
					} else {
						//第一个科室
						mData4Show.get(0).isCheck = true;
						selectDeptId = mData4Show.get(0).getPkid();
						selectDeptName = mData4Show.get(0).getName();
						mDataChild4Show.clear();
						if (!ListUtils.isEmpty(mData4Show.get(0).getChildList())) {
							mDataChild4Show.addAll(mData4Show.get(0).getChildList());
						}
					}

					deptAdapter.notifyDataSetChanged();
					// Scrolls to the top even when the checked department is further down.
					deptLv.setSelection(0);

					if (!ListUtils.isEmpty(mDataChild4Show)) {
						for (DeptChildData item : mDataChild4Show) {
							// Checks the sub-department matching the incoming id and fills its
							// name, so an immediate confirm returns both names.
							if (item.getPkid().equals(selectDeptChildId) && !TextUtils.isEmpty(selectDeptChildId)) {
								item.isCheck = true;
								selectDeptChildName = item.getName();
								break;
							}
						}
					}
					deptAdapter.notifyDataSetChanged();
					childAdapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
}
