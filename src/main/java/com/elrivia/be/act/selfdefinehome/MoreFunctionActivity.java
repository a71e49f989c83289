/*
 * Shows a grid of server-configured functions and opens the matching screen when one is tapped.
 * onCreate binds the views, builds a five-column grid whose span lookup and click handler both
 * read the shared functionMenuList, then requests the configuration. initDate flattens the
 * response into title (type 0), function (type 1) and footer (type 2) entries and hands that list
 * to the adapter. A tapped function's groupId is routed by goFunction. The signature entry first
 * queries signature status, then either shows a setup prompt or opens a Chinese-medicine screen
 * chosen from stored preferences.
 */
package com.elrivia.be.act.selfdefinehome;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.be.ConstData;
import com.elrivia.be.R;
import com.elrivia.be.act.address.MyaddressAty;
import com.elrivia.be.act.article.MainArticleAty;
import com.elrivia.be.act.chinesedrug.OpenChineseDrugAty;
import com.elrivia.be.act.drughouse.MyDrugHouseAty;
import com.elrivia.be.act.followup.FollowPlanListActivity;
import com.elrivia.be.act.generaldrugs.GeneralDrugsAty;
import com.elrivia.be.act.genetest.SendBuyHistoryAty;
import com.elrivia.be.act.goodson.GoodsOnHomeAty;
import com.elrivia.be.act.index.MineCollectActivity;
import com.elrivia.be.act.index.PatientInviteActivity;
import com.elrivia.be.act.index.RoomChufangActivity;
import com.elrivia.be.act.index.RoomCircleActivity;
import com.elrivia.be.act.index.RoomDiseaseActivity;
import com.elrivia.be.act.index.RoomRecommendActivity;
import com.elrivia.be.act.index.RoomRecordsActivity;
import com.elrivia.be.act.live.MyLiveListAty;
import com.elrivia.be.act.market.MarketAty;
import com.elrivia.be.act.patient.PatientSetttingActivity;
import com.elrivia.be.act.patient.SendGroupMsgActivity;
import com.elrivia.be.act.person.HeartandPatientInviteAty;
import com.elrivia.be.act.person.MineAppointmentActivity;
import com.elrivia.be.act.person.MineChufangActvity;
import com.elrivia.be.act.person.MineScoreActivity;
import com.elrivia.be.act.person.PersonInfoActivity;
import com.elrivia.be.act.question.QuestionListAty;
import com.elrivia.be.act.selfdefinehome.adapter.MoreFunctionAdapter;
import com.elrivia.be.act.selfdefinehome.bean.ConfigFunctionBean;
import com.elrivia.be.act.selfdefinehome.bean.FunctionBean;
import com.elrivia.be.act.sign.OpenSignAty;
import com.elrivia.be.act.sign.moudle.SignBean;
import com.elrivia.be.act.subaccount.MySubListAty;
import com.elrivia.be.act.tmprecipel.TmpRecipelListAty;
import com.elrivia.be.act.traditionalrecipe.TraditionalRecipeAty;
import com.elrivia.be.activity.CommonSettingsActivity;
import com.elrivia.be.activity.RecommendedPurchaseActivity;
import com.elrivia.be.activity.ScheduleActivity;
import com.elrivia.be.activity.TeamMemberActivity;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.exception.ApiException;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoreFunctionActivity extends BaseActivity {

    RecyclerView recyclerView;
    MoreFunctionAdapter functionMenuAdapter;


    /**
     * Flat list shared by the adapter, the span lookup and the click listener, which all index it
     * by adapter position, so it must stay in the same order as the adapter's data; initDate
     * clears and refills it before passing it to setDataList.
     */
    List<FunctionBean> functionMenuList = new ArrayList<>();//功能列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_function);
        // Order matters: setView needs the recyclerView found here, and the adapter created in
        // setView must exist before the response reaches initDate and calls setDataList.
        findView();
        setView();
        getPersonalization();
    }

    /**
     * 找控件
     */
    private void findView() {
        ((ImageView) findViewById(R.id.left_iv)).setImageResource(R.drawable.topbar_back);
        findViewById(R.id.left_iv).setVisibility(View.VISIBLE);
        findViewById(R.id.left_iv).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.title_tv)).setText("更多应用");
        recyclerView = findViewById(R.id.recyclerView);
    }


    /**
     * view
     */
    private void setView() {
        functionMenuAdapter = new MoreFunctionAdapter(XHThis);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(XHThis, 5);
        // Entries whose type is not 1 (titles 0 and footers 2) take all five spans, so each gets
        // its own row; type 1 items take one span. For example, a section with 7 functions renders
        // as a title row, a row of 5, a row of 2, then a footer row.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                //标题和底部占满一行，功能项占一格
                return functionMenuList.get(position).getType() != 1 ? gridLayoutManager.getSpanCount() : 1;
            }
        });
        gridLayoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Taps on title and footer rows are ignored; only type 1 entries are routed, using their
        // groupId.
        functionMenuAdapter.setItemClickListener(position -> {
            if (functionMenuList.get(position).getType() == 1) {
                goFunction(functionMenuList.get(position).getGroupId());
            }
        });
        recyclerView.setAdapter(functionMenuAdapter);
    }


    /**
     * 获取功能配置
     */
    private void getPersonalization() {
        // The request is built and subscribed inside onGo of the callback given to
        // goAuthorization, and the subscription is registered through addSubscribe.
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                Map<String, Object> params = new HashMap<>();
                // The only parameter sent is type with the value 1.
                params.put("type", 1);
                addSubscribe(
                    HttpManager.getInstance().getPinHuoNoCacheApi(TAG).getPersonalization(params)
                        .compose(RxUtil.rxSchedulerHelper()).compose(RxUtil.handleResult()).subscribeWith(new CommonSubscriber<ConfigFunctionBean>(XHThis, true, "加载中") {

                        @Override
                        public void onNext(ConfigFunctionBean menuListBean) {
                            super.onNext(menuListBean);
                            // A null response leaves the current list and adapter unchanged.
                            if (menuListBean != null) {
                                initDate(menuListBean);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            // Only an ApiException shows a toast with its error message; any other
                            // error gets only what super.onError does.
                            if (e instanceof ApiException) {
                                String message = ((ApiException) e).getErrorMessage();
                                Toast.makeText(XHThis, message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }));
                return null;
            }
        }, XHThis);
    }

    /**
     * 设置数据
     *
     * @param menuListBean
     */
    private void initDate(ConfigFunctionBean menuListBean) {
        // Clearing first keeps a repeated response from appending duplicate entries.
        functionMenuList.clear();
        // Groups other than type 2 and type 0 are gathered here so they land after every type 2
        // section, whatever order the server sends. For example, groups with types [1, 2, 0, 2]
        // give the two type 2 sections in order, then the type 1 section, and the type 0 group is
        // dropped.
        List<FunctionBean> selfMenuList = new ArrayList<>();//自定义的功能
        if (!ListUtils.isEmpty(menuListBean.getGroups())) {
            for (ConfigFunctionBean.GroupsBean groupsBean : menuListBean.getGroups()) {
                if (groupsBean.getType() == 2) {
                    FunctionBean isTitle = new FunctionBean();
                    isTitle.setType(0);
                    isTitle.setName(groupsBean.getContent());
                    functionMenuList.add(isTitle);
                    // getList() must be non-null, since the for-each loop throws
                    // NullPointerException on null; each function object from the response is
                    // mutated so its type becomes 1, which the span lookup and click listener rely
                    // on.
                    for (FunctionBean functionBean : groupsBean.getList()) {
                        functionBean.setType(1);
                        functionMenuList.add(functionBean);
                    }
                    // The footer entry carries no name; it only closes the section with a
                    // full-width row.
                    FunctionBean isbottom = new FunctionBean();
                    isbottom.setType(2);
                    functionMenuList.add(isbottom);
                } else if (groupsBean.getType() == 0) {
                    // Groups of type 0 produce nothing in the grid.
                    continue;
                } else {
                    FunctionBean isTitle = new FunctionBean();
                    isTitle.setType(0);
                    isTitle.setName(groupsBean.getContent());
                    selfMenuList.add(isTitle);
                    for (FunctionBean functionBean : groupsBean.getList()) {
                        functionBean.setType(1);
                        selfMenuList.add(functionBean);
                    }
                    FunctionBean isbottom = new FunctionBean();
                    isbottom.setType(2);
                    selfMenuList.add(isbottom);
                }
            }
        }
        // Appends the collected sections, then gives the adapter the same list instance the span
        // lookup and click listener read.
        functionMenuList.addAll(selfMenuList);
        functionMenuAdapter.setDataList(functionMenuList);
    }

    private void goFunction(int groupId) {
        // Each groupId maps to one screen; an id with no case here, such as 14, does nothing on
        // tap.
        switch (groupId) {
            case 5://邀请患者
                startActivity(new Intent(XHThis, PatientInviteActivity.class));
                break;
            case 6://日程
                startActivity(new Intent(XHThis, ScheduleActivity.class));
                break;
            // Signature does not open a screen directly; it first queries signature status from
            // the server.
            case 7://签名
                getSignatureInfo();
                break;
            case 8://就诊记录
                startActivity(new Intent(XHThis, RoomRecordsActivity.class));
                break;
            case 9://我的药房
                startActivity(new Intent(XHThis, MyDrugHouseAty.class));
                break;
            case 10://患者圈
                startActivity(new Intent(XHThis, RoomCircleActivity.class));
                break;
            case 11://群发消息
                startActivity(new Intent(XHThis, SendGroupMsgActivity.class));
                break;
            case 12://常用设置
                // This case reaches its break at the next line and does not fall through to case
                // 13.
                startActivity(new Intent(XHThis, CommonSettingsActivity.class));
            break;
            case 13://直播
                startActivity(new Intent(XHThis, MyLiveListAty.class));
                break;
            case 15://患者设置
                startActivity(new Intent(XHThis, PatientSetttingActivity.class));
                break;
            case 16://随访计划
                startActivity(new Intent(XHThis, FollowPlanListActivity.class));
                break;
            case 17://个人信息
                startActivity(new Intent(XHThis, PersonInfoActivity.class));
                break;
            case 18://预约
                startActivity(new Intent(XHThis, MineAppointmentActivity.class));
                break;
            case 20://电子处方
                startActivity(new Intent(XHThis, MineChufangActvity.class));
                break;
            case 21://收货地址
                startActivity(new Intent(XHThis, MyaddressAty.class));
                break;
            case 22://我的收藏
                startActivity(new Intent(XHThis, MineCollectActivity.class));
                break;
            case 23://搜索疾病
                startActivity(new Intent(XHThis, RoomDiseaseActivity.class));
                break;
            case 24://搜索处方药物
                startActivity(new Intent(XHThis, RoomChufangActivity.class));
                break;
            case 25://常用药
                startActivity(new Intent(XHThis, GeneralDrugsAty.class));
                break;
            case 26://OTC推荐
                startActivity(new Intent(XHThis, GoodsOnHomeAty.class));
                break;
            case 28://团队成员
                startActivity(new Intent(XHThis, TeamMemberActivity.class));
                break;
            case 29://患者代购
                startActivity(new Intent(XHThis, RecommendedPurchaseActivity.class));
                break;
            case 30://市场人员
                startActivity(new Intent(XHThis, MarketAty.class));
                break;
            case 31://心管家邀请
                startActivity(new Intent(XHThis, HeartandPatientInviteAty.class));
                break;
            case 32://问答
                startActivity(new Intent(XHThis, QuestionListAty.class));
                break;
            case 33://文章列表
                startActivity(new Intent(XHThis, MainArticleAty.class));
                break;
            case 34://古方
                startActivity(new Intent(XHThis, TraditionalRecipeAty.class));
                break;
            case 35://临时处方
                startActivity(new Intent(XHThis, TmpRecipelListAty.class));
                break;
            case 36    : //代购申请记录
                startActivity(new Intent(XHThis, SendBuyHistoryAty.class));
                break;
            case 37    : //子账号
                startActivity(new Intent(XHThis, MySubListAty.class));
                break;
            case 38    : //我的积分
                startActivity(new Intent(XHThis, MineScoreActivity.class));
                break;
        }
    }


    /**
     * 签名功能
     */
    public void getSignatureInfo() {
        // Sends an empty parameter map through the same authorization callback pattern as
        // getPersonalization.
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                HashMap<String, Object> map = new HashMap<>();
                addSubscribe(
                    HttpManager.getInstance().getPinHuoNoCacheApi(TAG).getSignatureInfo(map)
                        .compose(RxUtil.rxSchedulerHelper()).compose(RxUtil.handleResult()).subscribeWith(new CommonSubscriber<SignBean>(XHThis, true, "加载中") {

                        @Override
                        public void onNext(SignBean signBean) {
                            super.onNext(signBean);
                            // A null response does nothing; when isIsOpen() is false the setup
                            // prompt is shown, otherwise goOpenDrug picks the next screen.
                            if (signBean != null) {
                                if (!signBean.isIsOpen()) {
                                    showSignPopWindow(ConstData.SIGN_TIPS);
                                } else {
                                    goOpenDrug();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Errors get only the handling in super.onError; unlike
                            // getPersonalization, no toast is shown here.
                            super.onError(e);
                        }
                    }));
                return null;
            }
        }, XHThis);
    }

    public void showSignPopWindow(String stateMsg) {
        // Inflated without a parent, so the popup window provides the only container for the view.
        View view = LayoutInflater.from(XHThis).inflate(R.layout.pop_content_sureandcancel, null);
        // Full-screen in both dimensions, and the final true makes the popup focusable so it takes
        // input while shown.
        final PopupWindow popWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        TextView tv_item_ok = view.findViewById(R.id.tv_item_ok);
        TextView tv_item_cancel = view.findViewById(R.id.tv_item_cancel);
        TextView tv_hint = view.findViewById(R.id.tv_content);
        tv_hint.setText(stateMsg);
        tv_item_ok.setTextColor(ContextCompat.getColor(XHThis, R.color.color_main));
        // The confirm button is relabelled and, when clicked, dismisses the popup before opening
        // the signature setup screen; cancel only dismisses.
        tv_item_ok.setText("去设置");
        tv_item_cancel.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
        tv_item_ok.setOnClickListener(v -> {
            popWindow.dismiss();
            startActivity(new Intent(XHThis, OpenSignAty.class));
        });
        tv_item_cancel.setOnClickListener(v -> popWindow.dismiss());
        popWindow.setOutsideTouchable(true);
        // The measure call is wrapped so a failure is only logged and the popup is still shown.
        try {
            view.measure(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The dimming set here is undone by the dismiss listener at backgroundAlpha(1f), so
        // confirm, cancel and any other dismissal all restore it.
        backgroundAlpha(0.7f);
        popWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        popWindow.setOnDismissListener(() -> backgroundAlpha(1f));
    }

    private void goOpenDrug() {

        // isShowRight is true only when the stored Chinese state equals 2, and it is used only on
        // the returning-user branch.
        boolean isShowRight = PreferenceUtils.getInstance().getChineseState() == 2;
        boolean isChineseSignFirst = PreferenceUtils.getInstance().getChineseFirst();//是否没有开通过中药
        // When the first-time flag is set, the open screen always gets isShowRight true; otherwise
        // the recommend screen gets the stored value. Both intents carry isTmp true.
        if (isChineseSignFirst) {//中药第一次勾选启用
            startActivity(new Intent(XHThis, OpenChineseDrugAty.class).putExtra("isShowRight", true).putExtra("isTmp", true));
        } else {//中药老用户
            startActivity(new Intent(XHThis, RoomRecommendActivity.class).putExtra("isShowRight", isShowRight).putExtra("isTmp", true));
        }
    }
}
