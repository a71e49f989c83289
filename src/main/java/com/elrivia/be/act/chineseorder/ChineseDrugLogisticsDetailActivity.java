/*
 * Shows one prescription's details along with its delivery tracking. onCreate reads the recipeId
 * extra, binds the views and sends a single detail request, and the response goes to
 * initDataAndUI, which fills the patient, herb list, bill, pharmacist and order-status views. The
 * herb list and the tracking-event list are fields that the adapters hold by reference, so the
 * response handler refills them in place instead of replacing them. initDataAndUI also copies the
 * status, carrier and tracking number into three fields that the popup reads when seelog is
 * tapped. Until a response arrives, the popup shows empty header strings and the no-record text.
 */
package com.elrivia.be.act.chineseorder;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.be.R;
import com.elrivia.be.act.chinesedrug.adapter.ChinaGvDrugAdapter;
import com.elrivia.be.act.chinesedrug.model.CalculationBean;
import com.elrivia.be.act.chinesedrug.model.ChinaMedicineBean;
import com.elrivia.be.act.chinesedrug.model.ChinaRecipeDetail;
import com.elrivia.be.act.chineseorder.bean.LogisticeBean;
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
import com.elrivia.be.widget.GridViewForScrollView;
import com.elrivia.be.widget.ObserveScrollView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 处方物流详情
 *
 */
public class ChineseDrugLogisticsDetailActivity extends BaseActivity implements View.OnClickListener {

    //滚动栏
    private ObserveScrollView sv_parent;

    //患者信息
    private ImageView head, sex;
    private TextView tv_name, age, time, result, docter1, docter2, docter3, docter4;
    private TextView tv1, tv2, tv3, tv4, tv5, remark, makeremark;
    private TextView tv6, tv7, tv8, tv9, tv10;

    private TextView orderstate, moretv2, moretv3, onetv4, onetv5, onetv6, onetv7;

    //查看物流更多
    private TextView seelog;
    /**
     * Rebuilt each time the popup opens, always wrapping the current logList.
     */
    private RecordDrugInfoAdapter MoreLogAdapter;


    //药品列表
    private GridViewForScrollView lv_drugs;
    /**
     * Handed to the grid adapter once in findViews. initDataAndUI clears and refills this same
     * instance, which is why notifyDataSetChanged is enough to refresh the grid.
     */
    List<ChinaMedicineBean> drugList = new ArrayList<>();

    /**
     * Tracking events from the last detail response, empty until one arrives. Whether it is empty
     * decides if the popup shows its list or the no-record text.
     */
    List<LogisticeBean> logList = new ArrayList<>();
    ChinaGvDrugAdapter adapter;
    //处方id
    private String recipeId;
    //优惠金额
    private String discount;

