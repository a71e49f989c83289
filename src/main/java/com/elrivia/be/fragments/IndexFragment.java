/*
 * Drives the home screen: a three-column RecyclerView of nine function tiles, whose single header
 * holds the banner carousel, the latest system notice, a lucky-draw icon, the studio title and a
 * home-customization button. onViewCreated must run first, since it inflates the header, builds
 * the adapter and binds the banner that every refresh method writes into. refreshRedData runs an
 * AsyncTask that fetches index info and hands it to refreshUI for the title and the red dot on
 * tile 1. refreshBanner, refreshNotice and refreshLuckData take their data from outside callers.
 * Tile and banner clicks open screens, several only after an authorization or auth-state check,
 * and some first call the server through the host activity's subscription list.
 */
package com.elrivia.be.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.be.BWApplication;
import com.elrivia.be.ConstData;
import com.elrivia.be.R;
import com.elrivia.be.act.MainActivity;
import com.elrivia.be.act.adnotice.BannerDetailAty;
import com.elrivia.be.act.adnotice.SysNoticeWebDetailAty;
import com.elrivia.be.act.adnotice.model.SysNoticeBean;
import com.elrivia.be.act.banner.MyBannerImageAdapter;
import com.elrivia.be.act.chinesedrug.OpenChineseDrugAty;
import com.elrivia.be.act.drughouse.MyDrugHouseAty;
import com.elrivia.be.act.followup.FollowPlanListActivity;
import com.elrivia.be.act.index.PatientInviteActivity;
import com.elrivia.be.act.index.RoomCircleActivity;
import com.elrivia.be.act.index.RoomRecommendActivity;
import com.elrivia.be.act.index.RoomRecordsActivity;
import com.elrivia.be.act.live.MyLiveListAty;
import com.elrivia.be.act.luckdraw.LuckDrawWebAty;
import com.elrivia.be.act.luckdraw.MyLuckDrawAty;
import com.elrivia.be.act.material.MaterialAty;
import com.elrivia.be.act.material.MaterialInfoAty;
import com.elrivia.be.act.material.model.MaterialBean;
import com.elrivia.be.act.notice.MoreMsgActivity;
import com.elrivia.be.act.patient.SendGroupMsgActivity;
import com.elrivia.be.act.selfdefinehome.ConfigSelfHomeAty;
import com.elrivia.be.act.sign.OpenSignAty;
import com.elrivia.be.act.sign.moudle.SignBean;
import com.elrivia.be.act.subaccount.SubUtils;
import com.elrivia.be.act.web.X5WebAty;
import com.elrivia.be.activity.CommonSettingsActivity;
import com.elrivia.be.activity.ScheduleActivity;
import com.elrivia.be.base.BaseFragment;
import com.elrivia.be.base.BaseFragmentActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.adapter.MainAdapter;
import com.elrivia.be.di.http.model.BannerAdModel;
import com.elrivia.be.di.http.model.MainGirdBean;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.presenter.api.MessageApi;
import com.elrivia.be.presenter.data.IndexInfoData;
import com.elrivia.be.utils.AuthStatusUtls;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.PreferenceUtils;
import com.elrivia.be.utils.StringUtil;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 首页
 */
public class IndexFragment extends BaseFragment implements OnBannerListener {
    /**
     * Grid host; its adapter is created in onViewCreated and gets head as its header view.
     */
    private RecyclerView recyclerView;
    private MainAdapter mainAdapter;
    /**
     * Header layout inflated once in onViewCreated; the banner, notice text, lucky-draw icon,
     * title and switch button are all found inside it, so grid rebuilds re-add this same view
     * instead of inflating a new one.
     */
    private View head;

