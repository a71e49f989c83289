/*
 * Shows a paged, searchable list of recipes with a category filter chosen from a tree in a popup.
 * onCreate binds the views, then setViews installs the list adapter and listeners and requests the
 * first page. After that, the category tree is fetched. Every request goes through getAncients,
 * which reads shared state: isRefresh, page, size, categoryId and searchKey. Pull-to-refresh, the
 * search button and a category pick all set isRefresh to true and page to 1 first. Load-more sets
 * isRefresh to false and increments page. The response then either replaces or extends mList,
 * which the list adapter shares. Tapping a row opens TraditionRecipeDetailAty with that row's
 * bean.
 */
package com.elrivia.be.act.traditionalrecipe;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elrivia.be.R;
import com.elrivia.be.act.traditionalrecipe.adapter.TraditionRpAdapter;
import com.elrivia.be.act.traditionalrecipe.bean.RecipeCategorie;
import com.elrivia.be.act.traditionalrecipe.bean.TraditionRightBean;
import com.elrivia.be.act.traditionalrecipe.bean.TraditionRpBean;
import com.elrivia.be.act.traditionalrecipe.tree.TraditionTreeAdapter;
import com.elrivia.be.act.traditionalrecipe.tree.TraditionTreeNode;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.exception.ApiException;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.utils.FunctionHelper;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.StringUtil;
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

//古方
public class TraditionalRecipeAty extends BaseActivity implements View.OnClickListener {

