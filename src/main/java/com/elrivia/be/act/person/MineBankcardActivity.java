/*
 * Lists the bank cards and lets the user either manage them or pick one. BankDataGetAsyncTask
 * fetches through DoctorApi on the app's executor, and on success refills mData4Show and calls
 * refreshUI, which in select mode preselects a card. The selected flag on each BankData is the
 * shared state: the row click, the adapter, the bottom buttons, the delete confirmation and the
 * confirm button all go through getSelectBank. The set-default and delete tasks reload the list on
 * success, as does the add screen's broadcast. The receiver is registered in onCreate and released
 * in onDestroy.
 */
package com.elrivia.be.act.person;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.act.person.adapter.MineBankcardAdapter;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.dialog.LoadingDialog;
import com.elrivia.be.presenter.api.DoctorApi;
import com.elrivia.be.presenter.data.BankData;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.utils.ViewHub;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的银行卡。普通模式下列出已绑定的卡，"管理"后可设为默认或删除；select_mode 为 true 时用来
 * 选卡，"确定"把 bankId 和 showInfo（"卡号后4位,银行名"）带回调用方。
 */
public class MineBankcardActivity extends BaseActivity {

    private ImageView mTopLeftIv;
    private TextView mRightTv;
    private ListView lv_bank;
    private RelativeLayout rl_empty_tip;
    private TextView tv_add;
    private LinearLayout ll_bottom;
    private TextView tv_default, tv_del, tv_confirm;

    private MineBankcardAdapter dataAdapter;
    /**
     * This one instance is handed to MineBankcardAdapter in setViews and is only cleared and
     * refilled afterwards, never reassigned.
     */
    private List<BankData> mData4Show = new ArrayList<>();

