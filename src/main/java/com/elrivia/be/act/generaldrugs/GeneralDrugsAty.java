/*
 * Drives a four-tab screen that shows all drugs, marketing activities, listed drugs and unlisted
 * drugs in one pull-to-refresh list, with text search, a category filter popup, batch delisting
 * and single-drug listing. selStatus picks the tab, and each tab has its own backing list and
 * adapter; changeSel swaps the adapter on dataLv before it fetches page 1. The fetch methods share
 * page, size, isReresh, searchKey and classId. Refresh, search and tab changes reset page to 1 and
 * set isReresh so the reply replaces the list, while load-more increments page and appends.
 * Listing and delisting post JSON bodies and then reload their tab from page 1, and a background
 * task builds the flat category rows the filter popup shows.
 */
package com.elrivia.be.act.generaldrugs;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cn.lib.common.xlistview.XListView;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.act.generaldrugs.adapter.GeneralAllAdapter;
import com.elrivia.be.act.generaldrugs.adapter.GeneralMarketAdapter;
import com.elrivia.be.act.generaldrugs.adapter.GeneralOnsaleAdapter;
import com.elrivia.be.act.generaldrugs.adapter.GeneralUpdownAdapter;
import com.elrivia.be.act.generaldrugs.bean.AllDrugBean;
import com.elrivia.be.act.generaldrugs.bean.UporDownDrugBean;
import com.elrivia.be.act.index.DrugDetailActivity;
import com.elrivia.be.act.index.adapter.DrugAddSortAdapter;
import com.elrivia.be.act.market.MarketDetailAty;
import com.elrivia.be.act.market.bean.MarketingBean;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.presenter.api.MasterApi;
import com.elrivia.be.presenter.data.DeptChildData;
import com.elrivia.be.presenter.data.DeptData;
import com.elrivia.be.presenter.data.DeptItemTmp;
import com.elrivia.be.utils.DateUtil;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.PreferenceUtils;
import com.elrivia.be.utils.ViewHub;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the list's refresh and load-more listener and the click listener for the tabs, the
 * select-all row, the submit button, the category button and the search text; onClick tells them
 * apart by view id.
 */
public class GeneralDrugsAty extends BaseActivity implements cn.lib.common.xlistview.XListView.IXListViewListener, View.OnClickListener {

    /**
     * Takes only the values 1 to 4. The switches in onRefresh, onLoadMore, search, changeSel and
     * onItemClick map each value to a fetch method or backing list, and getUporDownDrug compares
     * against 3 or 4 to drop replies for a tab that is no longer shown. It starts at 1 to match
     * the adapter set in setViews and the getAllDrug call in onCreate.
     */
    private int selStatus = 1;//1全部，2营销活动，3已上架，4未上架
    /**
     * One-based page number sent with every list request. Refresh, search, tab changes and
     * successful listing or delisting set it to 1; onLoadMore increments it before the request,
     * and most failed load-more requests step it back.
     */
    private int page = 1;
    /**
     * Page size sent with every list request. In the marketing and listed or unlisted tabs, a
     * first page that holds exactly this many rows enables load-more: with 20, a first page of 20
     * rows enables it and a page of 19 does not.
     */
    private int size = 20;
    /**
     * When isReresh is true, the next reply replaces the tab's list and the fetch re-reads the
     * search box; when false, the reply is appended and the stored searchKey is reused. isSelall
     * mirrors the select-all toggle on the listed tab and is forced back to false after every
     * listed-tab reply.
     */
    private boolean isReresh = true, isSelall = false;
    /**
     * The trimmed search text of the list shown; load-more pages reuse it.
     */
    private String searchKey = "";
    private XListView dataLv;
    private EditText input;
    private TextView submit, tv1, tv2, tv3, tv4,tvsearch;
    private LinearLayout lineselall, view_right, line1, line2, line3, line4, linebottom;
    private ImageView ivselall;
    private View view1, view2, view3, view4;
    private RelativeLayout rl_empty_tip, rl_empty_none;
    private TextView tv_empty_tip;
    /**
     * These are the backing lists handed to the four adapters in setViews. The fetch methods
     * change them in place with clear and addAll, then notify the matching adapter, and
     * onItemClick reads the list of the current tab.
     */
    List<AllDrugBean> allList = new ArrayList<>();
    List<MarketingBean> marketList = new ArrayList<>();
    List<UporDownDrugBean> onsaleList = new ArrayList<>();
    /**
     * Rebuilt from scratch by changeButtomUIandData so it always holds exactly the selected rows
     * of onsaleList; drugExcluding sends their drug ids.
     */
    List<UporDownDrugBean> selectDownDrugList = new ArrayList<>();
    List<UporDownDrugBean> updownList = new ArrayList<>();
    GeneralAllAdapter adapter;
    GeneralMarketAdapter marketAdapter;
    GeneralOnsaleAdapter onsaleAdapter;
    GeneralUpdownAdapter updownAdapter;
    private ImageView right_tv_iv, iv_search;

