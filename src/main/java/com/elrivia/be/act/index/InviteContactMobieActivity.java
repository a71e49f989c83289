/*
 * Lets the user type a phone number and sends it an SMS invitation that names the current hospital
 * and doctor. The link depends on whether the invite is for an individual doctor (the default) or
 * for a studio identified by the studioId extra. The confirm button builds the text and hands it
 * to CommonUtils.SendSMS. Any exception is shown as a toast, and the activity then closes whether
 * or not sending succeeded.
 */
package com.elrivia.be.act.index;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.be.BWApplication;
import com.elrivia.be.ConstData;
import com.elrivia.be.R;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.presenter.data.UserData;
import com.elrivia.be.utils.CommonUtils;
import com.elrivia.be.utils.PreferenceUtils;
import com.elrivia.be.utils.StringUtil;

public class InviteContactMobieActivity extends BaseActivity {

    private ImageView mTopLeftIv;
    private EditText mMultiEt;
    private TextView mNumTv;

    private boolean isindividual;
    private String studioId;
    private String shortUrl = "";
    private TextView tv_confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_invite_mobie);

        // A missing extra counts as an individual invite; studioId is read only for studio invites
        // and stays null otherwise.
        isindividual = getIntent().getBooleanExtra("isindividual", true);
        if (!isindividual)
            studioId = getIntent().getStringExtra("studioId");

        findViews();
        setViews();
    }

    private void findViews() {
        TextView mTitleTv = (TextView) findViewById(R.id.title_tv);
        mTitleTv.setText("新号码");
        mTopLeftIv = (ImageView) findViewById(R.id.left_iv);
        mTopLeftIv.setVisibility(View.VISIBLE);
        mTopLeftIv.setImageResource(R.drawable.topbar_back);
        mTopLeftIv.setOnClickListener(onClick);

        mMultiEt = (EditText) findViewById(R.id.et_input_multi);
        mNumTv = (TextView) findViewById(R.id.tv_num);

        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
    }

    private View.OnClickListener onClick = new View.OnClickListener() {
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.left_iv:
                    finish();
                    break;
                case R.id.tv_confirm:
                    // The raw field text is passed as the recipient without trimming or format
                    // checks; only a completely empty field is rejected.
                    String mobileStr = mMultiEt.getText().toString();
                    if (StringUtil.isEmpty(mobileStr)) {
                        Toast.makeText(getApplicationContext(), "输入内容不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    UserData mCurrentUserData = BWApplication.getInstance().getUserData();
                    String nameStr = "";
                    // Without a logged-in user the doctor name is left empty in the message. A
                    // user whose getName returns null produces the text "null".
                    if (mCurrentUserData != null)
                        nameStr = mCurrentUserData.getName();
                    try {
                        String sendstr = "";
                        // Individual invites link to the scan page carrying the current user id
                        // with type=0; studio invites link to the studio page carrying studioId.
                        if (isindividual)
                            sendstr = "我是" + PreferenceUtils.getInstance().getHospitalName() + "的" + nameStr
                                    + "医生，我在博尔医生上开通了云端诊所，让我成为您的私人医生可好？关注请点击链接：" + ConstData.Host_URL + "/yy/views/scan.html#/?drid="
                                    + BWApplication.getCurrentUserId() + "&type=0。";
                        else
                            sendstr = "我是" + PreferenceUtils.getInstance().getHospitalName() + "的" + nameStr
                                    + "医生，我在博尔医生上开通了工作室，让我成为您的私人医生可好？关注请点击链接："
                                    + ConstData.Host_URL + "/yy/views/studio.html?id=" + studioId + "。";
                        CommonUtils.SendSMS(InviteContactMobieActivity.this, mobileStr, sendstr);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "" + e.getLocalizedMessage(), Toast.LENGTH_LONG)
                                .show();
                    }
                    // Reached after both success and a caught exception; only the empty-input case
                    // returns early and keeps the screen open.
                    finish();
                    break;
                default:
                    break;

            }

        }
    };

    private void setViews() {
        tv_confirm.setOnClickListener(onClick);
        mMultiEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Shows characters typed against a fixed 250 limit; the counter does not enforce
                // the limit itself.
                mNumTv.setText(charSequence.length()+"/" + 250);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
