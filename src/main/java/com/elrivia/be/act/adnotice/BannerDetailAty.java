/*
 * Reads itemId from the intent, sets up the title bar and a JavaScript-enabled com.tencent.smtt
 * WebView, and then requests the banner detail once through an authorized call. On success, the
 * title is rendered as HTML, the time is shown after a 发布时间： label, and the HTML body is loaded
 * into the WebView. When the request fails with an ApiException, its message is shown as a toast.
 */
package com.elrivia.be.act.adnotice;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.be.R;
import com.elrivia.be.act.adnotice.model.BannerBean;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.exception.ApiException;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.utils.StringUtil;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * The article behind a home banner of type 2, loaded by the banner pkid in "itemId".
 */
public class BannerDetailAty extends BaseActivity {

    private String itemId;
    private TextView tv_title;
    private TextView tv_time;
    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.banner_detail_aty);
        // Null when the extra is missing; the value is passed to bannerDetail unchanged.
        itemId = getIntent().getStringExtra("itemId");
        findViews();
        getBannerDetail();
    }

    private void findViews() {
        findViewById(R.id.left_iv).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.title_tv)).setText("详情");
        tv_title = findViewById(R.id.tv_title);
        tv_time = findViewById(R.id.tv_time);
        webview = findViewById(R.id.webview);
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        // SINGLE_COLUMN makes the page content fit the width of the WebView.
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webview.setWebViewClient(new WebViewClient());
    }

    private void getBannerDetail() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                // The request runs only inside goAuthorization's onGo callback. It is registered
                // through addSubscribe and then put through rxSchedulerHelper and handleResult
                // before the subscriber sees a BannerBean.
                addSubscribe(HttpManager.getInstance().getPinHuoNetCacheApi(TAG)
                        .bannerDetail(itemId)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<BannerBean>(XHThis, true, "加载中") {
                            @Override
                            public void onNext(BannerBean bean) {
                                super.onNext(bean);
                                if (bean != null) {
                                    // Html.fromHtml renders tags in the title; a null or empty
                                    // title becomes an empty string first.
                                    tv_title.setText(Html.fromHtml(StringUtil.isEmpty(bean.getTitle()) ? "" : bean.getTitle()));
                                    // The 发布时间： label is added only when a time exists, so a
                                    // missing time leaves the view blank rather than showing the
                                    // label alone.
                                    tv_time.setText(StringUtil.isEmpty(bean.getCreateTime()) ? "" : "发布时间：" + bean.getCreateTime());
                                    // Images are scaled to the page width.
                                    String content = StringUtil.isEmpty(bean.getContent()) ? "" : bean.getContent().replace("<img", "<img width='100%'");
                                    // With a null base URL, relative links in the content have
                                    // nothing to resolve against. The width='100%' attribute added
                                    // above applies to every <img tag.
                                    webview.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                // Only an ApiException carries a message to show; other errors are
                                // left to super.onError.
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
        // The WebView is stopped and destroyed before super.onDestroy. The null check covers a
        // screen that is destroyed before findViews assigned the WebView.
        if (webview != null) {
            webview.stopLoading();
            webview.destroy();
        }
        super.onDestroy();
    }
}