    /**
     * Latest index info from DataMsgGetAsyncTask; it stays null until the first fetch, and while
     * it is null the tile red dot is left at its default.
     */
    private IndexInfoData indexData;
    private RelativeLayout swotch;
    /**
     * 头部参数
     */
    private TextView tv_doc_name;
    private TextView tv_notify_text;
    //查看更多消息
    private TextView tv_notify_more_text;
    /**
     * Tile models in nameGrid order, so each model's list position equals its id and its index
     * into the name and icon arrays; index 1 carries the red dot.
     */
    List<MainGirdBean> list;
    /**
     * Result of the last supplies-claim request, kept so the auth-check callback can pass it on as
     * the obj extra.
     */
    MaterialBean materialBean;
    private boolean isSign;
    private ImageView luckdraw;
    private View bluepoint;
    /**
     * First notice from the last non-empty notice list; its type and pkid choose the screen opened
     * when the notice text is tapped.
     */
    private SysNoticeBean sysNoticeBean;


    public void refreshData() {
        refreshRedData();
    }

    /**
     * Replaces the banner data only for a non-empty list; a null or empty list keeps the current
     * banners on screen. Needs onViewCreated to have bound banner.
     */
    public void refreshBanner(List<BannerAdModel> openUnreadCounts) {
        if (!ListUtils.isEmpty(openUnreadCounts)) {
            mBanList.clear();
            mBanList.addAll(openUnreadCounts);
            setAdListRun(mBanList);
        }
    }

    public void refreshNotice(List<SysNoticeBean> data) {
        initNotice(data);
    }

    /**
     * Reads the lucky-draw list held on the application object. With exactly one activity the icon
     * opens its web page with name, url and id extras; with two or more it opens the list screen;
     * with none the icon is hidden and disabled.
     */
    public void refreshLuckData() {
        if (!ListUtils.isEmpty(BWApplication.luckList)) {
            luckdraw.setVisibility(View.VISIBLE);
            luckdraw.setEnabled(true);
            luckdraw.setOnClickListener(view ->
            {
                if (BWApplication.luckList.size() == 1) {
                    startActivity(new Intent(XHThis, LuckDrawWebAty.class).putExtra("name", BWApplication.luckList.get(0).getActivityName()).putExtra("url", BWApplication.luckList.get(0).getLinkUrl()).putExtra("id", String.valueOf(BWApplication.luckList.get(0).getActivityId())));
                } else {
                    startActivity(new Intent(XHThis, MyLuckDrawAty.class));
                }
            });
        } else {
            luckdraw.setVisibility(View.GONE);
            luckdraw.setEnabled(false);
        }
    }

    /**
     * Rebuilds every tile from scratch, so a change in which functions are open for the account
     * shows in both the open flag and the icon. Removing all headers before adding head back keeps
     * exactly one header at the top of the grid.
     */
    public void refreshSubView() {
        mainAdapter.removeAllHeaderView();
        mainAdapter.addHeaderView(head);

        // 助理
        final long assisId = PreferenceUtils.getInstance().getAssistId();

        list = new ArrayList<>();
        for (int i = 0; i < nameGrid.length; i++) {
            MainGirdBean mainGirdBean = new MainGirdBean();
            mainGirdBean.setId(i);
            mainGirdBean.setName(nameGrid[i]);
            // An open function takes the idsGrid icon at the same index and a closed one the
            // idsGrid_un icon, so both arrays must keep the length and order of nameGrid.
            if (SubUtils.isOpenFunction(nameGrid[i])) {
                mainGirdBean.setOpen(true);
                mainGirdBean.setRes(idsGrid[i]);

            } else {
                mainGirdBean.setOpen(false);
                mainGirdBean.setRes(idsGrid_un[i]);
            }
            list.add(mainGirdBean);
        }
        // The red dot is copied only once index info has arrived; otherwise the new model keeps
        // its default.
        if (indexData != null) {
            list.get(1).showRedMsg = indexData.isOrderUnread();
        }
        mainAdapter.setNewData(list);

    }