    /**
     * 由提现页打开时为 true：只选卡，不管理。
     */
    private boolean isSelectMode = false;
    /**
     * 调用方当前选中的卡，进入时预先勾选。
     */
    private String bankId = "";
    /**
     * Manage mode, switched by right_tv; starts off, and that button is hidden in select mode.
     */
    private boolean isEditFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.mine_bankcard_activity);
        isSelectMode = getIntent().getBooleanExtra("select_mode", false);
        bankId = getIntent().getStringExtra("bankId");
        // A missing extra becomes "", so bankId is never null later.
        if (StringUtil.isEmpty(bankId))
            bankId = "";
        // The receiver is registered here and unregistered in onDestroy.
        registerBoradcast();
        // findViews reads isSelectMode for the title and setViews uses it for the layout, so the
        // extras are read first; setViews also needs the views that findViews finds.
        findViews();
        setViews();
        // The first load runs on the app's executor.
        new BankDataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService());
    }

    private void registerBoradcast() {
        IntentFilter myIntentFilter = new IntentFilter();
        // BankcardAddActivity 添加成功后发出
        myIntentFilter.addAction("BROADCAST_REFRESH_BANKLIST");
        registerReceiver(broadcastReceiver, myIntentFilter);
    }

    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("BROADCAST_REFRESH_BANKLIST".equals(intent.getAction())) {
                new BankDataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService());
            }
        }
    };

    private void findViews() {
        TextView mTitleTv = (TextView) findViewById(R.id.title_tv);
        mTitleTv.setText(isSelectMode ? "选择银行卡" : "我的银行卡");
        mTopLeftIv = (ImageView) findViewById(R.id.left_iv);
        mTopLeftIv.setVisibility(View.VISIBLE);
        mTopLeftIv.setImageResource(R.drawable.topbar_back);
        mTopLeftIv.setOnClickListener(onClick);
        mRightTv = (TextView) findViewById(R.id.right_tv);
        mRightTv.setText("管理");
        mRightTv.setOnClickListener(onClick);
        lv_bank = (ListView) findViewById(R.id.lv_bank);
        rl_empty_tip = (RelativeLayout) findViewById(R.id.rl_empty_tip);
        tv_add = (TextView) findViewById(R.id.tv_add);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        tv_default = (TextView) findViewById(R.id.tv_default);
        tv_del = (TextView) findViewById(R.id.tv_del);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
    }

    private void setViews() {
        tv_add.setOnClickListener(onClick);
        tv_default.setOnClickListener(onClick);
        tv_del.setOnClickListener(onClick);
        tv_confirm.setOnClickListener(onClick);

        dataAdapter = new MineBankcardAdapter(this, mData4Show);
        lv_bank.setAdapter(dataAdapter);
        // 选卡模式下点整行也算选中
        lv_bank.setOnItemClickListener((parent, view, position, id) -> {
            if (!isSelectMode)
                return;
            // Single choice: clear every flag, then set the tapped row. Tapping row 2 after row 0
            // leaves only row 2 selected.
            for (BankData data : mData4Show) {
                data.setSelected(false);
            }
            mData4Show.get(position).setSelected(true);
            dataAdapter.notifyDataSetChanged();
        });

        // Select mode hides the manage button and bottom bar and shows only confirm; the adapter
        // gets (true, true) here, and the manage toggle later passes (isEditFlag, false).
        if (isSelectMode) {
            mRightTv.setVisibility(View.GONE);
            ll_bottom.setVisibility(View.GONE);
            tv_confirm.setVisibility(View.VISIBLE);
            dataAdapter.setEditFlag(true, true);
        } else {
            mRightTv.setVisibility(View.VISIBLE);
            ll_bottom.setVisibility(View.GONE);
            tv_confirm.setVisibility(View.GONE);
            dataAdapter.setEditFlag(false, false);
        }
        // Nothing is selected yet, so the bottom buttons start disabled.
        refreshBottomUI();
    }

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.left_iv) {
                finish();
            } else if (id == R.id.right_tv) {
                // Leaving manage mode clears every selection, so the buttons turn grey and
                // re-entering starts with no card picked.
                isEditFlag = !isEditFlag;
                mRightTv.setText(isEditFlag ? "完成" : "管理");
                ll_bottom.setVisibility(isEditFlag ? View.VISIBLE : View.GONE);
                if (!isEditFlag) {
                    for (BankData data : mData4Show) {
                        data.setSelected(false);
                    }
                }
                dataAdapter.setEditFlag(isEditFlag, false);
                refreshBottomUI();
            } else if (id == R.id.tv_add) {
                startActivity(new Intent(XHThis, BankcardAddActivity.class));
            } else if (id == R.id.tv_default) {
                // Does nothing with no selection; the button is also disabled then.
                BankData data = getSelectBank();
                if (data != null) {
                    new SetDefaultPostAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), data.getPkid());
                }
            } else if (id == R.id.tv_del) {
                // Only opens the confirmation; the card is read again when OK is tapped.
                if (getSelectBank() != null) {
                    showTipPopWindow("是否确认删除此银行卡？");
                }
            } else if (id == R.id.tv_confirm) {
                backSelect();
            }
        }
    };

    /**
     * Returns the first selected card in list order, or null when none is selected or the list is
     * empty.
     */
    private BankData getSelectBank() {
        for (BankData data : mData4Show) {
            if (data.isSelected())
                return data;
        }
        return null;
    }

    /**
     * 管理模式下勾选一张卡后底部按钮才可用，由 MineBankcardAdapter 在勾选变化时调用。
     */
    public void refreshBottomUI() {
        // Called after every selection change, so the enabled state and colours follow the flags.
        boolean hasSel = getSelectBank() != null;
        tv_default.setEnabled(hasSel);
        tv_del.setEnabled(hasSel);
        if (hasSel) {
            tv_default.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
            tv_del.setTextColor(Color.parseColor("#F94336"));
        } else {
            tv_default.setTextColor(ContextCompat.getColor(XHThis, R.color.text_999));
            tv_del.setTextColor(ContextCompat.getColor(XHThis, R.color.text_999));
        }
    }

    /**
     * 选卡结果：showInfo 为"****  卡号后4位,银行名"，与提现页的拆分方式一致。
     */
    private void backSelect() {
        // With no card chosen, the screen shows a toast and stays open.
        BankData data = getSelectBank();
        if (data == null) {
            ViewHub.showToast(XHThis, "请选择银行卡");
            return;
        }
        String cardNo = data.getCard_no() == null ? "" : data.getCard_no();
        // Keeps the last 4 digits: "12345678" gives "5678", a number of 4 or fewer digits is used
        // whole, and null becomes "".
        String tail = cardNo.length() > 4 ? cardNo.substring(cardNo.length() - 4) : cardNo;
        Intent intent = new Intent();
        intent.putExtra("bankId", data.getPkid());
        intent.putExtra("showInfo", "****  " + tail + "," + data.getBank());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Runs after each successful reload, on the freshly filled list.
     */
    private void refreshUI() {
        if (isSelectMode) {
            // 预选调用方传来的卡，没有时选默认卡
            BankData sel = null;
            // The caller's bankId wins; the loop does not break, so if several cards match, the
            // last one in the list is chosen.
            for (BankData data : mData4Show) {
                if (!StringUtil.isEmpty(bankId) && bankId.equals(data.getPkid()))
                    sel = data;
            }
            // With no match, the default card is chosen, again the last one if there are several.
            if (sel == null) {
                for (BankData data : mData4Show) {
                    if (data.isIs_default())
                        sel = data;
                }
            }
            if (sel != null)
                sel.setSelected(true);
        }
        rl_empty_tip.setVisibility(mData4Show.size() == 0 ? View.VISIBLE : View.GONE);
        lv_bank.setVisibility(mData4Show.size() == 0 ? View.GONE : View.VISIBLE);
        dataAdapter.notifyDataSetChanged();
        // The selection may have changed, so the bottom buttons are updated too.
        refreshBottomUI();
    }

    private void showTipPopWindow(String content) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_content_sureandcancel, null);
        // -1 is MATCH_PARENT, so the popup covers the screen, and true makes it focusable.
        final PopupWindow popWindow = new PopupWindow(contentView, -1, -1, true);
        TextView tv_item_ok = (TextView) contentView.findViewById(R.id.tv_item_ok);
        TextView tv_item_cancel = (TextView) contentView.findViewById(R.id.tv_item_cancel);
        TextView tv_content = (TextView) contentView.findViewById(R.id.tv_content);
        tv_content.setText(content);
        tv_item_ok.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
        tv_item_cancel.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
        tv_item_ok.setOnClickListener(v -> {
            popWindow.dismiss();
            // The selection is read at the moment OK is tapped; if none remains, nothing is
            // deleted.
            BankData data = getSelectBank();
            if (data != null) {
                new DelBankPostAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), data.getPkid());
            }
        });
        tv_item_cancel.setOnClickListener(v -> popWindow.dismiss());
        popWindow.setOutsideTouchable(true);
        // Dims the screen to 0.7 while the popup is up; the dismiss listener sets it back to 1.
        backgroundAlpha(0.7f);
        popWindow.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.CENTER, 0, 0);
        // This runs on any dismiss, whether by OK, cancel or an outside touch.
        popWindow.setOnDismissListener(() -> backgroundAlpha(1f));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver is not registered, so the exception is caught
        // and logged instead of crashing.
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 银行卡列表 Doctor/Banklist
     */
    private class BankDataGetAsyncTask extends AsyncTask<String, String, String> {
        /**
         * Each task has its own DoctorApi: doInBackground fills it and onPostExecute reads
         * getBankList from the same instance.
         */
        DoctorApi restApi = new DoctorApi();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before the fetch and stopped first in onPostExecute, whatever
            // the result.
            LoadingDialog.getInstance(XHThis).start("加载中");
        }

        @Override
        protected String doInBackground(String... arg0) {
            return restApi.BanklistGet();
        }

        @Override
        protected void onPostExecute(String result) {
            LoadingDialog.getInstance(XHThis).stop();
            // Success is the exact string "Request Success"; any other result is shown as the
            // error text, and the list is left unchanged.
            if (result.equals("Request Success")) {
                mData4Show.clear();
                mData4Show.addAll(restApi.getBankList());
                refreshUI();
            } else {
                Toast.makeText(XHThis, result, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * 删除银行卡 Doctor/DelBank，body {"id": pkid}
     */
    private class DelBankPostAsyncTask extends AsyncTask<String, String, String> {
        DoctorApi restApi = new DoctorApi();

        @Override
        protected String doInBackground(String... params) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("id", params[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return restApi.DelBankPost(obj.toString());
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("Request Success")) {
                ViewHub.showivToast("删除成功");
                // The reload runs refreshUI, which shows the empty tip if the last card was
                // removed.
                new BankDataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService());
            } else {
                Toast.makeText(XHThis, result, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * 设为默认 Doctor/SetDefault
     */
    private class SetDefaultPostAsyncTask extends AsyncTask<String, String, String> {
        DoctorApi restApi = new DoctorApi();

        @Override
        protected String doInBackground(String... params) {
            // Unlike delete, set-default passes the raw pkid rather than a JSON body.
            return restApi.SetDefaultPost(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("Request Success")) {
                ViewHub.showivToast("设置成功");
                new BankDataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService());
            } else {
                Toast.makeText(XHThis, result, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }
}
