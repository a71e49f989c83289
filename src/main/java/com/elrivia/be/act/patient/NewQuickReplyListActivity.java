/*
 * Shows the user's quick-reply entries in a list loaded page by page from the server, and lets the
 * user add, delete and reorder them. getQuickReplys fills mData4Show, the list the adapter draws
 * from: a refresh resets to page 1 and replaces the list, and load-more moves to the next page and
 * appends. The right top button switches edit mode, where taps select rows, drags reorder them and
 * the delete button removes the selection after a confirm popup. Leaving edit mode after a drag
 * posts the new order. Adding and deleting both reload page 1 when they succeed. Every request
 * runs inside BaseHttpUtils.goAuthorization and is registered with addSubscribe.
 */
package com.elrivia.be.act.patient;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cn.lib.common.xlistview.XListView;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.act.common.InputActivity;
import com.elrivia.be.act.patient.adapter.NewQuickReplyListAdapter;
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
import com.yydcdut.sdlv.Menu;
import com.yydcdut.sdlv.SlideAndDragListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：新的快捷回复查询
 */
public class NewQuickReplyListActivity extends BaseActivity implements XListView.IXListViewListener {
    /**
     * Label of the right top button; its text switches between "编辑" and "完成", and onClick checks
     * it before saving the order.
     */
    private TextView mRightTv;
    private ImageView mTopLeftIv;
    /**
     * The same list instance is handed to the adapter in setViews; all code here changes it in
     * place (clear, addAll, remove/add, set) and never reassigns it.
     */
    private List<ReplyData> mData4Show = new ArrayList<>();
    private NewQuickReplyListAdapter dataAdapter;

    private Menu mMenu;
    private SmartRefreshLayout refreshLayout;
    private RelativeLayout closetips;
    private LinearLayout linetips;
    private ImageView right_tv_iv;

    /**
     * When true, row taps toggle selection, pull-to-refresh and load-more are off, and the drag
     * listener is installed.
     */
    private boolean isEditFlag = false;//是否是编辑模式
    /**
     * Flipped by the select-all controls; refreshBottomUI can clear it when a row is unselected
     * but never sets it back to true.
     */
    private boolean isSelectAll = false;//是否全选
    /**
     * Request code that ties the InputActivity result back to saveQuickReply in onActivityResult.
     */
    private static final int NAME_RESULT = 2001;
    /**
     * Row picked up when a drag starts, written back at the drop position in onDragViewDown.
     */
    private ReplyData replyData;
    private int pageNum = 1;
    private int pageTmpNum = 1;
    /**
     * Set before every getQuickReplys call; true means the response replaces the list and ends the
     * refresh spinner, false means it appends and ends the load-more spinner.
     */
    private boolean isRefresh = true;
    /**
     * Set on every drop; only when it is true does leaving edit mode send the order to the server.
     */
    private boolean hasMoverd = false;
    /**
     * Remembers that the user closed the tips bar, so entering edit mode again keeps it hidden.
     */
    private boolean hasCloseTips = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before findViews, since every findViewById below reads from it.
        super.setContentView(R.layout.act_newquickreply_list);
        findViews();
        setViews();

