/*
 * Shows the service agreement or the privacy policy in a WebView. onCreate reads the type from the
 * intent. findViews then sets the title and configures the WebView, and getAgreement asks the
 * server for the matching text and loads it as HTML. findViews has to run before getAgreement,
 * because the response callback writes into webView. onDestroy stops and destroys the WebView
 * before the activity goes away.
 */
package com.elrivia.be.act.register;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.be.R;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.exception.ApiException;
import com.elrivia.be.di.http.response.PinHuoResponse;
import com.elrivia.be.http.BaseHttpUtils;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import io.reactivex.Flowable;

/**
 * 服务协议 / 隐私政策: shows the agreement HTML the server returns for the type in Extra_Type.
 */
public class AgreementActivity extends BaseActivity {

    /**
     * Intent extra key, read once in onCreate; its value selects both the title and the request.
     */
    public static final String Extra_Type = "agreement_type";
    /**
     * 服务协议 (MasterData/protocol)
     */
    public static final int TYPE_PROTOCOL = 1;
    /**
     * 隐私政策 (MasterData/personal_info)
     */
    public static final int TYPE_PERSONAL_INFO = 2;

    private int type;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.agreement_activity);
        // A missing extra falls back to TYPE_PROTOCOL. Any value other than TYPE_PERSONAL_INFO,
        // for example 5, is also treated as the protocol, both here and in the title and request
        // choices.
        type = getIntent().getIntExtra(Extra_Type, TYPE_PROTOCOL);
        findViews();
        getAgreement();
    }

    private void findViews() {
        findViewById(R.id.left_iv).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.title_tv)).setText(type == TYPE_PERSONAL_INFO ? "隐私政策" : "服务协议");
        webView = findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        // The HTML is handed over as a string, so the encoding is set to match the "utf-8" passed
        // to loadDataWithBaseURL.
        settings.setDefaultTextEncodingName("utf-8");
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setWebViewClient(new WebViewClient());
    }

    private void getAgreement() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                // Same selection rule as the title: only TYPE_PERSONAL_INFO requests
                // personal_info, and every other type requests protocol.
                Flowable<PinHuoResponse<Object>> request = type == TYPE_PERSONAL_INFO
                        ? HttpManager.getInstance().getPinHuoNoCacheApi(TAG).getPersonal_info()
                        : HttpManager.getInstance().getPinHuoNoCacheApi(TAG).getProtocol();
                addSubscribe(request
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<Object>(XHThis, true, "加载中") {
                            @Override
                            public void onNext(Object content) {
                                super.onNext(content);
                                // data is the agreement as an HTML string.
                                if (content != null) {
                                    // A null base URL means the HTML has no page address to
                                    // resolve relative links against. A null content skips loading
                                    // and leaves the WebView blank.
                                    webView.loadDataWithBaseURL(null, content.toString(), "text/html", "utf-8", null);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                // Only ApiException errors show their message; any other error
                                // gets nothing beyond the base subscriber's handling.
                                if (e instanceof ApiException) {
                                    Toast.makeText(XHThis, ((ApiException) e).getErrorMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }));
                return null;
            }
        }, XHThis);
    }

    @Override
    protected void onDestroy() {
        // The WebView is stopped and destroyed before super.onDestroy, so no load keeps running
        // after the activity ends; the null check covers a destroy that comes before findViews.
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
        super.onDestroy();
    }
}
