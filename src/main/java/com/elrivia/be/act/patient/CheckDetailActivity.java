/*
 * Shows one medical check record and lets the user switch between records of the same check type.
 * onCreate reads the extras and starts two tasks on the application's shared executor. The detail
 * task fetches the record for chk_id, fills the views through refreshUI, and then chains the file
 * task, which needs the record's group id, to collect image URLs. The sort task fills
 * sortDataList, which the record-list popup shows. Picking a record there replaces chk_id and
 * reruns the detail task, and the bottom buttons open the images or the trend screen.
 */
package com.elrivia.be.act.patient;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.act.common.ImageViewActivity;
import com.elrivia.be.act.patient.adapter.CheckItemAdapter;
import com.elrivia.be.act.patient.adapter.CheckSortAdapter;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.presenter.api.PatientApi;
import com.elrivia.be.presenter.data.ChkTypeData;
import com.elrivia.be.presenter.data.ChkTypeItem;
import com.elrivia.be.presenter.data.FileData;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.widget.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

public class CheckDetailActivity extends BaseActivity {

    private ImageView mTopLeftIv;
    private TextView mTopRightTv;
    /**
     * These come from the launching Intent. chk_id is the only one changed later, by a selection
     * in the popup.
     */
    private String titleName, chk_id, type, userId, chk_type_id;
    private ListViewForScrollView lv_records;

    private TextView tv_note, tv_hospital, tv_time, tv_bottom_left, tv_bottom_right;
    private ChkTypeData itemData;
    /**
     * Stays null until a file fetch succeeds with at least one file. While it is null the image
     * button does nothing.
     */
    private String[] fileUrls;
    /**
     * Appended to by the sort task and read by the popup's adapter. If the popup opens before that
     * task finishes, it is built over the list as it stands then.
     */
    private List<ChkTypeData> sortDataList = new ArrayList<ChkTypeData>();
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override