    /**
     * Category filter sent by getAllDrug and getUporDownDrug but not by getMarketList. It stays
     * empty until a category row is picked, and picking the first row, whose pkid is set to an
     * empty string, clears it again.
     */
    private String classId = "";

    /**
     * Flat category rows built by DeptGetAsyncTask: a leading row for all categories, then each
     * parent (item type 0) followed by its children (item type 1). It stays empty until that task
     * succeeds.
     */
    private List<DeptItemTmp> mData4ShowTmp = new ArrayList<>();
    /**
     * Index into mData4ShowTmp of the last row picked in the category popup, or -1 before any
     * pick; it is passed to the popup adapter's setSelectItem each time the popup opens.
     */
    private int selectPos = -1;

    /**
     * The views are found before setViews wires them, and setViews installs the all-drugs adapter
     * before getAllDrug loads the first page into allList for the default tab.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_generaldrugs);

        findViews();
        setViews();
        getAllDrug();
        // The category request runs on the application's executor at the same time as the first
        // drug load, so the category popup can open before its rows have arrived.
        new DeptGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), new String[0]);
    }

    /**
     * Binds every view field and sets the fixed titles and empty-tip text. It must run before
     * setViews, which uses these fields; the left image closes the screen.
     */
    private void findViews() {
        ((ImageView) findViewById(R.id.left_iv)).setImageResource(R.drawable.topbar_back);
        findViewById(R.id.left_iv).setVisibility(View.VISIBLE);
        findViewById(R.id.left_iv).setOnClickListener(v -> {
            finish();
        });
        input = (EditText) findViewById(R.id.input);
        tvsearch = (TextView) findViewById(R.id.tvsearch);
        ((TextView) findViewById(R.id.title_tv)).setText("全科品种");
        TextView right_tv = (TextView) findViewById(R.id.right_tv);
        right_tv.setText("分类");
        right_tv.setVisibility(View.VISIBLE);
        right_tv_iv = (ImageView) findViewById(R.id.right_tv_iv);
        iv_search = (ImageView) findViewById(R.id.iv_search);
        right_tv_iv.setBackgroundResource(R.drawable.general_fenlei);
        right_tv_iv.setVisibility(View.VISIBLE);
        iv_search.setBackgroundResource(R.drawable.whitesearch);
        line1 = (LinearLayout) findViewById(R.id.line1);
        line2 = (LinearLayout) findViewById(R.id.line2);
        line3 = (LinearLayout) findViewById(R.id.line3);
        line4 = (LinearLayout) findViewById(R.id.line4);
        view_right = (LinearLayout) findViewById(R.id.view_right);
        view1 = findViewById(R.id.view1);
        view2 = findViewById(R.id.view2);
        view3 = findViewById(R.id.view3);
        view4 = findViewById(R.id.view4);
        tv1 = (TextView) findViewById(R.id.tv1);
        tv2 = (TextView) findViewById(R.id.tv2);
        tv3 = (TextView) findViewById(R.id.tv3);
        tv4 = (TextView) findViewById(R.id.tv4);
        linebottom = (LinearLayout) findViewById(R.id.linebottom);
        lineselall = (LinearLayout) findViewById(R.id.lineselall);
        ivselall = (ImageView) findViewById(R.id.ivselall);
        submit = (TextView) findViewById(R.id.submit);
        dataLv = (XListView) findViewById(R.id.data_xlv);
        rl_empty_tip = (RelativeLayout) findViewById(R.id.rl_empty_tip);
        rl_empty_none = (RelativeLayout) findViewById(R.id.rl_empty_none);
        tv_empty_tip = (TextView) findViewById(R.id.tv_empty_tip);
        tv_empty_tip.setText("暂时还没有数据哦～");
        // The search text is the only click target wired here; the tab rows, select-all row,
        // submit button and category button get this activity as their listener in setViews.
        tvsearch.setOnClickListener(this);
    }

