/*
 * Shows the confirmation screen after a point-exchange request has been submitted. onCreate reads
 * a serialized PointExchangeBean from the "obj" intent extra, then findViews binds the title bar
 * and text fields, and setViews fills them. The back arrow and the OK button share one click
 * listener, and both only finish the activity.
 */
package com.elrivia.be.act.person;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.act.person.bean.PointExchangeBean;
import com.elrivia.be.base.BaseActivity;

/**
 * 积分兑换 申请提交成功
 */
public class PointApplySuccessActivity extends BaseActivity {
    private TextView tv_tip;
    private TextView tv_info_1;
    private TextView tv_info_2;
    private TextView tv_info_3;
    private TextView tv_info_4;
    private TextView tv_ok;

    private ImageView mTopLeftIv;
    /**
     * Null when the launching intent carries no "obj" extra; setViews checks for that before
     * reading it.
     */
    PointExchangeBean pointExchangeBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_score_apply_success);
        // Must be read before setViews, which uses this field, and findViews must run before
        // setViews because setViews writes into the views it binds.
        pointExchangeBean = (PointExchangeBean) getIntent().getSerializableExtra("obj");
        findViews();
        setViews();
    }

    private void findViews() {
        TextView mTopTitleTv = (TextView) this.findViewById(R.id.title_tv);
        mTopTitleTv.setText("兑换成功提示");
        mTopLeftIv = this.findViewById(R.id.left_iv);
        mTopLeftIv.setVisibility(View.VISIBLE);
        mTopLeftIv.setImageResource(R.drawable.topbar_back);
        mTopLeftIv.setOnClickListener(onClick);

        tv_tip = (TextView) findViewById(R.id.tv_tip);
        tv_info_1 = (TextView) findViewById(R.id.tv_info_1);
        tv_info_2 = (TextView) findViewById(R.id.tv_info_2);
        tv_info_3 = (TextView) findViewById(R.id.tv_info_3);
        tv_info_4 = (TextView) findViewById(R.id.tv_info_4);
        tv_ok = (TextView) findViewById(R.id.tv_ok);
    }

    private void setViews() {
        tv_ok.setOnClickListener(onClick);
        // The doctor's name is read from application-wide user data each time the screen is built.
        tv_tip.setText("尊敬的" + BWApplication.getInstance().getUserData().getName() + "医师，您的兑换申请已成功提交到示例医疗平台，" +
                "我们的客服人员将尽快为您处理。");
        if (pointExchangeBean != null) {
            tv_info_1.setText(pointExchangeBean.getPointNum());
            // Money amounts get a yuan suffix, so a drawmoney of 100 is shown as "100元".
            tv_info_2.setText(pointExchangeBean.getDrawmoney() + "元");
            tv_info_3.setText(pointExchangeBean.getPaytaxesmoney() + "元");
            tv_info_4.setText(pointExchangeBean.getAftertaxmoney() + "元");
        } else {
            // Without an exchange bean the four fields are set to empty text rather than keeping
            // whatever the layout defines.
            tv_info_1.setText("");
            tv_info_2.setText("");
            tv_info_3.setText("");
            tv_info_4.setText("");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.left_iv:
                    finish();
                    break;
                case R.id.tv_ok:
                    finish();
                    break;
            }
        }
    };

}
