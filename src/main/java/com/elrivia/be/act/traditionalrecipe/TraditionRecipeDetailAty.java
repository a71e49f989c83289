/*
 * Shows the detail screen for one recipe entry, which arrives as a serialized TraditionRpBean
 * under the "traditionRpBean" Intent extra. onCreate reads the bean and then calls findViews,
 * which fills the title, text fields, HTML remark and the medicine grid. If a field is missing, a
 * fallback value is used. initWebview sets up the WebView and registers the "jsCallJavaObj" bridge
 * before loading the HTML body. When the page finishes loading, its images are resized and given
 * click handlers; those handlers call back through the bridge to open ImageViewActivity. onDestroy
 * stops the WebView and releases it.
 */
package com.elrivia.be.act.traditionalrecipe;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.act.chinesedrug.model.ChinaMedicineBean;
import com.elrivia.be.act.common.ImageViewActivity;
import com.elrivia.be.act.traditionalrecipe.adapter.TraditionGvAdapter;
import com.elrivia.be.act.traditionalrecipe.bean.TraditionRpBean;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.utils.HtmlFromUtils;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.widget.GridViewForScrollView;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;
import java.util.List;

//古方-详情
public class TraditionRecipeDetailAty extends BaseActivity implements View.OnClickListener{

    private TraditionRecipeDetailAty mInstance;
    private WebView webview;
    private TextView name,tv1,tv2,alias,source,useDescription;
    private GridViewForScrollView gridview;
    /**
     * Backing list for the grid adapter. It is cleared and refilled in place, and the adapter is
     * built on this same list.
     */
    List<ChinaMedicineBean> mList = new ArrayList<>();
    /**
     * Title bar text: the bean's name, or the fixed default title when the bean is absent or has
     * no name.
     */
    private String title;
    TraditionGvAdapter adapter;
    private TextView info;
    TraditionRpBean traditionRpBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.aty_traditiondetail);
        mInstance = this;
        // Null when the extra is missing. Every use in findViews is guarded by a null check.
        traditionRpBean = (TraditionRpBean) getIntent().getSerializableExtra("traditionRpBean");

        // Must run after the bean is read, because findViews fills the views from it.
        findViews();
    }

    private void findViews() {
        ((ImageView) findViewById(R.id.left_iv)).setImageResource(R.drawable.topbar_back);
        name = (TextView) findViewById(R.id.name);
        tv1 = (TextView) findViewById(R.id.tv1);
        tv2 = (TextView) findViewById(R.id.tv2);
        alias = (TextView) findViewById(R.id.alias);
        source = (TextView) findViewById(R.id.source);
        useDescription = (TextView) findViewById(R.id.useDescription);
        findViewById(R.id.left_iv).setVisibility(View.VISIBLE);
        findViewById(R.id.left_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        info = (TextView) findViewById(R.id.info);
        gridview = (GridViewForScrollView) findViewById(R.id.gridview);
        webview = (WebView) findViewById(R.id.webview);
        gridview = (GridViewForScrollView) findViewById(R.id.gridview);

        if (traditionRpBean != null){
            title = traditionRpBean.getName();
            name.setText(traditionRpBean.getName());
        }

        // Covers both a missing bean and an empty name. The title bar gets the default text and
        // the name view is blanked.
        if (StringUtil.isEmpty(title)) {
            title = "古方详情";
            name.setText("");
        }
        ((TextView) findViewById(R.id.title_tv)).setText(title);

        if (traditionRpBean != null){
            tv1.setText(traditionRpBean.getFunction());
            tv2.setText(traditionRpBean.getIndication());

            // Alias, source and usage are only set when non-empty. Otherwise the views keep
            // whatever text the layout gives them.
            if (!StringUtil.isEmpty(traditionRpBean.getAlias())){
                alias.setText(traditionRpBean.getAlias());
            }
            if (!StringUtil.isEmpty(traditionRpBean.getSource())){
                source.setText(traditionRpBean.getSource());
            }
            if (!StringUtil.isEmpty(traditionRpBean.getUseDescription())){
                useDescription.setText(traditionRpBean.getUseDescription());
            }

            // The remark is treated as HTML and rendered into the info view by HtmlFromUtils.
            HtmlFromUtils.setTextFromHtml(XHThis,info,traditionRpBean.getRemark());
        }

        mList.clear();
        // With no bean or no medicine entries, the grid gets an empty list rather than null.
        if (traditionRpBean != null && !ListUtils.isEmpty(traditionRpBean.getMediclines())){
            mList.addAll(traditionRpBean.getMediclines());
        }

        adapter = new TraditionGvAdapter(XHThis,mList);
        gridview.setAdapter(adapter);
    }

    /**
     * One-element array rebuilt on each image tap and passed to ImageViewActivity.
     */
    private String[] imageUrls;

    /**
     * Configures the WebView, registers the JavaScript bridge, then loads bodyHTML. The bridge
     * must be added before loading so the page script can find it.
     */
    private void initWebview(String bodyHTML) {
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        // Network images are blocked while settings are applied. The block is lifted again below,
        // before the content is loaded.
        webSettings.setBlockNetworkImage(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSaveFormData(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Text is drawn at 240 percent of normal size.
        webSettings.setTextZoom(240);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // Replaces the NARROW_COLUMNS choice just made, so SINGLE_COLUMN is the layout in effect.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        webSettings.setDefaultTextEncodingName("utf-8");

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                //添加这个样式，img图片宽度将会始终自适应
                view.loadUrl("javascript:function ResizeImages() {var myimg,oldwidth;var maxwidth = document.body.clientWidth;for(i=0;i <document.images.length;i++){myimg = document.images[i];if(myimg.width > maxwidth){oldwidth = myimg.width;myimg.width = maxwidth;}}}");
                // Runs the ResizeImages function defined by the previous call. Any image wider
                // than the body is capped at the body's clientWidth, so a 1200px image in a
                // 360px-wide body becomes 360px.
                view.loadUrl("javascript:ResizeImages();");

                // Click handlers are attached only once the page has finished loading, when its
                // img elements exist.
                setWebImageClick(view);

            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets this WebView load the link itself instead of handing it to
                // another app.
                return false;
            }
        });

        webview.setWebChromeClient(new WebChromeClient());

        if (Build.VERSION.SDK_INT > 21) {
            // 0: always allow mixed content
            webview.getSettings().setMixedContentMode(0);
        }
        webview.getSettings().setBlockNetworkImage(false);

        // The name "jsCallJavaObj" must match window.jsCallJavaObj in the script from
        // setWebImageClick. The @JavascriptInterface annotation is what exposes showBigImg to page
        // JavaScript.
        webview.addJavascriptInterface(new JsCallJavaObj()
        {
            @JavascriptInterface
            @Override
            public void showBigImg(String url) {
                imageUrls = new String[1];
                imageUrls[0] = url;
                //点击跳转
                Intent intent = new Intent(TraditionRecipeDetailAty.this, ImageViewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The viewer receives a one-image array and is told to start at index 0.
                intent.putExtra("imgs", imageUrls);
                intent.putExtra("pos",0);
                startActivity(intent);
            }
        }, "jsCallJavaObj");
        // Literal, case-sensitive replace of every "<img". For example, "<img src=a>" becomes
        // "<img width='100%' src=a>".
        bodyHTML = bodyHTML.replace("<img", "<img width='100%'");
        // Content is loaded as UTF-8 HTML with no base URL.
        webview.loadDataWithBaseURL(null, bodyHTML, "text/html", "utf-8", null);
    }

    //设置图片的点击事件
    private void setWebImageClick(WebView mWebView) {
        // Gives every img in the document at the time the script runs an onclick that passes its
        // own src to showBigImg.
        webview.loadUrl("javascript:(function(){"
                + "var imgs=document.getElementsByTagName(\"img\");"
                + "for(var i=0;i<imgs.length;i++){"
                + "imgs[i].onclick=function(){"
                + "window.jsCallJavaObj.showBigImg(this.src);"
                + "}"
                + "}"
                + "})()");
    }

    private interface JsCallJavaObj
    {
        void showBigImg(String url);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDestroy() {
        // Stops and destroys the WebView before the activity is torn down. The field is nulled so
        // later code cannot reach the destroyed view.
        if (webview != null) {
            webview.stopLoading();
            webview.destroy();
            webview = null;
        }
        super.onDestroy();
    }
}
