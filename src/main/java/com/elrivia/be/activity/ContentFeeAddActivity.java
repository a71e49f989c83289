/*
 * Sets the fee for content. The user picks a price from a PriceDialog or from a bottom wheel and
 * input pair, marks the article and video sections, chooses an open or closed mode, and picks
 * patients and a service time in other screens. All choices live in fields of this activity. The
 * result handler updates the patient and time labels from the returned intents and the shared
 * BWApplication selection. onCreate builds the price list before the views are bound, because the
 * wheel and the dialogs all read the same list.
 */
package com.elrivia.be.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lib.common.loopview.LoopView;
import cn.lib.common.loopview.OnItemSelectedListener;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.act.common.ChoosePatientActivity;
import com.elrivia.be.act.person.CaseFeeIntroActivity;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.dialog.PriceDialog;
import com.elrivia.be.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ContentFeeAddActivity extends BaseActivity {
    /**
     * These request codes tell the two results apart in onActivityResult.
     */
    private static final int PATIENT_RESULT = 2004;
    private static final int Video_RESULT = 2006;
    /**
     * payMoney holds the committed price text. payMoneyTmp holds the wheel's pick until tv_done
     * confirms it, and "-2" in it marks that the custom entry was chosen.
     */
    private String payMoney = "0";
    private String payMoneyTmp = "0";
    private boolean is_open;
    /**
     * The last entry is the custom option, at index size - 1. The wheel and both dialogs use this
     * same list.
     */
    private List<String> priceList = new ArrayList<>();
    private int caseType = 1;
    private int visit_id = 0;
    private int check_type = 1;
    /**
     * Both sections start expanded. Each tap on their rows toggles one of them.
     */
    private boolean articleExpand = true,videoExpand = true;
    private View rl_not_opened, rl_opened, ll_opened;
    private View rl_all_opened, rl_individual_opened;
    private TextView et_price, et_patient;
    private TextView et_individual_price;
    private ImageView iv_not_opened, iv_opened;
    private ImageView iv_all_price_opened, iv_individual_price_opened;
    private View view_all_price,view_g_price;
    /**
     * The whole-number part of the dialog's pick, because the cast truncates. For example, "2"
     * gives 2 and "1.9" gives 1.
     */
    private int individual_price;
    private TextView tv_individual_price_des, tv_price_des;
    private RelativeLayout rl_intro;
    private View rl_individual_price;
    private ImageView mTopLeftIv;
    private TextView mRightTv;
    private TextView tv_intro;
    private RelativeLayout rl_bottom_pop, rl_bottom_input_pop;
    private TextView tv_done, tv_cancel, tv_done_input;
    private LoopView loopView;
    private EditText et_input;
    private View ll_video;
    private TextView tv_video_time;
    /**
     * Set once the service-time screen returns RESULT_OK.
     */
    private boolean isSettime;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        super.setContentView(R.layout.act_case_fee_content);
        // initData must come before setViews, which hands priceList to the wheel. findViews must
        // come before setViews and showAllIndividual, which use the views it looks up.
        initData();
        findViews();
        setViews();
        showAllIndividual();
        getData();
    }

    private void initData(){
        priceList.clear();
        priceList.add("0");//免费
        priceList.add("1");
        priceList.add("2");
        priceList.add("自定义");
    }
    private void findViews() {
        findViewById(R.id.view_et_price).setOnClickListener(onClick);
        findViewById(R.id.view_et_patient).setOnClickListener(onClick);

        tv_individual_price_des = (TextView) findViewById(R.id.tv_individual_price_des);
        tv_individual_price_des.setVisibility(View.VISIBLE);
        tv_price_des = (TextView) findViewById(R.id.tv_price_des);
        tv_price_des.setVisibility(View.VISIBLE);

        rl_all_opened=findViewById(R.id.rl_all_opened);
        rl_all_opened.setOnClickListener(onClick);
        rl_individual_opened=findViewById(R.id.rl_individual_opened);
        rl_individual_opened.setOnClickListener(onClick);
        rl_individual_price = findViewById(R.id.rl_individual_price);
        rl_individual_price.setOnClickListener(onClick);
        view_g_price = findViewById(R.id.view_g_price);
        view_all_price = findViewById(R.id.view_all_price);
        iv_all_price_opened=(ImageView) findViewById(R.id.iv_all_price_opened);
        iv_individual_price_opened=(ImageView) findViewById(R.id.iv_individual_price_opened);
        et_individual_price = (TextView) findViewById(R.id.et_individual_price);
        ll_video=findViewById(R.id.ll_video);
        // The video row starts hidden. Its click handler is still attached.
        ll_video.setVisibility(View.GONE);
        ll_video.setOnClickListener(onClick);
        TextView title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText("内容付费设置");
        tv_video_time=(TextView) findViewById(R.id.tv_video_time);

        rl_not_opened=findViewById(R.id.rl_not_opened);
        rl_not_opened.setOnClickListener(onClick);
        rl_opened=findViewById(R.id.rl_opened);
        rl_opened.setOnClickListener(onClick);

        ll_opened=findViewById(R.id.ll_opened);

        iv_not_opened = (ImageView) findViewById(R.id.iv_not_opened);
        iv_opened = (ImageView) findViewById(R.id.iv_opened);

        mTopLeftIv = (ImageView) findViewById(R.id.left_iv);
        mTopLeftIv.setVisibility(View.VISIBLE);
        mTopLeftIv.setImageResource(R.drawable.topbar_back);
        mTopLeftIv.setOnClickListener(onClick);
        mRightTv = (TextView) findViewById(R.id.right_tv);
        mRightTv.setVisibility(View.VISIBLE);
        mRightTv.setText("保存");
        mRightTv.setOnClickListener(onClick);

        tv_intro = (TextView) findViewById(R.id.tv_intro);
        et_price = (TextView) findViewById(R.id.et_price);
        et_patient = (TextView) findViewById(R.id.et_patient);
        rl_intro = (RelativeLayout) findViewById(R.id.rl_intro);

        rl_bottom_pop = (RelativeLayout) findViewById(R.id.rl_bottom_pop);
        tv_done = (TextView) findViewById(R.id.tv_done);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        loopView = (LoopView) findViewById(R.id.loopView);

        rl_bottom_input_pop = (RelativeLayout) findViewById(R.id.rl_bottom_input_pop);
        tv_done_input = (TextView) findViewById(R.id.tv_done_input);
        et_input = (EditText) findViewById(R.id.et_input);

        // Both bottom pops start hidden. The wheel pop leads into the input pop through tv_done.
        rl_bottom_pop.setVisibility(View.GONE);
        rl_bottom_input_pop.setVisibility(View.GONE);

        showPics();
    }

    private void setViews() {
        rl_intro.setOnClickListener(onClick);
        tv_done.setOnClickListener(onClick);
        tv_cancel.setOnClickListener(onClick);
        tv_done_input.setOnClickListener(onClick);

        loopView.setItems(priceList);
        loopView.setNotLoop();
        loopView.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // Guards index lookups against an empty list.
                if (priceList.size() == 0) {
                    return;
                }
                // With the four entries from initData, index 3 sets "-2" for custom input, and
                // index 1 sets "1".
                if (index == priceList.size()-1) {//自定义
                    payMoneyTmp = "-2";
                }else{
                    payMoneyTmp = priceList.get(index);
                }
            }
        });
        // Starts the wheel on "0", but payMoneyTmp only changes once the listener fires.
        loopView.setInitPosition(0);

        setIsOpen();
    }

    private void setIsOpen(){
        showPics();
    }

    private void showAllIndividual(){
        // A checked icon shows the section and an unchecked one hides it.
        if(articleExpand){
            iv_all_price_opened.setImageResource(R.drawable.set_iv_check);
            view_all_price.setVisibility(View.VISIBLE);
        }else{
            iv_all_price_opened.setImageResource(R.drawable.set_iv_check_un);
            view_all_price.setVisibility(View.GONE);
        }

        if(videoExpand){
            iv_individual_price_opened.setImageResource(R.drawable.set_iv_check);
            view_g_price.setVisibility(View.VISIBLE);
        }else{
            iv_individual_price_opened.setImageResource(R.drawable.set_iv_check_un);
            view_g_price.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The individual price is parsed to an int for individual_price, but the label shows
            // the text exactly as the dialog returned it.
            if (id == R.id.rl_individual_price) {
                PriceDialog.getInstance(XHThis).setPriceList(priceList)
                        .setPriceItemSelectedListener(new PriceDialog.PriceItemSelectedListener() {
                            @Override
                            public void onItemSelected(int index, String item) {
                                // The dialog hands over a listed price or, for 自定义, the typed
                                // text. Text that is no number (e.g. empty) is ignored.
                                try {
                                    individual_price = (int) Double.parseDouble(item);
                                } catch (NumberFormatException e) {
                                    return;
                                }
                                et_individual_price.setText(item+"");
                            }
                        }).show();
            } else if (id == R.id.rl_all_opened) {//文章
                // check_type records which section was tapped last, 1 for article and 2 for video.
                // It does not track whether that section ended up expanded.
                check_type = 1;
                articleExpand = !articleExpand;
                showAllIndividual();
            } else if (id == R.id.rl_individual_opened) {
                check_type = 2;
                videoExpand = !videoExpand;
                showAllIndividual();
            } else if (id == R.id.rl_not_opened) {
                // Only is_open changes here. setIsOpen just redraws through showPics.
                is_open = false;
                setIsOpen();
            } else if (id == R.id.rl_opened) {
                is_open = true;
                setIsOpen();
            } else if (id == R.id.left_iv) {
                finish();
            } else if (id == R.id.view_et_price) {
                PriceDialog.getInstance(XHThis).setPriceList(priceList)
                        .setPriceItemSelectedListener(new PriceDialog.PriceItemSelectedListener() {
                            @Override
                            public void onItemSelected(int index, String item) {
                                // Unlike the individual price, the text is stored in payMoney
                                // without parsing.
                                payMoney = item;
                                et_price.setText(item+"");
                            }
                        }).show();
            } else if (id == R.id.ll_video) {
                Intent intent = new Intent(XHThis,ServiceTimeActivity.class);
                startActivityForResult(intent, Video_RESULT);
            } else if (id == R.id.view_et_patient) {//患者选择
                Intent intent=new Intent(XHThis, ChoosePatientActivity.class);
                intent.putExtra("showLabel", false);
                startActivityForResult(intent, PATIENT_RESULT);
            } else if (id == R.id.rl_intro) {
                Intent intent=new Intent(XHThis, CaseFeeIntroActivity.class);
                intent.putExtra("caseType", caseType);
                startActivity(intent);
            } else if (id == R.id.tv_done) {
                // "-2" swaps the wheel pop for the text input pop and commits nothing. Any other
                // pick is committed, so payMoneyTmp "2" gives payMoney "2" and the label "2",
                // while "-1" is shown as "0".
                if (payMoneyTmp.equals("-2")) {
                    rl_bottom_input_pop.setVisibility(View.VISIBLE);
                    rl_bottom_pop.setVisibility(View.GONE);
                } else {
                    payMoney = payMoneyTmp;
                    if (payMoney.equals("-1")) {
                        et_price.setText("0");
                    } else {
                        et_price.setText(payMoney + "");
                    }
                    rl_bottom_pop.setVisibility(View.GONE);
                }
            } else if (id == R.id.tv_cancel) {
                rl_bottom_pop.setVisibility(View.GONE);
            } else if (id == R.id.tv_done_input) {
                // The pop is hidden before the check, so it closes even on empty input. Empty
                // input keeps the previous payMoney.
                rl_bottom_input_pop.setVisibility(View.GONE);
                String inputPrice = et_input.getText().toString();
                if (StringUtil.isEmpty(inputPrice)) {
                    return;
                }
                payMoney = inputPrice;
                et_price.setText(payMoney + "");
            }
        }
    };

    private void showPics() {
    }

    private void getData() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results return early, and super.onActivityResult is not called for them.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case Video_RESULT:
                isSettime= true;
                tv_video_time.setText("已设置");
                break;
            case PATIENT_RESULT://患者选择
                // The patient count comes from the shared BWApplication.selectUserHm, not from the
                // returned string. An empty string returns early, leaving the label unchanged and
                // skipping super.
                String patientStr = data.getStringExtra("content");
                if(StringUtil.isEmpty(patientStr)){
                    return;
                }
                et_patient.setText("已选择"+ BWApplication.selectUserHm.size()+"位患者");
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
