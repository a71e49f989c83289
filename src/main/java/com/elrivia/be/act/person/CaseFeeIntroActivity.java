/*
 * Shows the HTML introduction for one consultation type. caseType comes from the intent (default
 * 1) and both picks one of four titles and is sent to AdvisoryDesGet. The returned HTML is loaded
 * into a WebView with JavaScript on, no cache and single-column layout, and page alerts appear as
 * native dialogs. The WebView is stopped and destroyed in onDestroy.
 */
package com.elrivia.be.act.person;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.dialog.LoadingDialog;
import com.elrivia.be.presenter.api.MasterApi;
import com.elrivia.be.utils.StringUtil;

/**
 * 咨询介绍
 */
public class CaseFeeIntroActivity extends BaseActivity {
    private ImageView mTopLeftIv;
    private WebView webView;
    /**
     * A value outside 1 to 4 leaves the title unset, but it is still sent to the API.
     */
    private int caseType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_case_fee_intro);
        // This must be read before findViews, because the title switch depends on it.
        caseType = getIntent().getIntExtra("caseType", 1);
        findViews();
        setViews();
        new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService());
    }

    private void findViews() {
        switch (caseType) {
            case 1:
                TextView mTitleNameTv = (TextView) findViewById(R.id.title_tv);
                mTitleNameTv.setText("图文咨询介绍");
                break;
            case 2:
                TextView mTitleNameTv4 = (TextView) findViewById(R.id.title_tv);
                mTitleNameTv4.setText("电话咨询介绍");
                break;
            case 3:
                TextView mTitleNameTv5 = (TextView) findViewById(R.id.title_tv);
                mTitleNameTv5.setText("线下咨询介绍");
                break;
            case 4:
                TextView mTitleNameTv6 = (TextView) findViewById(R.id.title_tv);
                mTitleNameTv6.setText("视频咨询介绍");
                break;
        }
        mTopLeftIv = (ImageView) findViewById(R.id.left_iv);
        mTopLeftIv.setVisibility(View.VISIBLE);
        mTopLeftIv.setImageResource(R.drawable.topbar_back);
        mTopLeftIv.setOnClickListener(onClick);
        webView = (WebView) findViewById(R.id.webview);
    }

    private void setViews() {
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // 设置缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        // Single-column layout with overview mode and zoom turned off fits the HTML to the screen
        // width.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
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

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only this exact URL is stopped. Returning true consumes the navigation, and every
            // other URL goes to the default handling.
            if (url.equals("http://www.google.com/")) {
                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }
    };

    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 final JsResult result) {
            // The dialog cannot be cancelled, but result.confirm() runs at once, so the page's
            // script carries on without waiting for the button. Returning true suppresses
            // WebView's own alert.
            AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
            b.setMessage(message).setPositiveButton("确定", null);
            b.setCancelable(false);
            b.create().show();
            result.confirm();

            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    };

    @Override
    protected void onDestroy() {
        // The WebView is stopped and destroyed before super.onDestroy, releasing its resources.
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
        super.onDestroy();
    }

    /**
     * 获取咨询介绍信息
     */
    private class DataGetAsyncTask extends AsyncTask<String, String, String> {
        private MasterApi restApi = new MasterApi();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadingDialog.getInstance(XHThis).start("加载中");
        }

        @Override
        protected String doInBackground(String... params) {
            // caseType selects which introduction the server returns. The HTML itself is read
            // afterwards from getDataContent.
            return restApi.AdvisoryDesGet(caseType);
        }

        @Override
        protected void onPostExecute(String result) {
            LoadingDialog.getInstance(XHThis).stop();
            if (result.equals("Request Success")) {
                String resultWeb = restApi.getDataContent();
                if (!StringUtil.isEmpty(resultWeb)) {
                    // HTML is loaded with a null base URL as UTF-8 text. Empty content leaves the
                    // page blank with no message.
                    webView.loadDataWithBaseURL(null, resultWeb, "text/html", "utf-8", null);
                }
            } else {
                // Any result other than "Request Success" is shown as a toast through the
                // application context.
                Toast.makeText(BWApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }

    }

}
