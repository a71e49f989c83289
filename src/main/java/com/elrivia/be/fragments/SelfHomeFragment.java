/*
 * Drives a configurable home-screen fragment with several parts: a header showing the user's name,
 * organisation and verification state, a latest-notice line, an auto-looping image banner, a
 * three-column grid of function tiles, and two horizontal rows of articles and live sessions.
 * onViewCreated looks up every view in findViews and then wires listeners in setViews. The public
 * refresh methods write straight into those views, so they belong after that point. Those methods
 * take data from the caller and refill the shared lists that the adapters display and that the
 * click handlers index by position. Every request goes through BaseHttpUtils.goAuthorization and
 * then an Rx chain from HttpManager, registered with addSubscribe. Most taps are wrapped in an
 * AuthStatusUtls.checkAuthState callback before another screen opens.
 */
package com.elrivia.be.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.be.BWApplication;
import com.elrivia.be.ConstData;
import com.elrivia.be.R;
import com.elrivia.be.act.address.MyaddressAty;
import com.elrivia.be.act.adnotice.BannerDetailAty;
import com.elrivia.be.act.adnotice.SysNoticeWebDetailAty;
import com.elrivia.be.act.adnotice.model.SysNoticeBean;
import com.elrivia.be.act.article.ArticleDetailAty;
import com.elrivia.be.act.article.MainArticleAty;
import com.elrivia.be.act.article.mode.NewsData;
import com.elrivia.be.act.banner.MyBannerImageAdapter;
import com.elrivia.be.act.chinesedrug.OpenChineseDrugAty;
import com.elrivia.be.act.drughouse.MyDrugHouseAty;
import com.elrivia.be.act.drughouse.bean.MyGridDivider;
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
import com.elrivia.be.act.index.article.ArticleDetailActiivty;
import com.elrivia.be.act.live.LiveDetailAty;
import com.elrivia.be.act.live.MyLiveListAty;
import com.elrivia.be.act.live.model.MyliveBean;
import com.elrivia.be.act.luckdraw.LuckDrawWebAty;
import com.elrivia.be.act.market.MarketAty;
import com.elrivia.be.act.material.MaterialAty;
import com.elrivia.be.act.material.MaterialInfoAty;
import com.elrivia.be.act.material.model.MaterialBean;
import com.elrivia.be.act.notice.MoreMsgActivity;
import com.elrivia.be.act.patient.NewQuickReplyListActivity;
import com.elrivia.be.act.patient.PatientSetttingActivity;
import com.elrivia.be.act.patient.SendGroupMsgActivity;
import com.elrivia.be.act.person.AuthProfessionActivity;
import com.elrivia.be.act.person.CaseFeeActivity;
import com.elrivia.be.act.person.HeartandPatientInviteAty;
import com.elrivia.be.act.person.MineAppointmentActivity;
import com.elrivia.be.act.person.MineChufangActvity;
import com.elrivia.be.act.person.MineScoreActivity;
import com.elrivia.be.act.person.PersonInfoActivity;
import com.elrivia.be.act.question.QuestionListAty;
import com.elrivia.be.act.selfdefinehome.ConfigSelfHomeAty;
import com.elrivia.be.act.selfdefinehome.MoreFunctionActivity;
import com.elrivia.be.act.selfdefinehome.adapter.SelfHealthAdapter;
import com.elrivia.be.act.selfdefinehome.adapter.SelfMainAdapter;
import com.elrivia.be.act.selfdefinehome.adapter.SelfVideoAdapter;
import com.elrivia.be.act.selfdefinehome.bean.ConfigFunctionBean;
import com.elrivia.be.act.selfdefinehome.bean.FunctionBean;
import com.elrivia.be.act.sign.OpenSignAty;
import com.elrivia.be.act.sign.moudle.SignBean;
import com.elrivia.be.act.subaccount.MySubListAty;
import com.elrivia.be.act.subaccount.SubUtils;
import com.elrivia.be.act.tmprecipel.TmpRecipelListAty;
import com.elrivia.be.act.traditionalrecipe.TraditionalRecipeAty;
import com.elrivia.be.act.web.X5WebAty;
import com.elrivia.be.activity.CommonSettingsActivity;
import com.elrivia.be.activity.HelpActivity;
import com.elrivia.be.activity.RecommendedPurchaseActivity;
import com.elrivia.be.activity.ScheduleActivity;
import com.elrivia.be.activity.TeamMemberActivity;
import com.elrivia.be.activity.WelcomInputActivity;
import com.elrivia.be.base.BaseFragment;
import com.elrivia.be.base.BaseFragmentActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.exception.ApiException;
import com.elrivia.be.di.http.model.BannerAdModel;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.presenter.data.UserData;
import com.elrivia.be.utils.AuthStatusUtls;
import com.elrivia.be.utils.DisplayUtil;
import com.elrivia.be.utils.GlideUtls;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.PreferenceUtils;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.utils.ViewHub;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for the header and footer views, dispatching on view id in onClick.
 * It also acts as the banner listener, so banner taps arrive in OnBannerClick with a position into
 * mBanList.
 */
public class SelfHomeFragment extends BaseFragment implements View.OnClickListener, OnBannerListener {

