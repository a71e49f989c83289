/*
 * Shows a paged list of articles filtered by category, publish status, search keyword and date
 * range, with a side drawer for the status and date filters. onCreate reads an optional "obj"
 * extra, wires views and listeners, then fetches the categories; when they arrive, initMenuData
 * selects the first category (and its first child, if any) and loads page 1 through getFirstData
 * and getNewsList. The fields categoryId, displayType, type, page, isRefresh, startDate, endDate
 * and the search text are shared state that getNewsList turns into request parameters. The
 * response decides whether a two-column grid (articleTwoAdapter over twoList) or a one-column list
 * (articleOneAdapter over oneList) is shown. Tapping an item opens one of two detail screens,
 * chosen by the item's own type.
 */
package com.elrivia.be.act.article;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.be.R;
import com.elrivia.be.act.article.adapter.ArticleOneAdapter;
import com.elrivia.be.act.article.adapter.ArticleTwoAdapter;
import com.elrivia.be.act.article.adapter.MenuAdapter;
import com.elrivia.be.act.article.adapter.SubTagAdapter;
import com.elrivia.be.act.article.mode.NewsCategories;
import com.elrivia.be.act.article.mode.NewsData;
import com.elrivia.be.act.drughouse.bean.MyGridDivider;
import com.elrivia.be.act.index.article.ArticleDetailActiivty;
import com.elrivia.be.act.index.article.NewArticleActivity;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.exception.ApiException;
import com.elrivia.be.di.http.model.XhMessageStatus;
import com.elrivia.be.eventbus.BusEvent;
import com.elrivia.be.eventbus.EventBusId;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.utils.DateUtil;
import com.elrivia.be.utils.DisplayUtil;
import com.elrivia.be.utils.FunctionHelper;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.SelTimeUtils;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.widget.MaxHeightRecyclerView;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles the drawer toggles, the filter button, new-article, send-history, search and clear
 * buttons in onClick; the date pickers and the drawer's confirm and reset buttons use their own
 * lambdas.
 */
public class MainArticleAty extends BaseActivity implements View.OnClickListener {
    /**
     * Points at the latest created instance; it is set in onCreate and cleared in onDestroy.
     */
    public static MainArticleAty mInstance;
    /**
     * Horizontal row of top-level categories; its click listener rebuilds subList and reloads the
     * list.
     */
    MenuAdapter menuAdapter;
    LinearLayout bottom;
    View drawer_content;
    TextView sendHis;
    TextView tvStart, tvEnd, tvReset, tvSure, addArticle, typeYes, typeNo;//选择开始结束时间
    /**
     * An empty string means no date filter: getNewsList sends startDate and endDate only when they
     * are non-empty, and tvReset sets both back to "".
     */
    String startDate="";
    String endDate="";
    DrawerLayout mDrawerLayout;
    View view_right;

    EditText et_search;
    ImageView clear;
    /**
     * Pending publish-status choice in the drawer (true = published); it is copied into type only
     * when tvSure is pressed.
     */
    boolean isSelSend=true;
    RecyclerView menuRv;
    private SmartRefreshLayout refreshLayout;

    MaxHeightRecyclerView subRecycler;
    SubTagAdapter subTagAdapter;
    View view,empty;
    RecyclerView recyclerView;

    List<NewsCategories> menuList = new ArrayList<>();
    /**
     * Children of the currently selected top-level category; each entry's check flag drives the
     * highlight in SubTagAdapter.
     */
    List<NewsCategories> subList = new ArrayList<>();

    /**
     * Id of the selected leaf category, kept as a string; it is sent only while type is not 0.
     */
    String categoryId;
    List<NewsData> twoList = new ArrayList<>();
    ArticleTwoAdapter articleTwoAdapter;
    /**
     * Page number sent as "pageindex", starting at 1; load-more increments it before the request
     * and onError rolls it back.
     */
    int page;
    int size = 20;
    /**
     * True when the next response must replace the lists instead of being appended to them.
     */
    boolean isRefresh = true;

    private int type = 1;//未发布=0 已发布=1

    private int displayType = 1;//展示UI：1-列表 2-九宫格
    ArticleOneAdapter articleOneAdapter;

