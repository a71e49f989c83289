/*
 * Shows the doctor circle screen: summary counters plus a tree list. onCreate wires the views,
 * then starts DataGetAsyncTask once on the application's executor. Its onPostExecute stores the
 * returned CircleData, writes the four counters and refills mDataList, which the TreeAdapter
 * shares. Taps on the first three rows or their numbers open a detail screen with that row's count
 * as a string extra, and they do nothing until the data has arrived.
 */
package com.elrivia.be.act.index;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.act.index.circle.TreeAdapter;
import com.elrivia.be.act.index.circle.TreeNode;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.presenter.api.DoctorApi;
import com.elrivia.be.presenter.data.CircleData;

import java.util.ArrayList;
import java.util.List;

/**
 * 医生圈
 *
 ***/
public class RoomCircleActivity extends BaseActivity {

	private LinearLayout line1, line2, line3, line4;
	private TextView tv_num_1, tv_num_2, tv_num_3, tv_num_4, tv_num_1_left, tv_num_2_left, tv_num_3_left, tv_num_4_left;

	/**
	 * Stays null until a load succeeds; each row branch of the click handler checks it before
	 * reading counts.
	 */
	private CircleData circleData;
	/**
	 * The same list object is handed to TreeAdapter, so loads change its contents in place instead
	 * of assigning a new list.
	 */
	private List<TreeNode> mDataList = new ArrayList<>();
	private TreeAdapter adapter;
	private ListView mListView;

	private ImageView mTopLeftIv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_circle_main);
		findViews();
		setViews();
		// Runs on the shared application executor; the result is applied back on the main thread
		// in onPostExecute.
		new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService());
	}

	private void findViews() {
		((TextView) findViewById(R.id.title_tv)).setText("医生圈");
		mTopLeftIv = (ImageView) findViewById(R.id.left_iv);
		mTopLeftIv.setVisibility(View.VISIBLE);
		mTopLeftIv.setImageResource(R.drawable.topbar_back);
		mTopLeftIv.setOnClickListener(onClick);

		tv_num_1 = findViewById(R.id.tv_num_1);
		tv_num_2 = findViewById(R.id.tv_num_2);
		tv_num_3 = findViewById(R.id.tv_num_3);
		tv_num_4 = findViewById(R.id.tv_num_4);
		tv_num_1_left = findViewById(R.id.tv_num_1_left);
		tv_num_2_left = findViewById(R.id.tv_num_2_left);
		tv_num_3_left = findViewById(R.id.tv_num_3_left);
		tv_num_4_left = findViewById(R.id.tv_num_4_left);
		line1 = findViewById(R.id.line1);
		line2 = findViewById(R.id.line2);
		line3 = findViewById(R.id.line3);
		line4 = findViewById(R.id.line4);

		mListView = findViewById(R.id.listview);
		// The adapter starts over the still-empty mDataList; rows appear once the load fills it
		// and calls notifyDataSetChanged.
		adapter = new TreeAdapter(this, mDataList);
		mListView.setAdapter(adapter);

	}

	private void setViews() {

		tv_num_2.setOnClickListener(onClick);
		tv_num_3.setOnClickListener(onClick);
		tv_num_1.setOnClickListener(onClick);
		tv_num_2_left.setOnClickListener(onClick);
		tv_num_3_left.setOnClickListener(onClick);
		tv_num_1_left.setOnClickListener(onClick);
		line1.setOnClickListener(onClick);
		line2.setOnClickListener(onClick);
		line3.setOnClickListener(onClick);
	}

	/**
	 * One listener serves the back icon and the rows, dispatching on view id; each row accepts a
	 * tap on its row layout, its number or its left label.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.left_iv) {
				finish();
			} else if (id == R.id.line1 || id == R.id.tv_num_1 || id == R.id.tv_num_1_left) {// 累计医生
				if (circleData == null) {
					return;
				}
				Intent intent = new Intent(XHThis, CircleDoctorActivity.class);
				// The count travels as a string, e.g. a sum of 12 becomes "12".
				intent.putExtra("numStr", circleData.getSumDoctor() + "");
				startActivity(intent);
			} else if (id == R.id.line2 || id == R.id.tv_num_2 || id == R.id.tv_num_2_left) {// 累计接单
				if (circleData == null) {
					return;
				}
				Intent intent = new Intent(XHThis, CircleOrderListActivity.class);
				intent.putExtra("numStr", circleData.getSumOrder() + "");
				startActivity(intent);
			} else if (id == R.id.line3 || id == R.id.tv_num_3 || id == R.id.tv_num_3_left) {// 累计接单额
				if (circleData == null) {
					return;
				}
				Intent intent = new Intent(XHThis, CircleOrderMoneyActivity.class);
				intent.putExtra("numStr", circleData.getSumAmount() + "");
				startActivity(intent);
			} 

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private class DataGetAsyncTask extends AsyncTask<String, String, String> {
		DoctorApi restApi = new DoctorApi();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return restApi.treeNodesGet();
		}

		@Override
		protected void onPostExecute(String result) {

			// Any result other than this marker string is treated as an error message and shown as
			// a toast.
			if (result.equals("Request Success")) {

				// The API object keeps the parsed data after the request, so it is read here on
				// the main thread.
				circleData = restApi.getCircleData();
				if (circleData != null) {
					// Each counter gets a unit suffix, e.g. 12 doctors shows as "12人"; the fourth
					// counter has none.
					tv_num_1.setText(circleData.getSumDoctor() + "人");
					tv_num_2.setText(circleData.getSumOrder() + "张");
					tv_num_3.setText(circleData.getSumAmount() + "元");
					tv_num_4.setText(circleData.getSumPass() + "");

					List<TreeNode> list = circleData.getTreeList();
					// Cleared first so a reload replaces rather than appends; a null or empty tree
					// list leaves the list empty.
					mDataList.clear();
					if (list != null && list.size() > 0) {
						mDataList.addAll(list);
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}

			} else {
				Toast.makeText(BWApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

}
