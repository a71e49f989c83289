/*
 * Lists a member's check sheets page by page and opens the sheet that is tapped. onCreate reads
 * the userId extra into mid, and findViews sets up the RecyclerView and refresh layout and makes
 * the first request. getChkTypeList fetches one page using mid, page and size, and its subscriber
 * replaces or extends mList depending on isRefresh. Tapping a row marks it read and calls
 * getChkDetail, which picks a viewer from the returned files. Old-style data opens an image
 * viewer, a single file opens a document or web viewer, and several files open the check detail
 * screen.
 */
package com.elrivia.be.act.genetest;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.be.R;
import com.elrivia.be.act.check.CheckDetailAty;
import com.elrivia.be.act.common.ImageViewActivity;
import com.elrivia.be.act.genetest.adapter.ChkTypeAdapter;
import com.elrivia.be.act.genetest.bean.ChkDetailBean;
import com.elrivia.be.act.genetest.bean.ChkTypeBean;
import com.elrivia.be.act.sign.PDFPreViewActivity;
import com.elrivia.be.act.sign.SignTestAty;
import com.elrivia.be.act.web.X5WebAty;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.exception.ApiException;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.PreferenceUtils;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.utils.ViewHub;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功    能：检查单列表
 */

public class RecommendListAty extends BaseActivity implements View.OnClickListener {
    /**
     * Set in onCreate. onDestroy clears it only while it still refers to this instance.
     */
    public static RecommendListAty mInstance;


    /**
     * Starts at 1 for the first load from findViews. Pull-to-refresh sets it to 1, and load-more
     * increments it.
     */
    private int page = 1;
    /**
     * Page size sent as pageSize with every list request.
     */
    private int size = 20;
    /**
     * The refresh and load-more listeners set this before each request. The subscriber reads it to
     * decide whether to clear mList and which refresh-layout animation to finish. The first load
     * runs with its initial value, true.
     */
    private boolean isRefresh = true;
    private View empty;
    private SmartRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    /**
     * Member id from the userId extra. It is sent as mid in list requests and as memberId in
     * detail requests.
     */
    private String mid;