    List<NewsData> oneList = new ArrayList<>();
    /**
     * Non-null when the screen is opened with an "obj" extra; it hides the bottom bar and filter
     * button and is forwarded to both detail screens.
     */
    XhMessageStatus obj;
    ArticleOneAdapter oneAdapter;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.aty_mainarticle);
        mInstance = this;
        // Read before setView, because setView uses obj to decide the bottom bar and filter
        // visibility.
        obj = (XhMessageStatus) this.getIntent().getSerializableExtra("obj");
        findViews();
        setView();
        // The first list load waits for this call: it starts from initMenuData once the categories
        // have arrived.
        getNewsCategories();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only when the reference still points at this instance, so a newer instance that
        // has already replaced it keeps its reference when an older one is destroyed.
        if (mInstance == this) {
            mInstance = null;
        }
    }

    /**
     * 初始化组件
     */
    private void findViews() {
        bottom = findViewById(R.id.bottom);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        drawer_content=findViewById(R.id.drawer_content);
        // Making the drawer panel clickable makes it consume taps, so they do not fall through to
        // the list behind it.
        drawer_content.setClickable(true);
        tvReset = findViewById(R.id.tvReset);
        tvSure =findViewById(R.id.tvSure);
        tvStart = findViewById(R.id.tvStart);
        tvEnd = findViewById(R.id.tvEnd);
        typeYes = findViewById(R.id.typeYes);
        typeNo = findViewById(R.id.typeNo);
        menuRv=findViewById(R.id.menuRv);
        menuAdapter=new MenuAdapter(XHThis);
        sendHis=findViewById(R.id.sendHis);
        addArticle=findViewById(R.id.addArticle);
        subRecycler=findViewById(R.id.subRecycler);
        view=findViewById(R.id.view);
        recyclerView=findViewById(R.id.recyclerView);
        findViewById(R.id.tv_search).setOnClickListener(this);
        et_search=findViewById(R.id.et_search);
        empty=findViewById(R.id.empty);
        ((ImageView) findViewById(R.id.left_iv)).setImageResource(R.drawable.topbar_back);
        ((ImageView) findViewById(R.id.right_tv_iv)).setImageResource(R.drawable.iv_sx);
        ((ImageView) findViewById(R.id.right_tv_iv)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.right_tv)).setText("筛选");
        ((TextView) findViewById(R.id.right_tv)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.right_tv)).setTextColor(ContextCompat.getColor(XHThis, R.color.text_black1f));
        findViewById(R.id.left_iv).setVisibility(View.VISIBLE);
        findViewById(R.id.left_iv).setOnClickListener(view -> finish());
        ((TextView) findViewById(R.id.title_tv)).setText("患教文章");
        view_right=findViewById(R.id.view_right);
        clear=findViewById(R.id.clear);
        refreshLayout = findViewById(R.id.refreshLayout);


    }

    /**
     * 设置相关的显示内容
     */
    private void setView() {

        // Opened from a message (obj present): the bottom bar and filter entry are hidden;
        // otherwise both are shown.
        if (obj != null) {
            //从消息进入时隐藏底部栏和筛选按钮
            bottom.setVisibility(View.GONE);
            findViewById(R.id.view_right).setVisibility(View.GONE);
        } else {
            bottom.setVisibility(View.VISIBLE);
            findViewById(R.id.view_right).setVisibility(View.VISIBLE);
        }
        // Selecting a top-level category highlights only that tab and replaces subList with its
        // children. If there are children, the first child is selected, and categoryId and
        // displayType come from it instead of from the parent. Example: parent id 5 with children
        // 8 and 9 gives categoryId "8".
        menuAdapter.setLister(position -> {
            categoryId=""+menuList.get(position).getId();
            displayType=menuList.get(position).getDisplayType();
            if(!ListUtils.isEmpty(menuList)){
                for (NewsCategories bean : menuList) {
                    bean.setCheck(false);
                }
                menuList.get(position).setCheck(true);
                menuAdapter.setNewData(menuList);
            }
            subList.clear();
            if(!ListUtils.isEmpty(menuList.get(position).getChildren())){
                subList.addAll(menuList.get(position).getChildren());
                for (NewsCategories bean : subList) {
                    bean.setCheck(false);
                }
                subList.get(0).setCheck(true);
                categoryId=""+subList.get(0).getId();
                displayType=subList.get(0).getDisplayType();
            }
            // The sub-tag row and its divider are hidden when the chosen category has no children.
            subRecycler.setVisibility(ListUtils.isEmpty(subList)?View.GONE:View.VISIBLE);
            view.setVisibility(ListUtils.isEmpty(subList)?View.GONE:View.VISIBLE);
            subTagAdapter.setNewData(subList);
            // Smoothly scrolls the menu row to the tapped tab.
            if(menuRv.getLayoutManager()!=null) {
                RecyclerView.SmoothScroller smoothScroller = new CenterSmoothScroller(recyclerView.getContext());
                smoothScroller.setTargetPosition(position);
                menuRv.getLayoutManager().startSmoothScroll(smoothScroller);
            }
            // Any category change restarts from page 1 with the new categoryId and displayType.
            getFirstData();
        });
        menuRv.setLayoutManager(new LinearLayoutManager(XHThis, LinearLayoutManager.HORIZONTAL,false));
        menuRv.setAdapter(menuAdapter);

        // Flexbox wraps the tags onto as many rows as they need. Vertical scrolling is disabled,
        // so the tag list does not scroll by itself.
        FlexboxLayoutManager manager=new FlexboxLayoutManager(XHThis,FlexDirection.ROW,FlexWrap.WRAP){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        subRecycler.setLayoutManager(manager);
        subTagAdapter=new SubTagAdapter(XHThis);
        // A sub-tag click changes only the leaf selection; the top-level tab stays as it is.
        subTagAdapter.setLister(position -> {
            categoryId=""+subList.get(position).getId();
            displayType=subList.get(position).getDisplayType();
            if(!ListUtils.isEmpty(subList)){
                for (NewsCategories bean : subList) {
                    bean.setCheck(false);
                }
                subList.get(position).setCheck(true);
                subTagAdapter.setNewData(subList);
            }
            getFirstData();

        });
        subRecycler.setAdapter(subTagAdapter);

        // Starts as one column with its own vertical scrolling disabled; paging comes from
        // refreshLayout's pull-down and load-more. getNewsList replaces this manager on every
        // response.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(XHThis, 1) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setLayoutManager(gridLayoutManager);
        // 10dp spacing in both directions, converted to pixels for the divider.
        recyclerView.addItemDecoration(new MyGridDivider(DisplayUtil.dip2px(XHThis, 10), DisplayUtil.dip2px(XHThis, 10), false));

        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        articleOneAdapter=new ArticleOneAdapter(XHThis);
        // Item type 0 opens ArticleDetailActiivty with "itemId" and an inverted status flag: with
        // the unpublished filter (type 0), "type" is passed as 1, otherwise as 0. Item type 1
        // opens ArticleDetailAty with "pid". Any other item type does nothing.
        articleOneAdapter.setLister(position -> {
            switch (oneList.get(position).getType()){
                case 0:
                    startActivity(new Intent(XHThis, ArticleDetailActiivty.class).putExtra("type",type==0?1:0).putExtra("obj",obj).putExtra("itemId",String.valueOf(oneList.get(position).getPkid())).putExtra("articleType", String.valueOf(oneList.get(position).getType())));
                    break;
                case 1:
                    startActivity(new Intent(XHThis, ArticleDetailAty.class).putExtra("obj",obj).putExtra("pid",String.valueOf(oneList.get(position).getPkid())).putExtra("type",String.valueOf(oneList.get(position).getType())));
                    break;
                default:break;
            }
        });

        articleTwoAdapter=new ArticleTwoAdapter(XHThis);
        // The same routing as the list adapter, reading from twoList for the grid layout.
        articleTwoAdapter.setLister(position -> {
            switch (twoList.get(position).getType()){
                case 0:
                    startActivity(new Intent(XHThis, ArticleDetailActiivty.class).putExtra("type",type==0?1:0).putExtra("obj",obj).putExtra("itemId",String.valueOf(twoList.get(position).getPkid())).putExtra("articleType", String.valueOf(twoList.get(position).getType())));
                    break;
                case 1:
                    startActivity(new Intent(XHThis, ArticleDetailAty.class).putExtra("obj",obj).putExtra("pid",String.valueOf(twoList.get(position).getPkid())).putExtra("type",String.valueOf(twoList.get(position).getType())));
                    break;
                default:break;
            }
        });
        // The one-column adapter is the initial one; getNewsList swaps adapters according to type
        // and displayType.
        recyclerView.setAdapter(articleOneAdapter);


        refreshLayout.setRefreshHeader(new ClassicsHeader(XHThis));
        refreshLayout.setRefreshFooter(new ClassicsFooter(XHThis));
        refreshLayout.setEnableLoadMore(true);
        // Pull-down always goes back to page 1 and replaces the shown items.
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            isRefresh = true;
            page = 1;
            getNewsList();
        });

        // Load-more requests the next page and appends it; if the request fails, onError undoes
        // the increment.
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            isRefresh = false;
            page++;
            getNewsList();
        });



        clear.setOnClickListener(this);
        view_right.setOnClickListener(this);
        typeYes.setOnClickListener(this);
        typeNo.setOnClickListener(this);
        sendHis.setOnClickListener(this);
        addArticle.setOnClickListener(this);

        //选择时间
        tvStart.setOnClickListener((view -> {
            // Ignores repeated taps that FunctionHelper treats as too fast.
            if (FunctionHelper.isFastClick()) {
                return;
            }
            // Opening the picker with no start date stores the first day of the current month, so
            // the date becomes a real filter even if the user only dismisses the picker. The
            // picker range runs from DateUtil.getCommonStartTime() to today.
            if (StringUtil.isEmpty(startDate)) {
                startDate = DateUtil.getCurMonthFirstDay();
            }
            SelTimeUtils.selectTime(XHThis, "请选择时间", DateUtil.getCommonStartTime(), DateUtil.getRealTimeStr(DateUtil.getCurrentDate()), DateUtil.getRealTimeStr(startDate), startDate -> {
                // The lambda parameter shadows the field, so "this." is needed to store the picked
                // value.
                this.startDate = startDate;
                tvStart.setText(startDate);
            });
        }));
        tvEnd.setOnClickListener((view -> {
            if (FunctionHelper.isFastClick()) {
                return;
            }
            // With no end date yet, today is stored as the default end, in the same way as the
            // start date.
            if (StringUtil.isEmpty(endDate)) {
                endDate = DateUtil.getCurrentDate();
            }
            SelTimeUtils.selectTime(XHThis, "请选择时间", DateUtil.getCommonStartTime(),DateUtil.getRealTimeStr( DateUtil.getCurrentDate()), DateUtil.getRealTimeStr(endDate), endDate -> {
                this.endDate = endDate;
                tvEnd.setText(endDate);
            });
        }));
        //点击确定
        tvSure.setOnClickListener(view -> {
            if (mDrawerLayout != null) {
                mDrawerLayout.closeDrawers();
            }
            type=isSelSend?1:0;
            changeTabUI();
            getFirstData();
        });

        //点击重置
        tvReset.setOnClickListener((view) -> {
            endDate = "";
            startDate = "";
            isSelSend = true;
            changeSendType();

            tvStart.setText(startDate);
            tvEnd.setText(endDate);
        });

        oneAdapter = new ArticleOneAdapter(XHThis);


    }

    //接收事件通知
    @Override
    public void onEventMainThread(BusEvent event) {
        // Only ReFresh_Article is handled. When its data is present it must be an Integer status
        // (0 or 1) that sets type and the drawer toggle; either way page 1 is reloaded.
        if (event == null) {
            return;
        }
        //筛选
        if (event.id == EventBusId.ReFresh_Article) {
            if(event.data!=null){
                type=(int)event.data;
                isSelSend=(type==1)?true:false;
                changeTabUI();
            }
            getFirstData();
        }
    }
    /**
     * Category rows appear only for published articles, which matches getNewsList leaving out
     * categoryId when type is 0.
     */
    private void changeTabUI(){
        menuRv.setVisibility(!isSelSend?View.GONE:View.VISIBLE);
        subRecycler.setVisibility(!isSelSend?View.GONE:View.VISIBLE);
        view.setVisibility(!isSelSend?View.GONE:View.VISIBLE);
    }
    //获取第一页
    private void getFirstData(){
        isRefresh = true;
        page = 1;
        getNewsList();
    }
    @Override
    public void onClick(final View v) {
        int id = v.getId();
        //退出
        if (id == R.id.left_iv) {
            finish();
        //筛选
        } else if (id == R.id.view_right) {
            // The filter button toggles the drawer. When it opens, the labels show the stored
            // dates or the defaults; a default shown here is only text until a picker stores it.
            if (mDrawerLayout.isDrawerOpen(drawer_content)) {
                mDrawerLayout.closeDrawers();
            } else {
                if (StringUtil.isEmpty(startDate)) {
                    tvStart.setText(DateUtil.getCurMonthFirstDay());
                } else {
                    tvStart.setText(startDate);
                }
                if (StringUtil.isEmpty(endDate)) {
                    tvEnd.setText(DateUtil.getCurrentDate());
                } else {
                    tvEnd.setText(endDate);
                }
                // Any unconfirmed toggle from an earlier opening is discarded and the toggle is
                // resynced to the applied type.
                isSelSend=(type==1)?true:false;
                changeSendType();
                mDrawerLayout.openDrawer(drawer_content);
            }
        //已发布
        } else if (id == R.id.typeYes) {
            // Tapping the toggle that is already selected returns without redrawing.
            if(isSelSend){
                return;
            }
            isSelSend=true;
            changeSendType();
        //未发布
        } else if (id == R.id.typeNo) {
            if(!isSelSend){
                return;
            }
            isSelSend=false;
            changeSendType();
        //新建文章
        } else if (id == R.id.addArticle) {
            startActivity(new Intent(XHThis,NewArticleActivity.class));
        //发送记录
        } else if (id == R.id.sendHis) {
            startActivity(new Intent(XHThis,ArticleSendHisActivity.class));
        //搜索
        } else if (id == R.id.tv_search) {
            // Search reloads page 1; getNewsList reads the keyword from et_search.
            getFirstData();
        //清除
        } else if (id == R.id.clear) {
            // Clearing only empties the text; the list reloads on the next search or filter
            // change.
            et_search.setText("");
        }
    }
    /**
     * Both toggles are first reset to the neutral style, then the selected one is restyled, so
     * exactly one is highlighted.
     */
    private void changeSendType(){
        typeYes.setBackgroundResource(R.drawable.bg_btn_f567);
        typeNo.setBackgroundResource(R.drawable.bg_btn_f567);
        typeYes.setTextColor(ContextCompat.getColor(XHThis,R.color.color_787d));
        typeNo.setTextColor(ContextCompat.getColor(XHThis,R.color.color_787d));
        if(isSelSend){
            typeYes.setBackgroundResource(R.drawable.bg_stoke_main30);
            typeYes.setTextColor(ContextCompat.getColor(XHThis,R.color.color_main));
        }else{
            typeNo.setBackgroundResource(R.drawable.bg_stoke_main30);
            typeNo.setTextColor(ContextCompat.getColor(XHThis,R.color.color_main));
        }
    }
    /**
     * 获取文章分类
     */
    public void getNewsCategories() {
        try {
            // The request is built and subscribed inside the onGo callback passed to
            // goAuthorization; the try/catch only logs exceptions thrown while making that call.
            BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
                @Override
                public Object onGo() {
                    addSubscribe(HttpManager.getInstance().getPinHuoNetCacheApi(TAG).getNewsCategories()
                            .compose(RxUtil.rxSchedulerHelper()).compose(RxUtil.handleResult()).subscribeWith(new CommonSubscriber<List<NewsCategories>>(XHThis) {
                                @Override
                                public void onNext(List<NewsCategories> list) {
                                    super.onNext(list);
                                    // Results are appended to menuList. initMenuData runs even for
                                    // an empty result, so the category rows are hidden and page 1
                                    // still loads without a category.
                                    if(!ListUtils.isEmpty(list)){
                                        menuList.addAll(list);
                                    }
                                    initMenuData();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    // Only an ApiException shows its message as a toast.
                                    if (e instanceof ApiException) {
                                        String errorMessage = ((ApiException) e).getErrorMessage();
                                        Toast.makeText(XHThis,errorMessage,Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }));
                    return null;
                }
            }, XHThis);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Hides the category rows when there are no categories. Otherwise it selects the first
     * top-level category, and its first child when it has children, so categoryId and displayType
     * come from the most specific selection before page 1 is requested.
     */
    private void initMenuData(){
        menuRv.setVisibility(ListUtils.isEmpty(menuList)?View.GONE:View.VISIBLE);
        subRecycler.setVisibility(ListUtils.isEmpty(menuList)?View.GONE:View.VISIBLE);
        view.setVisibility(ListUtils.isEmpty(menuList)?View.GONE:View.VISIBLE);
        if(!ListUtils.isEmpty(menuList)){
            menuList.get(0).setCheck(true);
            categoryId=""+menuList.get(0).getId();
            displayType=menuList.get(0).getDisplayType();
            if(!ListUtils.isEmpty(menuList.get(0).getChildren())){
                subList.addAll(menuList.get(0).getChildren());
                subList.get(0).setCheck(true);
                displayType=subList.get(0).getDisplayType();
                categoryId=""+subList.get(0).getId();
                view.setVisibility(View.VISIBLE);
                subRecycler.setVisibility(View.VISIBLE);
            }else{
                view.setVisibility(View.GONE);
                subRecycler.setVisibility(View.GONE);
            }
        }
        menuAdapter.setNewData(menuList);
        subTagAdapter.setNewData(subList);
        getFirstData();
    }
    /**
     * 获取文章列表
     */
    private void getNewsList() {
        // The keyword is read when the request starts, not when the callback runs.
        final String keyword=et_search.getText().toString();
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                Map<String, Object> map = new HashMap<>();
                map.put("pageindex", page);
                map.put("pagesize", size);
                map.put("NewsTitle", keyword);
                map.put("status", type);
                // The category applies only to published articles, and only when one is selected.
                if(type!=0 && !StringUtil.isEmpty(categoryId)){
                    map.put("categoryId", categoryId);
                }
                if(!StringUtil.isEmpty(startDate)){
                    map.put("startDate", startDate);
                }
                if(!StringUtil.isEmpty(endDate)){
                    map.put("endDate",endDate);
                }
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).getNewsList(map)
                        .compose(RxUtil.rxSchedulerHelper()).compose(RxUtil.handleResult()).subscribeWith(new CommonSubscriber<List<NewsData>>(XHThis,false,"") {
                            @Override
                            public void onNext(List<NewsData> list) {
                                super.onNext(list);
                                // A refresh clears both lists and ends the pull-down indicator;
                                // load-more ends its footer and appends. Example: page 2 with 20
                                // items grows a 20-item list to 40.
                                if(isRefresh){
                                    twoList.clear();
                                    oneList.clear();
                                    refreshLayout.finishRefresh();
                                }else{
                                    refreshLayout.finishLoadMore();
                                }
                                if(!ListUtils.isEmpty(list)){
                                    // Rows go to twoList only for published articles in grid mode
                                    // (displayType 2); every other combination uses oneList.
                                    if(type==1 && displayType==2) {
                                        twoList.addAll(list);
                                    }else{
                                        oneList.addAll(list);
                                    }
                                }
                                //九宫格
                                if(type==1 && displayType==2){
                                    GridLayoutManager gridLayoutManager = new GridLayoutManager(XHThis, 2) {
                                        @Override
                                        public boolean canScrollVertically() {
                                            return false;
                                        }
                                    };
                                    recyclerView.setLayoutManager(gridLayoutManager);
                                    recyclerView.setAdapter(articleTwoAdapter);
                                    articleTwoAdapter.setNewData(twoList);
                                    empty.setVisibility(ListUtils.isEmpty(twoList)?View.VISIBLE:View.GONE);
                                    recyclerView.setVisibility(ListUtils.isEmpty(twoList)?View.GONE:View.VISIBLE);
                                }else{
                                    GridLayoutManager gridLayoutManager = new GridLayoutManager(XHThis, 1) {
                                        @Override
                                        public boolean canScrollVertically() {
                                            return false;
                                        }
                                    };
                                    recyclerView.setLayoutManager(gridLayoutManager);
                                    recyclerView.setAdapter(articleOneAdapter);
                                    articleOneAdapter.setNewData(oneList);
                                    empty.setVisibility(ListUtils.isEmpty(oneList)?View.VISIBLE:View.GONE);
                                    recyclerView.setVisibility(ListUtils.isEmpty(oneList)?View.GONE:View.VISIBLE);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                // A failed load-more decrements page so the next attempt asks for
                                // the same page again. Example: a failure on page 3 resets page to
                                // 2, and the next load-more requests page 3 again.
                                if (isRefresh) {
                                    refreshLayout.finishRefresh();
                                } else {
                                    refreshLayout.finishLoadMore();
                                    page--;
                                }
                                if (e instanceof ApiException) {
                                    String errorMessage = ((ApiException) e).getErrorMessage();
                                    Toast.makeText(XHThis,errorMessage,Toast.LENGTH_SHORT).show();
                                }
                            }
                        }));
                return null;
            }
        }, XHThis);
    }
}
