/*
 * Lists the recipients one questionnaire was sent to, paged and filtered by a type chosen in a
 * slide-up popup. The questionnaire name and id come from the launching Intent: the name becomes
 * the title, and the id goes with every request made by getSendRecords, together with curSelType.
 * Refresh, load-more and the popup's Done and Reset buttons all set page and isRefresh before
 * calling getSendRecords. Its handler replaces or appends to resList, the list the adapter shows.
 * Tapping a row opens CompletedQuestionDetailAty only for submitted entries; otherwise a toast is
 * shown.
 */
package com.elrivia.be.act.question;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elrivia.be.R;
import com.elrivia.be.act.question.adapter.QesSendUserHisAdapter;
import com.elrivia.be.act.question.bean.SendUserBean;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.utils.FunctionHelper;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.ViewHub;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QesSendHisUserListAty extends BaseActivity implements View.OnClickListener {

    private ListView listview;
    QesSendUserHisAdapter sendUserHisAdapter;
    private TextView right_tv;
    private LinearLayout view_right;
    private TextView add;
    public static QesSendHisUserListAty mInstance = null;
    private SmartRefreshLayout refreshLayout;
    private RelativeLayout rl_empty_tip;
    private TextView tv_empty_tip;
    private int page = 1;
    private int size = 20;
    private boolean isRefresh = true;
    /**
     * The same list instance is given to sendUserHisAdapter and read by the row callback, so
     * positions from the adapter index into it.
     */
    private List<SendUserBean> resList = new ArrayList<>();
    /**
     * Filter index 0, 1 or 2, matching tv1, tv2 and tv3 in the popup and sent as the type
     * parameter; it starts at 0 and Reset returns it to 0.
     */
    private int curSelType = 0;
    private String name;
    private int questionnaireId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.aty_qes_sendhis_userlist);
        mInstance = this;
        name = getIntent().getStringExtra("name");
        // Falls back to -1 when the extra is absent, and that value is still sent as
        // questionnaireId.
        questionnaireId = getIntent().getIntExtra("questionnaireId", -1);

        findViews();
        setViews();
    }


    private void findViews() {
        ImageView left_iv = findViewById(R.id.left_iv);
        left_iv.setImageResource(R.drawable.topbar_back);
        findViewById(R.id.left_iv).setVisibility(View.VISIBLE);
        findViewById(R.id.left_iv).setOnClickListener(view -> finish());
        TextView title_tv = findViewById(R.id.title_tv);
        title_tv.setText(name);
        right_tv = (TextView) findViewById(R.id.right_tv);
        view_right = (LinearLayout) findViewById(R.id.view_right);
        right_tv.setText("筛选");
        right_tv.setVisibility(View.VISIBLE);
        view_right.setVisibility(View.VISIBLE);
        listview = (ListView) findViewById(R.id.listview);
        sendUserHisAdapter = new QesSendUserHisAdapter(XHThis, resList);
        sendUserHisAdapter.setSetDefaultLisitner(position -> {
            // Only entries reporting isSubmit open the detail screen, with the bean passed under
            // "obj"; null or unsubmitted entries get a toast instead.
            SendUserBean item = resList.get(position);
            if (item != null && item.isSubmit()) {
                startActivity(new Intent(XHThis, CompletedQuestionDetailAty.class)
                        .putExtra("obj", resList.get(position)));
            } else {
                ViewHub.showToast(XHThis, "患者暂未填写问卷哦~");
            }
        });
        listview.setAdapter(sendUserHisAdapter);

        // right_tv and view_right both route to onClick, where they share one case.
        right_tv.setOnClickListener(this);
        view_right.setOnClickListener(this);
    }

    private void setViews() {
        rl_empty_tip = findViewById(R.id.rl_empty_tip);
        tv_empty_tip = findViewById(R.id.tv_empty_tip);
        tv_empty_tip.setText("暂时还没有发送给患者哦~");
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(XHThis));
        refreshLayout.setRefreshFooter(new ClassicsFooter(XHThis));
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            isRefresh = true;
            page = 1;
            getSendRecords();
        });
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            isRefresh = false;
            page++;
            getSendRecords();
        });
        getSendRecords();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mInstance == this) mInstance = null;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_tv:
            case R.id.view_right:
                // Quick repeat taps are ignored so a double tap does not build and show two
                // popups.
                if (FunctionHelper.isFastClick()) {
                    return;
                }
                showFilterPopWindow();
                break;
            // Tab taps store the choice immediately and restyle the tabs. The list reloads only on
            // Done or Reset, but a later refresh or load-more also sends the stored type, even if
            // the popup was closed another way.
            case R.id.tv1:
                curSelType = 0;
                setTab();
                break;
            case R.id.tv2:
                curSelType = 1;
                setTab();
                break;
            case R.id.tv3:
                curSelType = 2;
                setTab();
                break;
        }
    }

    /**
     * The popup and its three tab views are fields because onClick and setTab reach them after
     * showFilterPopWindow returns; they stay null until the popup is first shown.
     */
    PopupWindow popupWindow;
    TextView tv1, tv2, tv3;

    private void showFilterPopWindow() {
        View mPopView;
        //得到LayoutInflater对象
        LayoutInflater mInflater = LayoutInflater.from(XHThis);
        //加载筛选弹窗的视图
        mPopView = mInflater.inflate(R.layout.pop_question_user_right, null);
        // Full-screen and focusable, so taps go to the popup's own views, and the view with id
        // view serves as the dismiss area.
        popupWindow = new PopupWindow(mPopView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        TextView tv_reset = mPopView.findViewById(R.id.tv_reset);
        TextView tv_done = mPopView.findViewById(R.id.tv_done);
        tv1 = mPopView.findViewById(R.id.tv1);
        tv2 = mPopView.findViewById(R.id.tv2);
        tv3 = mPopView.findViewById(R.id.tv3);
        tv1.setOnClickListener(this);
        tv2.setOnClickListener(this);
        tv3.setOnClickListener(this);
        // Highlights the tab for the current curSelType before showing, so reopening the popup
        // shows the last choice.
        setTab();
        tv_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset dismisses, sets the type back to 0 and reloads from page 1 with the list
                // replaced.
                popupWindow.dismiss();
                isRefresh = true;
                page = 1;
                curSelType = 0;
                getSendRecords();
            }
        });
        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done keeps the current curSelType and reloads from page 1, replacing the list.
                popupWindow.dismiss();
                isRefresh = true;
                page = 1;
                getSendRecords();
            }
        });

        mPopView.findViewById(R.id.view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setOutsideTouchable(true);
        try {
            mPopView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Dims the activity window while the popup is up; the dismiss listener below restores full
        // opacity however the popup is closed.
        backgroundAlpha(0.7f);
        //设置动画效果
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        popupWindow.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(() -> backgroundAlpha(1f));
    }

    /**
     * Needs tv1 to tv3 to be set, so it is reached only from showFilterPopWindow or from tab
     * clicks inside the popup. reSet first returns all three tabs to the grey outline so only one
     * is highlighted; with curSelType 1, tv1 and tv3 stay grey and tv2 gets white text on the
     * filled background.
     */
    private void setTab() {
        reSet();
        switch (curSelType) {
            case 0:
                tv1.setBackgroundResource(R.drawable.bg_box_shenlan);
                tv1.setTextColor(Color.WHITE);
                break;
            case 1:
                tv2.setBackgroundResource(R.drawable.bg_box_shenlan);
                tv2.setTextColor(Color.WHITE);
                break;
            case 2:
                tv3.setBackgroundResource(R.drawable.bg_box_shenlan);
                tv3.setTextColor(Color.WHITE);
                break;
        }
    }

    private void reSet() {
        int color = ContextCompat.getColor(XHThis, R.color.text_black);
        tv1.setTextColor(color);
        tv2.setTextColor(color);
        tv3.setTextColor(color);
        tv1.setBackgroundResource(R.drawable.bg_stoke_gray);
        tv2.setBackgroundResource(R.drawable.bg_stoke_gray);
        tv3.setBackgroundResource(R.drawable.bg_stoke_gray);

    }

    /**
     * 设置添加屏幕的背景透明度
     */
    @Override
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }


    private void getSendRecords() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                // Request parameters are the page, page size 20, the current filter and the
                // questionnaire id, all read from fields when onGo runs.
                Map<String, Object> map = new HashMap<>();
                map.put("pageIndex", page);
                map.put("pageSize", size);
                map.put("type", curSelType);
                map.put("questionnaireId", questionnaireId);
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                        .getSendRecords(map)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<List<SendUserBean>>(XHThis, false, "") {
                            @Override
                            public void onNext(List<SendUserBean> obj) {
                                super.onNext(obj);
                                // Both indicators close after a 2000 ms delay; a refresh also
                                // clears the old rows so the reply replaces them.
                                if (isRefresh) {
                                    refreshLayout.finishRefresh(2000);
                                    resList.clear();
                                } else {
                                    refreshLayout.finishLoadMore(2000);
                                }
                                // A null reply adds nothing, so an emptied refresh shows the tip
                                // while a load-more keeps the rows already shown.
                                if (obj != null) {
                                    resList.addAll(obj);
                                }
                                if (ListUtils.isEmpty(resList)) {
                                    rl_empty_tip.setVisibility(View.VISIBLE);
                                } else {
                                    rl_empty_tip.setVisibility(View.GONE);
                                }
                                sendUserHisAdapter.notifyDataSetChanged();

                            }

                            @Override
                            public void onError(Throwable t) {
                                super.onError(t);
                                // Passing false ends the indicator as failed. On load-more, page
                                // steps back first, so if page 2 fails it returns to 1 and the
                                // next attempt asks for 2 again.
                                if (isRefresh) {
                                    refreshLayout.finishRefresh(false);
                                } else {
                                    page--;
                                    refreshLayout.finishLoadMore(false);
                                }
                            }
                        }));
                return null;
            }
        }, XHThis);
    }
}
