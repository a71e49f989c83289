/*
 * Lets the user define one custom entry (a dosage, a unit, a usage or a cycle), posts it to the
 * server as JSON, and hands it back to the calling screen. The "type" int extra picks the mode.
 * onCreate reads it, findViews binds the widgets and sets the title, and setViews shows only the
 * input area that mode needs. Stepper buttons and two day/week/month popup pickers fill the
 * fields. submitData checks the fields, builds the JSON, sets content and starts
 * DataPostAsyncTask. That task either finishes with RESULT_OK carrying "type" and "content" or
 * shows the server's reply text.
 */
package com.elrivia.be.act.index;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.presenter.api.MasterApi;
import com.elrivia.be.utils.FunctionHelper;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.utils.ViewHub;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every widget is bound in findViews and then configured in setViews. The mode-specific state
 * (typeFlag, content, selectPos, selectPosTmp) is shared by the click handlers, the pickers and
 * the background task.
 */
public class SelfDefineActivity extends BaseActivity {
    /**
     * Shown only in usage mode (type 2) and hidden for types 0, 1 and 3. What it holds is defined
     * by the layout, not here.
     */
    private LinearLayout llmethod;
    private EditText et_input;//自定义单位或用法的输入框
    private EditText et_num_unit;//自定义用量的单位
    private ImageView iv_num_arrow;
    private EditText et_num;//自定义用量的数量
    private EditText et_cycle;

    private EditText et_cycle_unit;//自定义周期的文字
    private ImageView iv_cycle_arrow;
    private ImageView tv_num_del;//自定义用量的数量减
    private ImageView tv_num_add;//自定义用量的数量加

    private ImageView tv_cycle_del;//自定义周期的数量减
    private ImageView tv_cycle_add;//自定义周期的数量加
    private LinearLayout ll_num;//自定义用量的输入区域
    private LinearLayout ll_cycle;//自定义周期的输入区域
    private ImageView mTopLeftIv;
    private TextView mTopRightTv;
    private TextView save;//保存

    /**
     * Set once in onCreate from the "type" extra and not changed afterwards. It decides the title,
     * the visible fields, the JSON shape, the endpoint and which field a picker writes to. A value
     * outside 0–3 keeps the layout's defaults, posts an empty JSON object and falls through to the
     * usage endpoint.
     */
    private int typeFlag = 0;//0自定义用量 1自定义单位 2自定义useinfo 3自定义周期
    /**
     * Scratch values for the four stepper buttons. They are reloaded from the field on every
     * click, so anything the user typed is the starting point.
     */
    private String numStr = "";
    private int num = 0;
    /**
     * Display text built by submitData and later read by DataPostAsyncTask.onPostExecute to return
     * to the caller. It must be set before the task starts; an early return in submitData leaves
     * the previous value.
     */
    private String content = "";
    /**
     * Committed choice from either picker; both pickers share it. It decides which option is
     * highlighted when a picker opens, and -1 means nothing has been chosen yet.
     */
    private int selectPos = -1;//0表示日 1表示周 2表示月
    /**
     * Pending choice while a picker is open. Option taps set it, cancel and outside taps reset it
     * to -1, and save copies it into selectPos. Save does not reset it, so it keeps its value into
     * the next picker.
     */
    private int selectPosTmp = -1;

    @Override
    protected void onCreate(Bundle arg0) {
        // typeFlag is read before findViews and setViews because both switch on it. findViews must
        // run first, since setViews uses the views it binds.
        super.onCreate(arg0);
        super.setContentView(R.layout.act_self_define);
        typeFlag = getIntent().getIntExtra("type", 0);
        findViews();
        setViews();
    }

