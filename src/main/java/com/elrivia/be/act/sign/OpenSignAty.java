/*
 * Shows the electronic-signature agreement and lets the user accept it before moving on to
 * ApplyCardsInfoAty. onCreate wires the views and calls getSignature, whose response text is
 * passed to initWebview as HTML. initWebview configures the WebView, registers a JavaScript bridge
 * named jsCallJavaObj, and loads the HTML. When the page finishes, injected script shrinks wide
 * images and makes each image open full-screen through that bridge. The agree flag, toggled by the
 * agreement row, gates the confirm button.
 */
package com.elrivia.be.act.sign;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.act.common.ImageViewActivity;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.utils.ViewHub;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;

/**
 * 开通签名界面
 */
public class OpenSignAty extends BaseActivity implements View.OnClickListener {
    public static OpenSignAty mInstance = null;
    private WebView webview;
    private TextView sure;
    /**
     * Rebuilt on each image tap to hold a single URL for ImageViewActivity.
     */
    private String[] imageUrls;
    private LinearLayout line_agree;
    private ImageView iv_agree;
    /**
     * Starts false, so the user must tap the agreement row before confirm proceeds.
     */
    private boolean agree = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.aty_opensign);
        mInstance = this;
        findViews();
        getSignature();
    }


    /**
     * 找出控件
     */
    private void findViews() {
        ((ImageView) findViewById(R.id.left_iv)).setImageResource(R.drawable.topbar_back);
        findViewById(R.id.left_iv).setVisibility(View.VISIBLE);
        findViewById(R.id.left_iv).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.title_tv)).setText("电子签名");

        webview = findViewById(R.id.rule);
        sure = findViewById(R.id.sure);
        iv_agree = findViewById(R.id.iv_agree);
        line_agree = findViewById(R.id.line_agree);
        line_agree.setOnClickListener(this);
        sure.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // The WebView is stopped and destroyed before super.onDestroy runs.
        if (webview != null) {
            webview.stopLoading();
            webview.destroy();
        }
        super.onDestroy();
        if (mInstance == this) mInstance = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.line_agree:
                changeAgree();
                break;
            case R.id.sure:
                // Without agreement, a toast asks the user to tick the agreement and the screen
                // does not change. With it, ApplyCardsInfoAty opens on top and this screen stays
                // in the back stack.
                if (!agree) {
                    ViewHub.showToast(XHThis, "请先勾选，同意《电子签名使用协议》。");
                    return;
                }
                startActivity(new Intent(XHThis, ApplyCardsInfoAty.class));
                break;
            default:
                break;
        }
    }

    /**
     * 勾选协议
     */
    private void changeAgree() {
        // Each tap flips agree and swaps the checkbox background to match, checked or unchecked.
        agree = !agree;
        if (agree) {
            iv_agree.setBackgroundResource(R.drawable.set_iv_check);
        } else {
            iv_agree.setBackgroundResource(R.drawable.set_iv_check_un);
        }
    }

    /**
     * 获取协议
     */
    private void getSignature() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                // The request carries an empty parameter map.
                HashMap<String, Object> map = new HashMap<>();
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                        .getSignature(map)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<Object>(XHThis, true, "加载中") {
                            @Override
                            public void onNext(Object data) {
                                super.onNext(data);
                                // A null payload becomes an empty string, so initWebview always
                                // receives a non-null string; any other payload is used through
                                // toString().
                                String rule = "";
                                if (data != null) {
                                    rule = data.toString();
                                }
                                initWebview(rule);
                            }

                            @Override
                            public void onError(Throwable t) {
                                super.onError(t);
                            }
                        }));
                return null;
            }
        }, XHThis);
    }

    /**
     * 加载Webview
     */
    private void initWebview(String rule) {
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);  //支持缩放
        settings.setBuiltInZoomControls(false);  //不启用内置缩放装置
        // Network images are blocked here and unblocked again after the clients and bridge are set
        // up, just before the HTML loads.
        settings.setBlockNetworkImage(true);   // 开始不加载网络图片
        settings.setAllowFileAccess(true);    // 允许访问文件数据
        settings.setSaveFormData(true);
        settings.setGeolocationEnabled(true);
        settings.setDomStorageEnabled(true);
        // Text is rendered at 240 percent of its normal size.
        settings.setTextZoom(240);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setDefaultTextEncodingName("utf-8");

        // onPageFinished defines ResizeImages, which caps each image wider than
        // document.body.clientWidth at that width. It then runs that function and attaches tap
        // handlers through setWebImageClick.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                //如果图片大于浏览器宽度则按浏览器宽度自适应
                view.loadUrl("javascript:function ResizeImages() {var myimg,oldwidth;var maxwidth = document.body.clientWidth;" +
                        "for(i=0;i <document.images.length;i++){myimg = document.images[i];" +
                        "if(myimg.width > maxwidth){oldwidth = myimg.width;myimg.width = maxwidth;}}}");
                view.loadUrl("javascript:ResizeImages();");
                setWebImageClick(view);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView itself load any link tapped inside the
                // agreement.
                return false;
            }
        });

        webview.setWebChromeClient(new WebChromeClient());
        if (Build.VERSION.SDK_INT > 21) {
            webview.getSettings().setMixedContentMode(0);
        }
        //开始加载http图片
        webview.getSettings().setBlockNetworkImage(false);
        //接收图片url数据
        webview.addJavascriptInterface(new JsCallJavaObj() {
            @JavascriptInterface
            @Override
            public void showBigImg(String url) {
                // Opens ImageViewActivity with a one-element array and position 0, so the viewer
                // gets only the tapped image.
                imageUrls = new String[1];
                imageUrls[0] = url;
                Intent intentImg = new Intent(XHThis, ImageViewActivity.class);
                intentImg.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentImg.putExtra("imgs", imageUrls);
                intentImg.putExtra("pos", 0);
                startActivity(intentImg);
            }
        }, "jsCallJavaObj");
        // Adds a width attribute to every img tag, so "<img src='a.png'>" becomes "<img
        // width='100%' src='a.png'>".
        rule = rule.replace("<img", "<img width='100%'");
        // Uses a null base URL and no history URL; the content is the HTML string itself, read as
        // utf-8.
        webview.loadDataWithBaseURL(null,rule, "text/html",  "utf-8", null);
    }

    /**
     * 加载完图片后重新为img设置监听，使用自己的js代码
     */
    private void setWebImageClick(WebView view) {
        // Runs after each page finish, so handlers are attached only to images present in the DOM
        // at that moment. Each handler calls showBigImg with its image's src.
        webview.loadUrl("javascript:(function(){" +
                "var imgs=document.getElementsByTagName(\"img\");" +
                "for(var i=0;i<imgs.length;i++){" +
                "imgs[i].onclick=function(){" +
                "window.jsCallJavaObj.showBigImg(this.src);" +
                "}" +
                "}" +
                "})()");
    }

    private interface JsCallJavaObj {
        void showBigImg(String url);
    }
}
