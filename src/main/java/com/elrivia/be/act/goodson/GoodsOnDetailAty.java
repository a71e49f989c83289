/*
 * Shows one goods-request detail: onCreate reads the "pkid" extra, binds the views in findViews,
 * then getDetail requests Drug/StudioListDetail inside BaseHttpUtils.goAuthorization. The Rx chain
 * is composed with RxUtil's scheduler and result helpers and subscribed with a CommonSubscriber
 * given the "加载中" message; a non-null GoodOnDetailBean is mapped onto the text views by initData,
 * and an ApiException's message is toasted. findViews must run before getDetail because initData
 * writes into the fields it assigns.
 */
package com.elrivia.be.act.goodson;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.be.R;
import com.elrivia.be.act.goodson.bean.GoodOnDetailBean;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.exception.ApiException;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.utils.StringUtil;

/**
 * 商品需求详情：提交成功后或从历史记录"查看详情"进入，"pkid" 为该申请的主键。
 */
public class GoodsOnDetailAty extends BaseActivity {

    /**
     * Overwritten in onCreate; getStringExtra returns null when the extra is missing, replacing
     * this empty default.
     */
    private String pkid = "";
    private TextView tv_status, tv_reason, tv_commonname, tv_drugname, tv_spec, tv_factory,
            tv_distrumethod, tv_retailmoney, tv_share, tv_person, tv_phone, tv_remark, tv_time;
    private View line_reason;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.goods_on_detail_aty);
        // Read before getDetail so the request carries this id.
        pkid = getIntent().getStringExtra("pkid");
        findViews();
        getDetail();
    }

    private void findViews() {
        ImageView backIv = (ImageView) findViewById(R.id.left_iv);
        backIv.setImageResource(R.drawable.topbar_back);
        backIv.setVisibility(View.VISIBLE);
        // The back arrow only finishes; nothing is returned to the caller.
        backIv.setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.title_tv)).setText("需求详情");
        tv_status = findViewById(R.id.tv_status);
        line_reason = findViewById(R.id.line_reason);
        tv_reason = findViewById(R.id.tv_reason);
        tv_commonname = findViewById(R.id.tv_commonname);
        tv_drugname = findViewById(R.id.tv_drugname);
        tv_spec = findViewById(R.id.tv_spec);
        tv_factory = findViewById(R.id.tv_factory);
        tv_distrumethod = findViewById(R.id.tv_distrumethod);
        tv_retailmoney = findViewById(R.id.tv_retailmoney);
        tv_share = findViewById(R.id.tv_share);
        tv_person = findViewById(R.id.tv_person);
        tv_phone = findViewById(R.id.tv_phone);
        tv_remark = findViewById(R.id.tv_remark);
        tv_time = findViewById(R.id.tv_time);
    }

    private void initData(GoodOnDetailBean bean) {
        // 状态码与历史记录列表一致
        switch (bean.getCheckStatus()) {
            case 1:
                tv_status.setText("申请中");
                break;
            case 2:
            case 5:
                tv_status.setText("审核通过");
                break;
            case 3:
                tv_status.setText("已拒绝");
                break;
            case 4:
                tv_status.setText("已上架");
                break;
            default:
                tv_status.setText("");
                break;
        }
        // 拒绝原因只在被拒绝时显示
        line_reason.setVisibility(bean.getCheckStatus() == 3 && !StringUtil.isEmpty(bean.getCheckRemark())
                ? View.VISIBLE : View.GONE);
        // The reason text is filled whenever a remark exists, even when its row is hidden for a
        // non-3 status, so only visibility keeps it off screen.
        tv_reason.setText(StringUtil.isEmpty(bean.getCheckRemark()) ? "" : bean.getCheckRemark());
        tv_commonname.setText(text(bean.getDrugCommonName()));
        tv_drugname.setText(text(bean.getDrugName()));
        tv_spec.setText(text(bean.getStandard()));
        tv_factory.setText(text(bean.getProducerName()));
        tv_distrumethod.setText(text(bean.getDeliveryType()));
        // The ¥ sign is prefixed only for a non-empty price, e.g. "12.5" shows as ¥12.5 and an
        // empty price shows nothing.
        tv_retailmoney.setText(StringUtil.isEmpty(bean.getRetailPrice()) ? "" : "\u00A5" + bean.getRetailPrice());
        // true renders as 是 (yes), false as 否 (no).
        tv_share.setText(bean.isShared() ? "是" : "否");
        tv_person.setText(text(bean.getContacts()));
        tv_phone.setText(text(bean.getTel()));
        tv_remark.setText(text(bean.getRemark()));
        tv_time.setText(text(bean.getCreateTime()));
    }

    /**
     * Returns s unchanged unless StringUtil.isEmpty reports it empty, in which case "" is used, so
     * views never receive null.
     */
    private String text(String s) {
        return StringUtil.isEmpty(s) ? "" : s;
    }

    /**
     * Drug/StudioListDetail?pkid=
     */
    private void getDetail() {
        // The request is built inside onGo and handed to goAuthorization together with XHThis;
        // onGo always returns null here.
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                // The subscription is registered through addSubscribe from BaseActivity, and pkid
                // is passed as read from the intent.
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                        .StudioListDetail(pkid)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<GoodOnDetailBean>(XHThis, true, "加载中") {
                            @Override
                            public void onNext(GoodOnDetailBean bean) {
                                // super.onNext runs first so CommonSubscriber's own handling
                                // happens; a null bean leaves the views as laid out.
                                super.onNext(bean);
                                if (bean != null)
                                    initData(bean);
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                // Errors other than ApiException get no toast here beyond what
                                // super.onError does.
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