    private TextView tv_empty_tip, right_tv, search_tv;
    private View rl_empty_tip;
    private RecyclerView recyclerview;
    private EditText search_et;
    private SmartRefreshLayout refreshLayout;
    /**
     * Node list the tree adapter was built on. getRightData refills it in place, so the adapter
     * keeps the same reference.
     */
    private List<TraditionTreeNode> mDataList = new ArrayList<>();
    TraditionRpAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.aty_traditional_recipe);
        findViews();
        setViews();

        // Runs after setViews has already asked for page 1. The two requests do not depend on each
        // other.
        getRecipeCategories();
    }


    private void findViews() {
        ((TextView) findViewById(R.id.title_tv)).setText("古方");
        ((ImageView) findViewById(R.id.left_iv)).setImageResource(R.drawable.topbar_back);
        findViewById(R.id.left_iv).setVisibility(View.VISIBLE);
        findViewById(R.id.left_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        search_et = (EditText) findViewById(R.id.search_et);
        search_tv = (TextView) findViewById(R.id.search_tv);
        recyclerview.setLayoutManager(new LinearLayoutManager(this));

        right_tv = (TextView) findViewById(R.id.right_tv);
        right_tv.setText("目录");
        right_tv.setVisibility(View.VISIBLE);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(XHThis));
        refreshLayout.setRefreshFooter(new ClassicsFooter(XHThis));
        rl_empty_tip = findViewById(R.id.rl_empty_tip);
        tv_empty_tip = (TextView) findViewById(R.id.tv_empty_tip);
        tv_empty_tip.setText("暂无古方");

        // Created before any category data exists, so the tree is empty until getRightData fills
        // mDataList.
        treeAdapter = new TraditionTreeAdapter(this, mDataList);
        treeAdapter.setmNodeOnClickListener(new TraditionTreeAdapter.NodeOnClickListener() {
            @Override
            public void click(String categoryId) {
                // A category pick closes the popup, stores the id and restarts the list from page
                // 1 under that filter.
                if (popupWindow != null && popupWindow.isShowing())
                    popupWindow.dismiss();

                TraditionalRecipeAty.this.categoryId = categoryId;
                isRefresh = true;
                page = 1;
                getAncients();
            }
        });
    }

    /**
     * Tells the response handlers whether to replace or append results, and which refresh
     * animation to finish.
     */
    private boolean isRefresh = true;
    /**
     * page is 1-based. Each request asks for size (20) items.
     */
    private int page = 1, size = 20;
    /**
     * An empty value means no filter, and the categoryId parameter is then left out of the
     * request.
     */
    private String categoryId = "";
    /**
     * The search text used for the current list; load-more pages reuse it.
     */
    private String searchKey = "";

    private void setViews() {
        right_tv.setOnClickListener(this);
        search_tv.setOnClickListener(this);

        adapter = new TraditionRpAdapter(XHThis);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes mList, the same list the adapter displays.
                startActivity(new Intent(XHThis, TraditionRecipeDetailAty.class).putExtra("traditionRpBean", mList.get(position)));
            }
        });
        // The adapter is handed mList itself, and later updates pass the same list again.
        adapter.setNewData(mList);
        recyclerview.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                isRefresh = true;
                page = 1;
                getAncients();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Load-more keeps the existing rows and asks for the next page.
                isRefresh = false;
                page++;
                getAncients();
            }
        });

        // Initial load: page 1, no category, and whatever text the search box holds.
        getAncients();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_tv:
                // Ignores rapid repeat taps, so a second popup is not stacked on the first.
                if (FunctionHelper.isFastClick()) {
                    return;
                }
                showFilterPopWindow();
                break;
            case R.id.search_tv:
                // Search restarts at page 1, and because isRefresh is true, getAncients reads the
                // new search text.
                isRefresh = true;
                page = 1;
                getAncients();
                break;
        }
    }

    TraditionTreeAdapter treeAdapter;
    /**
     * A new popup is created on each show. This field holds the latest one so a category pick can
     * dismiss it.
     */
    PopupWindow popupWindow;

    private void showFilterPopWindow() {
        View view = LayoutInflater.from(XHThis).inflate(R.layout.pop_tradition_right, null);
        // Full-screen and focusable, so it takes touch input while shown.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        ListView listView = view.findViewById(R.id.lv);
        listView.setAdapter(treeAdapter);

        // Tapping the area with id view closes the popup.
        view.findViewById(R.id.view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        popupWindow.setOutsideTouchable(true);
        try {
            // A zero MeasureSpec means UNSPECIFIED with size 0. Any exception here is printed and
            // ignored.
            view.measure(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Called with 0.7 while the popup shows. The dismiss listener calls it again with 1.
        backgroundAlpha(0.7F);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        popupWindow.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * Current results across all loaded pages. Each response replaces or extends it in place.
     */
    List<TraditionRpBean> mList = new ArrayList<>();

    /**
     * 获取列表
     */
    private void getAncients() {
        // The search text is read when page 1 is requested, so a load-more uses the text of the
        // search that loaded the earlier pages.
        if (isRefresh) {
            searchKey = search_et.getText().toString();
        }
        // Final copy so the inner callback uses the key fixed for this request.
        final String str = searchKey;
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                Map<String, Object> hashMap = new HashMap<>();
                // Request parameters: page number, page size, search key, and category id only
                // when one is set.
                hashMap.put("pageIndex", page);
                hashMap.put("pageSize", size);
                hashMap.put("key", str);
                if (!StringUtil.isEmpty(categoryId))
                    hashMap.put("categoryId", categoryId);
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).getAncients(hashMap)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<List<TraditionRpBean>>(XHThis, false, "") {
                            @Override
                            public void onNext(List<TraditionRpBean> _list) {
                                super.onNext(_list);
                                // A refresh empties the list before adding results. For example,
                                // page 1 returns 20 rows; a following page 2 adds 20 more for 40
                                // in total.
                                if (isRefresh) {
                                    mList.clear();
                                    refreshLayout.finishRefresh();
                                } else {
                                    refreshLayout.finishLoadMore();
                                }
                                mList.addAll(_list);
                                // Re-sets the same list on the adapter and notifies it, so the
                                // view redraws with the current contents.
                                adapter.setNewData(mList);
                                adapter.notifyDataSetChanged();

                                // The empty tip shows only when no rows remain. An empty load-more
                                // result keeps earlier rows, so the tip stays hidden.
                                rl_empty_tip.setVisibility(ListUtils.isEmpty(mList) ? View.VISIBLE : View.GONE);
                                recyclerview.setVisibility(ListUtils.isEmpty(mList) ? View.GONE : View.VISIBLE);
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                if (isRefresh) {
                                    refreshLayout.finishRefresh();
                                } else {
                                    // Undoes the load-more increment so the next attempt asks for
                                    // the same page. For example, page 3 fails, page drops back to
                                    // 2, and the next load-more requests 3 again.
                                    page--;
                                    refreshLayout.finishLoadMore();
                                }
                                // Only ApiException messages are shown as a toast. Other errors
                                // get only the superclass handling.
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

    private void getRecipeCategories() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                // The category request is sent with no parameters.
                Map<String, Object> hashMap = new HashMap<>();
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).getRecipeCategories(hashMap)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<List<RecipeCategorie>>(XHThis, false, "") {
                            @Override
                            public void onNext(List<RecipeCategorie> list) {
                                super.onNext(list);
                                // An empty result leaves the existing tree untouched.
                                if (!ListUtils.isEmpty(list))
                                    getRightData(list);
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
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
     * Builds a tree up to three levels deep from the categories. Each node's label id is its
     * category id as a string.
     */
    private void getRightData(List<RecipeCategorie> list) {
        List<TraditionTreeNode> mList = new ArrayList<>();
        new TraditionRightBean();
        for (RecipeCategorie itemBean : list) {
            TraditionTreeNode treeNode1 = new TraditionTreeNode(null, itemBean.getName());
            treeNode1.setLabelId(String.valueOf(itemBean.getCategoryId()));

            for (RecipeCategorie itemBean2 : itemBean.getChildren()) {
                // Second- and third-level nodes are created with their parent passed in and are
                // not added to the list themselves. Only top-level nodes go into the result list.
                TraditionTreeNode treeNode2 = new TraditionTreeNode(treeNode1, itemBean2.getName());
                treeNode2.setLabelId(String.valueOf(itemBean2.getCategoryId()));

                for (RecipeCategorie itemBean3 : itemBean2.getChildren()) {
                    TraditionTreeNode treeNode3 = new TraditionTreeNode(treeNode2, itemBean3.getName());
                    treeNode3.setLabelId(String.valueOf(itemBean3.getCategoryId()));
                }
            }

            mList.add(treeNode1);
        }

        // Refilled in place rather than reassigned, so the tree adapter built on mDataList sees
        // the new nodes.
        mDataList.clear();
        if (mList.size() > 0) {
            mDataList.addAll(mList);
        }
    }
}
