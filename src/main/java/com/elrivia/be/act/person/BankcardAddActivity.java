/*
 * Lets the user add a bank card for their account. On creation a background task fetches the bank
 * names into a wheel picker and shows a loading dialog while it runs. Tapping the bank row opens
 * the picker. Scrolling only changes a pending choice, and Done commits it to bankName. Save
 * checks the name, card number, branch and chosen bank, then posts the card in the background. On
 * success it broadcasts a refresh action and closes the screen; otherwise it shows the text the
 * API returned.
 */
package com.elrivia.be.act.person;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lib.common.loopview.LoopView;
import cn.lib.common.loopview.OnItemSelectedListener;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.dialog.LoadingDialog;
import com.elrivia.be.presenter.api.DoctorApi;
import com.elrivia.be.presenter.api.MasterApi;
import com.elrivia.be.presenter.data.BankData;
import com.elrivia.be.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class BankcardAddActivity extends BaseActivity {

    private ImageView mTopLeftIv;
    private TextView mRightTv;
    private EditText et_bankno, et_bank_sub;
    private TextView et_name;
    private TextView save;
    private ImageView iv_bankno;
    private TextView et_bank;
    /**
     * Committed bank choice. It is set only by the Done button, so it stays null until the user
     * confirms a pick, and save refuses to submit while it is empty.
     */
    private String bankName;
    private LoopView loopView;
    private TextView tv_done;
    private LinearLayout rl_bottom_pop, linebank;
    private View view;
    /**
     * Display strings for the picker, filled from the fetched bank list. The picker's selection
     * index points into this list.
     */
    private List<String> mData4Show = new ArrayList<>();
    /**
     * Pending picker choice, kept apart from bankName so that closing the panel by tapping outside
     * it does not commit. After loading it is preset to the first bank, so pressing Done without
     * scrolling picks that bank.
     */
    private String bankNameTmp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_bankcard_add);
        findViews();
        setViews();
        // Started at once, so the picker stays empty until the bank list returns.
        new BanksGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService());
    }

    private void findViews() {
        TextView mTitleNameTv = (TextView) findViewById(R.id.title_tv);
        mTitleNameTv.setText("添加银行卡");
        mTopLeftIv = (ImageView) findViewById(R.id.left_iv);
        mTopLeftIv.setVisibility(View.VISIBLE);
        mTopLeftIv.setImageResource(R.drawable.topbar_back);
        mTopLeftIv.setOnClickListener(onClick);
        mRightTv = (TextView) findViewById(R.id.right_tv);
        save = (TextView) findViewById(R.id.save);
        view = findViewById(R.id.view);
        // The title-bar save text is hidden. The in-page save button is the visible trigger, and
        // both go to the same save branch.
        mRightTv.setVisibility(View.GONE);
        mRightTv.setText("保存");
        mRightTv.setOnClickListener(onClick);
        save.setOnClickListener(onClick);
        view.setOnClickListener(onClick);
        et_name = findViewById(R.id.et_name);
        et_bank_sub = findViewById(R.id.et_bank_sub);
        et_bank = findViewById(R.id.et_bank);
        et_bankno = findViewById(R.id.et_bankno);
        linebank = findViewById(R.id.linebank);
        linebank.setOnClickListener(onClick);
        iv_bankno = findViewById(R.id.iv_bankno);
        rl_bottom_pop = (LinearLayout) findViewById(R.id.rl_bottom_pop);
        tv_done = (TextView) findViewById(R.id.tv_done);
        loopView = (LoopView) findViewById(R.id.loopView);
        // The picker panel starts hidden and is shown only when the bank row or field is tapped.
        rl_bottom_pop.setVisibility(View.GONE);
    }

    private void setViews() {
        et_bank.setOnClickListener(onClick);
        tv_done.setOnClickListener(onClick);
        // TYPE_NULL keeps the keyboard from opening, so the bank field works as a button that
        // opens the picker.
        et_bank.setInputType(InputType.TYPE_NULL);
        et_name.setText("" + BWApplication.getInstance().getUserData().getName());
        loopView.setNotLoop();
        loopView.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // A selection event can fire before the bank list has loaded, and get(index) would
                // throw on the empty list.
                if (mData4Show.size() == 0) {
                    return;
                }
                bankNameTmp = mData4Show.get(index);
            }
        });
        // Position 0 matches the first-bank default that the loader sets in bankNameTmp.
        loopView.setInitPosition(0);
        et_bankno.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The icon shows valid for a trimmed length of 15 to 19, the same bounds the save
                // check uses. For example, 16 digits shows the right icon and 20 shows the error
                // icon.
                if (s.toString().trim().length() < 15 || s.toString().trim().length() >= 20) {
                    iv_bankno.setImageResource(R.drawable.inputerror);
                } else {
                    iv_bankno.setImageResource(R.drawable.inputright);
                }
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
                // Tapping the dimmed backdrop closes the picker without committing, so bankName
                // keeps its earlier value.
                case R.id.view:
                    rl_bottom_pop.setVisibility(View.GONE);
                    break;
                case R.id.right_tv:
                case R.id.save:
                    //添加银行
                    String name = et_name.getText().toString();
                    String bankSub = et_bank_sub.getText().toString();
                    String bankno = et_bankno.getText().toString();
                    if (StringUtil.isEmpty(name)) {
                        Toast.makeText(getApplicationContext(), "姓名不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (StringUtil.isEmpty(bankno)) {
                        Toast.makeText(getApplicationContext(), "卡号不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (StringUtil.isEmpty(bankSub)) {
                        Toast.makeText(getApplicationContext(), "支行不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (bankno.trim().length() < 15 || bankno.trim().length() >= 20) {
                        Toast.makeText(getApplicationContext(), "卡号格式不正确", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (StringUtil.isEmpty(bankName)) {
                        Toast.makeText(getApplicationContext(), "请选择银行", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The order is name, card number, branch. doInBackground reads them by index
                    // and inserts bankName as the second API argument.
                    new RequestAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), name, bankno, bankSub);
                    break;
                case R.id.linebank:
                case R.id.et_bank:
                    // Hides any keyboard left open from the card number or branch fields, so it
                    // does not cover the picker panel.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_bank.getWindowToken(), 0);
                    rl_bottom_pop.setVisibility(View.VISIBLE);
                    break;
                case R.id.tv_done:
                    // Commits the pending choice. This is the only place bankName is assigned.
                    bankName = bankNameTmp;
                    et_bank.setText("" + bankName);
                    rl_bottom_pop.setVisibility(View.GONE);
                    break;
            }
        }
    };


    private void requestSuccess() {
        // The broadcast action lets any bank list screen that registered a receiver for it reload
        // before this screen finishes.
        Intent intent = new Intent("BROADCAST_REFRESH_BANKLIST");
        BWApplication.getInstance().sendBroadcast(intent);
        Toast.makeText(getApplicationContext(), "添加成功", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Posts the new card. No loading dialog is shown, and bankName is read from the activity when
     * the task runs.
     */
    private class RequestAsyncTask extends AsyncTask<String, String, String> {
        private DoctorApi userApi = new DoctorApi();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // The API takes the arguments in the order name, bank, card number, branch.
            return userApi.AddBankPost(params[0], bankName, params[1], params[2]);
        }

        @Override
        protected void onPostExecute(String result) {
            // Success is signalled by the exact string "Request Success". Any other string is
            // treated as an error message and shown to the user.
            if (result.equals("Request Success")) {
                requestSuccess();
            } else {
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }

    }

    /**
     * Loads the bank names for the picker. The results are held by the same MasterApi instance and
     * read back after the call.
     */
    private class BanksGetAsyncTask extends AsyncTask<String, String, String> {
        private MasterApi restApi = new MasterApi();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog opens before the request and is stopped in onPostExecute whatever the
            // outcome.
            LoadingDialog.getInstance(XHThis).start("加载中");
        }

        @Override
        protected String doInBackground(String... params) {
            return restApi.banklistGet();
        }

        @Override
        protected void onPostExecute(String result) {
            LoadingDialog.getInstance(XHThis).stop();
            if (result.equals("Request Success")) {
                // This is valid only after banklistGet has succeeded on this same restApi
                // instance.
                List<BankData> bankList = restApi.getBankList();
                if (bankList != null && bankList.size() > 0) {
                    mData4Show.clear();
                    for (int i = 0; i < bankList.size(); i++) {
                        mData4Show.add("" + bankList.get(i).getBank());
                    }
                    // Preselects the first bank to match the picker's initial position.
                    bankNameTmp = mData4Show.get(0);
                }
                // Runs even when the list came back null or empty, so the picker then shows
                // whatever mData4Show holds.
                loopView.setItems(mData4Show);
            } else {
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }

    }

}
