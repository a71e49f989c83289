/*
 * Shows one page in a Tencent SDK WebView under a top bar. onCreate reads the extras, findViews
 * wires the back button and title, and setViews configures the view, attaches both clients and
 * starts the load. The progress bar tracks loading, and onDestroy tears the WebView down before
 * the base class finishes.
 */
package com.elrivia.be.act.web;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.base.BaseActivity;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Opens the web address in the "url" extra. The "title" extra is the title; without it the
 * page's own title is shown.
 */
public class X5WebAty extends BaseActivity {

    private String url;
    private String title;
    private TextView title_tv;
    private ProgressBar progressBar;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.x5_web_aty);
        // Either extra may be absent, and both are checked with TextUtils.isEmpty before use.
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        findViews();
        setViews();
    }

    private void findViews() {
        findViewById(R.id.left_iv).setOnClickListener(v -> finish());
        title_tv = findViewById(R.id.title_tv);
        // With no title extra, the bar stays blank until onReceivedTitle fills it.
        if (!TextUtils.isEmpty(title)) {
            title_tv.setText(title);
        }
        progressBar = findViewById(R.id.progressbar);
        webView = findViewById(R.id.webview);
    }

    private void setViews() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        // Together with the wide viewport, this zooms pages wider than the screen out to fit on
        // first load.
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // Pinch zoom stays enabled while the on-screen zoom buttons stay hidden.
        settings.setDisplayZoomControls(false);
        settings.setDefaultTextEncodingName("utf-8");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links open in this page, not in a browser.
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                super.onReceivedTitle(view, pageTitle);
                if (TextUtils.isEmpty(title)) {
                    title_tv.setText(pageTitle);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; any lower value shows it again, so a new navigation
                // brings it back.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });
        // An empty or absent url leaves the view blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Loading is stopped and the view destroyed before super.onDestroy, then the field is
            // cleared.
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
