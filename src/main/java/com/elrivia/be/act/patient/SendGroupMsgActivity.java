/*
 * Screen for writing a group message to patients and posting it. On create it binds the views and
 * starts a background fetch of today's send count and daily total. That count labels the send
 * button, and when it reaches the total it sets isMax, which blocks sending. Tapping the receiver
 * row opens a chooser for a result, and the returned receive type and names fill the receiver
 * text. Sending builds a JSON body from the type, the typed content, the keys of the shared
 * BWApplication.selectUserHm and selectLabelHm maps and the attention flag, then posts it off the
 * main thread. On success it clears both maps and opens the message list.
 */
package com.elrivia.be.act.patient;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.dialog.LoadingDialog;
import com.elrivia.be.presenter.api.DoctorApi;
import com.elrivia.be.presenter.api.PatientMessageApi;
import com.elrivia.be.presenter.data.PatientData;
import com.elrivia.be.utils.StringUtil;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendGroupMsgActivity extends BaseActivity {
    private ImageView mTopLeftIv;
    private TextView mRightTv;
    private LinearLayout lineselpeople;
    private TextView tv_receiver;
    private EditText et_input;
    private TextView tv_num;
    private TextView tv_confirm;
    private TextView tv_tips;
    /**
     * Receive type: 0 shows all patients, 1 shows the chosen names, and 2 shows the names prefixed
     * with "除". It is sent as recive_type and handed back to the chooser so the chooser can
     * preselect it.
     */
    private int selectItem = 0;
    private String labelStr = "";
    private String labelsName = "";
    private String midStr = "";
    private String usersname = "";
    /**
     * Set from the chooser result and sent unchanged as is_attention.
     */
    private boolean isAttention = false;
    /**
     * Set only by the count fetch, when send_count equals total, and never reset while this screen
     * lives.
     */
    private boolean isMax = false;//今日发送是否到上限
    /**
     * Request code for the receiver chooser; onActivityResult handles only this code.
     */
    private static final int PATIENT_RESULT = 2004;
    /**
     * True from submitData until the post finishes, so taps on the send button are dropped in
     * between.
     */
    private boolean isClicked = false; // 是否可以点击的

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_send_groupmsg);
        findViews();
        setViews();
        // The count fetch runs on the application's executor, and its onPostExecute updates the
        // button on the main thread.
        new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService());
    }

    private void findViews() {
        TextView mTitleTv = (TextView) findViewById(R.id.title_tv);

        mTitleTv.setText("新建群发");

        lineselpeople = (LinearLayout) findViewById(R.id.lineselpeople);

        mTopLeftIv = (ImageView) findViewById(R.id.left_iv);
        mTopLeftIv.setVisibility(View.VISIBLE);
        mTopLeftIv.setImageResource(R.drawable.topbar_back);
        mTopLeftIv.setOnClickListener(onClick);

        mRightTv = (TextView) findViewById(R.id.right_tv);
        mRightTv.setVisibility(View.VISIBLE);
        mRightTv.setText("消息列表");
        mRightTv.setOnClickListener(onClick);

        lineselpeople.setOnClickListener(onClick);
        tv_receiver = (TextView) findViewById(R.id.et_receiver);
        et_input = (EditText) findViewById(R.id.et_input);
        tv_num = (TextView) findViewById(R.id.tv_num);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        tv_tips = (TextView) findViewById(R.id.tv_tips);
    }

    private void setViews() {
        tv_confirm.setOnClickListener(onClick);
        tv_receiver.setOnClickListener(onClick);
        et_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter shows the current length over 200, e.g. 35 characters gives
                // "35/200". This listener only updates the text.
                tv_num.setText(s.length() + "/" + "200");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results are handled, and super.onActivityResult is reached only inside this
        // branch.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PATIENT_RESULT) {
                // A missing extra defaults to 0, which is "all patients".
                selectItem = data.getIntExtra("recive_type", 0);
                labelStr = data.getStringExtra("label");
                labelsName = data.getStringExtra("labelstr");
                midStr = data.getStringExtra("mids");
                usersname = data.getStringExtra("usersname");
                isAttention = data.getBooleanExtra("is_attention", false);

                // A type outside 0 to 2 leaves the receiver text as it was.
                switch (selectItem) {
                    case 0:
                        tv_receiver.setText("所有患者");
                        tv_receiver.setTextColor(ContextCompat.getColor(this.XHThis, R.color.text_black));
                        break;
                    case 1:
                        // Label names and user names are joined directly, with no separator added
                        // here.
                        tv_receiver.setText(labelsName + usersname);
                        tv_receiver.setTextColor(ContextCompat.getColor(this.XHThis, R.color.text_mainblue));
                        break;
                    case 2:
                        tv_receiver.setText("除" + labelsName + usersname);
                        tv_receiver.setTextColor(ContextCompat.getColor(this.XHThis, R.color.xh_element_txt_red));
                        break;
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.left_iv:
                    finish();
                    break;
                case R.id.right_tv:
                    Intent intent = new Intent(SendGroupMsgActivity.this, GroupMsgListActivity.class);
                    startActivity(intent);
                    break;
                case R.id.et_receiver:
                case R.id.lineselpeople:
                    // Reuses the intent variable declared in the right_tv case, which the shared
                    // switch scope allows.
                    intent = new Intent(SendGroupMsgActivity.this, ChooseReceiverActivity.class);
                    intent.putExtra("selectItem", selectItem);
                    startActivityForResult(intent, PATIENT_RESULT);
                    break;
                case R.id.tv_confirm:
                    // Ignores taps while an earlier send is still in flight or today's limit is reached.
                    if (isClicked || isMax) {
                        return;
                    }
                    submitData();
                    break;
            }
        }
    };

    private void submitData() {
        String content = et_input.getText().toString();
        // Empty content stops here with a toast, before any JSON is built and before isClicked is
        // set.
        if (StringUtil.isEmpty(content)) {
            Toast.makeText(BWApplication.getInstance(), "内容不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("recive_type", selectItem);
            jsonObject.put("content", content);
            JSONArray midArray = new JSONArray();
            // Patient ids come from the keys of the shared selection map, not from midStr. Each
            // key must be a numeric string, because Integer.valueOf throws NumberFormatException,
            // which the JSONException catch below does not handle.
            if (BWApplication.selectUserHm.size() > 0) {
                for (Map.Entry<String, PatientData> entry : BWApplication.selectUserHm.entrySet()) {
                    midArray.put(Integer.valueOf(entry.getKey()));
                }
            }
            jsonObject.put("mids", midArray);
            JSONArray labelArray = new JSONArray();
            if (BWApplication.selectLabelHm.size() > 0) {
                for (Map.Entry<Integer, Integer> entry : BWApplication.selectLabelHm.entrySet()) {
                    // Entries keyed -1 are left out of the label array.
                    if (entry.getKey().intValue() != -1) {
                        labelArray.put(entry.getKey());
                    }
                }
            }
            jsonObject.put("label", labelArray);
            jsonObject.put("is_attention", isAttention);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Set before the task starts, so a second tap while the loading dialog shows hits the
        // guard in onClick.
        isClicked = true; // 是否可以点击的
        new DataPostAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), jsonObject.toString()); //执行异步操作，传入的参数在doInBackground()接收
    }

    private class DataPostAsyncTask extends AsyncTask<String, String, String> {
        PatientMessageApi restApi = new PatientMessageApi();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadingDialog.getInstance(XHThis).start("加载中");
        }

        @Override
        protected String doInBackground(String... param) {
            // The API returns a status string, and onPostExecute treats only "Request Success" as
            // success.
            String response = restApi.SendDrNoticePost(param[0]);
            return response; //返回此handle并传入到onPostExecute()方法中
        }

        @Override
        protected void onPostExecute(String result) {
            LoadingDialog.getInstance(XHThis).stop();
            if (result.equals("Request Success")) {
                // Clearing the shared maps resets the selection, so the receiver group list, which
                // reads selectLabelHm, shows nothing selected next time.
                BWApplication.selectLabelHm.clear();
                BWApplication.selectUserHm.clear();
                Toast.makeText(BWApplication.getInstance(), "发送成功", Toast.LENGTH_SHORT).show();

                Intent intent = new Intent(SendGroupMsgActivity.this, GroupMsgListActivity.class);
                startActivity(intent);
            } else {
                // On failure the returned string itself is shown to the user.
                Toast.makeText(BWApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
            }
            // Reset in both branches, so the user can retry after a failure.
            isClicked = false; // 是否可以点击的
            super.onPostExecute(result);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private class DataGetAsyncTask extends AsyncTask<String, String, String> {
        /**
         * Kept as a field because getDataContent is read from this same instance after
         * DrNoticeSendCountGet returns.
         */
        DoctorApi restApi = new DoctorApi();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... param) {
            return restApi.DrNoticeSendCountGet(); //返回此handle并传入到onPostExecute()方法中
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("Request Success")) {

                String jsonObject = restApi.getDataContent();
                try {

                    JSONObject object = new JSONObject(jsonObject);
                    // optInt yields 0 for a missing key, so a payload with neither field gives 0
                    // == 0 and marks the limit as reached.
                    int send_count = object.optInt("send_count");
                    int total = object.optInt("total");

                    tv_tips.setText("为了避免影响患者，每天仅限" + total + "次");
                    tv_confirm.setText("发送消息" + "(" + send_count + "/" + total + ")");
                    // Example: send_count 3 and total 3 give the button text "发送消息(3/3)", a gray
                    // background and isMax true. Only exact equality sets the flag.
                    if (send_count == total) {
                        Toast.makeText(BWApplication.getInstance(), "您今天发送次数达到上限，请明天再发", Toast.LENGTH_SHORT).show();
                        tv_confirm.setBackgroundColor(ContextCompat.getColor(SendGroupMsgActivity.this.XHThis, R.color.ltgray));
                        isMax = true;
                    }
                } catch (Exception e) {

                }
            } else {
                Toast.makeText(BWApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }


}
