/*
 * Opens one lucky-draw activity's page in the SDK WebView. onCreate reads the three extras first
 * because findViews uses name for the title and setViews uses url and id to build the request.
 * setViews configures the page, adds the activity id to the link when it is missing and loads it
 * with an Authorization header. The toolbar shows name, or the page's own title when no name was
 * passed, and onDestroy stops and destroys the WebView.
 */
package com.elrivia.be.act.luckdraw;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.base.BaseActivity;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;
import java.util.Map;

/**
 * The lucky-draw page of one activity: "url" is the activity's page, "id" its activity id (a
 * String) and "name" the title. The page is asked for with the doctor's Authorization header so
 * that the draw is made for the logged-in doctor.
 */
public class LuckDrawWebAty extends BaseActivity {

    private String url;
    private String name;
    private String activityId;
    private TextView title_tv;
    private ProgressBar progressBar;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.luck_draw_web_aty);
        // Any of these extras may be missing; each use below checks for empty first.
        url = getIntent().getStringExtra("url");
        name = getIntent().getStringExtra("name");
        activityId = getIntent().getStringExtra("id");
        findViews();
        setViews();
    }

    private void findViews() {
        findViewById(R.id.left_iv).setOnClickListener(v -> finish());
        title_tv = findViewById(R.id.title_tv);
        if (!TextUtils.isEmpty(name)) {
            title_tv.setText(name);
        }
        progressBar = findViewById(R.id.progressbar);
        webView = findViewById(R.id.webview);
    }

    private void setViews() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Wide viewport with overview mode lays the page out at its declared width and starts
        // zoomed out to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("utf-8");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps every link inside this WebView.
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                super.onReceivedTitle(view, pageTitle);
                // A passed-in name always wins over the page's title.
                if (TextUtils.isEmpty(name)) {
                    title_tv.setText(pageTitle);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is hidden once loading reaches 100 and shown with the current value
                // below that.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });
        // With no url nothing is loaded and the page stays blank.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The activity id goes along as "activityId" unless the link already names it.
        String pageUrl = url;
        // For example, a link with query x=1 and id 7 becomes x=1&activityId=7; a link that
        // already has activityId is kept as it is.
        if (!TextUtils.isEmpty(activityId) && Uri.parse(url).getQueryParameter("activityId") == null) {
            pageUrl = Uri.parse(url).buildUpon().appendQueryParameter("activityId", activityId).build().toString();
        }
        Map<String, String> headers = new HashMap<>();
        // The header is attached to this loadUrl request.
        headers.put("Authorization", BWApplication.getAuthorization());
        webView.loadUrl(pageUrl, headers);
    }

    @Override
    protected void onDestroy() {
        // The field is nulled so a second call does nothing; the WebView is stopped before being
        // destroyed, and both happen before super.onDestroy.
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
