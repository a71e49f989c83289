/*
 * Shows an about screen for the app. onCreate binds the views, configures the WebView, and then
 * starts two independent loads. DataGetAsyncTask fetches a title, an HTML remark and a logo
 * through MasterApi on the application executor, then fills the header and WebView on the main
 * thread. getVersionUpdate runs an Rx request that restyles the state label and enables or
 * disables the check row. Both the check row and the state label launch UCheckUpdate, and the
 * WebView is released in onDestroy.
 */
package com.elrivia.be.act.person;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.exception.ApiException;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.presenter.api.MasterApi;
import com.elrivia.be.presenter.data.AboutData;
import com.elrivia.be.upgrade.UCheckUpdate;
import com.elrivia.be.upgrade.VersionBean;
import com.elrivia.be.utils.CommonUtils;
import com.elrivia.be.utils.FunctionHelper;
import com.elrivia.be.utils.GlideUtls;
import com.elrivia.be.utils.StringUtil;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class AboutUsActivity extends BaseActivity {
    TextView state;
    RelativeLayout check;
    private WebView webView;
    private TextView tv_tittle;
    private TextView mVersionTv;
    private ImageView mLogoIv;
    private ImageView mTopLeftIv;

    /**
     * Only the top-left back icon is given this listener, so any click it receives closes the
     * screen.
     */
    private View.OnClickListener onClick = v -> {
        if (v.getId() == R.id.left_iv) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_about_us);

        findViews();
        setViews();

        // findViews and setViews must run first because both async callbacks write into fields
        // they assign. The empty String array only fills the varargs parameter, which
        // doInBackground ignores.
        new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), new String[0]);
        getVersionUpdate();
    }

    private WebViewClient webViewClient = new WebViewClient() {


        @Override
        public void onPageStarted(WebView view, String url,
                                  Bitmap favicon) {

        }

        @Override
        public void onPageFinished(WebView view, String url) {

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Returning true stops the WebView from navigating to this one fixed URL. Every other
            // URL goes to the default handling.
            if (url.equals("http://www.google.com/")) {
                return true;//返回true
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    };

    private WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

        }

        // Shows the page's alert text in a native dialog that cannot be cancelled. It confirms the
        // JsResult at once rather than on a button press, so the page script resumes while the
        // dialog is still open. Returning true tells the WebView the alert is handled.
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			/*
			构建一个Builder来显示网页中的alert对话框
			*/
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setMessage(message).setPositiveButton("确定", null);
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();
            dialog.show();
            result.confirm();// 处理结果为确定状态同时唤醒WebCore线程
            return true;
        }
    };

    private void findViews() {

        ((TextView) findViewById(R.id.title_tv)).setText("关于博尔医生");

        mTopLeftIv = findViewById(R.id.left_iv);
        mTopLeftIv.setVisibility(View.VISIBLE);
        mTopLeftIv.setImageResource(R.drawable.topbar_back);
        mTopLeftIv.setOnClickListener(onClick);

        state = (TextView) findViewById(R.id.state);
        mLogoIv = findViewById(R.id.iv_logo);
        mVersionTv = findViewById(R.id.tv_vertion);
        // Prefixes the installed version name with V, so a version name of 2.3.1 displays as
        // V2.3.1.
        mVersionTv.setText("V" + FunctionHelper.getVersionName(XHThis));

        tv_tittle = findViewById(R.id.tv_tittle);
        webView = (WebView) findViewById(R.id.webview);
        check = findViewById(R.id.check);
    }

    private void setViews() {
        check.setOnClickListener(v -> {
            // The check row and the state label start the same UCheckUpdate task on the shared
            // application executor.
            new UCheckUpdate(XHThis, true).executeOnExecutor(BWApplication.getInstance().getExecutorService());
        });
        state.setOnClickListener(v -> {
            new UCheckUpdate(XHThis, true).executeOnExecutor(BWApplication.getInstance().getExecutorService());
        });
        // The label stays unclickable until getVersionUpdate finds a newer server version. The
        // check row is not disabled here.
        state.setEnabled(false);
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);//设置Web视图

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // JavaScript is enabled for the remark HTML, and LOAD_NO_CACHE makes every load bypass the
        // cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 关闭 WebView 缩放
        webSettings.setSupportZoom(false);
        // 关闭 WebView 内置的缩放控件
        webSettings.setBuiltInZoomControls(false);
        // A single-column layout combined with overview mode fits the remark content to the screen
        // width.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);

    }

    private class DataGetAsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * The task's own API instance keeps the parsed result from aboutGet, so onPostExecute
         * reads it back from the same object through getAboutData.
         */
        MasterApi restApi = new MasterApi();

        @Override
        protected String doInBackground(String... strings) {
            // 获取数据
            return restApi.aboutGet();
        }

        @Override
        protected void onPostExecute(String result) {
            // aboutGet returns a status string. Only the exact text "Request Success" counts as
            // success, and any other string is shown to the user as a toast.
            if (result.equals("Request Success")) {
                AboutData aboutData = restApi.getAboutData();
                if (aboutData != null) {
                    tv_tittle.setText(aboutData.getTitle());
                    // The remark is loaded as HTML with no base URL, and only when it is
                    // non-empty. Otherwise the WebView stays blank.
                    if (!StringUtil.isEmpty(aboutData.getRemark()))
                        webView.loadDataWithBaseURL(null, aboutData.getRemark(), "text/html", "utf-8", null);
                    // Loads the logo as a circle, using the launcher icon as the placeholder.
                    GlideUtls.glideCirclePic(AboutUsActivity.this, aboutData.getLogo(), mLogoIv, R.drawable.ic_launcher);
                }
            } else {
                Toast.makeText(XHThis, result, Toast.LENGTH_SHORT).show();
            }


            super.onPostExecute(result);
        }
    }

    public void getVersionUpdate() {
        try {
            // The request is built only inside the onGo callback of goAuthorization. Its
            // subscription is handed to addSubscribe so the activity holds it.
            BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
                @Override
                public Object onGo() {
                    // The first compose applies the Rx scheduler helper, and handleResult then
                    // unwraps the response into a VersionBean or an error.
                    addSubscribe(HttpManager.getInstance().getPinHuoNetCacheApi(TAG)
                            .versionUpdate()
                            .compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.handleResult())
                            .subscribeWith(new CommonSubscriber<VersionBean>(XHThis) {
                                @Override
                                public void onNext(VersionBean bean) {
                                    super.onNext(bean);
                                    if (bean != null) {
                                        int versionCode = CommonUtils.getVersionCodeNew(XHThis);
                                        // For example, installed 12 and server 12 gives the
                                        // latest-version style with both views disabled. Server 13
                                        // enables both and shows the label in red as "V" plus the
                                        // server version name.
                                        if (versionCode >= bean.getVersioncode()) {
                                            state.setEnabled(false);
                                            check.setEnabled(false);
                                            state.setText("已是最新版本");
                                            state.setTextColor(ContextCompat.getColor(XHThis, R.color.color_main));
                                            state.setBackgroundResource(R.drawable.bg_stoke_main);
                                        } else {
                                            state.setEnabled(true);
                                            check.setEnabled(true);
                                            state.setText("发现新版本  V" + bean.getVersion());
                                            state.setTextColor(ContextCompat.getColor(XHThis, R.color.color_red));
                                            state.setBackgroundResource(R.drawable.bg_btn_pink);
                                        }

                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    // Only an ApiException produces a toast, and other errors
                                    // reach super.onError alone.
                                    if (e instanceof ApiException) {
                                        String message = ((ApiException) e).getErrorMessage();
                                        Toast.makeText(XHThis, message, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }));
                    return null;
                }
            }, XHThis);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops and destroys the WebView before super.onDestroy, which releases its resources
        // along with the screen.
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
        super.onDestroy();
    }
}
