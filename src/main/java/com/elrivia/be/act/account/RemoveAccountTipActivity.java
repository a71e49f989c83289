/*
 * Shows the account-deletion notice and reports acceptance back to the caller. On creation it
 * fetches the notice as HTML through logoutAgreement and renders it into desc with HtmlFromUtils;
 * a blank response leaves desc as laid out. The confirm button finishes with RESULT_OK, which
 * RemoveAccountActivity uses to tick its agreement box. The back arrow finishes without setting a
 * result.
 */
package com.elrivia.be.act.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.elrivia.be.R;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.exception.ApiException;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.utils.HtmlFromUtils;
import com.elrivia.be.utils.StringUtil;

import java.util.HashMap;

public class RemoveAccountTipActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_account_tip);
        findView();
        setView();
        // The request starts after the views are found because its callback writes into desc.
        logoutAgreement();
    }

    TextView desc;
    TextView sure;

    private void findView() {
        ((ImageView) findViewById(R.id.left_iv)).setImageResource(R.drawable.topbar_back);
        findViewById(R.id.left_iv).setVisibility(View.VISIBLE);
        findViewById(R.id.left_iv).setOnClickListener(v -> {
            finish();
        });
        ((TextView) findViewById(R.id.title_tv)).setText("《账号注销须知》");
        desc = findViewById(R.id.desc);
        sure = findViewById(R.id.sure);
    }

    private void setView() {
        // An empty Intent is sent; the caller checks only the result code.
        sure.setOnClickListener(view -> {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        });
    }


    public void logoutAgreement() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                try {
                    // The request is sent with an empty parameter map.
                    HashMap<String, Object> params = new HashMap<>();

                    addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).logoutAgreement(params)
                            .compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.handleResult())
                            .subscribeWith(new CommonSubscriber<String>(XHThis, true, "加载中") {
                                @Override
                                public void onNext(String html) {
                                    super.onNext(html);
                                    // Null or empty text is skipped, so desc keeps its layout
                                    // content.
                                    if(!StringUtil.isEmpty(html)){
                                        HtmlFromUtils.setTextFromHtml(XHThis,desc,html);
                                    }
                                }

                                @Override
                                public void onError(Throwable t) {
                                    super.onError(t);
                                    // Only ApiException errors produce a toast; other failures
                                    // leave the notice unloaded without a message.
                                    if (t instanceof ApiException) {
                                        String errorMsg = ((ApiException) t).getErrorMessage();
                                        Toast.makeText(XHThis, errorMsg, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, XHThis);
    }
}
