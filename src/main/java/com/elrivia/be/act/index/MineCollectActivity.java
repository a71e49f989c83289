/*
 * Shows the user's paged list of frequently used drugs, with keyword search, pull-to-refresh,
 * load-more and an edit mode for deleting several entries at once. Every load runs through
 * DataGetAsyncTask, which reads keywordStr and pageTmpNum from the activity. On success it commits
 * pageTmpNum to pageNum and either replaces or appends to mData4Show, depending on its refresh
 * type. In edit mode, taps mark DrugData rows selected and track their fav ids in selectHm.
 * Confirming in a popup sends the selected ids to DataOptionGetAsyncTask, which on success leaves
 * edit mode and reloads page one. onResume also reloads page one, so the list is refetched
 * whenever the screen returns to the foreground.
 */
package com.elrivia.be.act.index;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.elrivia.be.act.index.adapter.MineCollectDrugAdapter;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.dialog.LoadingDialog;
import com.elrivia.be.presenter.api.DrugApi;
import com.elrivia.be.presenter.data.DrugData;
import com.elrivia.be.utils.DateUtil;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.utils.ViewHub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * Implementing the XListView listener routes the pull-down gesture to onRefresh and the pull-up
 * gesture to onLoadMore.
 */
public class MineCollectActivity extends BaseActivity implements XListView.IXListViewListener {
    MineCollectDrugAdapter dataAdapter;
    private ImageView mTopLeftIv, right_iv;
    private EditText searchEt;
    private TextView searchTv, mRightTv;
    private XListView dataLv;
    /**
     * Rows currently listed. Refresh types 0 and 1 clear it before adding a response, while type 2
     * (load more) appends; every change is followed by notifyDataSetChanged on dataAdapter.
     */
    private List<DrugData> mData4Show = new ArrayList<DrugData>();
    /**
     * pageNum is the last page that loaded successfully, and pageTmpNum is the page the next task
     * will request. Keeping them apart means a failed load-more leaves pageNum unchanged, so the
     * next pull asks for the same page again.
     */
    private int pageNum = 1, pageTmpNum = 1;
    /**
     * Kept in step with the search box on every keystroke and read by every load, so a refresh or
     * load-more also filters by whatever is typed, even if it was never submitted.
     */
    private String keywordStr = "";
    private String classId = "";
    private RelativeLayout rl_empty_tip, rl_empty_none;
    private TextView tv_empty_tip, tv_add, tv_confirm, tv_addlables;
    private LinearLayout linesearch, linedel, lineselall;
    /**
     * Maps each selected fav id to itself. Only its size is checked, to block an empty delete; the
     * ids actually sent are taken from the rows' isSelected flags.
     */
    private HashMap<String, String> selectHm = new HashMap<String, String>();
    /**
     * isEditFlag switches taps between selecting rows and opening details; isSelall remembers the
     * state of the select-all toggle.
     */
    private boolean isEditFlag = false, isSelall = false;
    private View view1, viewbottom;
    private ImageView ivsel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_mine_collect);
        findViews();
        setViews();
        // Initial load with refresh type "0" (replace). Because onResume follows onCreate and also
        // calls onRefresh, the first opening starts two page-one loads.
        new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), "0");
    }

    private void findViews() {
        ((TextView) findViewById(R.id.title_tv)).setText("常用药");
        view1 = findViewById(R.id.view1);
        viewbottom = findViewById(R.id.viewbottom);
        mTopLeftIv = (ImageView) findViewById(R.id.left_iv);
        right_iv = (ImageView) findViewById(R.id.right_iv);
        linedel = (LinearLayout) findViewById(R.id.linedel);
        lineselall = (LinearLayout) findViewById(R.id.lineselall);
        linesearch = (LinearLayout) findViewById(R.id.linesearch);
        ivsel = (ImageView) findViewById(R.id.ivsel);
        tv_addlables = (TextView) this.findViewById(R.id.tv_addlables);
        tv_addlables.setText("新增常用药");
        // Shown only in the empty state, this link opens the same drug sort screen as tv_add.
        tv_addlables.setOnClickListener(v -> {
            Intent intent = new Intent(XHThis, DrugSortActivity.class);
            startActivity(intent);
        });
        mTopLeftIv.setVisibility(View.VISIBLE);
        right_iv.setVisibility(View.VISIBLE);
        mTopLeftIv.setImageResource(R.drawable.blackback);
        right_iv.setImageResource(R.drawable.ivedit);
        mTopLeftIv.setOnClickListener(onClick);
        right_iv.setOnClickListener(onClick);
        mRightTv = (TextView) findViewById(R.id.right_tv);
        mRightTv.setVisibility(View.VISIBLE);
        mRightTv.setText("编辑");
        mRightTv.setOnClickListener(onClick);
        tv_confirm = (TextView) this.findViewById(R.id.tv_confirm);
        tv_add = (TextView) this.findViewById(R.id.tv_add);
        dataLv = (XListView) findViewById(R.id.data_xlv);
        searchEt = (EditText) findViewById(R.id.search_et);
        searchTv = (TextView) findViewById(R.id.search_tv);
        rl_empty_tip = (RelativeLayout) findViewById(R.id.rl_empty_tip);
        rl_empty_none = (RelativeLayout) findViewById(R.id.rl_empty_none);
        tv_empty_tip = (TextView) findViewById(R.id.tv_empty_tip);
        tv_empty_tip.setText("您还没有常用药品哦～");
        lineselall.setOnClickListener(onClick);
        selectHm.clear();
    }

    private void setViews() {
        searchTv.setOnClickListener(onClick);
        tv_confirm.setOnClickListener(onClick);
        tv_add.setOnClickListener(onClick);

        dataAdapter = new MineCollectDrugAdapter(this, mData4Show);
        dataLv.setAdapter(dataAdapter);
        // Load-more starts disabled and is enabled only after a response reports a further page.
        dataLv.setPullLoadEnable(false);
        dataLv.setPullRefreshEnable(true);
        dataLv.setXListViewListener(this);
        dataLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position - 1 skips the list header
                if (isEditFlag) {
                    // In edit mode, a tap flips the row's selected flag and adds or removes its
                    // fav id in selectHm to match. Outside edit mode, the tap opens the drug
                    // detail screen with the row's drug id.
                    mData4Show.get(position - 1).setSelected(!mData4Show.get(position - 1).isSelected());
                    if (mData4Show.get(position - 1).isSelected()) {
                        selectHm.put(mData4Show.get(position - 1).getFav_id(), mData4Show.get(position - 1).getFav_id());
                    } else {
                        selectHm.remove(mData4Show.get(position - 1).getFav_id());
                    }
                    dataAdapter.notifyDataSetChanged();
                } else {
                    Intent intent = new Intent(MineCollectActivity.this, DrugDetailActivity.class);
                    intent.putExtra("drugId", mData4Show.get(position - 1).getDrugId());
                    startActivity(intent);
                }
            }
        });
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                keywordStr = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Acts only on the key-up of Enter, so one press triggers one search. Returning false lets
        // the EditText handle the key as well.
        searchEt.setOnKeyListener((v, keyCode, event) -> {
            if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
                // If nothing has focus, getCurrentFocus() yields null and the exception is caught,
                // so the search below still runs.
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                pageTmpNum = 1;
                // Searching restarts at page one with refresh type "1", which replaces the list.
                // Only the first argument is read by DataGetAsyncTask.
                new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), "1", "0");
            }
            return false;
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
                    pageTmpNum = 1;
                    new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), "1", "0");
                    break;
                case R.id.lineselall:
                    // Select-all covers only the rows loaded so far. Turning it off removes
                    // exactly those rows' ids from selectHm.
                    isSelall = !isSelall;
                    if (isSelall) {
                        ivsel.setImageResource(R.drawable.blueselect);
                        for (DrugData data : mData4Show) {
                            data.setSelected(true);
                            selectHm.put(data.getFav_id(), data.getFav_id());
                        }
                    } else {
                        ivsel.setImageResource(R.drawable.blueunselect);
                        for (DrugData data : mData4Show) {
                            data.setSelected(false);
                            selectHm.remove(data.getFav_id());
                        }
                    }
                    dataAdapter.notifyDataSetChanged();
                    break;
                case R.id.right_iv:
                case R.id.right_tv:
                    // The edit icon and the right-hand text both toggle edit mode, and
                    // refreshEditUI applies the matching visibility.
                    isEditFlag = !isEditFlag;
                    refreshEditUI();
                    break;
                case R.id.tv_add:
                    Intent addintent = new Intent(MineCollectActivity.this, DrugSortActivity.class);
                    MineCollectActivity.this.startActivity(addintent);
                    break;
                case R.id.tv_confirm:
                    // Deletion needs at least one selected id; otherwise a toast is shown and no
                    // popup opens.
                    if (selectHm.size() == 0) {
                        Toast.makeText(getApplicationContext(), "请选择药品", Toast.LENGTH_SHORT).show();
                    } else {
                        showTipPopWindow("是否确认删除所选常用药？");
                    }
                    break;
            }
        }
    };

    private class DataGetAsyncTask extends AsyncTask<String, String, String> {
        DrugApi restApi = new DrugApi();
        /**
         * Set from the first execute argument: 0 initial or pull refresh, 1 search, 2 load more.
         */
        int refreshType = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadingDialog.getInstance(XHThis).start("加载中");
        }

        @Override
        protected String doInBackground(String... paramVarArgs) {
            // doInBackground also reads classId, keywordStr and pageTmpNum from the activity, so
            // their values at the moment it runs decide the request.
            refreshType = Integer.valueOf(paramVarArgs[0]);
            return restApi.DrFavDrugsGet(classId, keywordStr, pageTmpNum);
        }

        @Override
        protected void onPostExecute(String result) {
            LoadingDialog.getInstance(XHThis).stop();
            // Runs for every result, successful or not, so the pull-refresh and load-more
            // indicators always stop.
            onLoad();
            if (result.equals("Request Success")) {
                List<DrugData> mDataList = restApi.getDrugList();
                // The requested page becomes current only on success. For example, with pageNum 2,
                // load-more requests page 3, and pageNum becomes 3 only here.
                pageNum = pageTmpNum;
                // Types 0 and 1 replace the list and drop stale selections. Type 2 falls through
                // both cases and appends to the existing rows.
                switch (refreshType) {
                    case 0:
                    case 1:
                        mData4Show.clear();
                        selectHm.clear();
                        break;
                }
                if (mDataList != null && mDataList.size() > 0) {
                    mData4Show.addAll(mDataList);
                }
                // Reapplies edit-mode visibility first; the branches below then override it for
                // the empty and non-empty cases.
                refreshEditUI();
                mRightTv.setVisibility(View.VISIBLE);
                if (mData4Show.size() > 0) {
                    // The add button stays hidden while editing, matching refreshEditUI.
                    tv_add.setVisibility(isEditFlag ? View.GONE : View.VISIBLE);
                    rl_empty_tip.setVisibility(View.GONE);
                    rl_empty_none.setVisibility(View.VISIBLE);
                    tv_addlables.setVisibility(View.GONE);
                    view1.setVisibility(View.VISIBLE);
                    viewbottom.setVisibility(View.VISIBLE);
                } else {
                    tv_add.setVisibility(View.GONE);
                    rl_empty_tip.setVisibility(View.VISIBLE);
                    tv_addlables.setVisibility(View.VISIBLE);
                    rl_empty_none.setVisibility(View.GONE);
                    view1.setVisibility(View.GONE);
                    viewbottom.setVisibility(View.GONE);
                    right_iv.setVisibility(View.GONE);
                    mRightTv.setVisibility(View.GONE);
                    String keywords = searchEt.getText().toString();
                    // With a keyword typed, the empty tip embeds that keyword; otherwise the
                    // generic tip is restored.
                    if (!StringUtil.isEmpty(keywords)) {
                        tv_empty_tip.setText("您还没有添加常用药品" + keywords + "哦～");
                    } else {
                        tv_empty_tip.setText("您还没有常用药品哦～");
                    }
                }

                // Pull-up loading is enabled only while the API reports another page. This keeps
                // onLoadMore from being reachable after the last page.
                if (restApi.hasNextPage()) {
                    dataLv.setPullLoadEnable(true);
                } else {
                    dataLv.setPullLoadEnable(false);
                }
                if (dataAdapter != null) {
                    dataAdapter.notifyDataSetChanged();
                }
            } else {
                // On failure, the list, selection and page counters are left untouched, and the
                // returned message is shown as a toast.
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }

    private class DataOptionGetAsyncTask extends AsyncTask<String, String, String> {
        DrugApi restApi = new DrugApi();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadingDialog.getInstance(XHThis).start("加载中");
        }

        @Override
        protected String doInBackground(String... paramVarArgs) {
            return restApi.DelDrFavDrugPost(paramVarArgs[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            LoadingDialog.getInstance(XHThis).stop();
            onLoad();
            // After a successful delete, all selection state is cleared, edit mode is left, and
            // page one is reloaded with type "0", so the removed rows disappear.
            if (result.equals("Request Success")) {
                ViewHub.showivToast("删除成功");
                isSelall = false;
                ivsel.setImageResource(R.drawable.blueunselect);
                selectHm.clear();
                isEditFlag = false;
                refreshEditUI();
                pageTmpNum = 1;
                new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), "0");
            } else {
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Stops both pull indicators and stamps the list header with the current time.
     */
    private void onLoad() {
        dataLv.stopRefresh();
        dataLv.stopLoadMore();
        dataLv.setRefreshTime(DateUtil.getCurrentDate());
    }

    @Override
    public void onRefresh() {
        // Pulling down always restarts at page one; refresh type "0" discards the rows already
        // loaded.
        pageTmpNum = 1;
        new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), "0");
    }

    @Override
    public void onLoadMore() {
        // Requests the page after the last successful one, with type "2" so the results are
        // appended.
        pageTmpNum = pageNum + 1;
        new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), "2");
    }

    /**
     * Single place that applies isEditFlag to the adapter and to the edit controls. The right-hand
     * text switches between its two labels, and the delete bar shows only while editing.
     */
    private void refreshEditUI() {
        dataAdapter.setEditFlag(isEditFlag);
        if (isEditFlag) {
            mRightTv.setText("确定");
            tv_confirm.setVisibility(View.VISIBLE);
            tv_add.setVisibility(View.GONE);
            right_iv.setVisibility(View.GONE);
            linedel.setVisibility(View.VISIBLE);
        } else {
            mRightTv.setText("编辑");
            tv_confirm.setVisibility(View.GONE);
            tv_add.setVisibility(View.VISIBLE);
            right_iv.setVisibility(View.VISIBLE);
            linedel.setVisibility(View.GONE);
        }
    }

    private void showTipPopWindow(String str) {
        View popView = LayoutInflater.from(this).inflate(R.layout.pop_content_sureandcancel, null);
        // Full-screen and focusable, so the popup takes input until it is dismissed.
        final PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        TextView account_tv = popView.findViewById(R.id.tv_item_ok);
        TextView psw_tv = popView.findViewById(R.id.tv_item_cancel);
        TextView contentTv = popView.findViewById(R.id.tv_content);
        contentTv.setText(str);
        account_tv.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
        psw_tv.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
        account_tv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                popupWindow.dismiss();
                // Collects the fav ids of selected rows, skipping empty ids, into a JSON array
                // string such as ["12","15"], which becomes the delete task's only argument.
                JSONArray array = new JSONArray();
                if (!ListUtils.isEmpty(mData4Show)) {
                    for (DrugData data : mData4Show) {
                        if (data.isSelected() && !TextUtils.isEmpty(data.getFav_id())) {
                            array.put(data.getFav_id());
                        }
                    }
                }
                new DataOptionGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), array.toString());
            }
        });
        psw_tv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramAnonymousView) {
                popupWindow.dismiss();
            }
        });
        // The translucent background together with setOutsideTouchable lets a touch outside the
        // content dismiss the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x33000000));
        popupWindow.setOutsideTouchable(true);
        try {
            popView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        } catch (Exception localException) {
        }
        // backgroundAlpha(0.7F) is applied while the popup is shown; the dismiss listener below
        // restores it to 1 however the popup closes.
        backgroundAlpha(0.7F);
        popupWindow.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.CENTER, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                backgroundAlpha(1);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Refetching page one on every resume shows additions made in the drug sort or detail
            // screens. Any exception thrown while starting the reload is swallowed.
            onRefresh();
        } catch (Exception localException) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
