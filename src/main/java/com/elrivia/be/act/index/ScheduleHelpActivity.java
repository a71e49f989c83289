/*
 * Shows a help page whose HTML comes from the server. onCreate binds the title bar and WebView and
 * configures the WebView. It then starts DataGetAsyncTask on the application's executor, which
 * calls MasterApi.scheduleHelpGet off the main thread. Back on the main thread, the task loads the
 * HTML held by that same MasterApi instance into the WebView, or toasts the returned status text.
 * onDestroy stops and destroys the WebView before the base class runs.
 */
package com.elrivia.be.act.index;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.presenter.api.MasterApi;
import com.elrivia.be.utils.StringUtil;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

/**
 * 预约帮助：预约详情右上角"帮助"打开，显示服务端给出的坐诊/预约说明（HTML）。
 */
public class ScheduleHelpActivity extends BaseActivity {

    private ImageView mTopLeftIv;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.schedule_help_activity);
        findViews();
        // setViews reads webView, so findViews must run first, and both run before the task starts
        // so the settings are in place when the HTML arrives.
        setViews();
        new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService());
    }

    private void findViews() {
        ((TextView) findViewById(R.id.title_tv)).setText("预约帮助");
        mTopLeftIv = (ImageView) findViewById(R.id.left_iv);
        mTopLeftIv.setVisibility(View.VISIBLE);
        mTopLeftIv.setImageResource(R.drawable.topbar_back);
        mTopLeftIv.setOnClickListener(v -> finish());
        webView = (WebView) findViewById(R.id.webview);
    }

    private void setViews() {
        WebSettings mWebSettings = webView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE together with a single-column layout and no zoom: the page is fetched
        // fresh each time rather than from the cache, and its text is fitted to the screen width.
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebSettings.setSupportZoom(false);
        mWebSettings.setBuiltInZoomControls(false);
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebSettings.setLoadWithOverviewMode(true);
    }

    private class DataGetAsyncTask extends AsyncTask<String, String, String> {
        /**
         * One MasterApi per task, because the page is read back from this object with
         * getDataContent after scheduleHelpGet has run on it.
         */
        MasterApi restApi = new MasterApi();

        @Override
        protected String doInBackground(String... params) {
            return restApi.scheduleHelpGet();
        }

        @Override
        protected void onPostExecute(String result) {
            // Any status text other than the exact success string is shown to the user as it is; a
            // success with an empty body loads nothing.
            if (result.equals("Request Success")) {
                String dataStr = restApi.getDataContent();
                if (!StringUtil.isEmpty(dataStr)) {
                    webView.loadDataWithBaseURL(null, dataStr, "text/html", "utf-8", null);
                }
            } else {
                Toast.makeText(BWApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
        super.onDestroy();
    }
}
