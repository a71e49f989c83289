/*
 * Lets the user view, edit and save the automatic welcome reply sent on a patient's first
 * consultation. onCreate fixes the screen to multi-line mode, reads the existing text from the
 * "content" extra and binds the views that findViews and setEdit depend on, so those lookups must
 * come first. findViews then opens the screen read-only or in edit mode depending on whether that
 * text is blank. setViews fills the editor and attaches watchers that keep the save button state
 * and the "n/150" counter current. Saving posts the text as JSON and closes the screen once the
 * request succeeds.
 */
package com.elrivia.be.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.utils.ViewHub;
import com.elrivia.be.utils.XhViewUtlis;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in these fields; isSingle picks which of two editors is shown and read on
 * save.
 */
public class WelcomInputActivity extends BaseActivity {

    private ImageView mTopLeftIv;
    private RelativeLayout mMultiRL;
    private EditText mMultiEt;
    private EditText mSingleEt;
    private TextView mNumTv;
    private View rl_input_single;
    /**
     * Hint, title, initial text and save-button label are all overwritten in onCreate before any
     * view reads them.
     */
    private String mHintStr = "";
    private boolean isSingle = true;
    private String mTitleStr = "";
    private String content = "";
    private String b_tv = "";
    private TextView mRightTv;
    String des = "";
    private View rl_input_multi2;
    private TextView tv_input_multi2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.wel_input);
        // The 150 limit stated in this hint matches the denominator the counter shows.
        mHintStr = "您可以在这里设置患者首次咨询时，自动回 复的内容。最多150个字，超过默认截断。";
        // False selects the multi-line editor: setViews hides the single-line row, and the save
        // handler reads mMultiEt.
        isSingle = false;
        mTitleStr = "欢迎词";

        // Existing welcome text; it is the initial editor text, and whether it is blank decides
        // the opening mode in findViews.
        content = getIntent().getStringExtra("content");

        des = "";
        b_tv = "保存";
        ((TextView) findViewById(R.id.tv_des)).setText(des);

        // These views are looked up here, before findViews, because findViews and setEdit use them
        // straight away.
        view_right = findViewById(R.id.view_right);
        rl_input_multi2 = findViewById(R.id.rl_input_multi2);
        tv_input_multi2 = findViewById(R.id.tv_input_multi);
        parent_ll = findViewById(R.id.parent_ll);

        view_right.setOnClickListener(onClick);

        findViews();
        setViews();
    }


    private View view_right;
    private View parent_ll;


    /**
     * Besides binding views, this sets the top bar and chooses the opening mode.
     */
    private void findViews() {
        if (!StringUtil.isEmpty(mTitleStr)) {
            ((TextView) this.findViewById(R.id.title_tv)).setText(mTitleStr);
        } else {
            ((TextView) this.findViewById(R.id.title_tv)).setText("填写信息");
        }
        ((TextView) this.findViewById(R.id.right_tv)).setText("编辑");
        ((TextView) this.findViewById(R.id.right_tv)).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.right_tv_iv)).setImageResource(R.drawable.wel_edit);

        mTopLeftIv = findViewById(R.id.left_iv);
        mTopLeftIv.setVisibility(View.VISIBLE);
        mTopLeftIv.setImageResource(R.drawable.topbar_back);
        mTopLeftIv.setOnClickListener(onClick);

        mRightTv = findViewById(R.id.tv_confirm);
        if (!TextUtils.isEmpty(b_tv)) {
            mRightTv.setText(b_tv);
        } else {
            mRightTv.setText("添加");
        }
        mRightTv.setOnClickListener(onClick);

        mSingleEt = findViewById(R.id.et_input_single);
        mMultiEt = findViewById(R.id.et_input_multi);
        mNumTv = findViewById(R.id.tv_num);
        mMultiRL = findViewById(R.id.rl_input_multi);
        rl_input_single = findViewById(R.id.rl_input_single);
        // The read-only display shows the same text that setViews puts into the editor.
        tv_input_multi2.setText(content);

        // Text that is blank after trimming (e.g. "   ") opens straight into edit mode, with the
        // save button shown but disabled. Otherwise the text is shown read-only behind the edit
        // control, and the save button is hidden but enabled.
        if (TextUtils.isEmpty(content.trim())) {
            mRightTv.setVisibility(View.VISIBLE);
            view_right.setVisibility(View.GONE);
            setEdit(true);
            XhViewUtlis.setBtn_Txt_Bg_Sate(this, mRightTv, false);

        } else {
            setEdit(false);
            mRightTv.setVisibility(View.GONE);
            view_right.setVisibility(View.VISIBLE);
            XhViewUtlis.setBtn_Txt_Bg_Sate(this, mRightTv, true);
        }
    }


    /**
     * Swaps between the editable multi-line container and the read-only text, and changes the page
     * background to match each mode.
     */
    private void setEdit(boolean isEdit) {
        if (isEdit) {
            //让EditText可以获取焦点
            mMultiEt.setFocusableInTouchMode(true);
            mMultiEt.setFocusable(true);
            mMultiEt.requestFocus();
            //将光标移到内容末尾
            mMultiEt.setSelection(mMultiEt.getText().length());

            parent_ll.setBackgroundColor(ContextCompat.getColor(XHThis, R.color.xh_element_bg_light_gray));
            mMultiRL.setVisibility(View.VISIBLE);
            rl_input_multi2.setVisibility(View.GONE);
        } else {
            mMultiRL.setVisibility(View.GONE);
            rl_input_multi2.setVisibility(View.VISIBLE);
            parent_ll.setBackgroundColor(ContextCompat.getColor(XHThis, R.color.white));
        }
    }


    /**
     * Enables the save button for any non-empty text, with no trimming, so a single space is
     * enough to enable it.
     */
    private void judeEdit(String s) {
        if (s.length() > 0) {
            XhViewUtlis.setBtn_Txt_Bg_Sate(this, mRightTv, true);
        } else {
            XhViewUtlis.setBtn_Txt_Bg_Sate(this, mRightTv, false);
        }
    }

    private void setViews() {
        if (isSingle) {
            rl_input_single.setVisibility(View.VISIBLE);
            if (!StringUtil.isEmpty(mHintStr)) {
                mSingleEt.setHint(mHintStr);
            }
            if (!StringUtil.isEmpty(content)) {
                mSingleEt.setText(content);
            }
        } else {
            rl_input_single.setVisibility(View.GONE);
            if (!StringUtil.isEmpty(mHintStr)) {
                mMultiEt.setHint(mHintStr);
            }
            if (!StringUtil.isEmpty(content)) {
                mMultiEt.setText(content);

                //如果有信息
                if (content.length() > 0) {
                    // Counter shows the current length in black_33 followed by "/150"; for
                    // example, 12 characters give "12/150" with only "12" colored.
                    String first = String.valueOf(content.length());
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    SpannableString firstSpan = new SpannableString(first);
                    firstSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(XHThis, R.color.black_33)), 0, firstSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.append(firstSpan);
                    builder.append("/" + 150);
                    mNumTv.setText(builder);
                } else {
                    mNumTv.setText(content.length() + "/" + 150);
                }
            }
        }


        // The single-line editor's watcher only updates the save button, since this screen keeps
        // that editor hidden.
        mSingleEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                judeEdit(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Runs on every change to the multi-line editor, refreshing the button state and
        // recounting the characters.
        mMultiEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                judeEdit(s.toString());

                //如果有信息
                if (s.length() > 0) {
                    String first = String.valueOf(s.length());
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    SpannableString firstSpan = new SpannableString(first);
                    firstSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(XHThis, R.color.black_33)), 0, firstSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.append(firstSpan);
                    builder.append("/" + 150);
                    mNumTv.setText(builder);
                } else {
                    // Empty text takes this branch and shows a plain, uncolored "0/150".
                    mNumTv.setText(s.length() + "/" + 150);
                }


            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Handles the edit, back and save controls by view id.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                // Tapping edit hides the edit control, shows the save button and switches to
                // editing.
                case R.id.view_right:
                    view_right.setVisibility(View.GONE);
                    mRightTv.setVisibility(View.VISIBLE);
                    setEdit(true);
                    break;
                case R.id.left_iv:
                    finish();
                    break;
                case R.id.tv_confirm:
                    // The save request is built inside goAuthorization's callback; onGo's return
                    // value is null.
                    BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
                        @Override
                        public Object onGo() {

                            // Text is read from whichever editor isSingle selects, so it matches
                            // the one the user sees.
                            String et_text = "";
                            if (isSingle) {
                                et_text = mSingleEt.getText().toString();
                            } else {
                                et_text = mMultiEt.getText().toString();
                            }

                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("content", et_text);
                                // Body is the JSON object {"content": text}, sent with a UTF-8
                                // JSON media type.
                                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString());
                                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).saveFrConsultWelSpeech(requestBody).compose(RxUtil.rxSchedulerHelper()).compose(RxUtil.handleResult())
                                        .subscribeWith(new CommonSubscriber<Object>(XHThis, true, "加载中") {
                                            @Override
                                            public void onNext(Object o) {
                                                super.onNext(o);
                                                ViewHub.showShortToast(XHThis, "保存成功");
                                                finish();
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                // Apart from the NullPointerException case below,
                                                // errors only go to the base subscriber, and the
                                                // screen stays open.
                                                super.onError(e);
                                                // 返回数据为空时同样视为保存成功
                                                if (e instanceof NullPointerException) {
                                                    ViewHub.showShortToast(XHThis, "保存成功");
                                                    finish();
                                                }
                                            }
                                        }));
                            } catch (JSONException e) {
                                // If building the JSON fails, the failure is only logged and no
                                // request is sent.
                                e.printStackTrace();
                            }
                            return null;
                        }
                    }, XHThis);
                    break;
            }
        }
    };


    /**
     * Both onPause and onResume dismiss any application-level dialog, and any exception from that
     * is ignored.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            BWApplication.getInstance().dismissDialog();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            BWApplication.getInstance().dismissDialog();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
