/*
 * Shows a paged, pull-to-refresh list of history records loaded from a server endpoint, with a
 * full-screen filter popup for one status choice and four date bounds. onCreate wires the list and
 * starts the first load. onRefresh and onLoadMore set pageindex and isRefresh before calling
 * refreshData, whose subscriber then either replaces or appends to items. The popup edits staging
 * fields (sel_status and the underscore-prefixed dates), which become the query fields only on
 * confirm or reset; each date comes back through onActivityResult under request codes 1 to 4.
 */
package com.elrivia.be.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import cn.lib.common.xlistview.XListView;

import com.elrivia.be.R;
import com.elrivia.be.act.common.ChooseTimeActivity;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.adapter.CashHisyoryAdapter;
import com.elrivia.be.di.http.model.CashHisyoryBean;
import com.elrivia.be.di.http.response.PinHuoResponse;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.utils.DateUtil;
import com.elrivia.be.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the list's refresh/load-more listener and the click listener for the title bar's
 * back icon and right-hand text.
 */
public class CashHistoryActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener {
    /**
     * Passed to getPinHuoNoCacheApi with each request.
     */
    private String Tag = "CashHistoryActivity";

    private XListView dataLv;
    private TextView tv_total_point;
    private View view_empty_none;
    private CashHisyoryAdapter adapter;

    /**
     * One-based page number. onRefresh resets it to 1, onLoadMore raises it before the request,
     * and onError lowers it again when a load-more fails.
     */
    private int pageindex = 1;
    /**
     * Rows asked for per page, sent as pagesize in every request body.
     */
    private int pagesize = 20;
    /**
     * Rows gathered across pages. The same list is handed to the adapter after each response, so
     * clearing it empties the visible list on the next notify.
     */
    private List<CashHisyoryBean.ItemsBean> items = new ArrayList<>();
    /**
     * Chooses whether a response replaces or appends to items, and whether the empty view may
     * change. It must be set before every refreshData call.
     */
    private boolean isRefresh = true;

    /**
     * Applied status filter sent to the server. It starts at -1 and goes back to -1 on reset; a
     * popup button press only changes it once the confirm view is clicked.
     */
    int status = -1;
    /**
     * Applied date bounds sent in the request body. They are empty strings until a filter is
     * confirmed.
     */
    private String app_st = "";
    private String app_ed = "";
    private String arrival_st = "";
    private String arrival_ed = "";

