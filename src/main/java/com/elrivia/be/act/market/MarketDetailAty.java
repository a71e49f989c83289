/*
 * Shows one marketing package: its drugs in a horizontal RecyclerView, plus text with the drug
 * names, count, prices, evaluation and rule. onCreate reads the id and name extras set by the list
 * screen. findViews builds the views and the adapter, and only then calls getMarketDetail, so the
 * response always finds every text view assigned. The response refills the drug list, marks its
 * last item and fills the texts.
 */
package com.elrivia.be.act.market;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.be.R;
import com.elrivia.be.act.market.adapter.MarketDetailDrugadapter;
import com.elrivia.be.act.market.bean.MarketingDetailBean;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class MarketDetailAty extends BaseActivity implements View.OnClickListener {
    public static MarketDetailAty mInstance;
    private TextView tv1, tv2, tv3, tv4, tv5, tv6;
    RecyclerView rv_drugs;

    List<MarketingDetailBean.DrugsBean> data = new ArrayList<>();
    MarketDetailDrugadapter drugadapter;

    /**
     * Overwritten in onCreate by the "id" extra. If that extra is absent, getStringExtra gives
     * null, and that null is what gets passed to the request.
     */
    private String id = "";
    private String name = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.aty_market_detail);
        mInstance = MarketDetailAty.this;
        id = getIntent().getStringExtra("id");
        // The name is read before findViews because the title is built from it. A missing extra
        // gives null, which string concatenation turns into the text "null".
        name = getIntent().getStringExtra("name");

        findViews();
    }

    private void findViews() {
        ((ImageView) findViewById(R.id.left_iv)).setImageResource(R.drawable.topbar_back);
        findViewById(R.id.left_iv).setVisibility(View.VISIBLE);
        findViewById(R.id.left_iv).setOnClickListener(view -> finish());

        ((TextView) findViewById(R.id.title_tv)).setText(name + "套餐详情");

        rv_drugs = (RecyclerView) findViewById(R.id.rv_drugs);
        tv1 = (TextView) findViewById(R.id.tv1);
        tv2 = (TextView) findViewById(R.id.tv2);
        tv3 = (TextView) findViewById(R.id.tv3);
        tv4 = (TextView) findViewById(R.id.tv4);
        tv5 = (TextView) findViewById(R.id.tv5);
        tv6 = (TextView) findViewById(R.id.tv6);
        drugadapter = new MarketDetailDrugadapter(XHThis);
        drugadapter.setNewData(data);
        // HORIZONTAL with reverseLayout false lays the drugs out left to right in list order.
        rv_drugs.setLayoutManager(new LinearLayoutManager(XHThis, LinearLayoutManager.HORIZONTAL, false));
        rv_drugs.setAdapter(drugadapter);

        getMarketDetail();
    }

    public void getMarketDetail() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                try {
                    addSubscribe(HttpManager.getInstance().getPinHuoNetCacheApi("MarketDetailAty")
                            .MarketingActivityDetail(id)
                            .compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.handleResult())
                            .subscribeWith(new CommonSubscriber<MarketingDetailBean>(
                                    MarketDetailAty.this.XHThis, false, "加载中") {

                                @Override
                                public void onNext(MarketingDetailBean detailBean) {
                                    super.onNext(detailBean);
                                    if (detailBean != null) {
                                        // The list is cleared before refilling, so a repeated
                                        // response does not duplicate drugs. A null or empty drug
                                        // list leaves data empty.
                                        data.clear();
                                        if (!ListUtils.isEmpty(detailBean.getDrugs())) {
                                            data.addAll(detailBean.getDrugs());
                                        }
                                        String s = "";
                                        // Only a non-empty list marks its last item with
                                        // setShowadd(false) and updates tv4. With no drugs, tv4
                                        // keeps its earlier text and tv1 gets the empty string.
                                        if (data.size()>0){
                                            data.get(data.size()-1).setShowadd(false);
                                            for (MarketingDetailBean.DrugsBean drugsBean : data) {
                                                // Each name ends with a newline, so drugs A, B and C
                                                // give "A\nB\nC\n", and tv4 then reports a count of
                                                // 3.
                                                s += drugsBean.getName() + "\n";
                                            }
                                            tv4.setText("合计:" + data.size() + "件");
                                        }
                                        drugadapter.notifyDataSetChanged();
                                        tv1.setText(s);
                                        // Prices are shown as returned, with only the currency
                                        // sign added in front.
                                        tv2.setText("¥" + detailBean.getMarketPrice());
                                        tv3.setText("原价:¥" + detailBean.getPrice());
                                        tv5.setText(detailBean.getEvaluate());
                                        tv6.setText(detailBean.getRule());
                                    }
                                }

                                @Override
                                public void onError(Throwable t) {
                                    super.onError(t);
                                    if (t instanceof NullPointerException) {

                                    }
                                }
                            }));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                return null;
            }
        }, XHThis);
    }

    @Override
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onDestroy() {
        if (mInstance == this) {
            mInstance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {

    }
}