    LinearLayout welcome;//欢迎语
    RelativeLayout userInfo;
    /**
     * Hidden in setViews when an assist id is stored; otherwise it opens ConfigSelfHomeAty through
     * the auth check.
     */
    private RelativeLayout swotch;//切换界面
    ImageView headIcon;//个人头像
    TextView title;//个人名称和排版
    TextView hospCst;//个人医院或科室
    LinearLayout authEd;//个人认证或未开通个人空间
    LinearLayout sysMode;//个人空间介绍
    Banner banner;//顶部
    RecyclerView main_recyclerview;
    SelfMainAdapter mainAdapter;//我的功能
    private LinearLayout healthmode;
    private RelativeLayout morehealth;
    private RecyclerView healthRv;//健康好文
    SelfHealthAdapter healthAdapter;
    private TextView empty_health;
    private LinearLayout videomode;
    private RelativeLayout morevideo;
    private RecyclerView videoRv;//视频讲堂
    SelfVideoAdapter videoAdapter;
    private TextView empty_video;
    LinearLayout useHelp;//帮助中心
    LinearLayout chatSet;//诊费设置
    LinearLayout quickReply;//快捷回复
    private TextView tv_notify_text;//系统消息内容
    /**
     * Unread marker beside the notice text: initNotice sets it from the first notice's read flag,
     * and tapping the notice hides it.
     */
    private View bluepoint;
    private TextView tv_notify_more_text;//更多
    TextView goAuth;
    /**
     * Holds the last response of getMedicalSuppliesClaimInfo; the auth-check callback reads it
     * back when opening MaterialAty.
     */
    MaterialBean materialBean;
    /**
     * First notice from the latest refreshNotice call; stays null until a non-empty list arrives,
     * and the notice-text click does nothing while it is null.
     */
    private SysNoticeBean sysNoticeBean;

