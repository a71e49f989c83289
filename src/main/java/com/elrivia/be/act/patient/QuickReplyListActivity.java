/*
 * Shows the user's quick replies in a pull-to-refresh list, lets them search, add and edit-select
 * entries, and returns a tapped reply's text to the caller. Each reload (on resume, pull-down,
 * search or after a save) sets page to 1 and isRefresh to true, so getQuickReplys replaces
 * mData4Show. Load-more increments page and appends instead. The adapter is built over that same
 * list and is told to redraw after each change. New text comes back from InputActivity through
 * onActivityResult and is posted by saveQuickReply, which reloads page 1 when it succeeds.
 */
package com.elrivia.be.act.patient;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.elrivia.be.R;
import com.elrivia.be.act.common.InputActivity;
import com.elrivia.be.act.patient.adapter.QuickReplyListAdapter;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.exception.ApiException;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.presenter.data.ReplyData;
import com.elrivia.be.utils.ListUtils;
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

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuickReplyListActivity extends BaseActivity {

    TextView tv_select_all, tv_del;
    private TextView tv_search;
    private View tv_confirm, empty, rl_select_all;
    private EditText et_search;
    private LinearLayout view_right;
    private TextView mRightTv, setfastreply, tv_empty_bottom_tip;
    private ImageView iv_select_all, mTopLeftIv, right_tv_iv;
    /**
     * Handed to the adapter once in setViews and afterwards only cleared, appended to or toggled
     * item by item, so each change must be followed by notifyDataSetChanged for the list view to
     * match.
     */
    private List<ReplyData> mData4Show = new ArrayList<ReplyData>();

    private ListView dataLv;// 快捷回复列表
    private QuickReplyListAdapter dataAdapter;
    private SmartRefreshLayout refreshLayout;
    private RelativeLayout rl_empty_tip, rl_empty_none;
    private TextView tv_empty_tip;

    private boolean isEditFlag = false;// 是否编辑状态
    /**
     * Toggled by the select-all controls; refreshBottomUI can force it back to false when any item
     * is unselected, but nothing sets it true except a select-all tap.
     */
    private boolean isSelectAll = false;
    /**
     * Read inside the response callbacks, not when the request is sent, so it must be set before
     * each getQuickReplys call: true means replace the list and finish the refresh header, false
     * means append and finish the load-more footer.
     */
    private boolean isRefresh = true;

    /**
     * Request code used for InputActivity; onActivityResult only saves text that comes back under
     * this code.
     */
    private static final int NAME_RESULT = 2001;

    /**
     * One listener shared by every clickable view here, dispatching on the clicked view's id.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
        public void onClick(View view) {
            int id = view.getId();
            // Restarts paging so the search results replace the list; the query text itself is
            // read from et_search inside getQuickReplys.
            if (id == R.id.tv_search) {// 搜索快捷回复
                isRefresh = true;
                page = 1;
                getQuickReplys();
            } else if (id == R.id.left_iv) {
                QuickReplyListActivity.this.finish();
            } else if (id == R.id.view_right) {
                isEditFlag = !isEditFlag;
                refreshEditUI();
            } else if (id == R.id.tv_select_all || id == R.id.rl_select_all) {// 全选
                // Flips the flag and writes it into every item, so a second tap clears the whole
                // selection.
                isSelectAll = !isSelectAll;
                for (int i = 0; i < mData4Show.size(); i++) {
                    ReplyData d = mData4Show.get(i);
                    d.setSelected(isSelectAll);
                }
                dataAdapter.notifyDataSetChanged();
                refreshBottomUI();
            } else if (id == R.id.tv_add || id == R.id.tv_confirm || id == R.id.tv_empty_bottom_tip) {
                // The add button, the confirm view and the empty-state button all open the same
                // multi-line input screen; its result returns through onActivityResult under
                // NAME_RESULT.
                Intent in = new Intent(XHThis, InputActivity.class);
                in.putExtra("hint", "请输入快捷回复内容");// 提示
                in.putExtra("isSingle", false);// 多行
                in.putExtra("title", "添加内容");// 标题
                in.putExtra("b_tv", "保存");// 按钮文本
                startActivityForResult(in, NAME_RESULT);
            } else if (id == R.id.setfastreply) {
                Intent inent = new Intent(QuickReplyListActivity.this, NewQuickReplyListActivity.class);
                QuickReplyListActivity.this.startActivity(inent);
            }
        }
    };

    /**
     * 分页参数
     */
    private int page = 1;
    /**
     * Sent as pagesize with each request; load-more asks for the next pageindex at this size, so
     * the second load-more after a reload requests pageindex 3.
     */
    private int size = 99;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        QuickReplyListActivity.super.setContentView(R.layout.act_quickreply_list);
        // findViews must run first because setViews attaches listeners and the adapter to fields
        // that findViews assigns.
        findViews();
        setViews();
    }

    private void findViews() {
        /*顶部导航*/
        ((TextView) findViewById(R.id.title_tv)).setText("快捷回复");
        findViewById(R.id.tv_add).setOnClickListener(onClick);
        iv_select_all = (ImageView) findViewById(R.id.iv_select_all);
        mTopLeftIv = (ImageView) findViewById(R.id.left_iv);
        view_right = (LinearLayout) findViewById(R.id.view_right);
        setfastreply = (TextView) findViewById(R.id.setfastreply);

        tv_search = (TextView) findViewById(R.id.tv_search);
        et_search = (EditText) findViewById(R.id.et_search);


        // 设置顶部返回
        mTopLeftIv.setVisibility(View.VISIBLE);
        mTopLeftIv.setImageResource(R.drawable.topbar_back);
        mTopLeftIv.setOnClickListener(onClick);
        right_tv_iv = ((ImageView) findViewById(R.id.right_tv_iv));
        right_tv_iv.setImageResource(R.drawable.q_edit_iv);
        right_tv_iv.setVisibility(View.VISIBLE);
        mRightTv = ((TextView) findViewById(R.id.right_tv));
        mRightTv.setVisibility(View.VISIBLE);
        mRightTv.setText("编辑");
        findViewById(R.id.view_right).setOnClickListener(onClick);

        tv_empty_bottom_tip = (TextView) findViewById(R.id.tv_empty_bottom_tip);
        tv_empty_bottom_tip.setVisibility(View.GONE);
        tv_empty_bottom_tip.setText("添加快捷回复");
        tv_empty_bottom_tip.setOnClickListener(onClick);
        setfastreply.setOnClickListener(onClick);
        // The edit toggle starts hidden, so the list begins in normal pick mode.
        view_right.setVisibility(View.GONE);

        // 设置下拉刷新和加载更多
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(XHThis));
        refreshLayout.setRefreshFooter(new ClassicsFooter(XHThis));
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                isRefresh = true;
                page = 1;
                getQuickReplys();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {

                // page is incremented before the request; the load-more error path decrements it,
                // so a failed load-more asks for the same page next time.
                isRefresh = false;
                page++;
                getQuickReplys();

            }
        });

        tv_confirm = findViewById(R.id.tv_confirm);
        tv_select_all = (TextView) findViewById(R.id.tv_select_all);
        tv_del = (TextView) findViewById(R.id.tv_del);
        rl_select_all = findViewById(R.id.rl_select_all);

        rl_empty_tip = (RelativeLayout) findViewById(R.id.rl_empty_tip);
        rl_empty_none = (RelativeLayout) findViewById(R.id.rl_empty_none);
        tv_empty_tip = (TextView) findViewById(R.id.tv_empty_tip);
        empty = findViewById(R.id.empty);
        dataLv = (ListView) findViewById(R.id.data_xlv);
    }

    private void setViews() {
        // Only empties the search box; the list keeps its current contents until the next search,
        // refresh or resume.
        findViewById(R.id.clear).setOnClickListener(view -> et_search.setText(""));


        tv_confirm.setOnClickListener(onClick);
        tv_select_all.setOnClickListener(onClick);
        tv_del.setOnClickListener(onClick);
        rl_select_all.setOnClickListener(onClick);

        tv_search.setOnClickListener(onClick);


        dataAdapter = new QuickReplyListAdapter(QuickReplyListActivity.this, mData4Show);
        dataLv.setAdapter(dataAdapter);

        // Item taps mean different things by mode: in edit mode they toggle selection, otherwise
        // they pick the reply and close the screen.
        dataLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                if (isEditFlag) {
                    // Toggles just this item, then refreshBottomUI recomputes the delete button
                    // style and the select-all icon from the whole list.
                    mData4Show.get(position).setSelected(!mData4Show.get(position).isSelected());
                    dataAdapter.notifyDataSetChanged();
                    refreshBottomUI();
                }else {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // The chosen reply's text goes back to the caller under the "content" key with
                    // RESULT_OK.
                    bundle.putString("content", mData4Show.get(position).getContent());
                    intent.putExtras(bundle);
                    QuickReplyListActivity.this.setResult(RESULT_OK, intent);
                    QuickReplyListActivity.this.finish();
                }
            }

        });
        tv_empty_tip.setText("您还没有设置快捷回复哦～");
    }

    /**
     * Swaps the top-right label and icon and shows the select-all row only in edit mode;
     * tv_confirm is hidden in both modes. The adapter gets the same flag so its rows can draw in
     * that mode.
     */
    private void refreshEditUI() {
        if (isEditFlag) {
            right_tv_iv.setVisibility(View.GONE);
            mRightTv.setText("确定");
            tv_confirm.setVisibility(View.GONE);
            rl_select_all.setVisibility(View.VISIBLE);
            tv_del.setText("删除");
        } else {
            right_tv_iv.setVisibility(View.VISIBLE);
            mRightTv.setText("编辑");
            tv_confirm.setVisibility(View.GONE);
            rl_select_all.setVisibility(View.GONE);
        }

        dataAdapter.setEditFlag(isEditFlag);
    }

    /**
     * Scans every item: any selected item sets send, and any unselected one clears isSelectAll.
     * With three items and one selected, the delete button turns red and the select-all icon shows
     * unchecked. An empty list leaves the button gray and isSelectAll unchanged.
     */
    public void refreshBottomUI() {
        boolean send = false;
        for (int i = 0; i < mData4Show.size(); i++) {
            if (mData4Show.get(i).isSelected()) {
                send = true;
            } else {
                isSelectAll = false;
            }
        }
        if (send) {
            tv_del.setBackground(ContextCompat.getDrawable(XHThis, R.drawable.sh_de_refuse));
            tv_del.setTextColor(ContextCompat.getColor(XHThis, R.color.xh_element_txt_red));
        } else {
            tv_del.setBackground(ContextCompat.getDrawable(XHThis, R.drawable.q_del_gray_bg));
            tv_del.setTextColor(ContextCompat.getColor(XHThis, R.color.text_666));
        }

        if (isSelectAll) {
            iv_select_all.setImageResource(R.drawable.cb_check);
        } else {
            iv_select_all.setImageResource(R.drawable.cb_check_un);
        }

    }

    /**
     * Collects the pkid of each selected item in list order into a JSON object under "pkids"; two
     * selected items give a two-element array. Returns an empty string when nothing is selected.
     */
    public String getSelectedIdJSON() {
        JSONArray selectIds = new JSONArray();// 存放选中的

        if (!ListUtils.isEmpty(mData4Show)) {
            for (int i = 0; i < mData4Show.size(); i++) {
                if (mData4Show.get(i).isSelected()) {
                    selectIds.put(mData4Show.get(i).getPkid());
                }

            }
        }

        if (selectIds.length() == 0) {
            return "";
        }

        JSONObject jo = new JSONObject();
        try {
            jo.put("pkids", selectIds);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case NAME_RESULT:
                    String s = data.getStringExtra("content");
                    // A reply added from this screen is sent with the string "0" as its pkid.
                    saveQuickReply(String.valueOf(0), s);

                    break;
                case 4:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Runs inside goAuthorization. It posts content and pkid as a UTF-8 JSON body while
     * CommonSubscriber shows the saving dialog, then reloads from page 1 after a success.
     */
    private void saveQuickReply(String pkid, String content) {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                JSONObject object = new JSONObject();
                try {
                    object.put("content", content);
                    object.put("pkid", pkid);

                    MediaType MEDIA_TYPE = MediaType
                            .parse("application/json;charset=UTF-8");
                    RequestBody body = RequestBody.create(MEDIA_TYPE, object.toString());
                    addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi("TAG").saveQuickReply(body)
                            .compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.handleResult())
                            .subscribeWith(new CommonSubscriber<Object>(XHThis, false, "保存中...") {
                                @Override
                                public void onNext(Object quickReplyss) {
                                    super.onNext(quickReplyss);
                                    ViewHub.showivToast("添加成功");
                                    isRefresh = true;
                                    page = 1;
                                    getQuickReplys();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    // A NullPointerException reaching onError is handled exactly
                                    // like success: the toast is shown and page 1 is reloaded.
                                    if (e instanceof NullPointerException) {
                                        ViewHub.showivToast("添加成功");
                                        isRefresh = true;
                                        page = 1;
                                        getQuickReplys();
                                    } else if (e instanceof ApiException) {
                                        String msg = ((ApiException) e).getErrorMessage();
                                        Toast.makeText(XHThis, msg, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, XHThis);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads page 1 every time the screen returns to the foreground, including its first
        // display after onCreate and each return from InputActivity or NewQuickReplyListActivity.
        isRefresh = true;
        page = 1;
        getQuickReplys();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 获取快捷回复
     */
    private void getQuickReplys() {
        // Builds the query map inside goAuthorization; "key" is added only for non-empty search
        // text, so a blank box fetches the unfiltered list.
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                Map<String, Object> map = new HashMap<>();
                map.put("pageindex", page);
                map.put("pagesize", size);
                // The text is read when each request is built, so load-more pages keep whatever
                // filter is in the box at that moment.
                String key = et_search.getText().toString();
                if (!StringUtil.isEmpty(key)) {
                    map.put("key", key);
                }

                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).getQuickReplys(map)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<List<ReplyData>>(XHThis, true, "加载中") {

                            @Override
                            public void onNext(List<ReplyData> quickReplyss) {
                                super.onNext(quickReplyss);
                                if (isRefresh) {
                                    // Clearing happens only after the response arrives, so the old
                                    // rows stay visible while a refresh is in flight.
                                    mData4Show.clear();
                                    refreshLayout.finishRefresh();
                                } else {
                                    refreshLayout.finishLoadMore();
                                }
                                if (!ListUtils.isEmpty(quickReplyss)) {
                                    mData4Show.addAll(quickReplyss);
                                }
                                if (dataAdapter != null) {
                                    dataAdapter.notifyDataSetChanged();
                                }
                                // The empty view reflects the merged list, so an empty load-more
                                // page does not hide rows that are already shown.
                                empty.setVisibility(ListUtils.isEmpty(mData4Show) ? View.VISIBLE : View.GONE);
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                // Closes whichever indicator started this request; only a failed
                                // load-more rolls page back.
                                if (isRefresh) {
                                    refreshLayout.finishRefresh();
                                } else {
                                    refreshLayout.finishLoadMore();
                                    page--;
                                }
                                if (e instanceof ApiException) {
                                    String msg = ((ApiException) e).getErrorMessage();
                                    Toast.makeText(XHThis, msg, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }));
                return null;
            }
        }, XHThis);
    }
}