    ChkTypeAdapter adapter;
    /**
     * Rows shown by adapter. The list is passed to setDatas after every change.
     */
    List<ChkTypeBean> mList=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.aty_testsheet_list);

        mInstance=this;
         mid=getIntent().getStringExtra("userId");
        findViews();
    }

    @Override
    protected void onDestroy() {
        if (mInstance == this) {
            mInstance = null;
        }
        super.onDestroy();
    }

    private void findViews() {
        recyclerView=findViewById(R.id.recyclerview);
        adapter=new ChkTypeAdapter(XHThis);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Marks the tapped row read and hands mList back to the adapter so the unread mark
        // updates. It then requests that sheet's detail, with chkId and type converted to strings.
        adapter.setItemClickListener(new ChkTypeAdapter.ItemClickListener() {
            @Override
            public void itemClick(int pos) {
                ChkTypeBean bean=mList.get(pos);
                mList.get(pos).setUnread(false);
                adapter.setDatas(mList);

                bean.setUnread(false);
                getChkDetail(String.valueOf(bean.getChkId()),String.valueOf(bean.getType()));
            }
        });
        recyclerView.setAdapter(adapter);

        empty=findViewById(R.id.empty);

        ((ImageView) findViewById(R.id.left_iv)).setImageResource(R.drawable.topbar_back);
        findViewById(R.id.left_iv).setVisibility(View.VISIBLE);
        findViewById(R.id.left_iv).setOnClickListener(view -> this.finish());
        ((TextView) findViewById(R.id.title_tv)).setText("检查单列表");

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(RecommendListAty.this.XHThis));
        refreshLayout.setRefreshFooter(new ClassicsFooter(RecommendListAty.this.XHThis));
        // Load-more is disabled here, and the load-more listener below fires only while it is
        // enabled.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A refresh restarts from page 1, and its result replaces the list.
                isRefresh = true;
                page = 1;
                getChkTypeList();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Load-more asks for the next page and its result is appended; for example, after
                // page 1 the request sends pageIndex 2.
                isRefresh = false;
                page++;
                getChkTypeList();
            }
        });


        // First load runs with page 1 and isRefresh true, so the result replaces the empty list
        // and finishRefresh is called.
        getChkTypeList();

    }

    /**
     * Finishes the activity when the clicked view is the back icon.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_iv:
                this.finish();
                break;
        }
    }

    /**
     * Requests one page for mid through goAuthorization. page and size are read when onGo builds
     * the map, so the listeners must set them before calling.
     */
    private void  getChkTypeList(){
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                Map<String, Object> map = new HashMap<>();
                map.put("mid", mid);
                map.put("pageIndex", page);
                map.put("pageSize", size);

                RecommendListAty.this.addSubscribe(HttpManager.getInstance()
                        .getPinHuoNoCacheApi(TAG).getChkTypeList(map)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<List<ChkTypeBean>>(
                                RecommendListAty.this.XHThis, false, "") {
                            @Override
                            public void onNext(List<ChkTypeBean> bean) {
                                super.onNext(bean);
                                // On refresh the old rows are dropped before the page is added. On
                                // load-more the page is appended to the existing rows.
                                if (isRefresh) {
                                    mList.clear();
                                    refreshLayout.finishRefresh();
                                } else {
                                    refreshLayout.finishLoadMore();
                                }
                                if (!ListUtils.isEmpty(bean)){
                                    mList.addAll(bean);
                                }

                                 adapter.setDatas(mList);
                                // The empty view and list visibility are decided from the page
                                // just received, not from the whole of mList.
                                empty.setVisibility(ListUtils.isEmpty(bean) == true ? View.VISIBLE : View.GONE);
                                recyclerView.setVisibility(ListUtils.isEmpty(bean) == true ? View.GONE : View.VISIBLE);
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                // The animation that matches the request kind is finished with
                                // success set to false.
                                if (isRefresh) {
                                    refreshLayout.finishRefresh(false);
                                } else {
                                    refreshLayout.finishLoadMore(false);
                                }
                                // Only an ApiException's message is shown to the user. Other
                                // errors go only to CommonSubscriber.onError.
                                if (e instanceof ApiException) {
                                    String msg = ((ApiException) e).getErrorMessage();
                                    Toast.makeText(RecommendListAty.this.XHThis, msg, Toast.LENGTH_SHORT).show();
                                }


                            }
                        }));

                return null;
            }
        }, XHThis);
    }

    /**
     * Fetches one sheet's files and opens a viewer chosen from them. The arguments are sent as
     * chk_id, type and memberId.
     */
    private void getChkDetail(String chk_id, String type) {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                Map<String, Object> map = new HashMap<>();
                map.put("chk_id", chk_id);
                map.put("type", type);
                map.put("memberId",mid);

                RecommendListAty.this.addSubscribe(HttpManager.getInstance()
                        .getPinHuoNoCacheApi(TAG).getChkDetail(map)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<ChkDetailBean>(
                                RecommendListAty.this.XHThis, false, "") {
                            @Override
                            public void onNext(ChkDetailBean bean) {
                                super.onNext(bean);
                                if (bean != null) {

                                    // An empty or null checkFiles2 marks old-style data. In that
                                    // case checkFiles opens as an image array starting at index 0,
                                    // or a toast appears if it is empty too.
                                    if (ListUtils.isEmpty(bean.getCheckFiles2())) {//老数据

                                        if (!ListUtils.isEmpty(bean.getCheckFiles())) {
                                            String[] imgs = bean.getCheckFiles().toArray(new String[bean.getCheckFiles().size()]);

                                            Intent intent=new Intent(RecommendListAty.this.XHThis, ImageViewActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.putExtra("imgs",imgs);
                                            intent.putExtra("pos",0);
                                            startActivity(intent);
                                        }else {
                                            ViewHub.showToast(RecommendListAty.this.XHThis,"暂未获取到检查单数据");

                                        }

                                    }else {//新数据
                                        // Exactly one entry in checkFiles2 is treated as a single
                                        // file. Two or more open CheckDetailAty.
                                        if (bean.getCheckFiles2().size()==1){//文件
                                            String fileUrl=bean.getCheckFiles2().get(0);
                                            // When the getTbsInit preference is true, .doc, .docx
                                            // and .pdf files go to PDFPreViewActivity and anything
                                            // else goes to X5WebAty. An empty URL only shows a
                                            // toast.
                                            if (PreferenceUtils.getInstance().getTbsInit()) {
                                                if (!StringUtil.isEmpty(fileUrl)){
                                                    if (fileUrl.endsWith(".doc") || fileUrl.endsWith(".docx")||fileUrl.endsWith(".pdf")){
                                                        startActivity(new Intent(RecommendListAty.this.XHThis, PDFPreViewActivity.class)
                                                                .putExtra("pdfUrl",fileUrl));
                                                    }else {
                                                        startActivity(new Intent(RecommendListAty.this.XHThis, X5WebAty.class)
                                                                .putExtra("url",fileUrl)
                                                                .putExtra("title","检查单详情"));
                                                    }
                                                }else {
                                                    ViewHub.showToast(RecommendListAty.this.XHThis,"暂未获取到检查单数据");

                                                }


                                            }else{
                                                // Suffix checks are case-sensitive, so a name ending
                                                // in .PDF falls through to the last branch and opens
                                                // directly in X5WebAty.
                                                if (fileUrl.endsWith(".doc") || fileUrl.endsWith(".docx")){
                                                    // Word files open through an external online viewer
                                                    // page. Uri.encode escapes characters such as / and
                                                    // :, so the whole file URL travels as the single src
                                                    // query value.
                                                    String url="https://view.officeapps.live.com/op/view.aspx?src="+Uri.encode(fileUrl);
                                                    startActivity(new Intent(RecommendListAty.this.XHThis, X5WebAty.class)
                                                            .putExtra("url",url)
                                                            .putExtra("title","检查单详情"));
                                                }else if (fileUrl.endsWith(".pdf")){
                                                    // Without the preference, PDFs go to SignTestAty
                                                    // with the raw file URL and a fixed title.
                                                    startActivity(new Intent(RecommendListAty.this.XHThis, SignTestAty.class)
                                                            .putExtra("url",fileUrl)
                                                            .putExtra("title","检查单详情"));
                                                }else {
                                                    startActivity(new Intent(RecommendListAty.this.XHThis, X5WebAty.class)
                                                            .putExtra("url",fileUrl)
                                                            .putExtra("title","检查单详情"));
                                                }

                                            }

                                        }else {//图片
                                            // CheckDetailAty receives the whole detail bean as the
                                            // obj extra.
                                            startActivity(new Intent(RecommendListAty.this.XHThis, CheckDetailAty.class).putExtra("obj",bean));
                                        }
                                    }

                                } else {
                                    // A null body shows the same no-data toast as an empty file
                                    // list.
                                    ViewHub.showToast(RecommendListAty.this.XHThis, "暂未获取到检查单数据");

                                }


                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                // Only ApiException messages reach the user as a toast. Other
                                // errors are handled only by CommonSubscriber.onError.
                                if (e instanceof ApiException) {
                                    String msg = ((ApiException) e).getErrorMessage();
                                    Toast.makeText(RecommendListAty.this.XHThis, msg, Toast.LENGTH_SHORT).show();

                                }


                            }
                        }));

                return null;
            }
        }, XHThis);
    }



}
