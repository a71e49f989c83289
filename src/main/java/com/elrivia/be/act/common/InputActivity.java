/*
 * Text-entry screen that returns the typed text to its caller. Intent extras pick single-line or
 * multi-line mode ("isSingle", false if absent) and supply the hint, title, starting content, a
 * description line and the confirm label. findViews binds the top bar and confirm button, and
 * setViews then shows one input area, prefills it and registers text watchers on both editors.
 * Each watcher enables or disables the confirm button through judeEdit, and the multi-line one
 * also refreshes a "count/200" label. Confirm sends the visible editor's text back as the
 * "content" extra with RESULT_OK, unless it is empty and the title is not one of three that allow
 * empty input.
 */
package com.elrivia.be.act.common;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.elrivia.be.R;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.utils.XhViewUtlis;

/**
 *类 描 述：输入界面
 */
public class InputActivity extends BaseActivity {

    /**
     * Hint and title come from getStringExtra, so they are null when the extras are missing.
     */
    private String mHintStr = "";
    /**
     * The initializer is overwritten in onCreate, where the default is false, so a caller that
     * omits the extra gets multi-line mode.
     */
    private boolean isSingle = true;
    private String mTitleStr = "";
    /**
     * Replaced with an empty string whenever StringUtil.isEmpty reports it empty, so later length
     * calls have a value to read.
     */
    private String content = "";
    /**
     * Label for the confirm button; "添加" is used when it is empty.
     */
    private String b_tv = "";
    private EditText mSingleEt;
    private EditText mMultiEt;
    private TextView mNumTv;
    private RelativeLayout mMultiRL;
    private View rl_input_single;
    private TextView mRightTv;
    private ImageView mTopLeftIv;
    String des = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_common_input);

        mHintStr = getIntent().getStringExtra("hint");
        isSingle = getIntent().getBooleanExtra("isSingle", false);
        mTitleStr = getIntent().getStringExtra("title");
        content = getIntent().getStringExtra("content");
        if (StringUtil.isEmpty(content)) {
            content = "";
        }
        des = getIntent().getStringExtra("des");
        b_tv = getIntent().getStringExtra("b_tv");
        TextView tv_des = findViewById(R.id.tv_des);
        tv_des.setText(des);
        // findViews must run before setViews, which reads the views it binds.
        findViews();
        setViews();
    }

    private void findViews() {
        // An empty title falls back to a fixed label; the confirm check below compares this field,
        // not the displayed text.
        if (!StringUtil.isEmpty(mTitleStr)) {
            ((TextView) findViewById(R.id.title_tv)).setText(mTitleStr);
        } else ((TextView) findViewById(R.id.title_tv)).setText("填写信息");

        mTopLeftIv = (ImageView) findViewById(R.id.left_iv);
        mTopLeftIv.setVisibility(View.VISIBLE);
        mTopLeftIv.setImageResource(R.drawable.topbar_back);
        mTopLeftIv.setOnClickListener(onClick);
        mRightTv = (TextView) findViewById(R.id.tv_confirm);
        mRightTv.setVisibility(View.VISIBLE);
        // The button starts in its false state, and judeEdit switches it once the editor holds
        // text.
        XhViewUtlis.setBtn_Txt_Bg_Sate(this, mRightTv, false);
        if (!TextUtils.isEmpty(b_tv)) {
            mRightTv.setText(b_tv);
        } else {
            mRightTv.setText("添加");
        }
        mRightTv.setOnClickListener(onClick);
        mSingleEt = (EditText) findViewById(R.id.et_input_single);
        mMultiEt = (EditText) findViewById(R.id.et_input_multi);
        mNumTv = (TextView) findViewById(R.id.tv_num);
        mMultiRL = (RelativeLayout) findViewById(R.id.rl_input_multi);
        rl_input_single = findViewById(R.id.rl_input_single);
    }

    /**
     * Any text with at least one character sets the button's true state. setViews passes trimmed
     * text while the watchers pass it untrimmed, so prefilled "  " starts disabled but typing a
     * space enables it.
     */
    private void judeEdit(String text) {
        if (text.length() > 0) {
            XhViewUtlis.setBtn_Txt_Bg_Sate(this, mRightTv, true);
        } else {
            XhViewUtlis.setBtn_Txt_Bg_Sate(this, mRightTv, false);
        }
    }

    private void setViews() {
        if (isSingle) {
            rl_input_single.setVisibility(View.VISIBLE);
            mMultiRL.setVisibility(View.GONE);
            if (!StringUtil.isEmpty(mHintStr)) {
                mSingleEt.setHint(mHintStr);
            }
            if (!StringUtil.isEmpty(content)) {
                mSingleEt.setText(content);
            }
            // Sets the button state for prefilled text, because setText above runs before the
            // watchers are attached and so fires none of them.
            judeEdit(mSingleEt.getText().toString().trim());
        } else {
            rl_input_single.setVisibility(View.GONE);
            mMultiRL.setVisibility(View.VISIBLE);
            if (!StringUtil.isEmpty(mHintStr)) {
                mMultiEt.setHint(mHintStr);
            }
            if (!StringUtil.isEmpty(content)) {
                mMultiEt.setText(content);
                // The count is drawn in black_33 and followed by a plain "/200"; for content
                // "hello" the label reads "5/200" with "5" colored. Here, 200 is only text and is
                // not enforced.
                if (content.length() > 0) {
                    String num = String.valueOf(content.length());
                    SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
                    SpannableString spannableString = new SpannableString(num);
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(XHThis, R.color.black_33));
                    spannableString.setSpan(colorSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    stringBuilder.append(spannableString);
                    stringBuilder.append("/200");
                    mNumTv.setText(stringBuilder);
                } else {
                    mNumTv.setText(content.length() + "/200");
                }
            }
            judeEdit(mMultiEt.getText().toString().trim());
        }
        // Both watchers are attached in either mode; the hidden editor's watcher only fires if its
        // text changes.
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
        mMultiEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                judeEdit(s.toString());
                // The multi-line counter is redrawn on every change; clearing the text shows an
                // uncolored "0/200".
                if (s.length() > 0) {
                    String num = String.valueOf(s.length());
                    SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
                    SpannableString spannableString = new SpannableString(num);
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(XHThis, R.color.black_33));
                    spannableString.setSpan(colorSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    stringBuilder.append(spannableString);
                    stringBuilder.append("/200");
                    mNumTv.setText(stringBuilder);
                } else {
                    mNumTv.setText(s.length() + "/200");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * One listener serves the back arrow and the confirm button, told apart by view id.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
        @SuppressLint("NonConstantResourceId")
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.left_iv:
                    finish();
                    break;
                case R.id.tv_confirm:
                    // This local value shadows the field and holds the visible editor's text
                    // untrimmed.
                    String content = "";
                    if (isSingle) {
                        content = mSingleEt.getText().toString();
                    }else {
                        content = mMultiEt.getText().toString();
                    }
                    // Empty text is rejected unless the title is exactly "备注名", "简介" or "擅长"; with
                    // a null or empty title, empty text is always rejected, while with "简介" an
                    // empty result is returned.
                    if (StringUtil.isEmpty(content) && (StringUtil.isEmpty(mTitleStr)||!(mTitleStr.equals("备注名")
                            ||mTitleStr.equals("简介")
                            ||mTitleStr.equals("擅长")))
                    ) {
                        Toast.makeText(getApplicationContext(), "输入内容不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        // The caller reads the text back from the "content" key of the result
                        // intent's extras.
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("content", content);
                        intent.putExtras(bundle);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
