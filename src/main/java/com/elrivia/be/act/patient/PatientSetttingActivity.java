/*
 * Lets a user set one patient's consultation prices for four channels (image-text, phone, offline
 * clinic and video) and save them. On start it reads the patient id and name from the intent,
 * wires the views and fetches the current settings, which refreshUI paints into pairs of amount
 * and unit/status labels. Tapping a channel's price area records the channel in selectType and
 * opens a bottom wheel picker with that channel's preset prices plus a custom entry. Confirming a
 * choice writes it back into the labels. Saving reads the labels back into a JSON array of
 * per-channel items and posts it; on success it shows a toast, broadcasts a refresh event and
 * closes the screen. Edited prices live only in the label text, so the formats written by the
 * click handler and refreshUI must match what initPriceList and submitData parse.
 */
package com.elrivia.be.act.patient;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cn.lib.common.loopview.LoopView;
import cn.lib.common.loopview.OnItemSelectedListener;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.exception.ApiException;
import com.elrivia.be.dialog.LoadingDialog;
import com.elrivia.be.dialog.PriceEditDialog;
import com.elrivia.be.eventbus.BusEvent;
import com.elrivia.be.eventbus.EventBusId;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.log.LogUtil;
import com.elrivia.be.presenter.api.VisitApi;
import com.elrivia.be.presenter.data.VisitData;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.utils.ViewHub;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state is the view fields plus selectType, priceList and payMoneyTmp. The single click
 * handler and initPriceList share that state and change it in turn.
 */
public class PatientSetttingActivity extends BaseActivity {

    /**
     * Patient id from the "userId" extra. It is sent as "mid" when loading and in every saved
     * item.
     */
    private String userId;
    /**
     * Shown in tv_name only when non-empty.
     */
    private String userName;

    /**
     * tv_01 to tv_04 are the unit/status labels for image-text, phone, offline and video, in that
     * order. They hold "元/次", "免费" or "未开通", and initPriceList and submitData decide each
     * channel's state from this text.
     */
    private TextView tv_01;
    private TextView tv_02;
    private TextView tv_03;
    private TextView tv_04;
    private TextView tv_name;
    /**
     * tv_imagetxt, tv_phone, tv_offline and tv_video hold the bare amount per channel. refreshUI
     * blanks them when a channel is free or not enabled.
     */
    private TextView tv_imagetxt;
    /**
     * The *_price views are the tappable areas that open the picker. refreshUI swaps their
     * background to show whether the channel is enabled.
     */
    private TextView tv_imagetxt_price;
    private TextView tv_phone;
    private TextView tv_phone_price;
    private TextView tv_offline;
    private TextView tv_offline_price;
    private TextView tv_video;
    private TextView tv_video_price;
    private TextView tv_cancel;
    private TextView tv_done;
    /**
     * Bottom panel holding the wheel picker. initPriceList shows it; cancel, confirm or a tap on
     * view_out hides it.
     */
    private RelativeLayout rl_bottom_pop;
    private LoopView loopView;

    /**
     * The same list instance is given to loopView. initPriceList clears and refills it for each
     * channel, then passes it to setItems again.
     */
    private List<String> priceList = new ArrayList<>();
    /**
     * Runs 0 to 3 here, while the server's visit_type runs 1 to 4 for the same channels. For
     * example, image-text is selectType 0 but visit_type 1.
     */
    private int selectType = -1; // 0 图文 1 电话 2 门诊 3 视频
    /**
     * The picker entry currently chosen. "-1" means no picker has been opened yet, and the confirm
     * handler ignores taps while it holds that value.
     */
    private String payMoneyTmp = "-1";

    /**
     * Second bottom panel for a typed price. Confirming it hides the panel and copies et_input
     * into the amount label chosen by selectType.
     */
    private RelativeLayout rl_bottom_input_pop;
    private TextView tv_done_input;
    private EditText et_input;

    private ImageView mTopLeftIv;
    private TextView mTopRightTv;

    /**
     * Rows returned by getPatientVisit. refreshUI reads them; edits made on screen are never
     * written back here.
     */
    private List<VisitData> mData4Show = new ArrayList<>();