    private void findViews() {
        // Only the title text depends on the mode here. An unknown type keeps whatever title the
        // layout has.
        switch (typeFlag) {
            case 0:
                ((TextView) findViewById(R.id.title_tv)).setText("自定义用量");
                break;
            case 1:
                ((TextView) findViewById(R.id.title_tv)).setText("自定义单位");
                break;
            case 2:
                ((TextView) findViewById(R.id.title_tv)).setText("自定义用法");
                break;
            case 3:
                ((TextView) findViewById(R.id.title_tv)).setText("自定义周期");
                break;
        }
        mTopLeftIv = findViewById(R.id.left_iv);
        mTopLeftIv.setVisibility(View.VISIBLE);
        mTopLeftIv.setImageResource(R.drawable.topbar_back);
        mTopLeftIv.setOnClickListener(onClick);
        mTopRightTv = findViewById(R.id.right_tv);
        save = (TextView) findViewById(R.id.save);
        // The top-bar text is hidden, but it is still wired to the same click handler as the
        // separate save button, so both would run submitData.
        mTopRightTv.setVisibility(View.GONE);
        mTopRightTv.setText("保存");
        mTopRightTv.setOnClickListener(onClick);
        save.setOnClickListener(onClick);

        llmethod = findViewById(R.id.llmethod);
        et_input = findViewById(R.id.et_input);
        et_num_unit = findViewById(R.id.et_num_unit);
        et_num = findViewById(R.id.et_num);
        et_cycle = findViewById(R.id.et_cycle);
        et_cycle_unit = findViewById(R.id.et_cycle_unit);

        ll_num = findViewById(R.id.ll_num);
        ll_cycle = findViewById(R.id.ll_cycle);
        iv_num_arrow = findViewById(R.id.iv_num_arrow);
        iv_cycle_arrow = findViewById(R.id.iv_cycle_arrow);
        tv_num_del = findViewById(R.id.tv_num_del);
        tv_num_add = findViewById(R.id.tv_num_add);
        tv_cycle_del = findViewById(R.id.tv_cycle_del);
        tv_cycle_add = findViewById(R.id.tv_cycle_add);
        // Strips one leading zero per change. Calling setText inside onTextChanged fires the
        // watcher again, so "007" becomes "07" and then "7". A lone "0" stays because the length
        // must be above 1.
        et_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = et_num.getText().toString();

                // 去掉开头多余的0
                if (str.startsWith("0") && str.length() > 1) {
                    et_num.setText(str.substring(1, str.length()));
                    // After the replacement the cursor is put after the last digit so typing can
                    // continue at the end.
                    et_num.setSelection(et_num.getText().toString().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Same leading-zero rule as the count field, applied to the cycle count.
        et_cycle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = et_cycle.getText().toString();

                // 去掉开头多余的0
                if (str.startsWith("0") && str.length() > 1) {
                    et_cycle.setText(str.substring(1, str.length()));
                    et_cycle.setSelection(et_cycle.getText().toString().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void setViews() {
        // All optional areas are hidden first so each case only turns on what it needs. llmethod
        // is not reset here, so an unknown type leaves it as the layout defines it.
        et_input.setVisibility(View.GONE);
        ll_num.setVisibility(View.GONE);
        ll_cycle.setVisibility(View.GONE);
        switch (typeFlag) {
            case 0:
                ll_num.setVisibility(View.VISIBLE);
                ll_cycle.setVisibility(View.GONE);
                llmethod.setVisibility(View.GONE);
                break;
            case 1:
                et_input.setVisibility(View.VISIBLE);
                ll_num.setVisibility(View.GONE);
                ll_cycle.setVisibility(View.GONE);
                llmethod.setVisibility(View.GONE);
                et_input.setHint("请输入单位名称");
                break;
            case 2:
                et_input.setVisibility(View.VISIBLE);
                ll_num.setVisibility(View.GONE);
                ll_cycle.setVisibility(View.GONE);
                llmethod.setVisibility(View.VISIBLE);
                et_input.setHint("请输入用法");
                break;
            case 3:
                ll_cycle.setVisibility(View.VISIBLE);
                ll_num.setVisibility(View.GONE);
                llmethod.setVisibility(View.GONE);
                break;
        }
        // Listeners are attached whatever the mode; controls in hidden areas simply cannot be
        // tapped.
        iv_num_arrow.setOnClickListener(onClick);
        iv_cycle_arrow.setOnClickListener(onClick);
        tv_num_del.setOnClickListener(onClick);
        tv_num_add.setOnClickListener(onClick);
        tv_cycle_del.setOnClickListener(onClick);
        tv_cycle_add.setOnClickListener(onClick);

        // The two unit fields act as buttons: clicking them opens the matching picker instead of
        // relying only on typing.
        et_cycle_unit.setOnClickListener(onClick);
        et_num_unit.setOnClickListener(onClick);
    }

    /**
     * A single listener serves every clickable control of the activity and dispatches on the view
     * id.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.left_iv:
                    // The soft keyboard is hidden before the screen closes or the post starts.
                    FunctionHelper.hideSoftInput(SelfDefineActivity.this);
                    finish();
                    break;
                case R.id.right_tv:
                case R.id.save:
                    FunctionHelper.hideSoftInput(SelfDefineActivity.this);
                    submitData();
                    break;
                // The arrow and the unit field of the dosage row open the same picker.
                case R.id.iv_num_arrow:
                case R.id.et_num_unit:
                    showInfoPopWindow();//自定义用量
                    break;
                // The arrow and the unit field of the cycle row open the second picker.
                case R.id.iv_cycle_arrow:
                case R.id.et_cycle_unit:
                    showInfoPopWindow1();//自定义周期
                    break;
                // The decrement stops at 1, so "5" becomes "4" and "1" stays "1". An empty field
                // is read as 0, which is not above 1, so "0" is written back.
                case R.id.tv_num_del://自定义用量数量减
                    numStr = et_num.getText().toString();
                    if (StringUtil.isEmpty(numStr)) {
                        numStr = "0";
                    }
                    num = Integer.valueOf(numStr);
                    if (num > 1) {
                        num -= 1;
                    }
                    et_num.setText("" + num);
                    // The cursor goes after the last digit of the new value.
                    et_num.setSelection(et_num.getText().toString().length());
                    break;
                // The increment reads an empty field as 0, so the first tap gives "1", and "9"
                // gives "10".
                case R.id.tv_num_add://自定义用量数量加
                    numStr = et_num.getText().toString();
                    if (StringUtil.isEmpty(numStr)) {
                        numStr = "0";
                    }
                    num = Integer.valueOf(numStr);
                    num += 1;
                    et_num.setText("" + num);
                    et_num.setSelection(et_num.getText().toString().length());
                    break;
                // Same floor of 1 as the dosage decrement, applied to the cycle count.
                case R.id.tv_cycle_del://周期减
                    numStr = et_cycle.getText().toString();
                    if (StringUtil.isEmpty(numStr)) {
                        numStr = "0";
                    }

                    num = Integer.valueOf(numStr);
                    if (num > 1) {
                        num -= 1;
                    }
                    et_cycle.setText("" + num);
                    et_cycle.setSelection(et_cycle.getText().toString().length());
                    break;
                // Same rule as the dosage increment, applied to the cycle count.
                case R.id.tv_cycle_add://周期加
                    numStr = et_cycle.getText().toString();
                    if (StringUtil.isEmpty(numStr)) {
                        numStr = "0";
                    }
                    num = Integer.valueOf(numStr);
                    num += 1;
                    et_cycle.setText("" + num);
                    et_cycle.setSelection(et_cycle.getText().toString().length());
                    break;
            }
        }
    };
    /**
     * Reads the fields for the current mode and shows a toast and stops if any is empty. Otherwise
     * it fills obj, sets content and starts the post. The ids are always sent as 0. An early
     * return sends no request.
     */
    private void submitData(){
        String use_name = "";
        String name = "";
        String frequency_cycle = "";
        String frequency = "";
        JSONObject obj = new JSONObject();
        switch (typeFlag) {
            case 0:
                // Dosage mode combines the unit text chosen in the picker with the typed count.
                frequency_cycle = et_num_unit.getText().toString();
                frequency = et_num.getText().toString();
                if(StringUtil.isEmpty(frequency_cycle) || StringUtil.isEmpty(frequency)) {
                    Toast.makeText(getApplicationContext(), "输入内容不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // For a unit text U and count "3", both content and use_num_name are U followed by
                // "3" and "次". frequency_num is fixed at 1 in this mode.
                content = frequency_cycle+frequency+"次";
                try {
                    obj.put("id", 0);
                    obj.put("use_num_name", frequency_cycle+frequency+"次");
                    obj.put("frequency_num", 1);
                    obj.put("frequency_cycle", frequency_cycle);
                    obj.put("frequency", frequency);
                } catch (JSONException ex) {
                    // A JSONException is only printed; whatever was already put into obj is still
                    // posted.
                    ex.printStackTrace();
                }
                break;
            case 1:
                // Unit mode: the typed name becomes both content and minunitname.
                name = et_input.getText().toString();
                if(StringUtil.isEmpty(name)) {
                    Toast.makeText(getApplicationContext(), "输入内容不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                content = ""+name;
                try {
                    obj.put("pkid", 0);
                    obj.put("minunitname", name);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                break;
            case 2:
                // Usage mode: the typed text becomes both content and use_name.
                use_name = et_input.getText().toString();
                if(StringUtil.isEmpty(use_name)) {
                    Toast.makeText(getApplicationContext(), "输入内容不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                content = use_name;
                try {
                    obj.put("pkid", 0);
                    obj.put("use_name", use_name);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                break;
            case 3:
                // Cycle mode sends a label and a day count built from the typed count and the
                // chosen unit.
                String unit = et_cycle_unit.getText().toString();
                String time = et_cycle.getText().toString();
                if(StringUtil.isEmpty(unit) || StringUtil.isEmpty(time)) {
                    Toast.makeText(getApplicationContext(), "输入内容不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The count comes before the unit, so "2" with "周" gives "2周" for both content and
                // name.
                content = time+unit;
                try {
                    obj.put("pkid", 0);
                    obj.put("name", time+unit);
                    // Conversion to days: a unit containing 天 keeps the count, 周 multiplies it by
                    // 7, 月 by 30, and any other unit keeps the count. For example, "2" with 周
                    // gives 14 and "3" with 月 gives 90.
                    int days = 0;
                    days = Integer.valueOf(time);
                    // 换算成天数
                    if(unit.contains("天")) {

                    } else if(unit.contains("周")) {
                        days = 7*days;
                    } else if(unit.contains("月")) {
                        days = 30*days;
                    }
                    obj.put("days", days);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                } catch (NumberFormatException ex) {
                    Toast.makeText(getApplicationContext(), "输入内容不正确", Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
        }
        // The task runs on the application's executor service, and the JSON string is its only
        // argument.
        new DataPostAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), obj.toString());

    }
    /**
     * Sends the JSON off the UI thread and handles the reply on it. It reads typeFlag and content
     * from the enclosing activity, so both must be set before execute.
     */
    private class DataPostAsyncTask extends AsyncTask<String, String, String> {
        MasterApi restApi = new MasterApi();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... jsonDatas) {
            // Each mode posts to its own MasterApi call; any other value falls through to the
            // usage post below.
            switch (typeFlag) {
                case 0:
                    return restApi.baseUseNumPost(jsonDatas[0]);
                case 1:
                    return restApi.baseUseUnitPost(jsonDatas[0]);
                case 2:
                    return restApi.baseUseInfoPost(jsonDatas[0]);
                case 3:
                    return restApi.baseUseCyclePost(jsonDatas[0]);
            }
            return restApi.baseUseInfoPost(jsonDatas[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // Only the exact reply "Request Success" counts as success. Any other reply text is
            // shown as a toast and the screen stays open for another try.
            if (result.equals("Request Success")) {
                ViewHub.showivToast("保存成功");
                // The caller receives the mode and the display text that submitData built.
                Intent intent = new Intent();
                intent.putExtra("type", typeFlag);
                intent.putExtra("content", content);
                setResult(Activity.RESULT_OK, intent);
                SelfDefineActivity.this.finish();

            } else {
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();

            }
            super.onPostExecute(result);
        }
    }
    /**
     * Opens the full-screen picker used by the dosage row. It offers day, week and month, dims the
     * activity while open, and on save writes the chosen option's text into the unit field that
     * typeFlag selects.
     */
    private void showInfoPopWindow() {
        LayoutInflater inflater = LayoutInflater.from(SelfDefineActivity.this);
        View contentView = inflater.inflate(R.layout.pop_self_define, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, true);

        final View ll_popup = contentView.findViewById(R.id.ll_popup);
        final TextView tvCancel = (TextView) contentView.findViewById(R.id.tv_cancel);
        TextView tvSave = (TextView) contentView.findViewById(R.id.tv_save);
        final TextView tv_day = (TextView) contentView.findViewById(R.id.tv_day);
        final TextView tv_week = (TextView) contentView.findViewById(R.id.tv_week);
        final TextView tv_month = (TextView) contentView.findViewById(R.id.tv_month);
        // Highlights the committed choice. With selectPos at -1 all options keep the layout's
        // styling.
        switch (selectPos) {
            case 0:
                tv_day.setBackgroundResource(R.drawable.bg_box_shenlan);
                tv_week.setBackgroundResource(R.drawable.bg_box_littlegray);
                tv_month.setBackgroundResource(R.drawable.bg_box_littlegray);
                tv_day.setTextColor(Color.WHITE);
                tv_week.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
                tv_month.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
                break;
            case 1:
                tv_day.setBackgroundResource(R.drawable.bg_box_littlegray);
                tv_week.setBackgroundResource(R.drawable.bg_box_shenlan);
                tv_month.setBackgroundResource(R.drawable.bg_box_littlegray);
                tv_day.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
                tv_week.setTextColor(Color.WHITE);
                tv_month.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
                break;
            case 2:
                tv_day.setBackgroundResource(R.drawable.bg_box_littlegray);
                tv_week.setBackgroundResource(R.drawable.bg_box_littlegray);
                tv_month.setBackgroundResource(R.drawable.bg_box_shenlan);
                tv_day.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
                tv_week.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
                tv_month.setTextColor(Color.WHITE);
                break;
        }
        // Cancel drops the pending choice and leaves selectPos as it was.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                selectPosTmp = -1;
            }
        });
        // Save commits selectPosTmp as it stands. If that is -1, str stays empty and the target
        // field is set to empty text.
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                selectPos = selectPosTmp;
                String str = "";
                switch (selectPos) {
                    case 0:
                        str = tv_day.getText().toString();
                        break;
                    case 1:
                        str = tv_week.getText().toString();
                        break;
                    case 2:
                        str = tv_month.getText().toString();
                        break;
                }
                // Only the dosage and cycle modes have a unit field, so other types get nothing
                // written.
                switch (typeFlag) {
                    case 0:
                        et_num_unit.setText(str + "");
                        break;
                    case 3:
                        et_cycle_unit.setText(str + "");
                        break;
                }
            }
        });
        // Each option tap returns early if it is already pending. Otherwise it records itself and
        // restyles all three options so exactly one is highlighted.
        tv_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectPosTmp == 0) return;
                selectPosTmp = 0;
                tv_day.setBackgroundResource(R.drawable.bg_box_shenlan);
                tv_week.setBackgroundResource(R.drawable.bg_box_littlegray);
                tv_month.setBackgroundResource(R.drawable.bg_box_littlegray);
                tv_day.setTextColor(Color.WHITE);
                tv_week.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
                tv_month.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
            }
        });
        tv_week.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectPosTmp == 1) return;
                selectPosTmp = 1;
                tv_day.setBackgroundResource(R.drawable.bg_box_littlegray);
                tv_week.setBackgroundResource(R.drawable.bg_box_shenlan);
                tv_month.setBackgroundResource(R.drawable.bg_box_littlegray);
                tv_day.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
                tv_week.setTextColor(Color.WHITE);
                tv_month.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
            }
        });
        tv_month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectPosTmp == 2) return;
                selectPosTmp = 2;
                tv_day.setBackgroundResource(R.drawable.bg_box_littlegray);
                tv_week.setBackgroundResource(R.drawable.bg_box_littlegray);
                tv_month.setBackgroundResource(R.drawable.bg_box_shenlan);
                tv_day.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
                tv_week.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
                tv_month.setTextColor(Color.WHITE);
            }
        });
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x33000000));
        popupWindow.setOutsideTouchable(true);
        try {
            // Measures with both specs 0 (unspecified, no size limit). Any exception is ignored
            // and the popup is still shown.
            contentView.measure(0, 0);
        } catch (Exception e) {
        }
        // Dims the activity window. The dismiss listener below restores full opacity whichever way
        // the popup closes.
        backgroundAlpha(0.7f);
        popupWindow.setOutsideTouchable(true);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenHeight = metrics.heightPixels;
        int popupTop = contentView.getTop();
        int popupBottom = contentView.getBottom();

        int y1 = screenHeight / 2 - (popupBottom - popupTop) / 2;
        // The popup fills the screen, so it is centred with no offset.
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        // Because the popup fills the screen, taps outside the panel land on contentView. A
        // release above or below ll_popup dismisses the popup and drops the pending choice;
        // horizontal position is not checked.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int top = ll_popup.getTop();
                int bottom = ll_popup.getBottom();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < top || y > bottom) {
                        popupWindow.dismiss();
                        selectPosTmp = -1;
                    }
                }
                // Returning true consumes every touch on contentView, including those inside the
                // panel's vertical range.
                return true;

            }
        });

        //popwindow消失监听方法
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Restores the opacity set by backgroundAlpha(0.7f), whether the popup closed by
                // cancel, save or an outside tap.
                backgroundAlpha(1.0f);
            }
        });
    }

    /**
     * Same picker flow as showInfoPopWindow, but with the pop_self_define1 layout and opened from
     * the cycle row. It shares selectPos and selectPosTmp with the other picker, so a choice made
     * in one is highlighted when the other opens.
     */
    private void showInfoPopWindow1() {
        LayoutInflater inflater = LayoutInflater.from(SelfDefineActivity.this);
        View contentView = inflater.inflate(R.layout.pop_self_define1, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, true);

        final View ll_popup = contentView.findViewById(R.id.ll_popup);
        final TextView tvCancel = (TextView) contentView.findViewById(R.id.tv_cancel);
        TextView tvSave = (TextView) contentView.findViewById(R.id.tv_save);
        final TextView tv_day = (TextView) contentView.findViewById(R.id.tv_day);
        final TextView tv_week = (TextView) contentView.findViewById(R.id.tv_week);
        final TextView tv_month = (TextView) contentView.findViewById(R.id.tv_month);
        // Starts with the committed choice highlighted; -1 leaves the layout's styling.
        switch (selectPos) {
            case 0:
                tv_day.setBackgroundResource(R.drawable.bg_box_shenlan);
                tv_week.setBackgroundResource(R.drawable.bg_box_littlegray);
                tv_month.setBackgroundResource(R.drawable.bg_box_littlegray);
                tv_day.setTextColor(Color.WHITE);
                tv_week.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
                tv_month.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
                break;
            case 1:
                tv_day.setBackgroundResource(R.drawable.bg_box_littlegray);
                tv_week.setBackgroundResource(R.drawable.bg_box_shenlan);
                tv_month.setBackgroundResource(R.drawable.bg_box_littlegray);
                tv_day.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
                tv_week.setTextColor(Color.WHITE);
                tv_month.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
                break;
            case 2:
                tv_day.setBackgroundResource(R.drawable.bg_box_littlegray);
                tv_week.setBackgroundResource(R.drawable.bg_box_littlegray);
                tv_month.setBackgroundResource(R.drawable.bg_box_shenlan);
                tv_day.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
                tv_week.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
                tv_month.setTextColor(Color.WHITE);
                break;
        }
        // Cancel drops the pending choice; the committed one is kept.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                selectPosTmp = -1;
            }
        });
        // Save copies the pending choice and writes its option text into the field that typeFlag
        // selects; a pending -1 writes empty text.
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                selectPos = selectPosTmp;
                String str = "";
                switch (selectPos) {
                    case 0:
                        str = tv_day.getText().toString();
                        break;
                    case 1:
                        str = tv_week.getText().toString();
                        break;
                    case 2:
                        str = tv_month.getText().toString();
                        break;
                }
                switch (typeFlag) {
                    case 0:
                        et_num_unit.setText(str + "");
                        break;
                    case 3:
                        et_cycle_unit.setText(str + "");
                        break;
                }
            }
        });
        // Each option tap keeps exactly one option highlighted and skips the work if it is already
        // pending.
        tv_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectPosTmp == 0) return;
                selectPosTmp = 0;
                tv_day.setBackgroundResource(R.drawable.bg_box_shenlan);
                tv_week.setBackgroundResource(R.drawable.bg_box_littlegray);
                tv_month.setBackgroundResource(R.drawable.bg_box_littlegray);
                tv_day.setTextColor(Color.WHITE);
                tv_week.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
                tv_month.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
            }
        });
        tv_week.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectPosTmp == 1) return;
                selectPosTmp = 1;
                tv_day.setBackgroundResource(R.drawable.bg_box_littlegray);
                tv_week.setBackgroundResource(R.drawable.bg_box_shenlan);
                tv_month.setBackgroundResource(R.drawable.bg_box_littlegray);
                tv_day.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
                tv_week.setTextColor(Color.WHITE);
                tv_month.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
            }
        });
        tv_month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectPosTmp == 2) return;
                selectPosTmp = 2;
                tv_day.setBackgroundResource(R.drawable.bg_box_littlegray);
                tv_week.setBackgroundResource(R.drawable.bg_box_littlegray);
                tv_month.setBackgroundResource(R.drawable.bg_box_shenlan);
                tv_day.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
                tv_week.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
                tv_month.setTextColor(Color.WHITE);
            }
        });
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x33000000));
        popupWindow.setOutsideTouchable(true);
        try {
            // Unspecified measure of the content; any failure is ignored.
            contentView.measure(0, 0);
        } catch (Exception e) {
        }
        backgroundAlpha(0.7f);
        // This picker is anchored on the parent_ll view rather than the decor view, centred with
        // no offset.
        popupWindow.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.CENTER, 0, 0);
        // A release above or below ll_popup counts as an outside tap: it dismisses the popup and
        // resets the pending choice. All touches are consumed.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int top = ll_popup.getTop();
                int bottom = ll_popup.getBottom();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < top || y > bottom) {
                        popupWindow.dismiss();
                        selectPosTmp = -1;
                    }
                }
                return true;

            }
        });

        //popwindow消失监听方法
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Brings the activity back to full opacity after any kind of dismissal.
                backgroundAlpha(1.0f);
            }
        });
    }

    @Override
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
