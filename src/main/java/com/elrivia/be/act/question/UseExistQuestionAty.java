/*
 * Lists existing questionnaires in a grid and, depending on the isSend extra, either sends the
 * tapped one to a single member or fetches its detail and opens it in the editor as a new copy.
 * getQuestionList pages through the same list endpoint as the questionnaire list screen; pull
 * listeners set page and isRefresh before each call, the response handler reads them, and setViews
 * requests the first page once. In send mode a tap selects one item, asks for confirmation in a
 * centred popup, then posts a JSON body naming mid as the only recipient; success stamps the
 * results with the questionnaire id, hands them to ChatUtls and closes the screen.
 */
package com.elrivia.be.act.question;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.elrivia.be.R;
import com.elrivia.be.act.question.adapter.UseExistQesAdapter;
import com.elrivia.be.act.question.bean.QuestionBean;
import com.elrivia.be.act.question.bean.QuestionDetailBean;
import com.elrivia.be.act.question.bean.SendMemberResult;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.ChatUtls;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.utils.ListUtils;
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

public class UseExistQuestionAty extends BaseActivity implements View.OnClickListener {
    public static UseExistQuestionAty mInstance;
    private GridView girdview;

    private RelativeLayout rl_empty_tip;
    private TextView tv_empty_tip;
    //分页
    private int page = 1;
    private int size = 20;
    //刷新
    private SmartRefreshLayout refreshLayout;
    private boolean isRefresh = true;
    UseExistQesAdapter useExistQesAdapter;
    List<QuestionBean.QuestionnaireListBean> qesList = new ArrayList<>();
    /**
     * Read once in onCreate; without the extra it is false, which puts the screen in edit-copy
     * mode.
     */
    private boolean   isSend;//是否是发送已有问卷
    /**
     * Member id put as the only entry of memberIds when sending; it is 0 when the extra is
     * missing.
     */
    private int mid;
    private static final int PATIENT_RESULT = 10086;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.aty_use_exist_question);
        mInstance = this;
        isSend = getIntent().getBooleanExtra("isSend", false);
        mid = getIntent().getIntExtra("mid", 0);
        findViews();
        setViews();
    }

    private void findViews() {
        ((ImageView) findViewById(R.id.left_iv)).setImageResource(R.drawable.topbar_back);
        findViewById(R.id.left_iv).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.title_tv)).setText("已有问卷");
        findViewById(R.id.left_iv).setOnClickListener(view -> {
            finish();
        });
        girdview = (GridView) findViewById(R.id.girdview);
        useExistQesAdapter = new UseExistQesAdapter(XHThis, qesList);
        useExistQesAdapter.setSetDefaultLisitner(new UseExistQesAdapter.SetDefaultLisitner() {
            @Override
            public void clickItem(int position, int questionnaireId) {
                // The mode is checked on every tap: send mode selects and confirms, while
                // otherwise the detail is fetched first so the editor can open prefilled.
                if (isSend) {
                    send(position,questionnaireId);
                } else {
                    getQuestionDetail(questionnaireId);

                }
            }
        });
        girdview.setAdapter(useExistQesAdapter);
    }

    private void send(int position, int questionnaireId) {
        // Clears the select flag on every loaded item before setting it on the tapped position, so
        // at most one item is highlighted at a time.
        for (QuestionBean.QuestionnaireListBean questionBean : qesList) {
            questionBean.setSelect(false);
        }
        // position indexes qesList directly, so it must come from the same list the adapter is
        // showing.
        qesList.get(position).setSelect(true);
        useExistQesAdapter.notifyDataSetChanged();
        // Nothing is sent yet; sendToMember runs only if the user confirms in the popup.
        showTipsPopWindow("确定发送该问卷？",questionnaireId);

    }


    private void setViews() {
        rl_empty_tip = (RelativeLayout) findViewById(R.id.rl_empty_tip);
        tv_empty_tip = (TextView) findViewById(R.id.tv_empty_tip);
        tv_empty_tip.setText("暂时还没有调查问卷哦～");
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(XHThis));
        refreshLayout.setRefreshFooter(new ClassicsFooter(XHThis));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                isRefresh = true;
                page = 1;
                getQuestionList();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                isRefresh = false;
                // Load-more advances the page before fetching; onError steps it back if the
                // request fails.
                page = page + 1;
                getQuestionList();
            }
        });
        // This is the only automatic load; unlike the questionnaire list screen there is no reload
        // on resume.
        getQuestionList();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only while it still refers to this instance, so a newer instance keeps its
        // reference.
        if (mInstance == this) mInstance = null;
    }


    @Override
    public void onClick(View v) {

    }

    private void getQuestionList() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                Map<String, Object> params = new HashMap<>();
                params.put("pageIndex", page);
                params.put("pageSize", size);
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                        .getQuestionList(params)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<QuestionBean>(XHThis, false, "") {
                            @Override
                            public void onNext(QuestionBean t) {
                                super.onNext(t);
                                // On refresh the header closes after a 2000 ms delay and old rows
                                // are dropped; on load-more the footer closes and the new page is
                                // appended.
                                if (isRefresh) {
                                    refreshLayout.finishRefresh(2000);
                                    qesList.clear();
                                } else {
                                    refreshLayout.finishLoadMore(2000);
                                }
                                if (t != null) {
                                    if (!ListUtils.isEmpty(t.getQuestionnaireList())) {
                                        qesList.addAll(t.getQuestionnaireList());
                                    }
                                }
                                useExistQesAdapter.notifyDataSetChanged();
                                // Both the tip and the grid are toggled, so the grid is hidden
                                // entirely when no rows remain, including after a refresh that
                                // returns nothing.
                                if (ListUtils.isEmpty(qesList)) {
                                    rl_empty_tip.setVisibility(View.VISIBLE);
                                    girdview.setVisibility(View.GONE);
                                } else {
                                    rl_empty_tip.setVisibility(View.GONE);
                                    girdview.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                if (isRefresh) {
                                    // Passing false tells the layout the refresh failed; on
                                    // load-more the page is stepped back so the next pull retries
                                    // it, for example a failed page 2 returns page to 1 and the
                                    // next pull requests 2 again.
                                    refreshLayout.finishRefresh(false);
                                } else {
                                    refreshLayout.finishLoadMore(false);
                                    page = page - 1;
                                }
                            }
                        })
                );
                return null;
            }
        }, XHThis);
    }

    private void getQuestionDetail(int questionnaireId) {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                Map<String, Object> params = new HashMap<>();
                params.put("questionnaireId", questionnaireId);
                // type is sent as the string "1" while questionnaireId goes in as an int.
                params.put("type",String.valueOf(1));
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                        .getQuestionDetail(params)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<QuestionDetailBean>(XHThis, false, "") {
                            @Override
                            public void onNext(QuestionDetailBean t) {
                                super.onNext(t);
                                if(t!=null){
                                    // isEdit and isAdd are both set and the fetched detail is
                                    // passed whole as editObj, so the editor starts from the
                                    // existing questionnaire's content.
                                    startActivity(new Intent(XHThis, AddQuestionAty.class).putExtra("isEdit",true).putExtra("isAdd",true).putExtra("editObj",t));
                                }else {
                                    ViewHub.showToast(XHThis, "");
                                }
                                }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);

                            }
                        })
                );
                return null;
            }
        }, XHThis);
    }






    private void showTipsPopWindow(String content, int questionnaireId) {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_content_sureandcancel, null);
        // Each call builds a new local popup; the confirm listener captures questionnaireId, so
        // the id sent is the one tapped when the popup opened.
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        TextView tv_item_ok = view.findViewById(R.id.tv_item_ok);
        TextView tv_item_cancel = view.findViewById(R.id.tv_item_cancel);
        TextView tv_content = view.findViewById(R.id.tv_content);
        tv_content.setText(content);
        tv_item_ok.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
        tv_item_cancel.setTextColor(Color.parseColor("#333333"));
        tv_item_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                sendToMember(questionnaireId);
            }
        });

        tv_item_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        //设置SelectPicPopupWindow弹出窗体的背景
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x33000000));
        //设置SelectPicPopupWindow弹出窗体可点击
        popupWindow.setOutsideTouchable(true);
        try {
            view.measure(0, 0);
        } catch (Exception e) {
        }
        // The window is dimmed while the dialog is up and set back to 1f by the dismiss listener,
        // whether the user confirms, cancels or taps outside.
        backgroundAlpha(.7f);
        popupWindow.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.CENTER, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    //发送问卷
    private void sendToMember(int questionnaireId) {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = null;
                try {
                    // The body has the shape
                    // {"massSend":false,"memberIds":[mid],"questionnaireId":id} and is sent as a
                    // JSON request body rather than as form parameters.
                    jsonObject.put("massSend", false);
                    jsonArray = new JSONArray();
                    jsonArray.put(mid);
                    jsonObject.put("memberIds", jsonArray);
                    jsonObject.put("questionnaireId", questionnaireId);
                    RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString());
                    addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                            .sendToMember(requestBody)
                            .compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.handleResult())
                            .subscribeWith(new CommonSubscriber<List<SendMemberResult>>(XHThis, false, "问卷发送中...") {
                                @Override
                                public void onNext(List<SendMemberResult> t) {
                                    super.onNext(t);
                                    // Each result gets questionnaireId set here before being
                                    // passed on, so sendQuestionMsg receives the id with every
                                    // entry.
                                    for (SendMemberResult sendMemberResult : t) {
                                        sendMemberResult.setQuestionnaireId(questionnaireId);
                                    }
                                    sendSuccess(t);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    // On failure only a toast is shown and the screen stays open,
                                    // so the user can pick and confirm again.
                                    ViewHub.showErrorToast("发送失败");
                                }
                            })
                    );
                } catch (JSONException e) {
                    // A JSONException stops before the request is built, so nothing is sent and no
                    // failure toast appears.
                    e.printStackTrace();
                }
                return null;
            }
        }, XHThis);
    }
    /**
     * Called only after a successful send: it shows a toast, passes the results to
     * ChatUtls.sendQuestionMsg and then closes this screen.
     */
    private void sendSuccess(List<SendMemberResult> t) {
        ViewHub.showivToast("发送成功");
        ChatUtls.sendQuestionMsg(XHThis,t);
        finish();
    }
}