        public void onClick(View arg0) {
            int id = arg0.getId();
            if (id == R.id.left_iv) {
                finish();
            } else if (id == R.id.right_tv) {
                showSortPopWindow();
            } else if (id == R.id.tv_bottom_left) {
                if (fileUrls != null) {
                    Intent intent3 = new Intent(XHThis, ImageViewActivity.class);
                    intent3.putExtra("imgs", fileUrls);
                    intent3.putExtra("pos", 0);
                    startActivity(intent3);
                    // Passing 0, 0 removes the open animation for the image viewer.
                    XHThis.overridePendingTransition(0, 0);
                }
            } else if (id == R.id.tv_bottom_right) {
                // Opens the trend screen for the whole check type and user, not for the record
                // currently shown.
                Intent intent1 = new Intent(XHThis, CheckTrendActivity.class);
                intent1.putExtra("chk_type_id", chk_type_id);
                intent1.putExtra("userId", userId);
                startActivity(intent1);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_check_detail);
        userId = getIntent().getStringExtra("userId");
        titleName = getIntent().getStringExtra("titleName");
        chk_id = getIntent().getStringExtra("chk_id");
        type = getIntent().getStringExtra("type");
        chk_type_id = getIntent().getStringExtra("chk_type_id");
        findViews();
        setViews();
        // Both tasks run concurrently on the shared executor and may finish in either order. They
        // write different fields, so neither waits for the other.
        new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService());
        new DataSortGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService());
    }

    private void findViews() {
        TextView tv_bar_title = (TextView) findViewById(R.id.title_tv);
        tv_bar_title.setText(titleName + "");
        mTopLeftIv = (ImageView) findViewById(R.id.left_iv);
        mTopLeftIv.setVisibility(View.VISIBLE);
        mTopLeftIv.setImageResource(R.drawable.topbar_back);
        mTopLeftIv.setOnClickListener(onClick);
        mTopRightTv = (TextView) findViewById(R.id.right_tv);
        mTopRightTv.setVisibility(View.VISIBLE);
        mTopRightTv.setText("列表");
        mTopRightTv.setOnClickListener(onClick);
        tv_bottom_left = (TextView) findViewById(R.id.tv_bottom_left);
        tv_bottom_right = (TextView) findViewById(R.id.tv_bottom_right);
        tv_hospital = (TextView) findViewById(R.id.tv_hospital);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_note = (TextView) findViewById(R.id.tv_note);
        lv_records = (ListViewForScrollView) findViewById(R.id.lv_records);
    }

    private void setViews() {
        tv_bottom_left.setOnClickListener(onClick);
        tv_bottom_right.setOnClickListener(onClick);
    }

    private void refreshUI() {
        // An empty hospital name hides the row entirely instead of showing a blank line.
        if (StringUtil.isEmpty(itemData.getHospital_name())) {
            tv_hospital.setVisibility(View.GONE);
        } else {
            tv_hospital.setVisibility(View.VISIBLE);
            tv_hospital.setText(itemData.getHospital_name() + "");
        }

        tv_time.setText(itemData.getChk_time() + "");
        tv_note.setText(itemData.getChk_remark() + "");
        List<ChkTypeItem> itemList = itemData.getItemList();
        // With no item rows the list is cleared.
        if (itemList != null && itemList.size() > 0) {
            // A new adapter is built on every refresh, so switching records replaces the rows
            // rather than merging them.
            CheckItemAdapter itemAdapter = new CheckItemAdapter(XHThis, itemList);
            lv_records.setAdapter(itemAdapter);
        } else {
            lv_records.setAdapter(null);
        }
    }

    private void showSortPopWindow() {
        LayoutInflater inflater1 = LayoutInflater.from(this);
        View view = inflater1.inflate(R.layout.pop_check_details, null);
        // The focusable, full-screen popup takes key and touch input until dismissed. Its own view
        // decides which touches count as outside.
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        ListView data_xlv = (ListView) view.findViewById(R.id.data_xlv);
        View view_out = view.findViewById(R.id.view_out);
        view_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        tv_title.setText(titleName + "");
        final CheckSortAdapter sortAdapter = new CheckSortAdapter(XHThis, sortDataList);
        data_xlv.setAdapter(sortAdapter);
        // selectPos starts at -1, so no row is highlighted until a record has been picked. After
        // that, the choice is shown again each time the popup reopens.
        sortAdapter.setSelectItem(selectPos);
        data_xlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Rows whose dataType is 1 cannot be picked. Tapping one leaves the selection,
                // chk_id and the popup unchanged.
                if (sortDataList.get(position).getDataType() == 1) {
                    return;
                }
                selectPos = position;

                // chk_id must be set before the task starts, because doInBackground reads the
                // field, not a parameter.
                chk_id = sortDataList.get(selectPos).getChk_id();

                new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService());

                popupWindow.dismiss();
            }
        });
        final View ll_popup = view.findViewById(R.id.ll_popup);
        popupWindow.setOutsideTouchable(true);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The popup is anchored at the bottom of the window's decor view.
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        view.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Compares the touch y in the popup root's coordinates with the top and bottom of
                // ll_popup. For example, with top 600 and bottom 1400, lifting a finger at y 300
                // dismisses the popup, while y 900 keeps it open.
                int height = ll_popup.getTop();
                int bottom = ll_popup.getBottom();
                int y = (int) event.getY();
                Log.e("yu", "y=>" + y + "==>height==>" + height + "==>>bottom=>>" + bottom);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height || y > bottom) {
                        popupWindow.dismiss();
                    }
                }
                // Returning true consumes every touch on the root view, so only the check above
                // can dismiss it from here.
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * -1 means no record has been chosen from the popup yet.
     */
    private int selectPos = 0 - 1;

    private class DataSortGetAsyncTask extends AsyncTask<String, String, String> {
        PatientApi restApi = new PatientApi();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // The API call returns a status string. "Request Success" means the parsed list can be
            // read from restApi, and any other value is shown to the user as a toast.
            return restApi.ChkListByYearGet(userId, chk_type_id);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("Request Success")) {
                List<ChkTypeData> tempLst = restApi.getChkTypeList();
                if (tempLst != null && tempLst.size() > 0) {
                    // This task runs only from onCreate, so the list is filled once per screen and
                    // never cleared.
                    sortDataList.addAll(tempLst);
                }
            } else {
                Toast.makeText(BWApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }

    }

    private class DataFilesGetAsyncTask extends AsyncTask<String, String, String> {
        PatientApi restApi = new PatientApi();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Safe to read here because this task is only started after itemData has been checked
            // to be non-null.
            return restApi.ChkFilesGet(itemData.getGroup_id());
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("Request Success")) {
                List<FileData> tempLst = restApi.getFileList();
                if (tempLst != null && tempLst.size() > 0) {
                    // The URLs are copied in list order. For example, three files give an array of
                    // three, and the viewer opens at index 0.
                    fileUrls = new String[tempLst.size()];
                    for (int i = 0; i < tempLst.size(); i++) {
                        fileUrls[i] = tempLst.get(i).getFileUrl();
                    }
                } else {
                    // Resetting to null stops the previous record's images from being shown after
                    // switching to a record that has no files.
                    fileUrls = null;
                }
            } else {
                // On failure, fileUrls keeps whatever the previous record set.
                Toast.makeText(BWApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }

    private class DataGetAsyncTask extends AsyncTask<String, String, String> {
        PatientApi restApi = new PatientApi();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return restApi.ChkDetailGet(chk_id, type, userId);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("Request Success")) {
                itemData = restApi.getChkTypeData();
                // A success with no parsed data closes the screen, while a non-success status only
                // shows a toast and keeps the previous data on screen.
                if (itemData != null) {
                    refreshUI();
                    // The file fetch is chained here because it needs the group id of the record
                    // just loaded.
                    new DataFilesGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService());
                } else {
                    Toast.makeText(XHThis, "获取数据失败", Toast.LENGTH_SHORT).show();
                    finish();
                }
            } else {
                Toast.makeText(XHThis, result, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }
}