    /**
     * Order matters: views are found before setViews attaches listeners, and the request goes last
     * so refreshUI has views to fill.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_patient_setting);
        userId = getIntent().getStringExtra("userId");
        userName = getIntent().getStringExtra("userName");
        findViews();
        setViews();
        getPatientVisit(userId);
    }

    /**
     * Looks up every view and sets up the title bar with a back icon and a save action. Both
     * bottom panels start hidden.
     */
    private void findViews() {


        TextView tv_title = (TextView) this.findViewById(R.id.title_tv);
        tv_title.setText("付费设置");

        // A tap outside the picker closes it without applying the wheel's choice.
        this.findViewById(R.id.view_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_bottom_pop.setVisibility(View.GONE);
            }
        });
        mTopLeftIv = (ImageView) this.findViewById(R.id.left_iv);
        mTopLeftIv.setVisibility(View.VISIBLE);
        mTopLeftIv.setImageResource(R.drawable.topbar_back);
        mTopLeftIv.setOnClickListener(onClick);

        // The save action is public_bottom_tv; the click handler routes it to submitData.
        mTopRightTv = (TextView) this.findViewById(R.id.public_bottom_tv);
        mTopRightTv.setVisibility(View.VISIBLE);
        mTopRightTv.setText("保存");
        mTopRightTv.setOnClickListener(onClick);


        tv_01 = (TextView) findViewById(R.id.tv_01);
        tv_02 = (TextView) findViewById(R.id.tv_02);
        tv_03 = (TextView) findViewById(R.id.tv_03);
        tv_04 = (TextView) findViewById(R.id.tv_04);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_imagetxt = (TextView) findViewById(R.id.tv_imagetxt);
        tv_imagetxt_price = (TextView) findViewById(R.id.tv_imagetxt_price);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_phone_price = (TextView) findViewById(R.id.tv_phone_price);
        tv_offline = (TextView) findViewById(R.id.tv_offline);
        tv_offline_price = (TextView) findViewById(R.id.tv_offline_price);
        tv_video = (TextView) findViewById(R.id.tv_video);
        tv_video_price = (TextView) findViewById(R.id.tv_video_price);
        tv_video_price.setOnClickListener(onClick);

        // loopView
        rl_bottom_pop = (RelativeLayout) findViewById(R.id.rl_bottom_pop);
        tv_done = (TextView) findViewById(R.id.tv_done);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        loopView = (LoopView) findViewById(R.id.loopView);

        // 输入框
        rl_bottom_input_pop = (RelativeLayout) findViewById(R.id.rl_bottom_input_pop);
        tv_done_input = (TextView) findViewById(R.id.tv_done_input);
        et_input = (EditText) findViewById(R.id.et_input);

        // 初始
        rl_bottom_pop.setVisibility(View.GONE);
        rl_bottom_input_pop.setVisibility(View.GONE);
    }

    /**
     * Binds the remaining click handlers and configures the wheel. priceList is still empty here,
     * so the wheel has no items until initPriceList fills it.
     */
    private void setViews() {
        if (!StringUtil.isEmpty(userName)) {
            tv_name.setText(userName + "");
        }
        tv_imagetxt_price.setOnClickListener(onClick);
        tv_phone_price.setOnClickListener(onClick);
        tv_offline_price.setOnClickListener(onClick);
        tv_done.setOnClickListener(onClick);
        tv_cancel.setOnClickListener(onClick);
        tv_done_input.setOnClickListener(onClick);

        loopView.setItems(priceList);

        // 不循环
        loopView.setNotLoop();
        // 监听
        loopView.setListener(new OnItemSelectedListener() {
            // Keeps payMoneyTmp in step with the wheel. The size check stops get(index) from
            // failing while the list is empty.
            @Override
            public void onItemSelected(int index) {
                if (priceList.size() == 0) {
                    return;
                }
                payMoneyTmp = priceList.get(index);
            }
        });
        // 初始位置
        loopView.setInitPosition(0);
    }

    /**
     * One handler for all clickable views, dispatched by view id. A price-area tap stores the
     * channel in selectType before calling initPriceList, and each confirm path later uses
     * selectType to choose which pair of labels to write. A selectType outside 0 to 3 writes
     * nothing.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.left_iv) {
                finish();
            } else if (id == R.id.tv_cancel) {
                rl_bottom_pop.setVisibility(View.GONE);
            } else if (id == R.id.tv_done) {
                // 尚未选择价格
                if (payMoneyTmp.equals("-1")) {
                    return;
                }
                // The custom entry opens PriceEditDialog. The picker stays open until the dialog
                // returns non-empty text, which is then written with the "元/次" unit.
                if (payMoneyTmp.equals("自定义")) {

                    PriceEditDialog.getInstance(XHThis)
                            .setTitle("温馨提示")
                            .setHasTittle(true)
                            .setPositive("确定", null)
                            .setNegative("取消", null)
                            .setListener(new PriceEditDialog.PriceItemSelectedListener() {
                                @Override
                                public void onItemSelected(int position, String text) {
                                    if (StringUtil.isEmpty(text)) {
                                        return;
                                    }
                                    // The picker is hidden only once the text is non-empty.
                                    rl_bottom_pop.setVisibility(View.GONE);
                                    switch (selectType) {
                                        case 0: {
                                            tv_imagetxt.setText(text + "");
                                            tv_01.setText("元/次");
                                        }
                                        break;
                                        case 1: {
                                            tv_phone.setText(text + "");
                                            tv_02.setText("元/次");
                                        }
                                        break;
                                        case 2: {
                                            tv_offline.setText(text + "");
                                            tv_03.setText("元/次");
                                        }
                                        break;
                                        case 3: {
                                            tv_video.setText(text + "");
                                            tv_04.setText("元/次");
                                        }
                                        break;
                                    }
                                }
                            }).show();

                } else {
                    // A "未开通" choice changes only the unit/status label and leaves the amount text
                    // as it was. submitData checks both labels, so it will send -1.0 for that
                    // channel.
                    if (payMoneyTmp.equals("未开通")) {
                        switch (selectType) {
                            case 0: {
                                tv_01.setText("未开通");
                            }
                            break;
                            case 1: {
                                tv_02.setText("未开通");
                            }
                            break;
                            case 2: {
                                tv_03.setText("未开通");
                            }
                            break;
                            case 3: {
                                tv_04.setText("未开通");
                            }
                            break;
                        }
                        rl_bottom_pop.setVisibility(View.GONE);
                        return;
                    }
                    // A preset price always switches the unit to "元/次", even for "0". Picking 0
                    // for image-text gives tv_imagetxt "0" and tv_01 "元/次", so submitData sends
                    // pay_money "0" through its last branch, not the free branch.
                    switch (selectType) {
                        case 0: {
                            tv_imagetxt.setText(payMoneyTmp + "");
                            tv_01.setText("元/次");
                        }
                        break;
                        case 1: {
                            tv_phone.setText(payMoneyTmp + "");
                            tv_02.setText("元/次");
                        }
                        break;
                        case 2: {
                            tv_offline.setText(payMoneyTmp + "");
                            tv_03.setText("元/次");
                        }
                        break;
                        case 3: {
                            tv_video.setText(payMoneyTmp + "");
                            tv_04.setText("元/次");
                        }
                        break;

                    }

                    rl_bottom_pop.setVisibility(View.GONE);
                }
            } else if (id == R.id.tv_done_input) {
                // 关闭输入框
                rl_bottom_input_pop.setVisibility(View.GONE);
                // 获取输入框价格
                String priceVal = et_input.getText().toString();
                // An empty field leaves the labels untouched, although the panel has already
                // closed above.
                if (StringUtil.isEmpty(priceVal)) {
                    return;
                }
                switch (selectType) {
                    case 0: {
                        tv_imagetxt.setText(priceVal + "");
                        tv_01.setText("元/次");
                    }
                    break;
                    case 1: {
                        tv_phone.setText(priceVal + "");
                        tv_02.setText("元/次");
                    }
                    break;
                    case 2: {
                        tv_offline.setText(priceVal + "");
                        tv_03.setText("元/次");
                    }
                    break;
                    case 3: {
                        tv_video.setText(priceVal + "");
                        tv_04.setText("元/次");
                    }
                    break;
                }
            } else if (id == R.id.tv_imagetxt_price) {
                // Each price area sets its selectType before the list is built; the video area
                // uses 3.
                selectType = 0;
                initPriceList();
            } else if (id == R.id.tv_phone_price) {
                selectType = 1;
                initPriceList();
            } else if (id == R.id.tv_offline_price) {
                selectType = 2;
                initPriceList();
            } else if (id == R.id.tv_video_price) {
                selectType = 3;
                initPriceList();
            } else if (id == R.id.public_bottom_tv) {
                submitData();
            }
        }
    };

    /**
     * Builds the wheel items for selectType and opens the picker positioned at the channel's
     * current amount.
     */
    private void initPriceList() {
        String current = "";
        // current ends up holding the unit/status label text, and that text decides whether the
        // channel may be edited.
        if (selectType == 0) {
            current = tv_imagetxt.getText().toString();
            current = tv_01.getText().toString();
        } else if (selectType == 1) {
            current = tv_phone.getText().toString();
            current = tv_02.getText().toString();
        } else if (selectType == 2) {
            current = tv_offline.getText().toString();
            current = tv_03.getText().toString();
        } else if (selectType == 3) {
            current = tv_video.getText().toString();
            current = tv_04.getText().toString();
        }
        // A channel that is not enabled gets a long toast pointing to the paid-consultation
        // setting, and the picker does not open.
        if (current.contains("未开通")) {

            ViewHub.showLongToast(XHThis, "请先在设置-“付费咨询”开通该功能");
            return;
        }
        // Image-text offers 0, 9, 19, 29 and 39; the other three channels offer 29, 39, 49 and 59.
        // Every list ends with the custom entry.
        priceList.clear();
        String current_v = "";
        if (selectType == 0) {
            priceList.add("0");
            priceList.add("9");
            priceList.add("19");
            priceList.add("29");
            priceList.add("39");
            priceList.add("自定义");
            current_v = tv_imagetxt.getText().toString();
        } else if (selectType == 1) {
            priceList.add("29");
            priceList.add("39");
            priceList.add("49");
            priceList.add("59");
            priceList.add("自定义");
            current_v = tv_phone.getText().toString();
        } else if (selectType == 2) {
            priceList.add("29");
            priceList.add("39");
            priceList.add("49");
            priceList.add("59");
            priceList.add("自定义");
            current_v = tv_offline.getText().toString();
        } else if (selectType == 3) {
            priceList.add("29");
            priceList.add("39");
            priceList.add("49");
            priceList.add("59");
            priceList.add("自定义");
            current_v = tv_video.getText().toString();
        }

        // The refilled list is handed to the wheel before any position is set on it.
        loopView.setItems(priceList);

        // Normalises the shown amount so it can match a preset. For example, "39.0" splits on "元"
        // to "39.0", loses ".0" and becomes "39", which selects index 4 for image-text or index 1
        // for phone. ".00" is stripped before ".0" because stripping ".0" first would turn "19.00"
        // into "190".
        if (!StringUtil.isEmpty(current_v)) {
            int matchedIndex = 0;
            String[] strings = current_v.split("元");
            String s = strings[0].replace(".00", "").replace(".0", "");

            for (int i = 0; i < priceList.size(); i++) {
                if (priceList.get(i).equals(s)) {
                    matchedIndex = i;
                    loopView.setCurrentPosition(matchedIndex);
                    payMoneyTmp = priceList.get(i);
                    rl_bottom_pop.setVisibility(View.VISIBLE);
                    return;
                }
            }

        }
        // With no match, or a blank amount as for a free channel, the wheel falls back to the
        // first entry. For example, a free image-text channel opens at "0". This means payMoneyTmp
        // always holds a real item once the picker is shown.
        loopView.setCurrentPosition(0);
        payMoneyTmp = priceList.get(0);
        rl_bottom_pop.setVisibility(View.VISIBLE);
    }

    /**
     * Paints each server row into its channel's labels by visit_type 1 to 4. Other types are
     * skipped, and channels missing from the response keep their previous text.
     */
    private void refreshUI() {
        for (int i = 0; i < mData4Show.size(); i++) {
            VisitData v = mData4Show.get(i);
            switch (v.getVisit_type()) {
                case 1: {
                    // 图文
                    if (v.isIs_open()) {
                        // An open channel priced at zero or less shows "免费" with a blank amount. A
                        // positive price shows the number with "元/次". A closed channel shows "未开通"
                        // with the unchecked background.
                        tv_imagetxt_price.setBackground(ContextCompat.getDrawable(XHThis, R.drawable.change_price_bg_check));
                        if (v.getDr_pay_money() <= 0) {
                            tv_01.setText("免费");
                            tv_imagetxt.setText("");
                        } else {
                            // The amount is turned into text by concatenation, so its format is
                            // whatever the getter's type prints. initPriceList strips a trailing
                            // ".00" or ".0" to match it against presets.
                            tv_imagetxt.setText(v.getDr_pay_money() + "");
                            tv_01.setText("元/次");
                        }
                    } else {
                        tv_imagetxt.setText("");
                        tv_imagetxt_price.setBackground(ContextCompat.getDrawable(XHThis, R.drawable.change_price_bg_check_un));
                        tv_01.setText("未开通");
                    }


                }
                break;
                case 2: {
                    // 电话
                    if (v.isIs_open()) {
                        tv_phone_price.setBackground(ContextCompat.getDrawable(XHThis, R.drawable.change_price_bg_check));
                        if (v.getDr_pay_money() <= 0) {
                            tv_phone.setText("");
                            tv_02.setText("免费");
                        } else {
                            tv_phone.setText(v.getDr_pay_money() + "");
                            tv_02.setText("元/次");
                        }
                    } else {
                        tv_phone_price.setBackground(ContextCompat.getDrawable(XHThis, R.drawable.change_price_bg_check_un));
                        tv_02.setText("未开通");
                        tv_phone.setText("");
                    }

                }
                break;
                case 3: {
                    // 线下
                    if (v.isIs_open()) {
                        tv_offline_price.setBackground(ContextCompat.getDrawable(XHThis, R.drawable.change_price_bg_check));
                        if (v.getDr_pay_money() <= 0) {
                            tv_offline.setText("");
                            tv_03.setText("免费");
                        } else {
                            tv_offline.setText(v.getDr_pay_money() + "");
                            tv_03.setText("元/次");
                        }
                    } else {
                        tv_offline_price.setBackground(ContextCompat.getDrawable(XHThis, R.drawable.change_price_bg_check_un));
                        tv_offline.setText("");
                        tv_03.setText("未开通");
                    }

                }
                break;
                case 4: {
                    // 视频
                    if (v.isIs_open()) {
                        tv_video_price.setBackground(ContextCompat.getDrawable(XHThis, R.drawable.change_price_bg_check));
                        if (v.getDr_pay_money() <= 0) {
                            tv_video.setText("");
                            tv_04.setText("免费");
                        } else {
                            tv_video.setText(v.getDr_pay_money() + "");
                            tv_04.setText("元/次");
                        }

                    } else {
                        tv_video_price.setBackground(ContextCompat.getDrawable(XHThis, R.drawable.change_price_bg_check_un));
                        tv_video.setText("");
                        tv_04.setText("未开通");
                    }

                }
                break;
            }


        }

    }

    /**
     * Reads the four label pairs back into one JSON item per channel. Each item has mid,
     * visit_type 1 to 4 and pay_money, added in the order image-text, phone, offline, video.
     */
    private void submitData() {
        JSONArray array = new JSONArray();
        // 图文
        JSONObject itemImg = new JSONObject();
        try {
            itemImg.put("mid", userId);
            itemImg.put("visit_type", 1);
            String tv_img = tv_imagetxt.getText().toString();
            // pay_money rule: "未开通" in either label sends the number -1.0, and "免费" in the unit
            // label sends the string "0". Otherwise the text before any "元" is sent as a string,
            // so "29" goes as "29".
            if (tv_img.contains("未开通") || tv_01.getText().toString().contains("未开通")) {
                itemImg.put("pay_money", -1.0);
            } else if (tv_01.getText().toString().contains("免费")) {
                itemImg.put("pay_money", "0");
            } else {
                String[] strings = tv_img.split("元");
                itemImg.put("pay_money", strings[0]);
            }
            // If a JSONException is thrown, that channel is not added, so the array then holds
            // fewer than four items.
            array.put(itemImg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 电话
        JSONObject itemTel = new JSONObject();
        try {
            itemTel.put("mid", userId);
            itemTel.put("visit_type", 2);
            String tv_phone_s = tv_phone.getText().toString();
            if (tv_phone_s.contains("未开通") || tv_02.getText().toString().contains("未开通")) {
                itemTel.put("pay_money", -1.0);
            } else if (tv_02.getText().toString().contains("免费")) {
                itemTel.put("pay_money", "0");
            } else {
                String[] strings = tv_phone_s.split("元");
                itemTel.put("pay_money", strings[0]);
            }
            array.put(itemTel);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // 线下
        JSONObject itemOff = new JSONObject();
        try {
            itemOff.put("mid", userId);
            itemOff.put("visit_type", 3);
            String tv_offline_s = tv_offline.getText().toString();
            if (tv_offline_s.contains("未开通") || tv_03.getText().toString().contains("未开通")) {
                itemOff.put("pay_money", -1.0);
            } else if (tv_03.getText().toString().contains("免费")) {
                itemOff.put("pay_money", "0");
            } else {
                String[] strings = tv_offline_s.split("元");
                itemOff.put("pay_money", strings[0]);
            }
            array.put(itemOff);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 视频
        JSONObject itemVid = new JSONObject();
        try {
            itemVid.put("mid", userId);
            itemVid.put("visit_type", 4);
            String tv_video_s = tv_video.getText().toString();
            if (tv_video_s.contains("未开通") || tv_04.getText().toString().contains("未开通")) {
                itemVid.put("pay_money", -1.0);
            } else if (tv_04.getText().toString().contains("免费")) {
                itemVid.put("pay_money", "0");
            } else {
                String[] strings = tv_video_s.split("元");
                itemVid.put("pay_money", strings[0]);
            }
            array.put(itemVid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Logs the whole payload before it is sent.
        LogUtil.log("i", "------------>>", array.toString() + "");

        savePatientVisit(array.toString());
    }

    /**
     * Separate AsyncTask route for saving. It shows a loading dialog, calls
     * VisitApi.setPatientVisitPost with the JSON string on a background thread, and treats the
     * exact result "Request Success" as success.
     */
    private class DataPostAsyncTask extends AsyncTask<String, String, String> {

        VisitApi restApi = new VisitApi();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadingDialog.getInstance(XHThis).start("正在加载");
        }


        @Override
        protected String doInBackground(String... strings) {
            return restApi.setPatientVisitPost(strings[0]);
        }


        @Override
        protected void onPostExecute(String result) {
            LoadingDialog.getInstance(XHThis).stop();
            // The result is compared with equals, so it must not be null. Any other string is
            // shown as the toast text and the screen stays open.
            if (result.equals("Request Success")) {
                Toast.makeText(BWApplication.getInstance(), "保存成功", Toast.LENGTH_SHORT).show();
                // Listeners get ReFresh_Emmessage_Fee before the activity closes.
                EventBus.getDefault().post(BusEvent.getEvent(EventBusId.ReFresh_Emmessage_Fee));
                finish();
            } else {
                Toast.makeText(BWApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * 获取该患者付费咨询设置
     *
     * @param mid
     */
    private void getPatientVisit(String mid) {
        // The request is built inside goAuthorization's onGo callback and registered with
        // addSubscribe; its rows end up in mData4Show.
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                Map<String, Object> map = new HashMap<>();
                map.put("mid", mid);
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                        .getPatientVisit(map)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.<List<VisitData>>handleResult())
                        .subscribeWith(new CommonSubscriber<List<VisitData>>(XHThis, true, "加载中") {
                            @Override
                            public void onNext(List<VisitData> response) {
                                super.onNext(response);
                                // Clearing before filling keeps a repeated load from duplicating
                                // rows. An empty response skips refreshUI and leaves the labels as
                                // they were.
                                mData4Show.clear();
                                if (!ListUtils.isEmpty(response)) {
                                    mData4Show.addAll(response);
                                    refreshUI();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                // Only ApiException errors get a toast with the server's message
                                // here; other errors get only what the base subscriber does.
                                if (e instanceof ApiException) {
                                    ApiException apiE = (ApiException) e;
                                    String errorMsg = apiE.getErrorMessage();
                                    Toast.makeText(XHThis, errorMsg, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }));
                return null;
            }
        }, XHThis);
    }

    /**
     * 保存该患者付费咨询设置
     *
     * @param json json
     */
    private void savePatientVisit(String json) {
        // Sends json as an application/json UTF-8 body. Success shows a toast, posts
        // ReFresh_Emmessage_Fee and closes the screen, in that order.
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                try {
                    RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json);
                    addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi("TAG")
                            .savePatientVisit(requestBody)
                            .compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.handleResult())
                            .subscribeWith(new CommonSubscriber<java.lang.Object>(XHThis, true, "提交中...") {
                                @Override
                                public void onNext(java.lang.Object obj) {
                                    super.onNext(obj);
                                    ViewHub.showivToast("保存成功");
                                    EventBus.getDefault().post(BusEvent.getEvent(EventBusId.ReFresh_Emmessage_Fee));
                                    finish();
                                }
                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    if (e instanceof ApiException) {
                                        ApiException apiE = (ApiException) e;
                                        String errorMsg = apiE.getErrorMessage();
                                        Toast.makeText(XHThis, errorMsg, Toast.LENGTH_SHORT).show();
                                    } else if (e instanceof NullPointerException) {
                                        // A NullPointerException from the save takes the same
                                        // steps as success: toast, refresh event, then finish.
                                        ViewHub.showivToast("保存成功");
                                        EventBus.getDefault().post(BusEvent.getEvent(EventBusId.ReFresh_Emmessage_Fee));
                                        finish();
                                    }
                                }
                            }));


                } catch (Exception e) {
                    // Exceptions thrown while building the request are only printed, and the
                    // screen stays open.
                    e.printStackTrace();
                }
                return null;
            }
        }, XHThis);
    }

    /**
     * Adds nothing beyond the base implementation.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