    private void setViews() {
        // The clear button only empties the search box; the list does not reload until the next
        // search or refresh.
        findViewById(R.id.clear).setOnClickListener(v -> {
            input.setText("");
        });
        // Clearing before the adapters are built means every adapter starts over an empty list.
        allList.clear();
        marketList.clear();
        onsaleList.clear();
        updownList.clear();
        view_right.setOnClickListener(this);
        line1.setOnClickListener(this);
        line2.setOnClickListener(this);
        line3.setOnClickListener(this);
        line4.setOnClickListener(this);
        lineselall.setOnClickListener(this);
        submit.setOnClickListener(this);
        adapter = new GeneralAllAdapter(this, allList);
        marketAdapter = new GeneralMarketAdapter(this, marketList);
        onsaleAdapter = new GeneralOnsaleAdapter(this, onsaleList);
        updownAdapter = new GeneralUpdownAdapter(this, updownList);
        // A tap on a listed row flips its select flag, redraws the list and recounts the submit
        // label; tapping the same row twice leaves it unselected and the count unchanged.
        onsaleAdapter.setSelectLister(new GeneralOnsaleAdapter.SelectLister() {
            @Override
            public void select(int pos) {
                onsaleList.get(pos).setSelect(!onsaleList.get(pos).isSelect());
                onsaleAdapter.notifyDataSetChanged();
                changeButtomUIandData();
            }
        });
        // Builds a confirmation text from the drug name and its common name in parentheses and
        // opens the two-argument dialog, whose OK button lists just this drug id.
        updownAdapter.setOnSaleLister(new GeneralUpdownAdapter.OnSaleLister() {
            @Override
            public void onSale(int pos) {
                String content = updownList.get(pos).getDrugName() + "(" + updownList.get(pos).getDrugCommonName() + ")";
                showPopWindow("确认要上架" + content + "吗？",updownList.get(pos).getDrugId());
            }
        });
        // Load-more stays off until a first reply shows there is data to page through;
        // pull-to-refresh is on from the start.
        dataLv.setAdapter(adapter);
        dataLv.setPullLoadEnable(false);
        dataLv.setPullRefreshEnable(true);
        dataLv.setXListViewListener(this);
        // Each tab opens a detail screen for the tapped row. The list reports positions one higher
        // than the backing list index, so position 1 maps to index 0 of the current tab's list.
        dataLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (selStatus) {
                    case 1:
                        startActivity(new Intent(XHThis, DrugDetailActivity.class).putExtra("drugId", allList.get(position - 1).getDrugId()));
                        break;
                    case 2:
                        startActivity(new Intent(XHThis, MarketDetailAty.class).putExtra("name", marketList.get(position - 1).getName()).putExtra("id", marketList.get(position - 1).getId()));
                        break;
                    case 3:
                        startActivity(new Intent(XHThis, DrugDetailActivity.class).putExtra("drugId", onsaleList.get(position - 1).getDrugId()));
                        break;
                    case 4:
                        startActivity(new Intent(XHThis, DrugDetailActivity.class).putExtra("drugId", updownList.get(position - 1).getDrugId()));
                        break;
                }
            }
        });

        // Pressing Enter runs the search only on key-up, so one press starts one request. Any
        // exception while hiding the keyboard, such as when no view has focus, is printed and the
        // search still runs.
        input.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_UP) {
                try {
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                search();
            }
            // Returning false leaves the key event unconsumed, so the text field still handles it
            // as well.
            return false;
        });
    }

    /**
     * Counts the selected rows of the listed tab by rebuilding selectDownDrugList from onsaleList;
     * with 3 of 5 rows selected the submit label shows 3.
     */
    private void changeButtomUIandData() {
        selectDownDrugList.clear();
        for (UporDownDrugBean drugBean : onsaleList) {
            if (drugBean.isSelect()) {
                selectDownDrugList.add(drugBean);
            }
        }
        submit.setText("下架(" + selectDownDrugList.size() + ")");
    }

    /**
     * Sets every listed row's flag to the same value and the select-all icon to match, then
     * redraws and recounts. getUporDownDrug calls it with false after each listed-tab reply.
     */
    private void selectorClearAllDrug(boolean isSelectAll) {
        if (isSelectAll) {
            for (UporDownDrugBean drugBean : onsaleList) {
                drugBean.setSelect(true);
            }
            ivselall.setBackgroundResource(R.drawable.general_sel);
        } else {
            for (UporDownDrugBean drugBean : onsaleList) {
                drugBean.setSelect(false);
            }
            ivselall.setBackgroundResource(R.drawable.general_unsel);
        }
        onsaleAdapter.notifyDataSetChanged();
        changeButtomUIandData();
    }

    /**
     * Ends both the refresh and the load-more animation whichever one is running, and stamps the
     * list with the current time.
     */
    private void onLoad() {
        dataLv.stopRefresh();
        dataLv.stopLoadMore();
        dataLv.setRefreshTime(DateUtil.getCurrentDate());
    }

    @Override
    public void onRefresh() {
        // A pull-down always reloads page 1 of the current tab and replaces its list.
        isReresh = true;
        page = 1;
        switch (selStatus) {
            case 1:
                getAllDrug();
                break;
            case 2:
                getMarketList();
                break;
            case 3:
                // The listed tab passes flag 1 and the unlisted tab passes flag 2 to the same
                // fetch method.
                getUporDownDrug(String.valueOf(1));
                break;
            case 4:
                getUporDownDrug(String.valueOf(2));
                break;
        }

    }

    @Override
    public void onLoadMore() {
        // page is incremented before the request goes out. If the request fails with something
        // other than a NullPointerException, the marketing and listed or unlisted fetches, and
        // getAllDrug, step it back: page 2 becomes 3, and after the failure it is 2 again.
        isReresh = false;
        page++;
        switch (selStatus) {
            case 1:
                getAllDrug();
                break;
            case 2:
                getMarketList();
                break;
            case 3:
                getUporDownDrug(String.valueOf(1));
                break;
            case 4:
                getUporDownDrug(String.valueOf(2));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the tab that is already shown returns early, so it does not reload or reset the
        // list.
        int id = v.getId();
        if (id == R.id.line1) {
            if (selStatus == 1) {
                return;
            }
            selStatus = 1;
            changeSel();
        } else if (id == R.id.line2) {
            if (selStatus == 2) {
                return;
            }
            selStatus = 2;
            changeSel();
        } else if (id == R.id.line3) {
            if (selStatus == 3) {
                return;
            }
            selStatus = 3;
            changeSel();
        } else if (id == R.id.line4) {
            if (selStatus == 4) {
                return;
            }
            selStatus = 4;
            changeSel();
        } else if (id == R.id.lineselall) {
            // The flag flips here first, and changeSelAll then applies the new value to every
            // listed row.
            isSelall = !isSelall;
            changeSelAll();
        } else if (id == R.id.submit) {
            // Delisting needs at least one selected row; otherwise only a toast appears and no
            // dialog opens.
            if (selectDownDrugList.size() == 0) {
                Toast.makeText(XHThis, "请选择要下架的商品", Toast.LENGTH_SHORT).show();
                return;
            }
            // The one-argument dialog's OK button runs drugExcluding with the current selection.
            showPopWindow("确认要下架这" + selectDownDrugList.size() + "种商品吗？");
        } else if (id == R.id.view_right) {
            // Opens the category popup, which is reachable only while view_right is visible: every
            // tab except marketing.
            showDrugPopWindow();
        } else if (id == R.id.tvsearch) {
            search();
        }
    }

    /**
     * Same request as a pull-down refresh. Because isReresh is set to true, the fetch re-reads the
     * search box into searchKey before sending it.
     */
    private void search() {
        isReresh = true;
        page = 1;
        switch (selStatus) {
            case 1:
                getAllDrug();
                break;
            case 2:
                getMarketList();
                break;
            case 3:
                getUporDownDrug(String.valueOf(1));
                break;
            case 4:
                getUporDownDrug(String.valueOf(2));
                break;
        }
    }

    private void changeSelAll() {

        // isSelall has already been flipped in onClick, so this applies the new state.
        selectorClearAllDrug(isSelall);
    }

    /**
     * Resets all tab styles and hides the bottom bar, sets the reply to replace the list from page
     * 1, then styles the chosen tab, swaps the list adapter and fetches. The adapter is set before
     * the fetch so the reply redraws the adapter that is on screen.
     */
    private void changeSel() {
        reSetSel();
        isReresh = true;
        page = 1;
        switch (selStatus) {
            case 1:
                tv1.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
                tv1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tv1.postInvalidate();
                view1.setVisibility(View.VISIBLE);
                view_right.setVisibility(View.VISIBLE);
                dataLv.setAdapter(adapter);
                getAllDrug();
                break;
            case 2:
                tv2.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
                tv2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tv2.postInvalidate();
                view2.setVisibility(View.VISIBLE);
                // The category button is hidden on the marketing tab because getMarketList sends
                // no category filter.
                view_right.setVisibility(View.GONE);
                dataLv.setAdapter(marketAdapter);
                getMarketList();
                break;
            case 3:
                tv3.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
                tv3.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tv3.postInvalidate();
                view3.setVisibility(View.VISIBLE);
                view_right.setVisibility(View.VISIBLE);
                dataLv.setAdapter(onsaleAdapter);
                getUporDownDrug(String.valueOf(1));
                break;
            case 4:
                tv4.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
                tv4.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tv4.postInvalidate();
                view4.setVisibility(View.VISIBLE);
                view_right.setVisibility(View.VISIBLE);
                dataLv.setAdapter(updownAdapter);
                getUporDownDrug(String.valueOf(2));
                break;
        }

    }

    /**
     * Hides the delisting bar on every tab change; only a listed-tab reply with rows shows it
     * again.
     */
    private void reSetSel() {
        linebottom.setVisibility(View.GONE);
        int colot = ContextCompat.getColor(XHThis, R.color.text_black);
        tv1.setTextColor(colot);
        tv2.setTextColor(colot);
        tv3.setTextColor(colot);
        tv4.setTextColor(colot);
        view1.setVisibility(View.INVISIBLE);
        view2.setVisibility(View.INVISIBLE);
        view3.setVisibility(View.INVISIBLE);
        view4.setVisibility(View.INVISIBLE);
        tv1.setTypeface(Typeface.DEFAULT);
        tv1.postInvalidate();
        tv2.setTypeface(Typeface.DEFAULT);
        tv2.postInvalidate();
        tv3.setTypeface(Typeface.DEFAULT);
        tv3.postInvalidate();
        tv4.setTypeface(Typeface.DEFAULT);
        tv4.postInvalidate();

    }

    /**
     * Confirmation dialog for batch delisting. It fills the whole screen and takes focus; OK
     * dismisses it and then calls drugExcluding, and cancel only dismisses it.
     */
    private void showPopWindow(String content) {
        View contentView = LayoutInflater.from(this).inflate(
                R.layout.pop_content_sureandcancel, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);

        TextView tv_item_ok = (TextView) contentView
                .findViewById(R.id.tv_item_ok);
        TextView tv_item_cancel = (TextView) contentView
                .findViewById(R.id.tv_item_cancel);
        TextView tv_content = (TextView) contentView
                .findViewById(R.id.tv_content);
        tv_content.setText(content);

        tv_item_ok.setTextColor(Color.parseColor("#333333"));
        tv_item_cancel.setTextColor(Color.parseColor("#333333"));

        tv_item_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                drugExcluding();
            }
        });
        tv_item_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // Gives the popup a background and lets touches outside it dismiss it, so it can close
        // without either button.
        popupWindow
                .setBackgroundDrawable(new ColorDrawable(0x33000000));
        popupWindow.setOutsideTouchable(true);

        // Any exception from measuring the inflated content is ignored and the popup is still
        // shown.
        try {
            contentView.measure(0, 0);
        } catch (Exception e) {

        }

        // The window is dimmed before the popup appears, and the dismiss listener restores full
        // opacity, so OK, cancel and an outside touch all undim the screen.
        backgroundAlpha(0.7f);
        popupWindow.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.CENTER, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * Same dialog as the one-argument version, but OK lists the single drug whose id was captured
     * from the tapped unlisted row.
     */
    private void showPopWindow(String content,String drugId) {
        View contentView = LayoutInflater.from(this).inflate(
                R.layout.pop_content_sureandcancel, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);

        TextView tv_item_ok = (TextView) contentView
                .findViewById(R.id.tv_item_ok);
        TextView tv_item_cancel = (TextView) contentView
                .findViewById(R.id.tv_item_cancel);
        TextView tv_content = (TextView) contentView
                .findViewById(R.id.tv_content);
        tv_content.setText(content);

        tv_item_ok.setTextColor(Color.parseColor("#333333"));
        tv_item_cancel.setTextColor(Color.parseColor("#333333"));

        tv_item_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                DrugListing(drugId);
            }
        });
        tv_item_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        popupWindow
                .setBackgroundDrawable(new ColorDrawable(0x33000000));
        popupWindow.setOutsideTouchable(true);

        try {
            contentView.measure(0, 0);
        } catch (Exception e) {

        }

        backgroundAlpha(0.7f);
        popupWindow.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.CENTER, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * Category picker that slides up from the bottom. Each time it opens, a new adapter is built
     * over mData4ShowTmp and told the last picked index, and a tap on view_out closes it.
     */
    private void showDrugPopWindow() {
        View contentView = LayoutInflater.from(this).inflate(
                R.layout.pop_label_right, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        TextView tv_title = (TextView) contentView.findViewById(R.id.tv_title);
        ListView listView = (ListView) contentView.findViewById(R.id.data_xlv);
        contentView.findViewById(R.id.view_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        tv_title.setText("药品分类");
        DrugAddSortAdapter adapter = new DrugAddSortAdapter(XHThis, mData4ShowTmp);
        listView.setAdapter(adapter);
        adapter.setSelectItem(selectPos);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> arg0,
                                    View arg1, int pos, long arg3) {
                // 一级分类只作标题，不可选
                if (mData4ShowTmp.get(pos).getItemType() == 0)
                    return;

                // Picking a row stores its index and pkid and then reloads the current tab from
                // page 1 with that category. The first row has an empty pkid, so picking it
                // removes the filter.
                selectPos = pos;

                classId = mData4ShowTmp.get(selectPos).getPkid();
                search();
                // The popup is dismissed after search has started; its dismiss listener restores
                // the window alpha.
                popupWindow.dismiss();

            }
        });
        popupWindow
                .setBackgroundDrawable(new ColorDrawable(0x33000000));
        popupWindow.setOutsideTouchable(true);

        try {
            contentView.measure(0, 0);
        } catch (Exception e) {

        }

        backgroundAlpha(0.7f);
        popupWindow.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * Changes the alpha of the whole activity window: the popups set 0.7 while they are shown and
     * 1 again when they are dismissed.
     */
    @Override
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Fetches one page of all drugs filtered by classId and the trimmed search text. The text is
     * read when page 1 is requested; load-more reuses it.
     */
    public void getAllDrug() {
        // The search box is read only for page 1, so text typed after a search does not change
        // load-more pages until the next refresh or search.
        if (isReresh) {
            searchKey = input.getText().toString().trim();
        }
        // The anonymous callback captures this local copy and sends it with the request.
        String inputStr = searchKey;

        // The request is built and subscribed inside onGo of the callback handed to
        // BaseHttpUtils.goAuthorization; any exception thrown while building it is printed and
        // onGo still returns null.
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                try {
                    // Sends page, size, the category filter, a fixed 0 and the search text, with a
                    // loading message shown by the subscriber.
                    addSubscribe(HttpManager.getInstance()
                            .getPinHuoNetCacheApi("GeneralDrugsAty")
                            .getAllDrug(String.valueOf(page), String.valueOf(size), classId, String.valueOf(0), inputStr)
                            .compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.handleResult())
                            .subscribeWith(new CommonSubscriber<List<AllDrugBean>>(XHThis, true, "加载中") {
                                @Override
                                public void onNext(List<AllDrugBean> drugs) {
                                    super.onNext(drugs);
                                    // The pull animations stop before the reply is checked, so
                                    // they end even when the reply is null.
                                    onLoad();
                                    if (drugs != null) {
                                        // This tab keeps load-more on after any non-empty page,
                                        // even a short one; a first page of 5 rows leaves it on,
                                        // and it goes off when a later page comes back empty.
                                        if (!ListUtils.isEmpty(drugs)) {
                                            dataLv.setPullLoadEnable(true);
                                        } else {
                                            dataLv.setPullLoadEnable(false);
                                        }
                                        dataLv.setPullRefreshEnable(true);
                                        // Only a refresh clears the list; a load-more appends to
                                        // what is there.
                                        if (isReresh) {
                                            allList.clear();
                                        }
                                        if (!ListUtils.isEmpty(drugs)) {
                                            allList.addAll(drugs);
                                        }
                                        adapter.notifyDataSetChanged();
                                        // The empty tip and the list swap visibility based on
                                        // everything loaded so far, not just this page, so an
                                        // empty load-more page keeps the earlier rows visible.
                                        rl_empty_tip.setVisibility(ListUtils.isEmpty(allList) ? View.VISIBLE : View.GONE);
                                        dataLv.setVisibility(ListUtils.isEmpty(allList) ? View.GONE : View.VISIBLE);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    // The pull always stops. A NullPointerException is handled as
                                    // an empty response: the tip shows if nothing is loaded. Other
                                    // errors undo the page step of a failed load-more.
                                    onLoad();
                                    if (e instanceof NullPointerException) {
                                        rl_empty_tip.setVisibility(ListUtils.isEmpty(allList) ? View.VISIBLE : View.GONE);
                                        dataLv.setVisibility(ListUtils.isEmpty(allList) ? View.GONE : View.VISIBLE);
                                    } else if (!isReresh) {
                                        page--;
                                    }
                                }
                            })
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, XHThis);

    }

    /**
     * Fetches one page of marketing activities for page, size and the search text, using the same
     * searchKey rule as getAllDrug but no category filter.
     */
    public void getMarketList() {
        if (isReresh) {
            searchKey = input.getText().toString().trim();
        }
        String inputStr = searchKey;

        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                try {
                    addSubscribe(HttpManager.getInstance()
                            .getPinHuoNetCacheApi("MarketAty")
                            .MarketingActivity(String.valueOf(page), String.valueOf(size), inputStr)
                            .compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.handleResult())
                            .subscribeWith(new CommonSubscriber<List<MarketingBean>>(XHThis, true, "加载中") {
                                @Override
                                public void onNext(List<MarketingBean> markets) {
                                    super.onNext(markets);
                                    // On refresh, load-more is enabled only for a full first page.
                                    // On load-more, it is disabled only when a page comes back
                                    // empty; with size 20, a second page of 20 keeps it on and a
                                    // third page of 0 turns it off.
                                    if (isReresh) {
                                        if (markets != null && markets.size() == size) {
                                            dataLv.setPullLoadEnable(true);
                                        } else {
                                            dataLv.setPullLoadEnable(false);
                                        }
                                        dataLv.setPullRefreshEnable(true);
                                    } else {
                                        if (ListUtils.isEmpty(markets)) {
                                            dataLv.setPullLoadEnable(false);
                                        }
                                    }
                                    onLoad();
                                    // A null reply shows the empty tip and hides the list on both
                                    // refresh and load-more, without clearing marketList.
                                    if (markets != null) {
                                        if (isReresh) {
                                            marketList.clear();
                                            if (ListUtils.isEmpty(markets)) {
                                                rl_empty_tip.setVisibility(View.VISIBLE);
                                                dataLv.setVisibility(View.GONE);
                                            } else {
                                                marketList.addAll(markets);
                                                rl_empty_tip.setVisibility(View.GONE);
                                                dataLv.setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            if (!ListUtils.isEmpty(markets)) {
                                                marketList.addAll(markets);
                                            }
                                        }

                                        marketAdapter.notifyDataSetChanged();
                                    } else {
                                        rl_empty_tip.setVisibility(View.VISIBLE);
                                        dataLv.setVisibility(View.GONE);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    onLoad();
                                    // A NullPointerException is handled as an empty reply: a
                                    // refresh shows the tip, and a load-more stops further paging.
                                    if (e instanceof NullPointerException) {
                                        if (isReresh) {
                                            rl_empty_tip.setVisibility(View.VISIBLE);
                                            dataLv.setVisibility(View.GONE);
                                        } else {
                                            dataLv.setPullLoadEnable(false);
                                        }
                                    } else if (!isReresh) {
                                        page--;
                                    }
                                }
                            })
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, XHThis);

    }

    /**
     * Fetches one page of listed drugs when flag is 1 or unlisted drugs when flag is 2, sending
     * page, size, category, search text and flag. onRefresh, onLoadMore, search and changeSel pass
     * 1 for tab 3 and 2 for tab 4.
     */
    public void getUporDownDrug(String flag) {
        if (isReresh) {
            searchKey = input.getText().toString().trim();
        }
        String inputStr = searchKey;
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                try {
                    addSubscribe(HttpManager.getInstance()
                            .getPinHuoNetCacheApi("GeneralDrugsAty")
                            .StudioListAndExclud(String.valueOf(page), String.valueOf(size), classId, inputStr, flag)
                            .compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.handleResult())
                            .subscribeWith(new CommonSubscriber<List<UporDownDrugBean>>(XHThis, true, "加载中") {
                                @Override
                                public void onNext(List<UporDownDrugBean> drugs) {
                                    super.onNext(drugs);
                                    // A response for a tab that is no longer shown is dropped.
                                    if (selStatus != (flag.equals("1") ? 3 : 4)) {
                                        return;
                                    }
                                    // Same load-more rule as the marketing tab: a full first page
                                    // enables it, and an empty later page disables it.
                                    if (isReresh) {
                                        if (drugs != null && drugs.size() == size) {
                                            dataLv.setPullLoadEnable(true);
                                        } else {
                                            dataLv.setPullLoadEnable(false);
                                        }
                                        dataLv.setPullRefreshEnable(true);
                                    } else {
                                        if (ListUtils.isEmpty(drugs)) {
                                            dataLv.setPullLoadEnable(false);
                                        }
                                    }
                                    onLoad();
                                    // The flag decides which backing list is cleared, filled and
                                    // redrawn, so a reply only ever changes the list of its own
                                    // tab.
                                    if (drugs != null) {
                                        if (isReresh) {
                                            if (flag.equals("1")) {
                                                onsaleList.clear();
                                            } else {
                                                updownList.clear();
                                            }
                                            if (ListUtils.isEmpty(drugs)) {
                                                rl_empty_tip.setVisibility(View.VISIBLE);
                                                dataLv.setVisibility(View.GONE);
                                            } else {
                                                if (flag.equals("1")) {
                                                    onsaleList.addAll(drugs);
                                                } else {
                                                    updownList.addAll(drugs);
                                                }

                                                rl_empty_tip.setVisibility(View.GONE);
                                                dataLv.setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            if (!ListUtils.isEmpty(drugs)) {
                                                if (flag.equals("1")) {
                                                    onsaleList.addAll(drugs);
                                                } else {
                                                    updownList.addAll(drugs);
                                                }
                                            }
                                        }
                                        if (flag.equals("1")) {
                                            onsaleAdapter.notifyDataSetChanged();
                                        } else {
                                            updownAdapter.notifyDataSetChanged();
                                        }

                                    } else {
                                        rl_empty_tip.setVisibility(View.VISIBLE);
                                        dataLv.setVisibility(View.GONE);
                                    }
                                    // After every listed-tab reply all selections are cleared,
                                    // including on rows kept from earlier pages: select 3 rows,
                                    // load the next page, and the submit count returns to 0. The
                                    // bottom bar shows only while the listed list has rows.
                                    if (flag.equals("1")) {
                                        isSelall = false;
                                        selectorClearAllDrug(false);
                                        linebottom.setVisibility(ListUtils.isEmpty(onsaleList) ? View.GONE : View.VISIBLE);
                                    } else {
                                        // The unlisted tab has no batch action, so its bottom bar
                                        // is always hidden.
                                        linebottom.setVisibility(View.GONE);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    // The pull always stops. A NullPointerException is handled as
                                    // empty: a refresh shows the tip, and a failed load-more stops
                                    // further paging. Other errors undo the page step of a failed
                                    // load-more.
                                    onLoad();
                                    if (e instanceof NullPointerException) {
                                        if (isReresh) {
                                            rl_empty_tip.setVisibility(View.VISIBLE);
                                            dataLv.setVisibility(View.GONE);
                                        } else {
                                            dataLv.setPullLoadEnable(false);
                                        }
                                    } else if (!isReresh) {
                                        page--;
                                    }
                                }
                            })
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, XHThis);
    }

    /**
     * Sends the ids of the selected listed rows as a JSON array with the studio id; the drugIds
     * key is left out when no rows are selected, a case onClick stops before the dialog opens.
     */
    private void drugExcluding() {

        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                JSONArray mJsonarray = new JSONArray();
                for (UporDownDrugBean drugBean : selectDownDrugList) {
                    mJsonarray.put(drugBean.getDrugId());
                }

                JSONObject mJsonobj = new JSONObject();
                try {
                    if (mJsonarray.length() > 0) {
                        mJsonobj.put("drugIds", mJsonarray);
                    }
                    mJsonobj.put("studioId", PreferenceUtils.getInstance().getStudioId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The JSON object goes in the request body with a UTF-8 JSON media type.
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), mJsonobj.toString());

                addSubscribe(HttpManager.getInstance()
                        .getPinHuoNoCacheApi(TAG)
                        .DrugExcluding(requestBody)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<Object>(XHThis, true, "加载中.") {
                            @Override
                            public void onNext(Object obj) {
                                super.onNext(obj);
                                // On success the listed tab reloads from page 1, and that reload
                                // also clears the selection and the submit count.
                                ViewHub.showivToast("下架成功");
                                isReresh = true;
                                page = 1;
                                getUporDownDrug(String.valueOf(1));

                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                // A NullPointerException gets the same toast and reload as a
                                // success; other errors are handled only by the base subscriber.
                                if (e instanceof NullPointerException) {
                                    ViewHub.showivToast("下架成功");
                                    isReresh = true;
                                    page = 1;
                                    getUporDownDrug(String.valueOf(1));
                                }
                            }
                        })
                );
                return null;
            }
        }, XHThis);
    }

    /**
     * Lists one drug by id with the studio id, following the same request pattern as
     * drugExcluding.
     */
    private void DrugListing(String drugId) {

        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {

                JSONObject mJsonobj = new JSONObject();
                try {
                    mJsonobj.put("drugId", drugId);
                    mJsonobj.put("studioId", PreferenceUtils.getInstance().getStudioId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), mJsonobj.toString());

                addSubscribe(HttpManager.getInstance()
                        .getPinHuoNoCacheApi(TAG)
                        .DrugListing(requestBody)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<Object>(XHThis, true, "加载中.") {
                            @Override
                            public void onNext(Object obj) {
                                super.onNext(obj);
                                ViewHub.showivToast("上架成功");
                                isReresh = true;
                                page = 1;
                                // A successful listing reloads the unlisted tab from page 1.
                                getUporDownDrug(String.valueOf(2));

                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                // As in drugExcluding, a NullPointerException is handled exactly
                                // like success.
                                if (e instanceof NullPointerException) {
                                    ViewHub.showivToast("上架成功");
                                    isReresh = true;
                                    page = 1;
                                    getUporDownDrug(String.valueOf(2));
                                }
                            }
                        })
                );
                return null;
            }
        }, XHThis);
    }


    /**
     * Loads the department tree off the main thread and flattens it into mData4ShowTmp on the main
     * thread, where the category popup reads it.
     */
    private class DeptGetAsyncTask extends AsyncTask<String, String, String> {

        /**
         * onPostExecute reads getDeptList from the same instance whose departmentGet2 ran in the
         * background.
         */
        MasterApi restApi = new MasterApi();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // The call returns a status string that onPostExecute checks; the parsed list is read
            // from restApi afterwards.
            return restApi.departmentGet2("");
        }

        @Override
        protected void onPostExecute(String result) {
            // The application dialog is dismissed whatever the result.
            BWApplication.getInstance().dismissDialog();
            // The rows are rebuilt only when the status string matches; otherwise mData4ShowTmp
            // keeps its previous rows, which are empty on the first load.
            if (result.equals("Request Success")) {
                List<DeptData> resData = restApi.getDeptList();
                mData4ShowTmp.clear();

                // The leading row has item type 1 so it can be picked, and its empty pkid makes
                // picking it clear classId.
                DeptItemTmp deptItemTmp = new DeptItemTmp();
                deptItemTmp.setItemType(1);
                deptItemTmp.setName("全部");
                deptItemTmp.setPkid("");
                mData4ShowTmp.add(deptItemTmp);

                if (resData != null && resData.size() > 0) {
                    for (int i = 0; i < resData.size(); i++) {
                        DeptData deptData = resData.get(i);
                        DeptItemTmp itemTmp = new DeptItemTmp();
                        // Each parent becomes a type 0 header followed by its children as type 1
                        // rows. Two parents with 3 and 0 children give six rows: the leading row,
                        // parent one, its three children, then parent two; only the leading row
                        // and the three children can be picked.
                        itemTmp.setItemType(0);
                        itemTmp.setName(deptData.getName() + "");
                        itemTmp.setPkid(deptData.getPkid() + "");
                        mData4ShowTmp.add(itemTmp);

                        if (deptData.getChildList() != null && deptData.getChildList().size() > 0) {
                            for (int j = 0; j < deptData.getChildList().size(); j++) {
                                DeptChildData deptChildData = deptData.getChildList().get(j);
                                DeptItemTmp childTmp = new DeptItemTmp();
                                childTmp.setItemType(1);
                                childTmp.setName(deptChildData.getName() + "");
                                childTmp.setPkid(deptChildData.getPkid() + "");
                                mData4ShowTmp.add(childTmp);
                            }
                        }
                    }
                }
            }
            super.onPostExecute(result);
        }
    }
}