    /**
     * Staging date bounds filled by onActivityResult. They are copied into the applied fields only
     * on confirm or reset.
     */
    private String _app_st = "";
    private String _app_ed = "";
    private String _arrival_st = "";
    private String _arrival_ed = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_history);
        ((TextView) findViewById(R.id.title_tv)).setText("兑换历史");
        findViewById(R.id.right_tv).setVisibility(View.VISIBLE);
        findViewById(R.id.right_tv).setOnClickListener(this);
        ((TextView) findViewById(R.id.right_tv)).setText("筛选");
        findViewById(R.id.left_iv).setOnClickListener(this);
        dataLv = (XListView) findViewById(R.id.data_xlv);
        tv_total_point = (TextView) findViewById(R.id.tv_total_point);
        view_empty_none = findViewById(R.id.view_empty_none);

        adapter = new CashHisyoryAdapter(this);
        dataLv.setAdapter(adapter);
        // Load-more starts off and is switched on only after a response that carries items.
        dataLv.setPullLoadEnable(false);
        dataLv.setPullRefreshEnable(true);
        dataLv.setXListViewListener(this);
        dataLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            }
        });

        // First load uses the initial values isRefresh true and pageindex 1.
        refreshData();

        // The popup view is inflated once and reused. showPopWindow looks up its children and sets
        // their listeners again on every open. The window fills the screen and is focusable.
        popupView = LayoutInflater.from(this).inflate(R.layout.pop_drawcash_history, null);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

    }

    @Override
    public void onRefresh() {
        // Set before the request so the response clears old rows instead of appending to them.
        isRefresh = true;
        pageindex = 1;
        refreshData();
    }

    @Override
    public void onLoadMore() {
        isRefresh = false;
        // Raised before the request. If the load fails, onError steps it back.
        pageindex++;
        refreshData();
    }

    PopupWindow popupWindow;
    View popupView;

    @SuppressLint("ClickableViewAccessibility")
    private void showPopWindow() {
        // Tapping this view closes the popup without applying anything.
        final View view_out= popupView.findViewById(R.id.view_out);
        view_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        tv_01 = popupView.findViewById(R.id.tv_01);
        tv_02 = popupView.findViewById(R.id.tv_02);
        tv_03 = popupView.findViewById(R.id.tv_03);
        tv_04 = popupView.findViewById(R.id.tv_04);
        // Each of the four status buttons highlights itself, resets the other three, and stages 0,
        // 1, 2 or 3 in sel_status. Example: tapping tv_03 stages 2, but the request still sends
        // the old status until tv_10 is clicked.
        tv_01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_01.setTextColor(ContextCompat.getColor(XHThis, R.color.white));
                tv_01.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_cc_red, null));
                tv_02.setTextColor(ContextCompat.getColor(XHThis, R.color.black));
                tv_02.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_cc, null));
                tv_03.setTextColor(ContextCompat.getColor(XHThis, R.color.black));
                tv_03.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_cc, null));
                tv_04.setTextColor(ContextCompat.getColor(XHThis, R.color.black));
                tv_04.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_cc, null));
                sel_status = 0;
            }
        });
        tv_02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_01.setTextColor(ContextCompat.getColor(XHThis, R.color.black));
                tv_01.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_cc, null));
                tv_02.setTextColor(ContextCompat.getColor(XHThis, R.color.white));
                tv_02.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_cc_red, null));
                tv_03.setTextColor(ContextCompat.getColor(XHThis, R.color.black));
                tv_03.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_cc, null));
                tv_04.setTextColor(ContextCompat.getColor(XHThis, R.color.black));
                tv_04.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_cc, null));
                sel_status = 1;
            }
        });
        tv_03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_01.setTextColor(ContextCompat.getColor(XHThis, R.color.black));
                tv_01.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_cc, null));
                tv_02.setTextColor(ContextCompat.getColor(XHThis, R.color.black));
                tv_02.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_cc, null));
                tv_03.setTextColor(ContextCompat.getColor(XHThis, R.color.white));
                tv_03.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_cc_red, null));
                tv_04.setTextColor(ContextCompat.getColor(XHThis, R.color.black));
                tv_04.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_cc, null));
                sel_status = 2;
            }
        });
        tv_04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_01.setTextColor(ContextCompat.getColor(XHThis, R.color.black));
                tv_01.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_cc, null));
                tv_02.setTextColor(ContextCompat.getColor(XHThis, R.color.black));
                tv_02.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_cc, null));
                tv_03.setTextColor(ContextCompat.getColor(XHThis, R.color.black));
                tv_03.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_cc, null));
                tv_04.setTextColor(ContextCompat.getColor(XHThis, R.color.white));
                tv_04.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_cc_red, null));
                sel_status = 3;
            }
        });

        tv_05 = popupView.findViewById(R.id.tv_05);
        tv_06 = popupView.findViewById(R.id.tv_06);
        tv_07 = popupView.findViewById(R.id.tv_07);
        tv_08 = popupView.findViewById(R.id.tv_08);

        // One Intent is shared by all four date fields. Each click overwrites its currentDate
        // extra with that field's current text. The request code (1 to 4) tells onActivityResult
        // which of tv_05 to tv_08 and which staging field to fill.
        Intent intentAct = new Intent(CashHistoryActivity.this, ChooseTimeActivity.class);
        intentAct.putExtra("ishide",true);
        tv_05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intentAct.putExtra("currentDate", tv_05.getText().toString());
                startActivityForResult(intentAct, 1);
            }
        });
        tv_06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intentAct.putExtra("currentDate", tv_06.getText().toString());
                startActivityForResult(intentAct, 2);
            }
        });
        tv_07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intentAct.putExtra("currentDate", tv_07.getText().toString());
                startActivityForResult(intentAct, 3);
            }
        });
        tv_08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intentAct.putExtra("currentDate", tv_08.getText().toString());
                startActivityForResult(intentAct, 4);
            }
        });

        // tv_10 applies the staged filter and tv_09 resets everything. Both reload from page 1.
        TextView tv_10 = popupView.findViewById(R.id.tv_10);
        TextView tv_09 = popupView.findViewById(R.id.tv_09);

        tv_10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the staging values into the fields that refreshData reads, then reloads
                // page 1 as a refresh so the list is replaced.
                status = sel_status;
                app_st = _app_st;
                app_ed = _app_ed;
                arrival_st = _arrival_st;
                arrival_ed = _arrival_ed;

                isRefresh = true;
                pageindex = 1;
                refreshData();

                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });

        tv_09.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears staged and applied values together and redraws the status buttons and
                // date labels in their neutral state. After this the request sends status -1 and
                // four empty date strings. The popup stays open.
                sel_status = -1;

                _app_st = "";
                _app_ed = "";
                _arrival_st = "";
                _arrival_ed = "";

                status = sel_status;
                app_st = _app_st;
                app_ed = _app_ed;
                arrival_st = _arrival_st;
                arrival_ed = _arrival_ed;


                tv_01.setTextColor(getResources().getColor(R.color.text_gray));
                tv_01.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_cc, null));
                tv_02.setTextColor(getResources().getColor(R.color.text_gray));
                tv_02.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_cc, null));
                tv_03.setTextColor(getResources().getColor(R.color.text_gray));
                tv_03.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_cc, null));
                tv_04.setTextColor(getResources().getColor(R.color.text_gray));
                tv_04.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_cc, null));

                tv_05.setText("");
                tv_06.setText("");
                tv_07.setText("");
                tv_08.setText("");

                isRefresh = true;
                pageindex = 1;
                refreshData();
            }
        });


        final View ll_popup = popupView.findViewById(R.id.ll_popup);
        // A transparent background together with setOutsideTouchable lets touches outside the
        // content reach the window's outside-touch handling.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setAnimationStyle(R.style.popAnim);
        popupWindow.setOutsideTouchable(true);

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int height = metric.heightPixels;   // 屏幕高度（像素）
        int top = popupView.getTop();
        int bottom = popupView.getBottom();

        // Dims the activity window to 70% while the popup is shown. The dismiss listener below
        // sets it back to 1.0.
        backgroundAlpha(0.7f);
        //设置好参数之后再show
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.TOP | Gravity.RIGHT, 0, 0);
        // Because the popup fills the screen, taps are checked against the vertical bounds of
        // ll_popup. On ACTION_UP, a y above its top or below its bottom dismisses the popup.
        // Example: top 100, bottom 900, a tap at y=950 dismisses and a tap at y=500 does not. All
        // touches are consumed.
        popupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = ll_popup.getTop();
                int bottom = ll_popup.getBottom();
                int y = (int) event.getY();
                Log.e("yu", "y=>" + y + "==>height==>" + height + "==>>bottom=>>" + bottom);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height || y > bottom) {
                        popupWindow.dismiss();
                    }
                }
                return true;
            }
        });

        /**
         * 设置为dismiss的时候的监听
         * */

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1.0f);
            }
        });
    }

    /**
     * Assigned in showPopWindow, so they stay null until the popup is first opened.
     */
    TextView tv_01, tv_02, tv_03, tv_04;
    TextView tv_05, tv_06, tv_07, tv_08;
    /**
     * Staged status choice: 0 to 3 from the buttons, or -1 after reset.
     */
    int sel_status = -1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK changes anything. With no result Intent the value stays an empty string.
        // The null checks cover a result arriving before the popup views were looked up.
        if (resultCode == Activity.RESULT_OK) {
            String returnTime = "";
            if (data != null) {
                returnTime = data.getStringExtra("time");
            }
            if (requestCode == 1) {
                _app_st = returnTime;
                if (tv_05 != null) {
                    tv_05.setText("" + returnTime);
                }
            } else if (requestCode == 2) {
                _app_ed = returnTime;
                if (tv_06 != null) {
                    tv_06.setText("" + returnTime);
                }
            } else if (requestCode == 3) {
                _arrival_st = returnTime;

                if (tv_07 != null) {
                    tv_07.setText("" + returnTime);
                }
            } else if (requestCode == 4) {
                _arrival_ed = returnTime;

                if (tv_08 != null) {
                    tv_08.setText("" + returnTime);
                }
            }
        }
    }

    @Override
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Stops both the refresh and load-more indicators and stamps the refresh time. It is called on
     * both success and error so neither indicator stays spinning.
     */
    private void onLoad() {
        dataLv.stopRefresh();
        dataLv.stopLoadMore();
        dataLv.setRefreshTime(DateUtil.getCurrentDate());
    }

    private void refreshData() {
        // The request is built and sent inside the onGo callback given to goAuthorization. onGo
        // returns null.
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {

                // Body holds the applied filter fields plus paging. The values are read when onGo
                // runs, so changes made before that moment are included.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("status", status);
                    jsonObject.put("app_st", app_st);
                    jsonObject.put("app_ed", app_ed);
                    jsonObject.put("arrival_st", arrival_st);
                    jsonObject.put("arrival_ed", arrival_ed);
                    jsonObject.put("pageindex", pageindex);
                    jsonObject.put("pagesize", pagesize);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Sent as a raw JSON body with a UTF-8 content type.
                MediaType mediaType = MediaType.parse("application/json;charset=UTF-8");
                RequestBody requestBody = RequestBody.create(mediaType, jsonObject.toString());

                // The subscription is registered through addSubscribe. The two compose steps apply
                // RxUtil's scheduler helper and its result handling before the subscriber gets the
                // response.
                addSubscribe(HttpManager.getInstance()
                        .getPinHuoNoCacheApi(Tag)
                        .getCashdrawHis(requestBody)
                        .compose(RxUtil.rx2SchedulerHelper())
                        .compose(RxUtil.handle2Result())
                        .subscribeWith(new CommonSubscriber<PinHuoResponse<CashHisyoryBean>>(XHThis, true, "加载中") {
                            @Override
                            public void onNext(PinHuoResponse<CashHisyoryBean> response) {
                                super.onNext(response);
                                CashHisyoryBean data = response.getData();
                                PinHuoResponse.PageinfoBean pageinfo = response.getPageinfo();
                                // Total count comes from pageinfo and stays 0 when pageinfo is
                                // absent.
                                int total = 0;
                                if (pageinfo != null) {
                                    total = pageinfo.getTotal();
                                }
                                onLoad();
                                int TotalPoint = 0;
                                if (data != null) {
                                    TotalPoint = data.getTotalPoint();
                                    // A non-empty page replaces items on refresh and appends on
                                    // load-more, then turns load-more on. Example: a refresh
                                    // returning 20 rows gives 20 items, and the next load-more
                                    // returning 20 gives 40.
                                    if (!ListUtils.isEmpty(data.getItems())) {
                                        if (isRefresh) {
                                            items.clear();
                                            items.addAll(data.getItems());
                                        } else {
                                            items.addAll(data.getItems());
                                        }
                                        setEmptyView(false);
                                        dataLv.setPullLoadEnable(true);
                                    } else { //无数据
                                        // An empty page turns load-more off. On load-more the rows
                                        // already shown are kept. On refresh the list is cleared
                                        // and the empty view is shown.
                                        dataLv.setPullLoadEnable(false);
                                        if (isRefresh) {
                                            items.clear();
                                            setEmptyView(true);
                                        }
                                    }
                                } else { //无数据
                                    dataLv.setPullLoadEnable(false);
                                    if (isRefresh) {
                                        items.clear();
                                        setEmptyView(true);
                                    }
                                }
                                // Summary line uses total and TotalPoint, each left at 0 when its
                                // source is missing.
                                tv_total_point.setText(("共"+total+"笔，总药事时长"+TotalPoint));
                                // The adapter is refreshed after every success, including when
                                // only the summary changed.
                                adapter.setData(items);
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                onLoad();
                                // Steps the page back after a failed load-more so the next pull
                                // asks for the same page again. Example: a failed request for page
                                // 3 sets pageindex to 2, and the next onLoadMore asks for 3 again.
                                if (!isRefresh && pageindex > 1) {
                                    pageindex--;
                                }
                                // A NullPointerException from the chain is handled like an empty
                                // result. A refresh clears the list and shows the empty view, and
                                // load-more is turned off either way.
                                if (e instanceof NullPointerException) {
                                    if (isRefresh) {
                                        items.clear();
                                        adapter.setData(items);
                                        adapter.notifyDataSetChanged();
                                        setEmptyView(true);
                                    }
                                    dataLv.setPullLoadEnable(false);
                                }
                            }
                        }));
                return null;
            }
        }, XHThis);
    }

    /**
     * Does nothing during a load-more, so appending pages never shows or hides the empty view.
     */
    private void setEmptyView(boolean show) {
        if (isRefresh) {
            if (show) {
                view_empty_none.setVisibility(View.VISIBLE);
            } else {
                view_empty_none.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Routes the two title-bar clicks: the left icon closes the screen and the right text
        // opens the filter popup.
        int id = view.getId();
        if (id == R.id.left_iv) {
            finish();
        } else if (id == R.id.right_tv) {
            showPopWindow();
        }
    }
}