    //物流状态
    private String deliveryState = "";
    /**
     * Carrier and tracking number for the popup header. Like deliveryState they start as empty
     * strings and are overwritten only by non-empty response values.
     */
    private String deliveryCompany = "";
    private String deliveryNo = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.aty_drug_logisticsdetail);

        // Null when the extra is absent, in which case getRecipeDetail puts no recipeId key in the
        // request.
        recipeId = getIntent().getStringExtra("recipeId");
        findViews();

        setViews();

        // medicalId is passed empty, so the request map can only ever carry recipeId.
        getRecipeDetail(recipeId, "");

    }

    private void findViews() {
        ((TextView) findViewById(R.id.title_tv)).setText("处方物流");
        findViewById(R.id.left_iv).setVisibility(View.VISIBLE);
        findViewById(R.id.left_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        sv_parent = (ObserveScrollView) findViewById(R.id.sv_parent);

        head = (ImageView) findViewById(R.id.head);
        sex = (ImageView) findViewById(R.id.sex);
        tv_name = (TextView) findViewById(R.id.tv_name);
        age = (TextView) findViewById(R.id.age);
        time = (TextView) findViewById(R.id.time);
        result = (TextView) findViewById(R.id.result);
        docter1 = (TextView) findViewById(R.id.docter1);
        docter2 = (TextView) findViewById(R.id.docter2);
        docter3 = (TextView) findViewById(R.id.docter3);
        docter4 = (TextView) findViewById(R.id.docter4);


        tv1 = (TextView) findViewById(R.id.tv1);
        tv2 = (TextView) findViewById(R.id.tv2);
        tv3 = (TextView) findViewById(R.id.tv3);
        tv4 = (TextView) findViewById(R.id.tv4);
        tv5 = (TextView) findViewById(R.id.tv5);
        remark = (TextView) findViewById(R.id.remark);
        makeremark = (TextView) findViewById(R.id.makeremark);

        tv6 = (TextView) findViewById(R.id.tv6);
        tv7 = (TextView) findViewById(R.id.tv7);
        tv8 = (TextView) findViewById(R.id.tv8);
        tv9 = (TextView) findViewById(R.id.tv9);
        tv10 = (TextView) findViewById(R.id.tv10);

        orderstate = (TextView) findViewById(R.id.orderstate);
        moretv2 = (TextView) findViewById(R.id.moretv2);
        moretv3 = (TextView) findViewById(R.id.moretv3);
        onetv4 = (TextView) findViewById(R.id.onetv4);
        onetv5 = (TextView) findViewById(R.id.onetv5);
        onetv6 = (TextView) findViewById(R.id.onetv6);
        onetv7 = (TextView) findViewById(R.id.onetv7);

        lv_drugs = (GridViewForScrollView) findViewById(R.id.lv_drugs);
        seelog = (TextView) findViewById(R.id.seelog);

        // The adapter keeps the drugList reference, so it must be created before any response
        // refills that list.
        adapter = new ChinaGvDrugAdapter(XHThis, drugList);
        lv_drugs.setAdapter(adapter);


    }

    private void setViews() {
        // Only seelog is routed through onClick; the back arrow has its own listener.
        seelog.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.seelog:
                showLogisticsPopWindow();
                break;

        }
    }

    private void showLogisticsPopWindow() {

        MoreLogAdapter = new RecordDrugInfoAdapter(XHThis, logList);

        final View view = LayoutInflater.from(XHThis).inflate(R.layout.pop_logistics, null);
        PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        LinearLayout allLayout = (LinearLayout) view.findViewById(R.id.all);
        LinearLayout popupLayout = (LinearLayout) view.findViewById(R.id.ll_popup);

        TextView title = (TextView) view.findViewById(R.id.title);
        TextView nolog = (TextView) view.findViewById(R.id.nolog);

        TextView logstatus = (TextView) view.findViewById(R.id.logstatus);
        TextView logcompany = (TextView) view.findViewById(R.id.logcompany);
        TextView logno = (TextView) view.findViewById(R.id.logno);
        title.setText("订单");
        logstatus.setText(deliveryState);
        logcompany.setText(deliveryCompany);
        logno.setText(deliveryNo);


        ImageView close = (ImageView) view.findViewById(R.id.close);
        ListView ll_logdetail = (ListView) view.findViewById(R.id.data_xlv);

        // An empty event list swaps the ListView for the no-record text. The header still shows
        // whatever status, carrier and number were stored.
        if (logList == null || logList.size() == 0) {
            nolog.setVisibility(View.VISIBLE);
            ll_logdetail.setVisibility(View.GONE);
        } else {
            nolog.setVisibility(View.GONE);
            ll_logdetail.setVisibility(View.VISIBLE);
        }

        ll_logdetail.setAdapter(MoreLogAdapter);
        MoreLogAdapter.notifyDataSetChanged();

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        allLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();

            }

        });
        // The empty listener consumes taps on the content panel so they don't fall through to
        // allLayout, whose listener dismisses the window; only taps on the surrounding area or the
        // close icon dismiss it.
        popupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //为了点击popwindow以外的区域才消失
            }
        });

        // Together with the focusable flag passed to the constructor, this lets touches outside
        // the window content dismiss it.
        window.setOutsideTouchable(true);
        try {

            // Measures with unspecified size specs. Any exception is only printed, so the popup is
            // still shown.
            view.measure(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Paired with backgroundAlpha(1f) in the dismiss listener set below. Every way of
        // dismissing (close icon, outer area, outside touch) runs that listener, even though it is
        // attached after showAtLocation.
        backgroundAlpha(0.7f);
        window.setAnimationStyle(R.style.mypopwindow_anim_style1);
        // Shown centred over the parent_ll view; because the window is MATCH_PARENT in both
        // directions, it covers the whole screen.
        window.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.CENTER, 0, 0);

        //popWindow消失监听方法
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });


    }


    //获取处方详情
    private void getRecipeDetail(String recipeId, String medicalId) {
        // The whole request lives inside onGo, so nothing is sent unless goAuthorization calls it.
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                Map<String, Object> map = new HashMap<>();
                // Empty ids are left out of the map entirely rather than sent as empty values.
                if (!StringUtil.isEmpty(recipeId)) {
                    map.put("recipeId", recipeId);
                }
                if (!StringUtil.isEmpty(medicalId)) {
                    map.put("medicalId", medicalId);
                }


                // The subscription from subscribeWith is registered through addSubscribe. The
                // response passes through RxUtil's scheduler and result transformers before onNext
                // or onError runs.
                addSubscribe(
                        HttpManager.getInstance().getPinHuoNoCacheApi(TAG).getRecipeDetail(map)
                                .compose(RxUtil.rxSchedulerHelper())
                                .compose(RxUtil.handleResult())
                                .subscribeWith(new CommonSubscriber<ChinaRecipeDetail>(XHThis, false, "") {
                                    @Override
                                    public void onNext(ChinaRecipeDetail bean) {
                                        super.onNext(bean);
                                        // A null body is ignored, leaving the views as they were.
                                        if (bean != null) {
                                            initDataAndUI(bean);
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        super.onError(e);
                                        // Only an ApiException has its error message toasted; any
                                        // other error gets just the superclass handling.
                                        if (e instanceof ApiException) {
                                            String msg = ((ApiException) e).getErrorMessage();
                                            Toast.makeText(XHThis, msg, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                })
                );
                return null;
            }
        }, XHThis);
    }

    /**
     * Fills every section from one response, top to bottom, and ends by scrolling back to the top.
     * Fields with an empty value either keep their current text or get an explicit fallback (无, a
     * bare label, or an empty string), depending on the field.
     */
    private void initDataAndUI(ChinaRecipeDetail bean) {
        if (bean != null) {

            GlideUtls.glideCirclePic(XHThis, bean.getHead(), head, R.drawable.ic_header_default);
            if (!StringUtil.isEmpty(bean.getMemberName())) {
                tv_name.setText(bean.getMemberName());
            }
            //性别
            if (!StringUtil.isEmpty(bean.getGender()) && bean.getGender().equals("男")) {
                // Any gender other than exactly 男, including a missing one, gets the sex_girl
                // icon.
                sex.setBackgroundResource(R.drawable.sex_boy);
            } else {
                sex.setBackgroundResource(R.drawable.sex_girl);

            }
            //年龄
            age.setText(bean.getAge() + "岁");

            //开具时间
            if (!StringUtil.isEmpty(bean.getCreateTime())) {
                time.setText(bean.getCreateTime());
            }
            //检查结果
            if (!StringUtil.isEmpty(bean.getCheckResults())) {
                result.setText(bean.getCheckResults());
            }

            // formType selects the preparation label written to both tv1 and tv4: 0 for decoction
            // pieces, 1 for granules, 2 for paste. Any other value blanks both.
            switch (bean.getFormType()) {
                case 0:
                    tv1.setText("中药饮片");
                    tv4.setText("中药饮片");
                    break;
                case 1:
                    tv1.setText("中药颗粒");
                    tv4.setText("中药颗粒");
                    break;
                case 2:
                    tv1.setText("中药膏方");
                    tv4.setText("中药膏方");
                    break;
                default:
                    tv1.setText("");
                    tv4.setText("");
                    break;
            }

            //配送药店

            if (!StringUtil.isEmpty(bean.getPharmacyName())) {
                tv2.setText(bean.getPharmacyName());
            }
            //drugList
            drugList.clear();
            // The list is cleared first, so a refill never appends to old entries. A null or empty
            // medicine list leaves the grid empty.
            if (!ListUtils.isEmpty(bean.getMediclines())) {
                drugList.addAll(bean.getMediclines());

            }
            adapter.notifyDataSetChanged();

            // Dose count followed by the 剂 unit, e.g. 7 gives 7剂.
            tv3.setText(bean.getDoses() + "剂");

            // Builds one line from up to three parts, where the first two each end with two
            // spaces. For example, decocting true, useMethod 1 and no dosage name give "代煎  外用  ".
            // A null decocting flag, or a useMethod other than 0 or 1, just drops that part.
            String summaryLine = "";
            if (bean.isDecoctingDesignated() != null) {
                if (bean.isDecoctingDesignated()) {
                    summaryLine = "代煎  ";
                } else {
                    summaryLine = "不代煎  ";
                }
            }
            if (bean.getUseMethod() == 0) {
                summaryLine = summaryLine + "内服  ";
            } else if (bean.getUseMethod() == 1) {
                summaryLine = summaryLine + "外用  ";
            }
            if (!StringUtil.isEmpty(bean.getDosageName())) {
                summaryLine = summaryLine + bean.getDosageName();
            }
            tv5.setText(summaryLine);

            // Remark and production requirements both fall back to 无 when empty.
            if (!StringUtil.isEmpty(bean.getRemark())) {
                remark.setText(bean.getRemark());
            } else {
                remark.setText("无");
            }
            if (!StringUtil.isEmpty(bean.getProductionRequirements())) {
                makeremark.setText(bean.getProductionRequirements());
            } else {
                makeremark.setText("无");
            }

            //对账单
            CalculationBean bill = bean.getBill();
            // Without a bill, all amount views keep their current text. Drug cost, processing fee
            // and total are shown exactly as received, with only ¥ prepended and no rounding.
            if (bill != null) {
                //优惠金额
                discount = bill.getDiscount();
                // discount is parsed as a number, so a null value throws NullPointerException and
                // non-numeric text throws NumberFormatException. A negative value goes to tv9 as
                // its absolute value cut to two places (e.g. -3.456 gives -3.45, shown as ¥3.45),
                // with tv6 at ¥0.00. A positive value goes to tv6 with a minus sign (e.g. 5.678
                // gives -¥5.67), with tv9 at ¥0.00. Zero shows ¥0.00 in both.
                if (Float.parseFloat(discount) < 0) {
                    tv6.setText("¥" + "0.00");
                    tv9.setText("¥" + Math.abs(new BigDecimal(discount).setScale(2, BigDecimal.ROUND_DOWN).doubleValue()));
                } else if (Float.parseFloat(discount) == 0) {
                    tv6.setText("¥" + "0.00");
                    tv9.setText("¥" + "0.00");
                } else {
                    tv6.setText("-¥" + new BigDecimal(discount).setScale(2, BigDecimal.ROUND_DOWN));
                    tv9.setText("¥" + "0.00");
                }

                //药品费用
                tv7.setText("¥" + bill.getMedicalExpenses());
                //加工费
                tv8.setText("¥" + bill.getProcessingFee());

                //支付金额
                tv10.setText("¥" + bill.getTotalAmount());

            }


            // Each pharmacist line keeps its role label when the name is empty, so the role is
            // still shown.
            if (!StringUtil.isEmpty(bean.getRecipeDoctor())) {
                docter1.setText("医生:" + bean.getRecipeDoctor());
            } else {
                docter1.setText("医生:");
            }
            if (!StringUtil.isEmpty(bean.getAllocateDoctor())) {
                docter2.setText("调配药师/士:" + bean.getAllocateDoctor());
            } else {
                docter2.setText("调配药师/士:");
            }
            if (!StringUtil.isEmpty(bean.getCheckDoctor())) {
                docter3.setText("审核药师:" + bean.getCheckDoctor());
            } else {
                docter3.setText("审核药师：");
            }
            if (!StringUtil.isEmpty(bean.getMedicineDoctor())) {
                docter4.setText("核对/发药药师:" + bean.getMedicineDoctor());
            } else {
                docter4.setText("核对/发药药师：");
            }

            //订单状态
            if (!StringUtil.isEmpty(bean.getOrderStuats())) {
                orderstate.setText(bean.getOrderStuats());
            } else {
                orderstate.setText("");
            }
            // This field and the order and logistics fields around it are set to an empty string
            // when absent, so no earlier text remains.
            if (!StringUtil.isEmpty(bean.getOrderTime())) {
                moretv2.setText(bean.getOrderTime());
            } else {
                moretv2.setText("");
            }
            if (!StringUtil.isEmpty(bean.getFinishTime())) {
                moretv3.setText(bean.getFinishTime());
            } else {
                moretv3.setText("");
            }
            if (!StringUtil.isEmpty(bean.getLogisticsState())) {
                onetv4.setText(bean.getLogisticsState());
            } else {
                onetv4.setText("");
            }
            if (!StringUtil.isEmpty(bean.getSignTime())) {
                onetv5.setText(bean.getSignTime());
            } else {
                onetv5.setText("");
            }
            if (!StringUtil.isEmpty(bean.getLogisticsCompany())) {
                onetv6.setText(bean.getLogisticsCompany());
            } else {
                onetv6.setText("");
            }
            if (!StringUtil.isEmpty(bean.getLogisticsNo())) {
                onetv7.setText(bean.getLogisticsNo());
            } else {
                onetv7.setText("");
            }
            //物流详情数据--具体物流动态
            logList.clear();
            // Refilled in place. The popup builds its adapter over this list only when opened, so
            // no notify call is needed here.
            if (!ListUtils.isEmpty(bean.getLogistics())) {
                logList.addAll(bean.getLogistics());

            }

            //物流信息
            //物流状态
            if (!StringUtil.isEmpty(bean.getOrderStuats())) {
                // These popup fields take only non-empty values, so an empty response value keeps
                // the earlier content, initially an empty string.
                deliveryState = bean.getOrderStuats();
            }
            if (!StringUtil.isEmpty(bean.getLogisticsCompany())) {
                deliveryCompany = bean.getLogisticsCompany();
            }
            if (!StringUtil.isEmpty(bean.getLogisticsNo())) {
                deliveryNo = bean.getLogisticsNo();
            }


            // Returns the scroll view to the top once all content has been set.
            sv_parent.smoothScrollTo(0, 0);


        }
    }


}
