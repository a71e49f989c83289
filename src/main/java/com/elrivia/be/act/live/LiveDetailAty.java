/*
 * Shows one live broadcast. onCreate takes the id from the liveId extra, binds the title bar and
 * content views, and requests the detail only when the id is non-empty. The request runs inside
 * BaseHttpUtils.goAuthorization and is registered with addSubscribe. On success the cover, title,
 * start time and HTML introduction are filled in; on failure an ApiException's message is toasted.
 */
package com.elrivia.be.act.live;

import android.os.Bundle;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.be.R;
import com.elrivia.be.act.live.model.LiveDetailBean;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.exception.ApiException;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.utils.GlideUtls;
import com.elrivia.be.utils.StringUtil;

/**
 * 直播详情 of the live whose id is in "liveId" (a String).
 */
public class LiveDetailAty extends BaseActivity {

    private String liveId;
    private ImageView cover;
    private TextView liveTitle;
    private TextView liveTime;
    private TextView liveContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.live_detail_aty);
        liveId = getIntent().getStringExtra("liveId");
        findViews();
        // With a missing or empty id, no request is made and the page keeps its layout defaults.
        if (!StringUtil.isEmpty(liveId)) {
            getLiveDetail();
        }
    }

    private void findViews() {
        findViewById(R.id.left_iv).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.title_tv)).setText("直播详情");
        cover = findViewById(R.id.cover);
        liveTitle = findViewById(R.id.liveTitle);
        liveTime = findViewById(R.id.liveTime);
        liveContent = findViewById(R.id.liveContent);
    }

    private void getLiveDetail() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                // Built from the api obtained with this screen's TAG, then composed with RxUtil's
                // scheduler helper and result handler before CommonSubscriber receives a
                // LiveDetailBean.
                addSubscribe(HttpManager.getInstance().getPinHuoNetCacheApi(TAG)
                        .getLiveDetail(liveId)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<LiveDetailBean>(XHThis, true, "加载中") {
                            @Override
                            public void onNext(LiveDetailBean bean) {
                                super.onNext(bean);
                                // A null bean leaves every view unchanged.
                                if (bean != null) {
                                    GlideUtls.glideCommonPhotos(XHThis, bean.getCover(), cover, R.drawable.nopic);
                                    liveTitle.setText(bean.getTitle());
                                    // The label is added only when a start time exists, so a
                                    // missing time leaves the line blank instead of showing a bare
                                    // label.
                                    liveTime.setText(StringUtil.isEmpty(bean.getStartTime()) ? "" : "直播时间：" + bean.getStartTime());
                                    // The introduction is HTML.
                                    liveContent.setText(Html.fromHtml(StringUtil.isEmpty(bean.getContent()) ? "" : bean.getContent()));
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                // Only ApiException's message is shown here; other errors get no
                                // toast from this method.
                                if (e instanceof ApiException) {
                                    Toast.makeText(XHThis, ((ApiException) e).getErrorMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }));
                return null;
            }
        }, XHThis);
    }
}
