/*
 * Shows one system notice: it reads the "itemId" extra, requests the notice detail through an
 * authorization step, fills the title, publisher and time views, and renders the notice body HTML
 * in an X5 WebView. The WebView is configured only when a response arrives. Once each page
 * finishes loading, injected scripts shrink oversized images and make every image clickable. A tap
 * calls back into Java through the "jsCallJavaObj" bridge, which opens that image in
 * ImageViewActivity.
 */
package com.elrivia.be.act.adnotice;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.act.adnotice.model.SysNoticeInfoBean;
import com.elrivia.be.act.common.ImageViewActivity;
import com.elrivia.be.act.notice.PlateMsgActivity;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.http.BaseHttpUtils;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class SysNoticeWebDetailAty extends BaseActivity {

    private ImageView mTopLeftIv;
    private TextView right_tv;
    private WebView webview;
    private TextView tv_title;
    private TextView tv_time;
    private TextView tv_person;
    /**
     * Notice id from the launching intent, passed as the only argument of the detail request;
     * stays null if the extra is absent.
     */
    private String itemId;
    /**
     * Rebuilt on every image tap as a one-element array holding just the tapped URL.
     */
    private String[] imageUrls;
    @Override
    protected void onDestroy() {
        // Loading is stopped before destroy so no pending load outlives the view; the null check
        // covers a WebView that was never looked up.
        if (webview != null) {
            webview.stopLoading();
            webview.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.aty_sysnoticeweb_detail);
        itemId = getIntent().getStringExtra("itemId");
        // Views are found before the request starts, so the response callback can write to the
        // text views and the WebView.
        findViews();
        setViews();
        getSysNoticeDetail();
    }

    private void findViews() {
        ((TextView) findViewById(R.id.title_tv)).setText("公告详情");
        ((TextView)findViewById(R.id.right_tv)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(XHThis, PlateMsgActivity.class));
            }
        });


        mTopLeftIv = (ImageView) findViewById(R.id.left_iv);
        mTopLeftIv.setVisibility(View.VISIBLE);
        mTopLeftIv.setImageResource(R.drawable.topbar_back);
        mTopLeftIv.setOnClickListener(onClick);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_person = (TextView) findViewById(R.id.tv_person);
        webview = (WebView) findViewById(R.id.webview);
    }


    private void setViews() {
    }


    /**
     * Called from the success callback with the notice body; each call reapplies settings,
     * replaces both clients, registers the bridge and loads the HTML.
     */
    private void initWebview(String htmlContent) {
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);          //支持JS
        settings.setUseWideViewPort(true);            //将图片调整到适合webview的大小
        settings.setLoadWithOverviewMode(true);       // 缩放至屏幕的大小
        settings.setSupportZoom(true);                //支持缩放
        settings.setBuiltInZoomControls(false);       //设置内置的缩放控件
        settings.setBlockNetworkImage(true);          //先阻止加载网络图片
        settings.setAllowFileAccess(true);            //设置可以访问文件
        settings.setSaveFormData(true);               //设置可以保存表格数据
        settings.setGeolocationEnabled(true);         //设置允许地理定位
        settings.setDomStorageEnabled(true);          //设置支持本地存储
        // Text zoom is a percentage, so 240 draws page text at 2.4 times its default size.
        settings.setTextZoom(240);                    //设置文本缩放比例
        settings.setJavaScriptCanOpenWindowsAutomatically(true);  //支持JS开打新窗口
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // This second call overrides the NARROW_COLUMNS choice just above, so SINGLE_COLUMN is
        // what takes effect.
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setDefaultTextEncodingName("utf-8");         //设置默认的编码格式
        // 设置webview视图客户端
        webview.setWebViewClient(new WebViewClient() {
            // 网页在webview中打开,而不是在浏览器中打开
            @Override
            public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView view, String url) {
                // Returning false keeps link navigation inside this WebView.
                return false;
            }

            // 页面加载完调用
            @Override
            public void onPageFinished(com.tencent.smtt.sdk.WebView view, String url) {
                super.onPageFinished(view, url);
                // ResizeImages caps every image wider than the body at the body width; with a 360
                // px body an 800 px image becomes 360 px, while a 200 px one is untouched.
                String var = "function ResizeImages() {" +
                        "var myimg,oldwidth;" +
                        "var maxwidth = document.body.clientWidth;" + // 页面宽度
                        "for(i=0;i <document.images.length;i++){" +
                        "myimg = document.images[i];" +
                        "if(myimg.width > maxwidth){" +
                        "oldwidth = myimg.width;" +
                        "myimg.width = maxwidth;" +
                        "}" +
                        "}" +
                        "}";
                // The function must be defined by this first load before the second load can call
                // it; click handlers follow once all img elements exist.
                view.loadUrl("javascript:" + var);
                view.loadUrl("javascript:ResizeImages();");      //执行js中的函数将图片放到webview中
                setWebImageClick(view);
            }

        });

        webview.setWebChromeClient(new WebChromeClient());   //设置辅助web类

        // http图片显示模式
        if (Build.VERSION.SDK_INT > 21) {
            webview.getSettings().setMixedContentMode(0);
        }

        // 图片显示
        webview.getSettings().setBlockNetworkImage(false);


        // JS与java交互的接口
        webview.addJavascriptInterface(new JsCallJavaObj() {
            @Override
            @JavascriptInterface
            public void showBigImg(String imageUrl) {
                imageUrls = new String[1];
                imageUrls[0] = imageUrl;
                Intent intent = new Intent(XHThis, ImageViewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("imgs", imageUrls);
                intent.putExtra("pos", 0);
                startActivity(intent);
            }
        }, "jsCallJavaObj");
        // 设置当前内容
        htmlContent = htmlContent.replace("<img", "<img width='100%'");
        webview.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
    }

    // 设置图片点击监听
    private void setWebImageClick(com.tencent.smtt.sdk.WebView view) {
        // Uses the webview field rather than the view parameter; every img gets an onclick that
        // passes its src to showBigImg.
        webview.loadUrl("javascript:(function(){" +
                "var imgs=document.getElementsByTagName(\"img\");" +
                "for(var i=0;i<imgs.length;i++){" +
                "imgs[i].onclick=function(){" +
                "window.jsCallJavaObj.showBigImg(this.src);" +
                "}" +
                "}" +
                "})()");
    }


    // JS与java交互的接口
    private interface JsCallJavaObj{
        void showBigImg(String imageUrl);
    }


    // 点击返回
    private View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.left_iv) {
                finish();
            }
        }
    };

    /**
     * goAuthorization runs the onGo callback, which builds and subscribes the detail call; onGo
     * always returns null.
     */
    public void getSysNoticeDetail() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                try {
                    // Uses the cached API keyed "SysNoticeDetailAty"; rxSchedulerHelper sets the
                    // threads, handleResult unwraps the response, and the subscriber shows a "加载中"
                    // prompt.
                    addSubscribe(HttpManager.getInstance().getPinHuoNetCacheApi("SysNoticeDetailAty")
                            .SysNoticeDetail(itemId)
                            .compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.handleResult())
                            .subscribeWith(new CommonSubscriber<SysNoticeInfoBean>(XHThis,true,
                                    "加载中") {
                                @Override
                                public void onNext(SysNoticeInfoBean bean) {
                                    super.onNext(bean);
                                    if(bean != null){
                                        // The title is parsed as HTML, so markup in it is rendered
                                        // rather than shown as text.
                                        tv_title.setText(Html.fromHtml(bean.getTitle()));
                                        tv_person.setText("发布人："+bean.getCreateUser());
                                        tv_time.setText("发布时间："+bean.getCreateTime());
                                        initWebview(bean.getContent());
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    boolean netError = e instanceof NullPointerException;
                                }
                            }));
                } catch (Exception e) {
                    // Exceptions raised while building or subscribing the request are only
                    // printed, and the page stays empty.
                    e.printStackTrace();
                }
                return null;
            }
        }, XHThis);

    }


}