        // The first load is treated as a refresh of page 1, so the list starts from empty.
        isRefresh = true;
        page = 1;
        getQuickReplys();
    }

    private View rl_select_all;
    private RelativeLayout rl_empty_none;
    private TextView tv_empty_tip, tv_empty_bottom_tip;
    private SlideAndDragListView dataLv;
    /**
     * empty is shown whenever mData4Show has no rows after a load.
     */
    private View empty, tv_confirm;
    TextView tv_select_all, tv_del;
    private ImageView iv_select_all;

    /**
     * Binds the title bar, action buttons and list views, and wires the refresh layout's pull and
     * load callbacks.
     */
    private void findViews() {
        ((TextView) findViewById(R.id.title_tv)).setText("快捷回复");
        findViewById(R.id.tv_add).setOnClickListener(onClick);
        iv_select_all = findViewById(R.id.iv_select_all);
        mTopLeftIv = (ImageView) findViewById(R.id.left_iv);
        mTopLeftIv.setVisibility(View.VISIBLE);
        mTopLeftIv.setImageResource(R.drawable.topbar_back);
        mTopLeftIv.setOnClickListener(onClick);

        right_tv_iv = (ImageView) findViewById(R.id.right_tv_iv);
        closetips = findViewById(R.id.closetips);
        linetips = findViewById(R.id.linetips);
        closetips.setOnClickListener(onClick);
        right_tv_iv.setImageResource(R.drawable.q_edit_iv);
        right_tv_iv.setVisibility(View.VISIBLE);

        mRightTv = (TextView) findViewById(R.id.right_tv);
        mRightTv.setVisibility(View.VISIBLE);
        mRightTv.setText("编辑");
        findViewById(R.id.view_right).setOnClickListener(onClick);
        tv_confirm = findViewById(R.id.tv_confirm);
        tv_select_all = (TextView) findViewById(R.id.tv_select_all);
        tv_del = (TextView) findViewById(R.id.tv_del);
        rl_select_all = findViewById(R.id.rl_select_all);
        rl_empty_none = (RelativeLayout) findViewById(R.id.rl_empty_none);
        tv_empty_tip = (TextView) findViewById(R.id.tv_empty_tip);
        dataLv = findViewById(R.id.data_xlv);
        empty = findViewById(R.id.empty);

        refreshLayout = findViewById(R.id.refreshLayout);
        // Pull-down and load-more are both enabled here; refreshEditUI turns them off while
        // editing.
        refreshLayout.setRefreshHeader(new ClassicsHeader(XHThis));
        refreshLayout.setRefreshFooter(new ClassicsFooter(XHThis));
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-down always restarts from page 1 and replaces whatever is shown.
                NewQuickReplyListActivity.this.isRefresh = true;
                NewQuickReplyListActivity.this.page = 1;
                NewQuickReplyListActivity.this.getQuickReplys();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                NewQuickReplyListActivity.this.isRefresh = false;
                // page is raised before the request; getQuickReplys rolls it back if the load
                // fails, so the next try asks for the same page.
                page++;
                NewQuickReplyListActivity.this.getQuickReplys();
            }
        });
    }

    /**
     * Attaches the adapter and row-tap handling; the listeners set here stay for the whole life of
     * the screen.
     */
    private void setViews() {
        tv_confirm.setOnClickListener(onClick);
        tv_select_all.setOnClickListener(onClick);
        tv_del.setOnClickListener(onClick);
        rl_select_all.setOnClickListener(onClick);

        dataAdapter = new NewQuickReplyListAdapter(this, mData4Show);
        mMenu = new Menu(true);
        dataLv.setMenu(mMenu);
        dataLv.setAdapter(dataAdapter);
        dataLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // Outside edit mode a row tap does nothing; in edit mode it flips that row's flag
                // and re-renders both the row and the delete and select-all state.
                if (isEditFlag) {
                    mData4Show.get(index).setSelected(!mData4Show.get(index).isSelected());
                    dataAdapter.notifyDataSetChanged();
                    refreshBottomUI();
                }
            }
        });

        tv_empty_tip.setText("您还没有设置快捷回复哦～");
    }

    /**
     * One listener serves every clickable view here and branches on the view id.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.view_right://编辑
                    // The order is sent only when leaving edit mode after a drag. The request is
                    // async, so the screen leaves edit mode at once without waiting for the
                    // result.
                    if (isEditFlag && mRightTv.getText().equals("完成") && hasMoverd) {
                        saveQuickReplySort();
                    }
                    isEditFlag = !isEditFlag;
                    refreshEditUI();
                    break;
                case R.id.left_iv:
                    finish();
                    break;
                case R.id.closetips://关闭小提示
                    hasCloseTips = true;
                    linetips.setVisibility(View.GONE);
                    break;
                case R.id.tv_del://删除快捷回复
                    // An empty string from getSelectedIdJSON means no row is selected; only
                    // otherwise is the confirm popup shown.
                    String idsJson = getSelectedIdJSON();
                    if (StringUtil.isEmpty(idsJson)) {
                        Toast.makeText(BWApplication.getInstance(), "请选择至少一项", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    showTipPopWindow(idsJson);
                    break;
                // These ids share one branch: each opens InputActivity for new text, and the
                // result returns through onActivityResult under NAME_RESULT.
                case R.id.tv_add://添加快捷回复
                case R.id.tv_confirm:
                case R.id.tv_empty_bottom_tip:
                    Intent i = new Intent(XHThis, InputActivity.class);
                    i.putExtra("hint", "请输入快捷回复内容");
                    i.putExtra("isSingle", false);
                    i.putExtra("title", "添加内容");
                    i.putExtra("b_tv", "保存");
                    startActivityForResult(i, NAME_RESULT);
                    break;
                case R.id.tv_select_all://全选
                case R.id.rl_select_all:
                    // The new value is applied to every row. For three rows with isSelectAll
                    // false, one tap selects all three and a second tap clears all three.
                    isSelectAll = !isSelectAll;
                    for (int j = 0; j < mData4Show.size(); j++) {
                        mData4Show.get(j).setSelected(isSelectAll);
                    }
                    dataAdapter.notifyDataSetChanged();
                    refreshBottomUI();
                    break;
            }
        }
    };

    /**
     * Brings the title bar, bottom bar, refresh layout and drag handling in line with isEditFlag.
     * Paging is off while editing so a reload cannot replace the list mid-drag.
     */
    private void refreshEditUI() {
        if (isEditFlag) {
            refreshLayout.setEnableRefresh(false);
            refreshLayout.setEnableLoadMore(false);
            if (!hasCloseTips) {
                linetips.setVisibility(View.VISIBLE);
            } else {
                linetips.setVisibility(View.GONE);
            }
            right_tv_iv.setVisibility(View.GONE);
            mRightTv.setText("完成");
            tv_confirm.setVisibility(View.GONE);
            rl_select_all.setVisibility(View.VISIBLE);
            tv_del.setText("删除");

            // The drag callbacks reorder mData4Show directly, so the list order is the one
            // saveQuickReplySort later numbers.
            dataLv.setOnDragDropListener(new SlideAndDragListView.OnDragDropListener() {
                @Override
                public void onDragViewStart(int position) {
                    replyData = mData4Show.get(position);
                }

                @Override
                public void onDragDropViewMoved(int from, int to) {
                    // Moving a row from 2 to 0 in [A,B,C] removes C to give [A,B], then inserts it
                    // at 0 to give [C,A,B].
                    ReplyData moved = mData4Show.remove(from);
                    mData4Show.add(to, moved);
                }


                @Override
                public void onDragViewDown(int position) {
                    // Puts the picked-up row at the drop position and marks the order as changed
                    // for the save on leaving edit mode.
                    mData4Show.set(position, replyData);
                    hasMoverd = true;
                }
            });
        } else {
            refreshLayout.setEnableRefresh(true);
            refreshLayout.setEnableLoadMore(true);
            linetips.setVisibility(View.GONE);
            right_tv_iv.setVisibility(View.VISIBLE);
            mRightTv.setText("编辑");
            tv_confirm.setVisibility(View.VISIBLE);
            rl_select_all.setVisibility(View.GONE);

            // Clearing the listener outside edit mode keeps drags from changing the order.
            dataLv.setOnDragDropListener(null);
        }
        // The adapter is told last, after the list and controls already match the new mode.
        dataAdapter.setEditFlag(isEditFlag);
    }


    /**
     * 刷新底部样式
     */
    public void refreshBottomUI() {
        // Scans every row. Any selected row turns the delete button red, and any unselected row
        // clears isSelectAll. For example, after select-all, deselecting one row unchecks the
        // select-all box. On an empty list nothing changes isSelectAll.
        boolean hasSelected = false;
        for (int i = 0; i < mData4Show.size(); i++) {
            if (mData4Show.get(i).isSelected()) {
                hasSelected = true;
            } else {
                isSelectAll = false;
            }
        }

        if (hasSelected) {
            tv_del.setBackground(ContextCompat.getDrawable(XHThis, R.drawable.sh_de_refuse));
            tv_del.setTextColor(ContextCompat.getColor(XHThis, R.color.xh_element_txt_red));
        } else {
            tv_del.setBackground(ContextCompat.getDrawable(XHThis, R.drawable.q_del_gray_bg));
            tv_del.setTextColor(ContextCompat.getColor(XHThis, R.color.white));
        }

        if (isSelectAll) {
            iv_select_all.setImageResource(R.drawable.cb_check);
        } else {
            iv_select_all.setImageResource(R.drawable.cb_check_un);
        }
    }

    /**
     * 获取选中回复单的id
     */
    public String getSelectedIdJSON() {

        // Gathers the pkid of each selected row in list order into {"pkids":[...]}, the body
        // delQuickReply sends. With no selection it returns "" before building the object.
        JSONArray jArr = new JSONArray();
        for (int i = 0; i < mData4Show.size(); i++) {
            if (mData4Show.get(i).isSelected()) {
                jArr.put(mData4Show.get(i).getPkid());
            }
        }
        if (jArr.length() == 0) {
            return "";
        }
        JSONObject object = new JSONObject();
        try {
            object.put("pkids", jArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * XListView callback with the same page and isRefresh handling as the refresh layout's pull
     * listener.
     */
    @Override
    public void onRefresh() {
        isRefresh = true;
        page = 1;
        getQuickReplys();
    }

    /**
     * XListView load-more callback, matching the refresh layout's handler: raise the page, then
     * append.
     */
    @Override
    public void onLoadMore() {
        isRefresh = false;
        page++;
        getQuickReplys();
    }

    /**
     * Sends the whole current list as a JSON array of {pkid, sort_no}, with sort_no as a 1-based
     * string from list position. [C,A,B] becomes C "1", A "2", B "3". An empty list sends nothing.
     */
    private void saveQuickReplySort() {
        if (mData4Show == null || mData4Show.size() == 0) {
            return;
        }
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                try {
                    JSONArray arrays = new JSONArray();
                    JSONObject object = null;
                    for (int i = 0; i < mData4Show.size(); i++) {
                        object = new JSONObject();
                        object.put("pkid", mData4Show.get(i).getPkid());
                        object.put("sort_no", String.valueOf((i + 1)));
                        arrays.put(object);
                    }

                    RequestBody body = RequestBody.create(
                            MediaType.parse("application/json;charset=UTF-8"), arrays.toString());

                    addSubscribe(HttpManager.getInstance()
                            .getPinHuoNoCacheApi(TAG)
                            .saveQuickReplySort(body)
                            .compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.handleResult())
                            .subscribeWith(new CommonSubscriber<Object>(XHThis, true, "加载中") {
                                @Override
                                public void onNext(Object t) {
                                    super.onNext(t);
                                    hasMoverd = false;
                                    ViewHub.showivToast("保存成功");
                                }

                                @Override
                                public void onError(Throwable t) {
                                    super.onError(t);
                                    // A NullPointerException in onError is reported as a
                                    // successful save, and other errors as failure. hasMoverd is
                                    // cleared in every branch, so the order is sent again only
                                    // after another drag.
                                    if (t instanceof NullPointerException) {
                                        hasMoverd = false;
                                        ViewHub.showivToast("保存成功");
                                    } else {
                                        hasMoverd = false;
                                        ViewHub.showErrorToast("保存失败");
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

    /**
     * Only RESULT_OK results are handled, and super is also called only in that case.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled input adds nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case NAME_RESULT:
                    // Reads the text typed in InputActivity; data is used without a null check in
                    // the RESULT_OK branch.
                    String content = data.getStringExtra("content");
                    // Sends pkid "0" for a new entry, paired with the typed content.
                    saveQuickReply("" + 0, content);
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Shows a full-screen, focusable confirm popup over a translucent black background. Only the
     * OK button starts the delete, and it dismisses the popup first.
     */
    private void showTipPopWindow(String delIdJSON) {

        View view = LayoutInflater.from(this).inflate(R.layout.pop_common_dlg, null);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                true);
        TextView tvCancel, tvOk, tvTitle, tvContent;
        tvCancel = view.findViewById(R.id.tv_item_cancel);
        tvOk = view.findViewById(R.id.tv_item_ok);

        tvTitle = view.findViewById(R.id.tv_title);
        tvContent = view.findViewById(R.id.tv_content);
        tvTitle.setVisibility(View.INVISIBLE);
        tvTitle.setText("提示");
        tvContent.setText("是否确认删除快捷回复？");


        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                delQuickReply(delIdJSON);
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        popupWindow.setBackgroundDrawable(new ColorDrawable(0x33000000));
        popupWindow.setAnimationStyle(R.style.LightPopDialogAnim);
        final View ll_popup = view.findViewById(R.id.ll_popup);
        popupWindow.setOutsideTouchable(true);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        // 点击弹框内容区域以外时关闭
        view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                int top = ll_popup.getTop();
                int bottom = ll_popup.getBottom();
                int y = (int) event.getY();
                Log.e("yu", "y=>" + y + "==>height==>" + top + "==>>bottom=>>" + bottom);


                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < top || y > bottom) {
                        popupWindow.dismiss();
                    }
                }
                return true;
            }
        });
    }

    /**
     * page is 1-based and changed by refresh, load-more and the rollback on error; size asks for
     * up to 99 rows per request.
     */
    private int page = 1;
    private int size = 99;

    /**
     * page and isRefresh are read inside onGo when the request is built, so callers must set them
     * before calling.
     */
    private void getQuickReplys() {

        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                Map<String, Object> params = new HashMap<>();
                params.put("pageindex", page);
                params.put("pagesize", size);
                addSubscribe(HttpManager.getInstance()
                        .getPinHuoNoCacheApi(TAG)
                        .getQuickReplys(params)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<List<ReplyData>>(XHThis, true, "加载中") {
                            @Override
                            public void onNext(List<ReplyData> t) {
                                super.onNext(t);
                                // A refresh clears the old rows only once the response has
                                // arrived, so a failed refresh leaves the current list on screen.
                                if (isRefresh) {
                                    mData4Show.clear();
                                    refreshLayout.finishRefresh();
                                } else {
                                    refreshLayout.finishLoadMore();
                                }
                                if (!ListUtils.isEmpty(t)) {
                                    mData4Show.addAll(t);
                                }

                                if (dataAdapter != null) {
                                    dataAdapter.notifyDataSetChanged();
                                }
                                // Visibility of the empty view depends on the whole list, not this
                                // page, so a load-more that returns nothing keeps existing rows
                                // shown.
                                empty.setVisibility(ListUtils.isEmpty(mData4Show) ? View.VISIBLE : View.GONE);
                            }

                            @Override
                            public void onError(Throwable t) {
                                super.onError(t);
                                // A failed refresh only stops the spinner. A failed load-more also
                                // lowers page again so a retry asks for the same page.
                                if (isRefresh) {
                                    refreshLayout.finishRefresh();
                                } else {
                                    refreshLayout.finishLoadMore();
                                    page--;
                                }
                                // Only ApiException errors show their message here; any other
                                // error shows nothing beyond what the base subscriber does.
                                if (t instanceof ApiException) {
                                    String errorMsg = ((ApiException) t).getErrorMessage();
                                    Toast.makeText(XHThis, errorMsg, Toast.LENGTH_SHORT).show();
                                }

                            }
                        }));
                return null;
            }
        }, XHThis);
    }

    /**
     * Posts {"content", "pkid"} as JSON. On success, or on a NullPointerException in onError, it
     * reloads from page 1 so the new entry appears. On an ApiException it shows the server
     * message.
     */
    private void saveQuickReply(String pkid, String content) {

        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                JSONObject object = new JSONObject();
                try {
                    object.put("content", content);
                    object.put("pkid", pkid);

                    RequestBody body = RequestBody.create(
                            MediaType.parse("application/json;charset=UTF-8"), object.toString());
                    addSubscribe(HttpManager.getInstance()
                            .getPinHuoNoCacheApi("TAG")
                            .saveQuickReply(body)
                            .compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.handleResult())
                            .subscribeWith(new CommonSubscriber<Object>(XHThis, false, "保存中...") {
                                @Override
                                public void onNext(Object t) {
                                    super.onNext(t);
                                    ViewHub.showivToast("添加成功");
                                    isRefresh = true;
                                    page = 1;
                                    getQuickReplys();
                                }

                                @Override
                                public void onError(Throwable t) {
                                    super.onError(t);
                                    if (t instanceof NullPointerException) {
                                        ViewHub.showivToast("添加成功");
                                        isRefresh = true;
                                        page = 1;
                                        getQuickReplys();
                                    } else if (t instanceof ApiException) {
                                        String errorMsg = ((ApiException) t).getErrorMessage();
                                        Toast.makeText(XHThis, errorMsg, Toast.LENGTH_SHORT).show();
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

    /**
     * Posts the string from getSelectedIdJSON as the body unchanged. Success, or a
     * NullPointerException, reloads page 1, which replaces the list and drops every row's
     * selection along with the deleted rows.
     */
    private void delQuickReply(String jsonObject) {

        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                try {

                    RequestBody body = RequestBody.create(
                            MediaType.parse("application/json;charset=UTF-8"), jsonObject);
                    addSubscribe(HttpManager.getInstance()
                            .getPinHuoNoCacheApi("TAG")
                            .delQuickReply(body)
                            .compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.handleResult())
                            .subscribeWith(new CommonSubscriber<Object>(XHThis, false, "保存中...") {
                                @Override
                                public void onNext(Object t) {
                                    super.onNext(t);
                                    ViewHub.showivToast("删除成功");
                                    isRefresh = true;
                                    page = 1;
                                    getQuickReplys();
                                }

                                @Override
                                public void onError(Throwable t) {
                                    super.onError(t);
                                    if (t instanceof NullPointerException) {
                                        ViewHub.showivToast("删除成功");
                                        isRefresh = true;
                                        page = 1;
                                        getQuickReplys();
                                    } else if (t instanceof ApiException) {
                                        String errorMsg = ((ApiException) t).getErrorMessage();
                                        Toast.makeText(XHThis, errorMsg, Toast.LENGTH_SHORT).show();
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
