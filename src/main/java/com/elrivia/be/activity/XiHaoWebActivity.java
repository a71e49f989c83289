/*
 * Shows an HTML string in a WebView from the imported browser SDK, under a title bar with a back
 * button. onCreate reads the markup from the "url" extra and an optional title. findViews binds
 * the views and sets the title, then setViews installs both clients, configures the settings and
 * loads the markup. The chrome client keeps the progress bar and the title in sync with the page
 * and turns script alerts into native dialogs. onDestroy stops the web view and destroys it.
 */
package com.elrivia.be.activity;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.base.BaseActivity;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class XiHaoWebActivity extends BaseActivity {

    /**
     * Holds HTML markup rather than an address; setViews passes it to loadDataWithBaseURL.
     */
    private String data = "";
    private String title_msg = "";
    private WebView webView;
    private TextView title_tv;
    private ImageView mTopLeftIv;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.xi_hao_web);

        // Despite the key name, this value is loaded as HTML text, not navigated to.
        data = getIntent().getStringExtra("url");

        title_msg = getIntent().getStringExtra("title");

        findViews();
        setViews();
    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Returning true for this one fixed address keeps the view from loading it; every
            // other URL gets the default handling.
            if (url.equals("http://www.google.com/")) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }
    };

    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Each alert becomes a native dialog that can't be dismissed by tapping outside it.
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setMessage(message).setPositiveButton("确定", null);
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();
            dialog.show();
            // The alert is confirmed at once, so page script continues without waiting for the
            // button.
            result.confirm();
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The page's own title is used only when no title extra was given; a null title
            // becomes the text "null" through the concatenation.
            if (TextUtils.isEmpty(title_msg)) {
                title_tv.setText(title + "");
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar is hidden at 100 and shown with the current value for any lower progress.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);//加载完网页进度条消失
            } else {
                progressBar.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                progressBar.setProgress(newProgress);//设置进度值
            }
        }
    };

    private void findViews() {
        title_tv = (TextView) this.findViewById(R.id.title_tv);
        if (!TextUtils.isEmpty(title_msg)) {
            title_tv.setText(title_msg);
        }

        mTopLeftIv = findViewById(R.id.left_iv);
        mTopLeftIv.setVisibility(View.VISIBLE);
        mTopLeftIv.setImageResource(R.drawable.topbar_back);
        mTopLeftIv.setOnClickListener(onClick);
        webView = findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
    }

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.left_iv:
                    finish();
                    break;
            }
        }
    };

    private void setViews() {
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);
        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");// 设置网页的默认编码
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webView.requestFocusFromTouch();// 初始化时获取焦点
        webSettings.setJavaScriptEnabled(true); // 支持js-需要此项
        webSettings.setUseWideViewPort(false);
        webSettings.setSupportZoom(true); // 支持缩放
        webSettings.supportMultipleWindows();

        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//设置缓存
        webSettings.setAllowFileAccess(false);//不允许使用File协议
        webSettings.setNeedInitialFocus(true);//当webview调用requestFocus时为webview设置节点
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //支持使用javascript打开新的window
        webSettings.setLoadWithOverviewMode(true);//缩放至屏幕的大小
        webSettings.setLoadsImagesAutomatically(true); //支持自动加载图片
        webSettings.setDisplayZoomControls(false);//设置是否显示缩放按钮
        webView.setHorizontalScrollBarEnabled(false);//是否显示水平滚动条
        webView.setVerticalScrollBarEnabled(false);//是否显示垂直滚动条

        // The file-URL access flags are only set on API 16 and above.
        if (Build.VERSION.SDK_INT >= 16) {
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webSettings.setAllowFileAccessFromFileURLs(false);
        }
        webSettings.setDomStorageEnabled(true);// 设置可以使用localStorage
        webSettings.setDatabaseEnabled(true);// 应用可以有数据库
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);// 提升渲染的优先级
        webSettings.setAppCacheEnabled(false);//关闭应用缓存
        webSettings.setSavePassword(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);// 缓存最多可以有8M
        // With a null base URL, the markup is loaded as text/html in UTF-8 and has no origin of
        // its own.
        webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
    }


    @Override
    protected void onDestroy() {
        // The null check and the reset to null ensure the view is stopped and destroyed only once
        // before the superclass teardown.
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