    /**
     * "3" is the only type DataMsgGetAsyncTask acts on; any other value makes the task fetch and
     * apply nothing.
     */
    public void refreshRedData() {
        new DataMsgGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), "3");
    }

    //物资申领
    public void getMedicalSuppliesClaimInfo() {
        try {
            // Reached from a banner whose link_url is "YLWZSL". The request runs only when
            // goAuthorization calls onGo, and it is added to the host activity's subscriptions,
            // which assumes the fragment sits in a BaseFragmentActivity; a thrown exception is
            // printed, not propagated.
            BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
                @Override
                public Object onGo() {
                    ((BaseFragmentActivity) getActivity()).addSubscribe(HttpManager.getInstance().getPinHuoNetCacheApi("IndexFragment")
                            .MedicalSuppliesClaimInfo()
                            .compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.handleResult())
                            .subscribeWith(new CommonSubscriber<MaterialBean>(getActivity()) {
                                @Override
                                public void onNext(MaterialBean payServiceInfo) {
                                    super.onNext(payServiceInfo);
                                    materialBean = payServiceInfo;
                                    if (materialBean != null) {
                                        // A status of 0 goes through the qualification check with
                                        // its own message and then to MaterialAty; any other
                                        // status goes straight to MaterialInfoAty. Both receive
                                        // the bean as the obj extra, and a null bean opens
                                        // nothing.
                                        if (materialBean.getStatus() == 0)
                                            AuthStatusUtls.checkAuthState(getActivity(), "您未上传资质证件，暂不允许申领物资", "material", materialBean, new AuthStatusUtls.GoNext() {
                                                @Override
                                                public void go() {
                                                    Intent intent = new Intent(getActivity(), MaterialAty.class);
                                                    intent.putExtra("obj", materialBean);
                                                    startActivity(intent);
                                                }
                                            });
                                        else {
                                            startActivity(new Intent(getActivity(), MaterialInfoAty.class).putExtra("obj", materialBean));
                                        }
                                    }


                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    if (e instanceof NullPointerException) {

                                    }

                                }
                            })
                    );
                    return null;
                }
            }, getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Image paths and the banners they came from, kept as parallel lists so a carousel position
     * maps straight to its BannerAdModel in OnBannerClick.
     */
    private List<String> images = new ArrayList<>();
    private List<BannerAdModel> shownBanList = new ArrayList<>();
    Banner banner;

    /**
     * Shows only banners with a non-empty file path: of three models where the second has no path,
     * images holds two paths and shownBanList the first and third models, so a click at position 1
     * opens the third. For an empty input both lists keep their old content and the carousel is
     * rebuilt from them.
     */
    private void setAdListRun(List<BannerAdModel> openUnreadCounts) {
        if (!ListUtils.isEmpty(openUnreadCounts)) {
            images.clear();
            shownBanList.clear();
            for (BannerAdModel bannerAdModel : openUnreadCounts) {
                if (!StringUtil.isEmpty(bannerAdModel.getFilePath())) {
                    images.add(bannerAdModel.getFilePath());
                    shownBanList.add(bannerAdModel);
                }
            }
        }
        // Each call sets a new adapter, a 3000 ms auto-loop, the indicator colors and this
        // fragment as the click listener.
        banner.setAdapter(new MyBannerImageAdapter(images, 2))
                .setLoopTime(3000)
                .isAutoLoop(true)
                .setIndicatorSelectedColor(ContextCompat.getColor(XHThis, R.color.color_main))
                .setIndicatorNormalColor(ContextCompat.getColor(XHThis, R.color.text_d9))
                .setOnBannerListener(this)
                .setIndicator(new CircleIndicator(XHThis));
    }

    /**
     * Time of the last reported banner click; the starting 0 lets the first click through.
     */
    private long lastClickTime = 0L;

    /**
     * Reports a banner view at most once per 3500 ms window (500 + 3000). After a report at 10,000
     * ms, a click at 12,000 gives 2,000 < 3,500 and is dropped, while one at 14,000 is sent and
     * starts a new window. Only the report is throttled; OnBannerClick still navigates on every
     * click.
     */
    private void uploadClick(String id) {
        if (System.currentTimeMillis() - lastClickTime < 500 + 3000) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        bannerBrowse(id);
    }

    /**
     * Sends the clicked banner's pkid to the server once authorization allows it; the reply is
     * only passed to the base subscriber, and an exception while building the request is printed
     * instead of thrown.
     */
    public void bannerBrowse(final String pkid) {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                try {

                    ((BaseFragmentActivity) getActivity()).addSubscribe(HttpManager.getInstance().getPinHuoNetCacheApi("IndexFragment")
                            .bannerBrowse(pkid)
                            .compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.handleResult())
                            .subscribeWith(new CommonSubscriber<Object>(getActivity()) {
                                @Override
                                public void onNext(Object datas) {
                                    super.onNext(datas);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    if (e instanceof NullPointerException) {
                                    }
                                }
                            })
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, getActivity());
    }

    /**
     * Only inflates the layout; all views are looked up in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_left, container, false);
    }

    /**
     * 功能模块
     */
    String[] nameGrid = {"医患邀请", "我的日程", "临时处方", "处方记录", "我的药房", "医生圈", "群发公告", "常用设置", "视频直播"};
    /**
     * Icons for open functions, index-matched to nameGrid.
     */
    int[] idsGrid = {R.drawable.g_01, R.drawable.g_02, R.drawable.g_03, R.drawable.g_04, R.drawable.g_05, R.drawable.g_06, R.drawable.g_07, R.drawable.g_08, R.drawable.g_09};
    /**
     * Icons for functions SubUtils reports as not open, index-matched to nameGrid.
     */
    int[] idsGrid_un = {R.drawable.un_g1, R.drawable.un_g2, R.drawable.un_g3, R.drawable.un_g4, R.drawable.un_g5, R.drawable.un_g6, R.drawable.un_g7, R.drawable.un_g8, R.drawable.un_g9};

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Inflated without a parent; the adapter, not the fragment layout, places it at the top of
        // the grid.
        head = LayoutInflater.from(getActivity()).inflate(R.layout.work_head, null);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        tv_notify_text = (TextView) head.findViewById(R.id.tv_notify_text);
        luckdraw = head.findViewById(R.id.luckdraw);
        bluepoint = head.findViewById(R.id.bluepoint);
        // Tapping the notice hides its unread dot on screen and opens the follow-up plan list on
        // tab 1 for type 7, or the web detail of the notice by pkid for any other type. Before a
        // notice has arrived the tap does nothing.
        tv_notify_text.setOnClickListener(v -> {
            if (sysNoticeBean != null) {
                bluepoint.setVisibility(View.INVISIBLE);
                if (sysNoticeBean != null) {
                    bluepoint.setVisibility(View.INVISIBLE);
                    if (sysNoticeBean.getType() == 7) {
                        startActivity(new Intent(XHThis, FollowPlanListActivity.class).putExtra("curTabPos", 1));
                    } else {
                        startActivity(new Intent(XHThis, SysNoticeWebDetailAty.class).putExtra("itemId", String.valueOf(sysNoticeBean.getPkid())));
                    }
                }
            }

        });

        tv_notify_more_text = (TextView) head.findViewById(R.id.tv_notify_more_text);
        tv_notify_more_text.setOnClickListener(v -> {

            startActivity(new Intent(getActivity(), MoreMsgActivity.class));
        });
        tv_doc_name = (TextView) head.findViewById(R.id.tv_doc_name);
        // getView() is non-null here because onCreateView has already returned the layout.
        recyclerView = getView().findViewById(R.id.rv_main);
        swotch = (RelativeLayout) head.findViewById(R.id.swotch);
        // 助理
        final long assisId = PreferenceUtils.getInstance().getAssistId();
        // A non-zero assistant id marks a sub-account, which gets no home-customization button.
        if (assisId != 0) { // 子账户
            swotch.setVisibility(View.GONE);
        } else {
            swotch.setVisibility(View.VISIBLE);
        }
        // Opening the home configuration screen first passes the auth-state check with the shared
        // tip message.
        swotch.setOnClickListener(v -> {
            AuthStatusUtls.checkAuthState(getActivity(), ConstData.Au_Tip_Message, () ->
                    startActivity(new Intent(XHThis, ConfigSelfHomeAty.class)));

        });
        mainAdapter = new MainAdapter(getActivity());
        mainAdapter.removeAllHeaderView();
        mainAdapter.addHeaderView(head);
        // Three tiles per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        list = new ArrayList<>();
        for (int i = 0; i < nameGrid.length; i++) {
            MainGirdBean mainGirdBean = new MainGirdBean();
            mainGirdBean.setId(i);
            mainGirdBean.setName(nameGrid[i]);
            if (SubUtils.isOpenFunction(nameGrid[i])) {
                mainGirdBean.setOpen(true);
                mainGirdBean.setRes(idsGrid[i]);

            } else {
                mainGirdBean.setOpen(false);
                mainGirdBean.setRes(idsGrid_un[i]);
            }
            list.add(mainGirdBean);
        }
        // Only applies if index info arrived before the view was built, as when the view is
        // recreated.
        if (indexData != null) {
            list.get(1).showRedMsg = indexData.isOrderUnread();
        }
        mainAdapter.setNewData(list);
        // Tile 8 opens the live-stream list directly; every other tile first passes the auth-state
        // check with the shared tip message, then its id picks the screen.
        mainAdapter.setListener(new MainAdapter.OnGridItemClickListener() {
            @Override
            public void OnClick(MainGirdBean item) {
                if (item.getId() == 8) {
                    Intent intent = new Intent(getActivity(), MyLiveListAty.class);
                    startActivity(intent);
                } else {
                    AuthStatusUtls.checkAuthState(getActivity(), ConstData.Au_Tip_Message, new AuthStatusUtls.GoNext() {
                        @Override
                        public void go() {

                            switch (item.getId()) {
                                case 0: {//医患邀请
                                    Intent intent = new Intent(getActivity(), PatientInviteActivity.class);
                                    startActivity(intent);
                                    break;
                                }
                                case 1: {//日程
                                    Intent intent = new Intent(getActivity(), ScheduleActivity.class);
                                    startActivity(intent);
                                    break;
                                }
                                case 2: {//临时处方
                                    // Opens nothing directly; getSignatureInfo first asks the
                                    // server about the signature setup.
                                    getSignatureInfo();
                                    break;
                                }
                                case 3: {//处方记录
                                    Intent intent = new Intent(getActivity(), RoomRecordsActivity.class);
                                    startActivity(intent);
                                    break;
                                }
                                case 4: {//我的药房
                                    Intent intent = new Intent(getActivity(), MyDrugHouseAty.class);
                                    startActivity(intent);
                                    break;
                                }
                                case 5: {//医生圈
                                    Intent intent = new Intent(getActivity(), RoomCircleActivity.class);
                                    startActivity(intent);
                                    break;
                                }
                                case 6: {//公告
                                    Intent intent = new Intent(getActivity(), SendGroupMsgActivity.class);
                                    getActivity().startActivity(intent);
                                    break;
                                }
                                case 7: {//常用设置
                                    Intent intent = new Intent(getActivity(), CommonSettingsActivity.class);
                                    startActivity(intent);
                                    break;
                                }

                            }
                        }
                    });
                }
            }
        });
        recyclerView.setAdapter(mainAdapter);
        // Bound last, so banner is null until onViewCreated has finished.
        banner = head.findViewById(R.id.banner);

    }

    /**
     * Sets the title from preferences on every call; everything after needs index info. A
     * non-empty assistant name gives the longer assistant title at 14sp, otherwise the plain
     * studio title at 16sp. Any exception is printed, not propagated.
     */
    private void refreshUI() {
        try {

            if (tv_doc_name != null) {
                if (!StringUtil.isEmpty(PreferenceUtils.getInstance().getAssistName())) {
                    tv_doc_name.setText(PreferenceUtils.getInstance().getNickName() + "医生互联网工作室助理" + PreferenceUtils.getInstance().getAssistName());
                    tv_doc_name.setTextSize(14);
                } else {
                    tv_doc_name.setText(PreferenceUtils.getInstance().getNickName() + "医生互联网工作室");
                    tv_doc_name.setTextSize(16);
                }
            }
            if (indexData == null) {
                return;
            }

            // Updates only the stored tile model and its one item instead of resetting the whole
            // list, and only once the grid has been built.
            if (!ListUtils.isEmpty(list)
                    && mainAdapter != null) {
                list.get(1).showRedMsg = indexData.isOrderUnread();
                mainAdapter.setData(1, list.get(1));
                mainAdapter.notifyItemChanged(1);
            }

            // Passes the overall unread flag to the main activity through its static instance.
            MainActivity.mInstance.updateIndexUnreadLabel(indexData.isIndexUnread());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Full banner list from the last non-empty refreshBanner; setAdListRun filters it into what is
     * shown.
     */
    List<BannerAdModel> mBanList = new ArrayList<>();


    @Override
    public void OnBannerClick(Object data, int position) {
        try {
            // position indexes the banners actually shown. An index outside the list, or any failure while
            // navigating, is swallowed by the catch below.
            uploadClick(String.valueOf(shownBanList.get(position).getPkid()));
            // The same shown banner whose pkid was just reported.
            BannerAdModel bannerAdModel = shownBanList.get(position);
            // Type 1 opens a web link only when link_url starts with "http", ignoring case; a
            // non-empty activityId other than "0" sends it to the lucky-draw page with that id,
            // otherwise to the plain web view. Type 2 opens the in-app banner detail by pkid. Any
            // other type acts only when link_url equals "YLWZSL".
            if (bannerAdModel.getBanner_type() == 1) {
                if (!StringUtil.isEmpty(bannerAdModel.getLink_url()) && bannerAdModel.getLink_url().toLowerCase().startsWith("http")) {
                    if (!StringUtil.isEmpty(bannerAdModel.getActivityId()) && !bannerAdModel.getActivityId().equals("0"))
                        startActivity(new Intent(getActivity(), LuckDrawWebAty.class).putExtra("url", bannerAdModel.getLink_url()).putExtra("id", bannerAdModel.getActivityId()));
                    else {
                        startActivity(new Intent(getActivity(), X5WebAty.class).putExtra("url", bannerAdModel.getLink_url()));
                    }
                }
            } else if (bannerAdModel.getBanner_type() == 2) {
                Intent intent = new Intent(getActivity(), BannerDetailAty.class);
                intent.putExtra("itemId", String.valueOf(bannerAdModel.getPkid()));
                startActivity(intent);
            } else {
                if ("YLWZSL".equals(bannerAdModel.getLink_url())) {
                    getMedicalSuppliesClaimInfo();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 初始化消息条
     */
    private void initNotice(List<SysNoticeBean> data) {
        // An empty list leaves the previous notice, text and dot unchanged. Only the first notice
        // is shown; a read_flag of "1" hides the dot, while any other or empty flag shows it.
        if (!ListUtils.isEmpty(data)) {
            sysNoticeBean = data.get(0);
            if (sysNoticeBean != null) {
                tv_notify_text.setText("" + sysNoticeBean.getTitle());
                if (!StringUtil.isEmpty(sysNoticeBean.getRead_flag()) && sysNoticeBean.getRead_flag().equals("1")) {
                    bluepoint.setVisibility(View.INVISIBLE);
                } else {
                    bluepoint.setVisibility(View.VISIBLE);
                }
            } else {
                bluepoint.setVisibility(View.INVISIBLE);
            }

        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Hidden fragments skip the fetch; a visible one fetches fresh index info on every resume.
        if (!isHidden()) {
            refreshRedData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    protected boolean isConflict;

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key is written only when the flag is true; a false flag leaves the bundle without
        // it.
        if (isConflict) {
            outState.putBoolean("isConflict", true);
        }
    }

    /**
     * Fetches index info on a background thread and applies it on the main thread in
     * onPostExecute.
     */
    private class DataMsgGetAsyncTask extends AsyncTask<String, String, String> {
        MessageApi restApi = new MessageApi();
        int refreshType = 0;
        String type = "";


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            // Stored on the task because onPostExecute cannot see the arguments and must check the
            // type again.
            type = args[0];
            if (type.equals("3")) {
                restApi.IndexInfoGet();
            }
            return null;
        }


        @Override
        protected void onPostExecute(String result) {
            if (type.equals("3")) {
                // indexData is replaced even when the new value is null; in that case isSign and
                // the screen keep their old state.
                indexData = restApi.getIndexInfoData();
                if (indexData != null) {
                    isSign = indexData.isSign();
                    refreshUI();
                }
            }
            super.onPostExecute(result);
        }
    }


    /**
     * Asks the server for the signature settings behind a loading dialog once authorization allows
     * it. An open signature leads to goOpenDurg, a closed one to the prompt offering the signature
     * setup screen, and a null bean does nothing.
     */
    public void getSignatureInfo() {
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
                            public void onNext(SignBean newTaskBean) {
                                super.onNext(newTaskBean);
                                if (newTaskBean != null) {
                                    if (!newTaskBean.isIsOpen()) {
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
        // isShowRight is true only when the stored Chinese state is exactly 2.
        boolean isShowRight = PreferenceUtils.getInstance().getChineseState() == 2;
        // With the Chinese-drug-first preference set, the Chinese drug screen opens with the
        // right-side option always shown; otherwise the recommendation screen opens with it only
        // for state 2. Both are marked temporary through isTmp.
        if (PreferenceUtils.getInstance().getChineseFirst()) {
            startActivity(new Intent(XHThis, OpenChineseDrugAty.class).putExtra("isShowRight", true).putExtra("isTmp", true));
        } else {
            startActivity(new Intent(XHThis, RoomRecommendActivity.class).putExtra("isShowRight", isShowRight).putExtra("isTmp", true));
        }
    }

    /**
     * Shows a full-screen, focusable confirm popup with the given text; confirm dismisses it and
     * opens the signature setup, cancel only dismisses it. The window behind is dimmed to 0.7
     * while the popup is up, and the dismiss listener sets it back to 1.0 for either button.
     */
    @SuppressLint("InflateParams")
    public void showSignPopWindow(String content) {
        //设置contentView
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_content_sureandcancel, null);
        final PopupWindow mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        //点击确定
        TextView tv_sure = (TextView) contentView.findViewById(R.id.tv_item_ok);
        //点击取消
        TextView tv_cancle = (TextView) contentView.findViewById(R.id.tv_item_cancel);
        //要显示的文字内容
        TextView tv_content = (TextView) contentView.findViewById(R.id.tv_content);
        tv_content.setText(content);
        tv_sure.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
        tv_sure.setText("去设置");
        tv_cancle.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black1f));

        //确定监听
        tv_sure.setOnClickListener(v -> {
            mPopWindow.dismiss();
            startActivity(new Intent(XHThis, OpenSignAty.class));

        });
        tv_cancle.setOnClickListener(v -> mPopWindow.dismiss());

        mPopWindow.setOutsideTouchable(true); // 设置可以点击
        try {
            // Measuring with 0, 0 (unspecified in both directions) sizes the content before it is
            // shown; a failure is only printed.
            contentView.measure(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        backgroundAlpha(0.7f);
        mPopWindow.showAtLocation(getActivity().getWindow().getDecorView(),
                Gravity.CENTER, 0, 0);
        mPopWindow.setOnDismissListener(() -> backgroundAlpha(1.0f));
    }

    /**
     * Changes the alpha of the whole activity window, so each dimming call needs a matching call
     * with 1.0; getActivity() is used without a check, so the fragment must be attached.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getActivity().getWindow().setAttributes(lp);
    }

}
