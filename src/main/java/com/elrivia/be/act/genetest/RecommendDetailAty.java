/*
 * Shows the detail of one recommendation record: the member's avatar, name, gender, age, send time
 * and total price, the order state and times, the drugs, and the deliveries. onCreate reads the
 * pid and memberId extras and builds the views and adapters in findViews. It then calls
 * getRecommendationRecordDetail, which requests the record with pid sent as recommendationId.
 * initUI copies the result into the views and into the lists the two adapters hold. Tapping a
 * delivery row opens a full-screen popup that lists that delivery's logistics entries.
 */
package com.elrivia.be.act.genetest;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.be.R;
import com.elrivia.be.act.chineseorder.bean.LogisticeBean;
import com.elrivia.be.act.genetest.adapter.ShopAdapter;
import com.elrivia.be.act.genetest.bean.DeliveryListBean;
import com.elrivia.be.act.genetest.bean.RecomDationRecordDetailBean;
import com.elrivia.be.act.index.adapter.MoreLogisticsAdapter;
import com.elrivia.be.act.index.adapter.RecordDrugInfoAdapter;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.exception.ApiException;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.utils.GlideUtls;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.widget.ListViewForScrollView;
import com.elrivia.be.widget.ObserveScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功    能：商品物流
 */

public class RecommendDetailAty extends BaseActivity implements View.OnClickListener{

    /**
     * Recommendation id from the launching intent, sent as recommendationId in the detail request.
     */
    private String pid;
    private String memberId;

    /**
     * Holds the most recently created instance; it is assigned in onCreate and cleared in onDestroy.
     */
    public static RecommendDetailAty mInstance;
    ShopAdapter shopAdapter;
    /**
     * Backing list shared with shopAdapter. initUI clears and refills it in place, then notifies
     * the adapter.
     */
    List<RecomDationRecordDetailBean.DrugsBean> shopList=new ArrayList<>();

    /**
     * Backing list shared with moreLogisticsAdapter. Positions from the adapter's see-logistics
     * callback index into this list.
     */
    List<DeliveryListBean> deliveryList=new ArrayList<>();
    private ListViewForScrollView lv_shop;
    private ObserveScrollView sv_parent;
    private MoreLogisticsAdapter moreLogisticsAdapter;
    List<LogisticeBean> logList=new ArrayList<>();
    private ListViewForScrollView dataLv;
    /**
     * Adapter for the popup's logistics list. A new instance is created each time a popup is
     * shown.
     */
    private RecordDrugInfoAdapter MoreLogAdapter;

    private ImageView iv_header,sex;
    private TextView name,age,time,price;
    private TextView orderstate,moretv2,moretv3;

    /**
     * The extras are read before findViews and the request, so the request sends the values the
     * caller passed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.aty_recommend_detail);

        pid=getIntent().getStringExtra("pid");
        memberId=getIntent().getStringExtra("memberId");

        mInstance=this;
        findViews();
        getRecommendationRecordDetail();
    }

    /**
     * Binds the header bar and detail views and attaches both adapters to their backing lists. It
     * must run before the request, because initUI writes to these fields.
     */
    private void findViews() {
        ((ImageView) findViewById(R.id.left_iv)).setImageResource(R.drawable.topbar_back);
        findViewById(R.id.left_iv).setVisibility(View.VISIBLE);
        findViewById(R.id.left_iv).setOnClickListener(view -> this.finish());
        ((TextView) findViewById(R.id.title_tv)).setText("商品物流");

        sv_parent=(ObserveScrollView) findViewById(R.id.sv_parent);
        iv_header=(ImageView) findViewById(R.id.iv_header);
        sex=(ImageView) findViewById(R.id.sex);
        name=(TextView) findViewById(R.id.name);
        age=(TextView) findViewById(R.id.age);
        time=(TextView) findViewById(R.id.time);
        price=(TextView) findViewById(R.id.price);

        lv_shop=(ListViewForScrollView) findViewById(R.id.lv_shop);
        shopAdapter=new ShopAdapter(XHThis,shopList);
        lv_shop.setAdapter(shopAdapter);



        orderstate = (TextView) findViewById(R.id.orderstate);
        moretv2 = (TextView) findViewById(R.id.moretv2);
        moretv3 = (TextView) findViewById(R.id.moretv3);

        dataLv = (ListViewForScrollView) findViewById(R.id.data_xlv);
        moreLogisticsAdapter = new MoreLogisticsAdapter(XHThis, deliveryList);
        // The callback gives an adapter position. That position picks the delivery and also
        // numbers the popup title from 1.
        moreLogisticsAdapter.setSeeLogLister((position) -> {
            showLogisticsPopWindow(position,deliveryList.get(position));
        });
        dataLv.setAdapter(moreLogisticsAdapter);

    }

