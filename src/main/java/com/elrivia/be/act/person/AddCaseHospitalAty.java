/*
 * Lets the user type a branch-area name and returns it to the calling screen as the extra "name"
 * with RESULT_OK. The confirm button's background tracks whether the trimmed input is non-empty,
 * and confirming empty input shows a toast instead.
 */
package com.elrivia.be.act.person;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.utils.ViewHub;

public class AddCaseHospitalAty extends BaseActivity implements View.OnClickListener {

    private TextView tv_confirm;
    private EditText input;
    /**
     * Set in onCreate and cleared in onDestroy only while it still points to this instance, so a
     * newer instance's reference is not wiped.
     */
    public static AddCaseHospitalAty mInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.aty_addcasehospital);
        mInstance = this;
        findViews();
    }

    private void findViews() {
        ((ImageView) findViewById(R.id.left_iv)).setImageResource(R.drawable.topbar_back);
        findViewById(R.id.left_iv).setVisibility(View.VISIBLE);
        findViewById(R.id.left_iv).setOnClickListener(view -> finish());

        ((TextView) findViewById(R.id.title_tv)).setText("添加分院区");

        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        input = (EditText) findViewById(R.id.input);

        tv_confirm.setOnClickListener(this);

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text is trimmed before the check, so spaces-only input such as "  " keeps
                // the grey background.
                if (!StringUtil.isEmpty(input.getText().toString().trim())) {
                    tv_confirm.setBackgroundResource(R.drawable.bg_rect_addlabel);
                } else {
                    tv_confirm.setBackgroundResource(R.drawable.bg_collect_gray2000);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mInstance == this) {
            mInstance = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_confirm:
                addCaseHos();
                break;
        }
    }


    private void addCaseHos() {

        // Surrounding spaces are trimmed, so " East " is returned as "East".
        final String hos = input.getText().toString().trim();

        if (StringUtil.isEmpty(hos)) {
            ViewHub.showToast(XHThis, "请填写分院区名");
            return;
        }


        Intent intent = new Intent();
        // The caller reads the name under the key "name". setResult runs before finish so the
        // result is delivered.
        intent.putExtra("name", hos);
        setResult(RESULT_OK, intent);
        ViewHub.showivToast("保存成功");
        finish();

    }


}
