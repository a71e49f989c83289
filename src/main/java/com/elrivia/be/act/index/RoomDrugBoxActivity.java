/*
 * Shows a two-pane drug catalogue: a list of departments loaded once from the server, and a grid
 * of the selected department's child categories. onCreate builds the views, binds the adapters to
 * the two backing lists, then starts DeptGetAsyncTask. When the task finishes on the UI thread, it
 * fills the department list and shows the first department's children. Tapping a department
 * refills the child list in place. Tapping a child, or the search button with text entered, opens
 * DrugSortActivity; onDestroy cancels the task.
 */
package com.elrivia.be.act.index;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.act.index.adapter.RoomDrugChildAdapter;
import com.elrivia.be.act.index.adapter.RoomDrugSortAdapter;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.presenter.api.MasterApi;
import com.elrivia.be.presenter.data.DeptChildData;
import com.elrivia.be.presenter.data.DeptData;
import com.elrivia.be.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class RoomDrugBoxActivity extends BaseActivity {

    private ImageView mTopLeftIv;
    private TextView tv_collects;
    private ListView leftLv;
    private GridView rightLv;
    /**
     * Both backing lists are only changed in place (clear and addAll), never reassigned, and each
     * change is followed by notifyDataSetChanged on the matching adapter.
     */
    private List<DeptData> mData4Show = new ArrayList<>();
    private List<DeptChildData> mDataChild4Show = new ArrayList<>();
    RoomDrugSortAdapter leftAdapter;
    RoomDrugChildAdapter rightAdapter;
    private EditText searchEt;
    private TextView searchTv;
    /**
     * Mirrors the search box text through onTextChanged; starts empty, so pressing search before
     * typing shows the prompt toast.
     */
    private String keywordStr = "";
    private DeptGetAsyncTask dGetAsyncTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_room_drugbox);


        // findViews must run first because setViews uses the view fields it assigns.
        findViews();
        setViews();

        // 从服务器获取科室数据
        dGetAsyncTask = new DeptGetAsyncTask();
        // Runs on the application's shared executor rather than AsyncTask's default serial
        // executor.
        dGetAsyncTask.executeOnExecutor(BWApplication.getInstance().getExecutorService());
    }


    private void findViews() {
        TextView mTopCenterTv = (TextView) findViewById(R.id.title_tv);
        mTopCenterTv.setText("所有药品");

        mTopLeftIv = (ImageView) findViewById(R.id.left_iv);
        mTopLeftIv.setVisibility(View.VISIBLE);
        mTopLeftIv.setImageResource(R.drawable.topbar_back);
        // The back icon, search button and collections label all share onClick, which tells them
        // apart by view id.
        mTopLeftIv.setOnClickListener(onClick);

        searchEt = (EditText) findViewById(R.id.search_et);
        searchTv = (TextView) findViewById(R.id.search_tv);
        tv_collects = (TextView) findViewById(R.id.tv_collects);
        leftLv = (ListView) findViewById(R.id.dept_xlv);
        rightLv = (GridView) findViewById(R.id.dept_child_xlv);
    }

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.left_iv:
                    finish();
                    break;
                case R.id.search_tv:
                    // Blocks a search with no keyword; the return skips opening DrugSortActivity.
                    if (StringUtil.isEmpty(keywordStr)) {
                        Toast.makeText(getApplicationContext(), "请输入搜索内容", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    Intent intent = new Intent(RoomDrugBoxActivity.this, DrugSortActivity.class);
                    // A keyword search sends only keywordStr, while a grid tap sends classId and
                    // className to the same activity.
                    intent.putExtra("keywordStr", keywordStr);   //传递搜索词语
                    startActivity(intent);
                    break;
                case R.id.tv_collects:
                    Intent collectIntent = new Intent(RoomDrugBoxActivity.this, MineCollectActivity.class);
                    startActivity(collectIntent);
                    break;
            }
        }
    };

    private void setViews() {
        searchTv.setOnClickListener(onClick);
        tv_collects.setOnClickListener(onClick);

        leftAdapter = new RoomDrugSortAdapter(this, mData4Show);
        leftLv.setAdapter(leftAdapter);
        leftLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the tapped department, then rebuilds the child list from it.
                leftAdapter.setSelectItem(position);
                mDataChild4Show.clear();
                // Because the list was cleared first, a department with a null or empty child list
                // leaves the grid empty instead of showing stale children.
                if (mData4Show.get(position).getChildList() != null && mData4Show.get(position).getChildList().size() > 0) {
                    mDataChild4Show.addAll(mData4Show.get(position).getChildList());
                }
                rightAdapter.notifyDataSetChanged();
            }
        });

        rightAdapter = new RoomDrugChildAdapter(this, mDataChild4Show);
        rightLv.setAdapter(rightAdapter);
        // A transparent selector hides the grid's default press highlight.
        rightLv.setSelector(new ColorDrawable(Color.TRANSPARENT));
        rightLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //传递参数
                String classId = mDataChild4Show.get(position).getPkid();
                Intent intent = new Intent(RoomDrugBoxActivity.this, DrugSortActivity.class);
                intent.putExtra("classId", classId);
                // Concatenating with "" means a null name is sent as the text "null" rather than a
                // null extra.
                intent.putExtra("className", "" + mDataChild4Show.get(position).getName());
                startActivity(intent);
            }
        });

        searchEt.addTextChangedListener(new TextWatcher() {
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

    @Override
    protected void onDestroy() {
        // cancel(true) may interrupt the request; a cancelled AsyncTask calls onCancelled instead
        // of onPostExecute, so the lists are not touched after the activity is gone.
        if (dGetAsyncTask != null) {
            dGetAsyncTask.cancel(true);
        }
        super.onDestroy();
    }

    private class DeptGetAsyncTask extends AsyncTask<String, String, String> {
        /**
         * The same MasterApi instance performs the request and later holds the parsed list, which
         * onPostExecute reads with getDeptList.
         */
        MasterApi restApi = new MasterApi();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the UI thread and returns a status string rather than the data itself.
            return restApi.departmentGet2("");
        }

        @Override
        protected void onPostExecute(String result) {
            // Only the exact text "Request Success" counts as success; any other returned string
            // is shown to the user as a toast.
            if (result.equals("Request Success")) {
                // 展示数据
                List<DeptData> list = restApi.getDeptList();
                if (list != null && list.size() > 0) {
                    // Appends rather than replaces; the task runs once per onCreate, so the list
                    // is empty beforehand.
                    mData4Show.addAll(list);
                    leftAdapter.notifyDataSetChanged();

                    // Scrolls to the first department and fills the grid with its children, so the
                    // right pane is not blank after loading.
                    leftLv.setSelection(0);
                    mDataChild4Show.clear();
                    if (mData4Show.get(0).getChildList() != null) {
                        mDataChild4Show.addAll(mData4Show.get(0).getChildList());
                    }
                    leftAdapter.notifyDataSetChanged();
                    rightAdapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }
}