    /**
     * Builds the request map and subscription inside onGo, which BaseHttpUtils.goAuthorization
     * invokes. The subscription is registered through addSubscribe.
     */
    private void getRecommendationRecordDetail() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                Map<String, Object> map = new HashMap<>();
                map.put("recommendationId", pid);
                map.put("memberId", memberId);

                // The response passes RxUtil's scheduler and result helpers before reaching the
                // subscriber. A null body is ignored, and on failure only an ApiException's
                // message is shown as a toast.
                RecommendDetailAty.this.addSubscribe(HttpManager.getInstance()
                        .getPinHuoNoCacheApi(TAG).getRecommendationRecordDetail(map)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<RecomDationRecordDetailBean>(
                                RecommendDetailAty.this.XHThis, false, "") {
                            @Override
                            public void onNext(RecomDationRecordDetailBean bean) {
                                super.onNext(bean);
                                if (bean != null) {
                                    initUI(bean);
                                }


                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                if (e instanceof ApiException) {
                                    String msg = ((ApiException) e).getErrorMessage();
                                    Toast.makeText(RecommendDetailAty.this.XHThis, msg, Toast.LENGTH_SHORT).show();

                                }


                            }
                        }));

                return null;
            }
        }, XHThis);
    }

    /**
     * Name and send time are written only when non-empty, so otherwise the views keep their
     * current text. Order state, creation time and finish time are set to an empty string when
     * missing.
     */
    private void initUI(RecomDationRecordDetailBean bean) {

        GlideUtls.glideCirclePic(XHThis, bean.getHead(), iv_header, R.drawable.ic_header_default);
        if(!StringUtil.isEmpty(bean.getMemberName())){
            name.setText(bean.getMemberName());
        }
        // Only the exact value 男 selects the boy icon. An empty, missing or other gender shows the
        // girl icon.
        if (!StringUtil.isEmpty(bean.getGender()) && bean.getGender().equals("男")) {
            sex.setBackgroundResource(R.drawable.sex_boy);
        } else {
            sex.setBackgroundResource(R.drawable.sex_girl);
        }
        // The age is shown as returned with 岁 appended; for example, 30 shows as 30岁.
        age.setText(bean.getAge()+"岁");

        if (!StringUtil.isEmpty(bean.getSendTime())) {
            time.setText(bean.getSendTime());
        }

        // The total price gets a yuan sign prefix; for example, 128.5 shows as ¥128.5.
        price.setText("¥"+bean.getTotalPrice());

        //订单状态
        if (!StringUtil.isEmpty(bean.getOrderStuats())) {
            orderstate.setText(bean.getOrderStuats());
        } else {
            orderstate.setText("");
        }

      //提交订单
        if (!StringUtil.isEmpty(bean.getCreateTime())) {
            moretv2.setText(bean.getCreateTime());
        } else {
            moretv2.setText("");
        }

        //完成时间
        if (!StringUtil.isEmpty(bean.getFinishTime())) {
            moretv3.setText(bean.getFinishTime());
        } else {
            moretv3.setText("");
        }

        logList.clear();
        shopList.clear();
        // With an empty or null drug list, shopList stays empty. The adapter is still notified, so
        // the previous rows disappear.
        if (!ListUtils.isEmpty(bean.getDrugs())) {
            shopList.addAll(bean.getDrugs());
        }
        shopAdapter.notifyDataSetChanged();

        // Delivery entries are added to the list the logistics adapter holds, and then the adapter
        // is notified.
        if (!ListUtils.isEmpty(bean.getDeliveryList())) {
            deliveryList.addAll(bean.getDeliveryList());
        }
        if (moreLogisticsAdapter != null) {
            moreLogisticsAdapter.notifyDataSetChanged();
        }
        // Returns the outer scroll view to the top once both lists have been refilled.
        sv_parent.smoothScrollTo(0, 0);

    }

    /**
     * Clears mInstance only while it still refers to this activity, so an older instance finishing
     * cannot wipe a newer one's reference.
     */
    @Override
    protected void onDestroy() {
        if (mInstance == this) {
            mInstance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 物流信息 弹窗
     *
     * @param deliveryListBean
     */
    private void showLogisticsPopWindow(int i,DeliveryListBean deliveryListBean) {

        // Each popup gets its own adapter over the selected delivery's logistics list.
        MoreLogAdapter = new RecordDrugInfoAdapter(XHThis, deliveryListBean.getLogisticsList());

        View authorView =  LayoutInflater.from(XHThis).inflate(R.layout.pop_logistics,
                null);
        // The window is full-screen and focusable (last argument true), so touches go to the popup
        // until it is dismissed.
        final PopupWindow popupWindow =new PopupWindow(authorView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);

        LinearLayout all = (LinearLayout) authorView.findViewById(R.id.all);
        LinearLayout ll_popup = (LinearLayout) authorView.findViewById(R.id.ll_popup);
        TextView title = (TextView) authorView.findViewById(R.id.title);
        TextView nolog = (TextView) authorView.findViewById(R.id.nolog);

        TextView logstatus = (TextView) authorView.findViewById(R.id.logstatus);
        TextView logcompany = (TextView) authorView.findViewById(R.id.logcompany);
        TextView logno = (TextView) authorView.findViewById(R.id.logno);

        // 在中间空白处关闭窗口
        View view = authorView.findViewById(R.id.view);
        view.setOnClickListener(v -> popupWindow.dismiss());

        // Deliveries are numbered from 1 in the title; position 0 shows 订单1.
        title.setText("订单"+ (i+1));
        // The state, company name and logistics number come straight from the selected delivery
        // bean.
        logstatus.setText(deliveryListBean.getWlOrderState());
        logcompany.setText(deliveryListBean.getWlCompanyName());
        logno.setText(deliveryListBean.getWlOrderNo());

        ImageView close = (ImageView) authorView.findViewById(R.id.close);

        ListView dataLv = (ListView) authorView.findViewById(R.id.data_xlv);
        // A null or empty logistics list hides the list view and shows the no-logistics text
        // instead.
        if (deliveryListBean.getLogisticsList() != null && deliveryListBean.getLogisticsList().size() != 0) {
            nolog.setVisibility(View.GONE);
            dataLv.setVisibility(View.VISIBLE);
        } else {
            nolog.setVisibility(View.VISIBLE);
            dataLv.setVisibility(View.GONE);
        }

        //设置数据
        dataLv.setAdapter(MoreLogAdapter);
        MoreLogAdapter.notifyDataSetChanged();

        //关闭
        close.setOnClickListener(v -> popupWindow.dismiss());
        // Taps on the outer container dismiss the popup. The empty listener on the inner panel
        // consumes taps there, so they do not close it.
        all.setOnClickListener(v -> popupWindow.dismiss());
        ll_popup.setOnClickListener(v -> {

        });
        popupWindow.setOutsideTouchable(true);
        try {

            // Measures the content with no size limits. Any exception is only printed and showing
            // continues.
            authorView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sets the background alpha to 0.7 while the popup is up. The dismiss listener restores 1
        // for every way the popup closes.
        backgroundAlpha( 0.7f);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style1);
        // Shown centred over the parent_ll view of this activity's layout, with the configured
        // animation style.
        popupWindow.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.CENTER, 0, 0);
        popupWindow.setOnDismissListener(() -> backgroundAlpha( 1f));

    }

}