    /**
     * Banner image paths built by setAdListRun with the same non-empty-path filter that
     * refreshBanner applies to mBanList, so images at index i belongs to mBanList at index i,
     * which OnBannerClick relies on.
     */
    List<String> images = new ArrayList<>();
    /**
     * The same list object is handed to mainAdapter in findViews and refilled in place by
     * refreshFunction; grid clicks read groupId from it by adapter position.
     */
    List<FunctionBean> mainList = new ArrayList<>();
    /**
     * Filled by getNewsList; health-row clicks index it by position, so it must stay in step with
     * what healthAdapter was last given.
     */
    List<NewsData> healthList = new ArrayList<>();
    /**
     * Filled by getLiveList; video-row clicks read the id of the item at the clicked position.
     */
    List<MyliveBean> videoList = new ArrayList<>();
    /**
     * Banner models with a non-empty file path, rebuilt by refreshBanner; OnBannerClick reads
     * pkid, type and link from it by position.
     */
    List<BannerAdModel> mBanList = new ArrayList<>();


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_selfhome, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findViews must run first: setViews registers listeners on the fields it assigns, and
        // would hit null fields otherwise.
        findViews();
        setViews();
    }

    private void findViews() {
        // If there is no root view every field stays null, and setViews returns early on the same
        // check.
        if (getView() == null) return;
        {//首页头部
            swotch = (RelativeLayout) getView().findViewById(R.id.swotch);
            userInfo = (RelativeLayout) getView().findViewById(R.id.userInfo);
            tv_notify_text = (TextView) getView().findViewById(R.id.tv_notify_text);
            bluepoint = getView().findViewById(R.id.bluepoint);
            goAuth = (TextView) getView().findViewById(R.id.goAuth);
            tv_notify_more_text = (TextView) getView().findViewById(R.id.tv_notify_more_text);
            title = (TextView) getView().findViewById(R.id.title);
            hospCst = (TextView) getView().findViewById(R.id.hospCst);
            headIcon = (ImageView) getView().findViewById(R.id.headIcon);
            authEd = (LinearLayout) getView().findViewById(R.id.authEd);
            sysMode = (LinearLayout) getView().findViewById(R.id.sysMode);
        }
        {//首页分割线下
            useHelp = (LinearLayout) getView().findViewById(R.id.useHelp);
            chatSet = (LinearLayout) getView().findViewById(R.id.chatSet);
            quickReply = (LinearLayout) getView().findViewById(R.id.quickReply);
            welcome = (LinearLayout) getView().findViewById(R.id.welcome);
        }
        {//首页Banner
            banner = (Banner) getView().findViewById(R.id.banner);
        }
        {//首页我的功能
            main_recyclerview = (RecyclerView) getView().findViewById(R.id.main_recyclerview);
            // Three columns with vertical scrolling turned off, so the grid lays out all tiles at
            // once instead of scrolling inside itself; with 7 tiles it shows rows of 3, 3 and 1.
            GridLayoutManager manager = new GridLayoutManager(XHThis, 3) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            main_recyclerview.setLayoutManager(manager);
            mainAdapter = new SelfMainAdapter(XHThis);
            // The adapter receives mainList itself, so refreshFunction can refill the list and
            // pass the same object again.
            mainAdapter.setDatas(mainList);
            // Translates the tapped position into that tile's groupId; goFunction decides the
            // screen, including the synthetic More tile with groupId -99.
            mainAdapter.setItemClickListener((position) -> goFunction(mainList.get(position).getGroupId()));
            main_recyclerview.setAdapter(mainAdapter);
        }
        {//健康好文
            healthmode = (LinearLayout) getView().findViewById(R.id.healthmode);
            healthRv = (RecyclerView) getView().findViewById(R.id.health_recyclerview);
            morehealth = (RelativeLayout) getView().findViewById(R.id.morehealth);
            empty_health = (TextView) getView().findViewById(R.id.empty_health);
            LinearLayoutManager mgr = new LinearLayoutManager(XHThis);
            // Articles scroll sideways in a single row.
            mgr.setOrientation(OrientationHelper.HORIZONTAL);
            healthRv.setLayoutManager(mgr);
            healthAdapter = new SelfHealthAdapter(XHThis);
            // Each article tap runs inside the auth-check callback and branches on the article's
            // type. Type 0 sends "type" as the int 0 plus "itemId" and "articleType" as strings.
            // Type 1 sends "pid" and "type" as strings; for example, pkid 42 with type 1 gives pid
            // "42" and type "1". Any other type has no case and opens nothing.
            healthAdapter.setItemClickListener(position -> AuthStatusUtls.checkAuthState(getActivity(), ConstData.Au_Tip_Message, () -> {
                switch (healthList.get(position).getType()) {
                    case 0://订阅文章
                        Intent intent = new Intent(XHThis, ArticleDetailActiivty.class);
                        intent.putExtra("type", 0);
                        intent.putExtra("itemId", String.valueOf(healthList.get(position).getPkid()));
                        intent.putExtra("articleType", String.valueOf(healthList.get(position).getType()));
                        startActivity(intent);
                        break;
                    case 1://健康卫士
                        startActivity(new Intent(XHThis, ArticleDetailAty.class)
                                .putExtra("pid", String.valueOf(healthList.get(position).getPkid()))
                                .putExtra("type", String.valueOf(healthList.get(position).getType())));
                        break;
                }
            }));
            healthRv.setAdapter(healthAdapter);
            // 8 dp is converted to pixels through DisplayUtil before reaching the divider; the
            // video row below uses the same spacing.
            healthRv.addItemDecoration(new MyGridDivider(DisplayUtil.dip2px(XHThis, 8), 0, false));
            // Removes the edge glow when the row is dragged past either end.
            healthRv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        {//视频讲堂
            videomode = (LinearLayout) getView().findViewById(R.id.videomode);
            videoRv = (RecyclerView) getView().findViewById(R.id.video_recyclerview);
            morevideo = (RelativeLayout) getView().findViewById(R.id.morevideo);
            empty_video = (TextView) getView().findViewById(R.id.empty_video);
            LinearLayoutManager mgr = new LinearLayoutManager(XHThis);
            mgr.setOrientation(OrientationHelper.HORIZONTAL);
            videoRv.setLayoutManager(mgr);
            videoAdapter = new SelfVideoAdapter(XHThis);
            // Passes the live item's id as a string extra named liveId, with no auth check, unlike
            // article taps.
            videoAdapter.setItemClickListener(position -> {
                startActivity(new Intent(XHThis, LiveDetailAty.class)
                        .putExtra("liveId", String.valueOf(videoList.get(position).getId()))
                );
            });
            videoRv.setAdapter(videoAdapter);
            videoRv.addItemDecoration(new MyGridDivider(DisplayUtil.dip2px(XHThis, 8), 0, false));
            videoRv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    private void setViews() {
        if (getView() == null) return;
        {
            // All of these route to onClick, which tells them apart by view id.
            swotch.setOnClickListener(this);
            morehealth.setOnClickListener(this);
            morevideo.setOnClickListener(this);
            goAuth.setOnClickListener(this);
            useHelp.setOnClickListener(this);
            chatSet.setOnClickListener(this);
            welcome.setOnClickListener(this);
            quickReply.setOnClickListener(this);
            userInfo.setOnClickListener(this);
        }
        // Any non-zero assist id stored in PreferenceUtils hides the swotch entry, so the
        // configuration screen cannot be opened from here.
        if (PreferenceUtils.getInstance().getAssistId() != 0) {
            swotch.setVisibility(View.GONE);
        } else {
            swotch.setVisibility(View.VISIBLE);
        }
        // The dot is hidden locally as soon as a loaded notice is tapped. Notice type 7 opens
        // FollowPlanListActivity on tab position 1, and every other type opens
        // SysNoticeWebDetailAty with the notice's pkid as itemId.
        tv_notify_text.setOnClickListener(view -> {
            if (sysNoticeBean != null) {
                bluepoint.setVisibility(View.INVISIBLE);
                if (sysNoticeBean != null) {
                    bluepoint.setVisibility(View.INVISIBLE);
                    if (sysNoticeBean.getType() == 7) {
                        startActivity(new Intent(XHThis, FollowPlanListActivity.class).putExtra("curTabPos", 1));
                    } else {
                        startActivity(new Intent(XHThis, SysNoticeWebDetailAty.class)
                                .putExtra("itemId", String.valueOf(sysNoticeBean.getPkid())));
                    }
                }
            }
        });
        // Opens the full message list directly, without an auth check.
        tv_notify_more_text.setOnClickListener(view -> {
            startActivity(new Intent(XHThis, MoreMsgActivity.class));
        });
    }

    /**
     * Reads the user data from BWApplication and redraws the header only when it is non-null. Any
     * exception is printed and swallowed, including a NullPointerException if this runs before
     * findViews has assigned the header views.
     */
    public void refreshTitle() {
        try {
            UserData userData = BWApplication.getInstance().getUserData();
            if(userData!=null){
                refreshHeadUI(userData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View view) {
        // goAuth and morevideo open their screens directly. userInfo goes through the auth check
        // plus a sub-account permission check. Every other id is resolved inside one auth-check
        // callback; id is a local so the lambda can capture it.
        int id = view.getId();
        if (id == R.id.goAuth) {
            startActivity(new Intent(XHThis, AuthProfessionActivity.class));
        } else if (id == R.id.morevideo) {
            startActivity(new Intent(XHThis, MyLiveListAty.class));
        } else if (id == R.id.userInfo) {
            AuthStatusUtls.checkAuthState(getActivity(), ConstData.Au_Tip_Message, () -> {
                // SubUtils decides whether this account may open personal info; if it may not, a
                // toast asks the user to contact the supervising doctor for the permission.
                if (SubUtils.isOpenFunction("个人信息")) {
                    startActivity(new Intent(XHThis, PersonInfoActivity.class));
                } else {
                    ViewHub.showToast(XHThis, "请联系您的主管医生开通该权限");
                }
            });
        } else {
            // Ids not matched inside this callback produce no action.
            AuthStatusUtls.checkAuthState(getActivity(), ConstData.Au_Tip_Message, () -> {
                if (id == R.id.swotch) {
                    startActivity(new Intent(XHThis, ConfigSelfHomeAty.class));
                } else if (id == R.id.morehealth) {
                    startActivity(new Intent(XHThis, MainArticleAty.class));
                } else if (id == R.id.useHelp) {
                    startActivity(new Intent(XHThis, HelpActivity.class));
                } else if (id == R.id.chatSet) {
                    startActivity(new Intent(XHThis, CaseFeeActivity.class));
                } else if (id == R.id.quickReply) {
                    startActivity(new Intent(XHThis, NewQuickReplyListActivity.class));
                } else if (id == R.id.welcome) {
                    goWelCome();
                }
            });
        }


    }

    /**
     * The whole switch runs inside the auth-check callback. groupIds without a case, for example
     * 14, 19 or 27, do nothing. 7 does not open a screen directly but first queries the signature
     * state. 13 and 33 reach the same screens as the morevideo and morehealth links.
     */
    private void goFunction(int groupId) {
        AuthStatusUtls.checkAuthState(getActivity(), ConstData.Au_Tip_Message, () -> {
            switch (groupId) {
                // The synthetic More tile appended by refreshFunction.
                case -99:
                    startActivity(new Intent(getActivity(), MoreFunctionActivity.class));
                    break;
                case 5:
                    startActivity(new Intent(getActivity(), PatientInviteActivity.class));
                    break;
                case 6:
                    startActivity(new Intent(getActivity(), ScheduleActivity.class));
                    break;
                case 7:
                    // Whether a screen opens next depends on the signature response in
                    // getSignatureInfo.
                    getSignatureInfo();
                    break;
                case 8:
                    startActivity(new Intent(getActivity(), RoomRecordsActivity.class));
                    break;
                case 9:
                    startActivity(new Intent(getActivity(), MyDrugHouseAty.class));
                    break;
                case 10:
                    startActivity(new Intent(getActivity(), RoomCircleActivity.class));
                    break;
                case 11:
                    startActivity(new Intent(getActivity(), SendGroupMsgActivity.class));
                    break;
                case 12:
                    startActivity(new Intent(getActivity(), CommonSettingsActivity.class));
                    break;
                case 13:
                    startActivity(new Intent(getActivity(), MyLiveListAty.class));
                    break;
                case 15:
                    startActivity(new Intent(getActivity(), PatientSetttingActivity.class));
                    break;
                case 16:
                    startActivity(new Intent(getActivity(), FollowPlanListActivity.class));
                    break;
                case 17:
                    startActivity(new Intent(getActivity(), PersonInfoActivity.class));
                    break;
                case 18:
                    startActivity(new Intent(getActivity(), MineAppointmentActivity.class));
                    break;
                case 20:
                    startActivity(new Intent(getActivity(), MineChufangActvity.class));
                    break;
                case 21:
                    startActivity(new Intent(getActivity(), MyaddressAty.class));
                    break;
                case 22:
                    startActivity(new Intent(getActivity(), MineCollectActivity.class));
                    break;
                case 23:
                    startActivity(new Intent(getActivity(), RoomDiseaseActivity.class));
                    break;
                case 24:
                    startActivity(new Intent(getActivity(), RoomChufangActivity.class));
                    break;
                case 25:
                    startActivity(new Intent(getActivity(), GeneralDrugsAty.class));
                    break;
                case 26:
                    startActivity(new Intent(getActivity(), GoodsOnHomeAty.class));
                    break;
                case 28:
                    startActivity(new Intent(getActivity(), TeamMemberActivity.class));
                    break;
                case 29:
                    startActivity(new Intent(getActivity(), RecommendedPurchaseActivity.class));
                    break;
                case 30:
                    startActivity(new Intent(getActivity(), MarketAty.class));
                    break;
                case 31:
                    startActivity(new Intent(getActivity(), HeartandPatientInviteAty.class));
                    break;
                case 32:
                    startActivity(new Intent(getActivity(), QuestionListAty.class));
                    break;
                case 33:
                    startActivity(new Intent(getActivity(), MainArticleAty.class));
                    break;
                case 34:
                    startActivity(new Intent(getActivity(), TraditionalRecipeAty.class));
                    break;
                case 35:
                    startActivity(new Intent(getActivity(), TmpRecipelListAty.class));
                    break;
                case 36:
                    startActivity(new Intent(getActivity(), SendBuyHistoryAty.class));
                    break;
                case 37:
                    startActivity(new Intent(getActivity(), MySubListAty.class));
                    break;
                case 38:
                    startActivity(new Intent(getActivity(), MineScoreActivity.class));
                    break;
            }
        });
    }

    /**
     * Reads only the first group's list, so getGroups() needs at least one entry. The list is
     * replaced and a More tile is always appended last. For example, 5 configured functions give 6
     * tiles, with More at position 5, filling two grid rows. A show flag equal to 1 makes its
     * section visible and fetches its data; any other value hides the section and skips the
     * request, leaving the old list in place.
     */
    public void refreshFunction(ConfigFunctionBean obj) {
        mainList.clear();
        if (!ListUtils.isEmpty(obj.getGroups().get(0).getList())) {
            mainList.addAll(obj.getGroups().get(0).getList());
        }
        // Type 1 and groupId -99 mark this tile as the More entry that goFunction maps to
        // MoreFunctionActivity.
        FunctionBean functionBean = new FunctionBean();
        functionBean.setName("更多");
        functionBean.setType(1);
        functionBean.setGroupId(-99);
        mainList.add(functionBean);
        mainAdapter.setDatas(mainList);
        // Visibility is set before the requests start, so a section appears with its previous or
        // empty content until the response arrives.
        healthmode.setVisibility(obj.getShowArticle() == 1 ? View.VISIBLE : View.GONE);
        videomode.setVisibility(obj.getShowLive() == 1 ? View.VISIBLE : View.GONE);
        if (obj.getShowArticle() == 1) getNewsList();
        if (obj.getShowLive() == 1) getLiveList();
    }

    /**
     * A null or empty argument leaves mBanList and the banner as they were. Otherwise only models
     * with a non-empty file path are kept; for example, 4 models with one blank path leave 3
     * banner pages.
     */
    public void refreshBanner(List<BannerAdModel> obj) {
        if (!ListUtils.isEmpty(obj)) {
            mBanList.clear();
            for (BannerAdModel model : obj) {
                if (!StringUtil.isEmpty(model.getFilePath())) {
                    mBanList.add(model);
                }
            }
            setAdListRun(mBanList);
        }
        refreshData();
    }

    public void refreshData() {

    }

    /**
     * Only the first notice of the list is used, in initNotice.
     */
    public void refreshNotice(List<SysNoticeBean> obj) {
        initNotice(obj);
    }

    /**
     * Rebuilds the path list only when the argument is non-empty, applying the same path filter as
     * refreshBanner so indexes stay aligned. The banner adapter is then replaced in every case,
     * with a 3000 ms auto-loop, theme-coloured circle indicators and this fragment as click
     * listener.
     */
    private void setAdListRun(List<BannerAdModel> obj) {
        if (!ListUtils.isEmpty(obj)) {
            images.clear();
            for (BannerAdModel model : obj) {
                if (!StringUtil.isEmpty(model.getFilePath())) {
                    images.add(model.getFilePath());
                }
            }
        }
        banner.setAdapter(new MyBannerImageAdapter(images, 2))
                .setLoopTime(3000)
                .isAutoLoop(true)
                .setIndicatorSelectedColor(ContextCompat.getColor(XHThis, R.color.color_main))
                .setIndicatorNormalColor(ContextCompat.getColor(XHThis, R.color.text_d9))
                .setOnBannerListener(this)
                .setIndicator(new CircleIndicator(XHThis));
    }

    /**
     * Starts at 0, so the first banner tap always passes the 3.5-second check in uploadClick.
     */
    private long lastClickTime = 0;

    /**
     * Throttles only the browse report, not navigation. With a tap at time t, a second tap at
     * t+2000 ms is not reported. A tap at t+4000 ms is reported and restarts the window.
     */
    private void uploadClick(String pkid) {
        // 判断点击间隔是否小于3.5秒
        if ((System.currentTimeMillis() - lastClickTime) < 3500) {
            return; // 点击间隔过短，不执行任何操作
        }

        lastClickTime = System.currentTimeMillis(); // 更新上次点击时间
        bannerBrowse(pkid); // 执行接口请求
    }

    /**
     * Reports the banner pkid to the bannerBrowse endpoint once goAuthorization runs the callback,
     * and keeps only the default subscriber handling of the result. The subscription is added to
     * the host activity, so getActivity() is cast to BaseFragmentActivity; a failed cast or a null
     * activity is caught and printed. onGo returns null because the interface requires an Object
     * result.
     */
    public void bannerBrowse(final String pkid) {

        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                try {
                    ((BaseFragmentActivity) getActivity()).addSubscribe(HttpManager.getInstance()
                            .getPinHuoNetCacheApi("IndexFragment")
                            .bannerBrowse(pkid)
                            .compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.handleResult())
                            .subscribeWith(new CommonSubscriber<Object>(getActivity()) {

                                @Override
                                public void onNext(Object o) {
                                    super.onNext(o);

                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);

                                }
                            }));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, getActivity());

    }

    //医疗物资申领
    public void getMedicalSuppliesClaimInfo() {
        // Reached from a banner whose link_url is the literal YLWZSL. The same goAuthorization
        // pattern is used, with the subscription registered on the host activity.
        try {
            BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
                @Override
                public Object onGo() {
                    ((BaseFragmentActivity) getActivity()).addSubscribe(HttpManager.getInstance()
                            .getPinHuoNetCacheApi("IndexFragment")
                            .MedicalSuppliesClaimInfo()
                            .compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.handleResult())
                            .subscribeWith(new CommonSubscriber<MaterialBean>(getActivity()) {

                                // A null response does nothing. Status 0 goes through an auth
                                // check that carries its own message, the tag "material" and the
                                // bean, before MaterialAty opens with the bean as "obj". Any other
                                // status opens MaterialInfoAty directly.
                                @Override
                                public void onNext(MaterialBean materialBean) {
                                    super.onNext(materialBean);
                                    SelfHomeFragment.this.materialBean = materialBean;
                                    if (SelfHomeFragment.this.materialBean != null) {
                                        if (SelfHomeFragment.this.materialBean.getStatus() == 0) {
                                            AuthStatusUtls.checkAuthState(getActivity(), "您未上传资质证件，暂不允许申领物资", "material", SelfHomeFragment.this.materialBean, () -> {
                                                Intent intent = new Intent(getActivity(), MaterialAty.class);
                                                intent.putExtra("obj", SelfHomeFragment.this.materialBean);
                                                startActivity(intent);
                                            });
                                        } else {
                                            startActivity(new Intent(getActivity(), MaterialInfoAty.class).putExtra("obj", materialBean));
                                        }
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                }
                            }));
                    return null;
                }
            }, getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty list leaves the previous notice, text and dot untouched. A read flag equal
     * to "1" hides the dot. Any other value, including a missing one, shows it: "0" shows the dot.
     * A null first element hides the dot and leaves sysNoticeBean null, so the notice tap then
     * does nothing.
     */
    private void initNotice(List<SysNoticeBean> obj) {
        if (!ListUtils.isEmpty(obj)) {
            sysNoticeBean = obj.get(0);
            if (sysNoticeBean != null) {
                tv_notify_text.setText("" + sysNoticeBean.getTitle());
                if (!StringUtil.isEmpty(sysNoticeBean.getRead_flag())) {
                    if (sysNoticeBean.getRead_flag().equals("1")) {
                        bluepoint.setVisibility(View.INVISIBLE);
                    } else {
                        bluepoint.setVisibility(View.VISIBLE);
                    }
                } else {
                    bluepoint.setVisibility(View.VISIBLE);
                }
            } else {
                bluepoint.setVisibility(View.INVISIBLE);
            }
        }
    }

    //获取签名状态
    public void getSignatureInfo() {
        // Triggered by tile groupId 7. A null response does nothing. A closed signature shows the
        // ConstData.SIGN_TIPS popup with a shortcut to OpenSignAty; an open one continues to
        // goOpenDurg. The subscription uses the fragment's own addSubscribe, unlike the banner
        // calls, which use the activity's.
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                HashMap<String, Object> params = new HashMap<>();
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                        .getSignatureInfo(params)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<SignBean>(XHThis, true, "加载中") {
                            @Override
                            public void onNext(SignBean signBean) {
                                super.onNext(signBean);
                                if (signBean != null) {
                                    if (!signBean.isIsOpen()) {
                                        showSignPopWindow(ConstData.SIGN_TIPS);
                                    } else {
                                        goOpenDurg();
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                            }
                        }));
                return null;
            }
        }, XHThis);
    }

    private void goOpenDurg() {
        // Used only in the else branch below: isShowRight is true only when the stored Chinese
        // state equals 2.
        boolean show = PreferenceUtils.getInstance().getChineseState() == 2;
        // When the stored first flag is set, OpenChineseDrugAty opens with isShowRight always
        // true. Otherwise RoomRecommendActivity opens with the computed flag. Both pass isTmp
        // true.
        if (PreferenceUtils.getInstance().getChineseFirst()) {
            startActivity(new Intent(XHThis, OpenChineseDrugAty.class)
                    .putExtra("isShowRight", true)
                    .putExtra("isTmp", true));
        } else {
            startActivity(new Intent(XHThis, RoomRecommendActivity.class)
                    .putExtra("isShowRight", show)
                    .putExtra("isTmp", true));
        }
    }

    public void showSignPopWindow(String content) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.pop_content_sureandcancel, null);
        // Both -1 sizes are MATCH_PARENT, so the popup covers the whole window; true makes it
        // focusable so it receives the button taps.
        final PopupWindow mAlertViewExt = new PopupWindow(view, -1, -1, true);
        TextView tv_item_ok = view.findViewById(R.id.tv_item_ok);
        TextView tv_cancel = view.findViewById(R.id.tv_item_cancel);
        TextView tv_content = view.findViewById(R.id.tv_content);
        tv_content.setText(content);
        tv_item_ok.setTextColor(ContextCompat.getColor(XHThis, R.color.color_main));
        tv_item_ok.setText("去设置");
        tv_cancel.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
        // Dismisses first so the dim is restored through the dismiss listener before the next
        // screen starts.
        tv_item_ok.setOnClickListener(v -> {
            mAlertViewExt.dismiss();
            startActivity(new Intent(XHThis, OpenSignAty.class));
        });
        tv_cancel.setOnClickListener(v -> mAlertViewExt.dismiss());
        mAlertViewExt.setOutsideTouchable(true);
        try {
            // Both specs are 0, which is MeasureSpec.UNSPECIFIED, letting the content take its
            // natural size; any exception is only printed.
            view.measure(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Dims the activity window to 70% while the popup is up. Every dismissal path, whether the
        // buttons or an outside touch, passes through the listener below, which sets it back to 1.
        backgroundAlpha(0.7f);
        mAlertViewExt.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        mAlertViewExt.setOnDismissListener(() -> backgroundAlpha(1f));
    }

    public void backgroundAlpha(float bgAlpha) {
        // Alpha goes through the window's layout params and only takes effect once they are set
        // back on the window; needs a non-null activity.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getActivity().getWindow().setAttributes(lp);
    }

    private void getNewsList() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                Map<String, Object> params = new HashMap<>();
                // Requests only the first page of 10 articles, with an empty title filter and
                // status and showArticle both set to 1.
                params.put("pageindex", 1);
                params.put("pagesize", 10);
                params.put("NewsTitle", "");
                params.put("status", 1);
                params.put("showArticle", 1);
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                        .getNewsList(params)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<List<NewsData>>(XHThis, false, "") {
                            @Override
                            public void onNext(List<NewsData> obj) {
                                super.onNext(obj);
                                // The list is replaced rather than appended. An empty or null
                                // response leaves it empty, showing empty_health and hiding the
                                // row: 0 articles gives the empty text, 3 gives the row.
                                healthList.clear();
                                if (!ListUtils.isEmpty(obj)) {
                                    healthList.addAll(obj);
                                }
                                empty_health.setVisibility(ListUtils.isEmpty(healthList) ? View.VISIBLE : View.GONE);
                                healthRv.setVisibility(ListUtils.isEmpty(healthList) ? View.GONE : View.VISIBLE);
                                healthAdapter.setDatas(healthList);
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                // The list is not cleared on error, so a failed refresh after a
                                // successful one keeps showing the old articles. Only ApiException
                                // messages reach a toast.
                                empty_health.setVisibility(ListUtils.isEmpty(healthList) ? View.VISIBLE : View.GONE);
                                healthRv.setVisibility(ListUtils.isEmpty(healthList) ? View.GONE : View.VISIBLE);
                                if (e instanceof ApiException) {
                                    String apiException = ((ApiException) e).getErrorMessage();
                                    Toast.makeText(XHThis, apiException, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }));
                return null;
            }
        }, XHThis);
    }

    //获取直播列表
    public void getLiveList() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                try {
                    // Fetches page 1 with 5 live items; both numbers are sent as strings, and the
                    // cache API is requested under the name "MyLiveListAty" rather than this
                    // fragment's TAG.
                    addSubscribe(HttpManager.getInstance()
                            .getPinHuoNetCacheApi("MyLiveListAty")
                            .getLiveList(String.valueOf(1), String.valueOf(5))
                            .compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.handleResult())
                            .subscribeWith(new CommonSubscriber<List<MyliveBean>>(XHThis, false, "加载中") {
                                @Override
                                public void onNext(List<MyliveBean> obj) {
                                    super.onNext(obj);
                                    // Same replace-then-toggle rule as the article row: an empty
                                    // response shows empty_video and hides the row.
                                    videoList.clear();
                                    if (!ListUtils.isEmpty(obj)) {
                                        videoList.addAll(obj);
                                    }
                                    empty_video.setVisibility(ListUtils.isEmpty(videoList) ? View.VISIBLE : View.GONE);
                                    videoRv.setVisibility(ListUtils.isEmpty(videoList) ? View.GONE : View.VISIBLE);
                                    videoAdapter.setDatas(videoList);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    // Errors keep the previous videoList, and only ApiException
                                    // messages are shown.
                                    empty_video.setVisibility(ListUtils.isEmpty(videoList) ? View.VISIBLE : View.GONE);
                                    videoRv.setVisibility(ListUtils.isEmpty(videoList) ? View.GONE : View.VISIBLE);
                                    if (e instanceof ApiException) {
                                        String apiException = ((ApiException) e).getErrorMessage();
                                        Toast.makeText(XHThis, apiException, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, XHThis);
    }

    /**
     * The title comes from stored preferences, not from obj. With an assistant name it uses the
     * longer assistant wording at 12 sp; otherwise the shorter studio wording at 14 sp. The
     * organisation line always contains the separator: custName "A" with no title gives "A ｜ ".
     * The head image is only replaced when a non-empty path exists.
     */
    private void refreshHeadUI(UserData obj) {
        if (!StringUtil.isEmpty(PreferenceUtils.getInstance().getAssistName())) {
            title.setText(PreferenceUtils.getInstance().getNickName() + "医生互联网工作室助理" + PreferenceUtils.getInstance().getAssistName());
            title.setTextSize(12);
        } else {
            title.setText(PreferenceUtils.getInstance().getNickName() + "医生互联网工作室");
            title.setTextSize(14);
        }
        String content = "";
        if (!StringUtil.isEmpty(obj.getCustName())) {
            content = obj.getCustName();
        }
        content = content + " ｜ ";
        if (!StringUtil.isEmpty(obj.getTitle())) {
            content = content + obj.getTitle();
        }
        hospCst.setText(content);
        if (!StringUtil.isEmpty(obj.getHead())) {
            GlideUtls.glideCirclePic(XHThis, obj.getHead(), headIcon, R.drawable.ic_header_default, 8);
        }
        // Auth status 0 or 3 shows the verification link. Status 2 shows authEd and sysMode. Any
        // other value, such as 1, hides all three.
        if (obj.getAuth_Status() == 0 || obj.getAuth_Status() == 3) {
            goAuth.setVisibility(View.VISIBLE);
        } else {
            goAuth.setVisibility(View.GONE);
        }
        authEd.setVisibility(obj.getAuth_Status() == 2 ? View.VISIBLE : View.GONE);
        sysMode.setVisibility(obj.getAuth_Status() == 2 ? View.VISIBLE : View.GONE);
    }

    /**
     * Reloads only the head image, passing whatever getHead returns to GlideUtls with the default
     * drawable; exceptions are printed and swallowed.
     */
    public void refreshHead() {

        try {
            UserData userData = BWApplication.getInstance().getUserData();
            if(userData!=null){
                GlideUtls.glideCirclePic(XHThis, userData.getHead(), headIcon, R.drawable.ic_header_default, 8);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //欢迎语
    private void goWelCome() {
        // Fetches the saved welcome speech, then opens WelcomInputActivity with it. A non-null
        // response replaces content with its toString before the screen opens. On error the screen
        // opens only when the error is a NullPointerException; other errors go only to the default
        // handler.
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                        .getFrConsultWelSpeech()
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<Object>(XHThis, true, "加载中") {
                            @Override
                            public void onNext(Object obj) {
                                super.onNext(obj);
                                if (obj != null) {
                                    content = obj.toString();
                                }
                                goToWelComeAty(content);
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                if (e instanceof NullPointerException) {
                                    goToWelComeAty(content);
                                }
                            }
                        }));
                return null;
            }
        }, XHThis);
    }

    /**
     * Text handed to goToWelComeAty; starts empty.
     */
    String content = "";

    private void goToWelComeAty(String content) {
        Intent intent = new Intent(XHThis, WelcomInputActivity.class);
        // The parameter shadows the content field; the value passed in is what the next screen
        // receives as "content".
        intent.putExtra("content", content);
        startActivity(intent);
    }

    @Override
    public void OnBannerClick(Object data, int position) {
        try {
            // The browse report goes out first, subject to the 3.5-second throttle, and navigation
            // below happens either way. A position outside mBanList throws, and the exception is
            // caught below and printed.
            uploadClick(String.valueOf(mBanList.get(position).getPkid()));
            final BannerAdModel ad = mBanList.get(position);
            if (ad.getBanner_type() == 1) {//链接
                if (!StringUtil.isEmpty(ad.getLink_url()))
                    if (ad.getLink_url().toLowerCase().startsWith("http")) {
                        // An activity id that is present and not "0" opens the lucky-draw web
                        // screen with both url and id; otherwise the plain web screen gets only
                        // the url.
                        if (!StringUtil.isEmpty(ad.getActivityId()) && !ad.getActivityId().equals("0")) {
                            startActivity(new Intent(getActivity(), LuckDrawWebAty.class).putExtra("url", ad.getLink_url()).putExtra("id", ad.getActivityId()));
                        } else {
                            startActivity(new Intent(getActivity(), X5WebAty.class).putExtra("url", ad.getLink_url()));
                        }
                    }
            } else if (ad.getBanner_type() == 2) {//文章
                Intent intent = new Intent(getActivity(), BannerDetailAty.class);
                intent.putExtra("itemId", String.valueOf(ad.getPkid()));
                startActivity(intent);
            } else {
                // Other banner types act only when link_url equals the literal YLWZSL, which
                // starts the supplies claim request.
                if ("YLWZSL".equals(ad.getLink_url())) {
                    getMedicalSuppliesClaimInfo();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
