/*
 * Lets the user pick up to five clinical diagnoses from a paged server search, or type in their
 * own, and returns the picks to the calling screen. onCreate restores any earlier picks from the
 * intent, wires the search box, the two tabs, pull-to-refresh and the two lists, then loads the
 * first page. getData builds the query from key, pos and page, and its callbacks rebuild allList
 * and mark already-picked rows through loadSelData. The picks live in selectList, and ids holds
 * their ids at the same indexes, so every add and remove touches both lists at one index. setData
 * flattens the picks into the result intent and closes the screen.
 */
package com.elrivia.be.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.be.R;
import com.elrivia.be.adapter.ClinOnLister;
import com.elrivia.be.adapter.ClinicalADapter;
import com.elrivia.be.adapter.ClinicalRemarksADapter;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.exception.ApiException;
import com.elrivia.be.dialog.DisEditDialog;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.presenter.data.MedicalDiseaseData;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.ViewHub;
import com.elrivia.be.utils.XhViewUtlis;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClinicalDiagnosisActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Index of the selected tab: 0 or 1. It is sent as the "type" query field, and setTabCheck and
     * judeShowEmpty read it.
     */
    int pos = 0;

    /**
     * Rows from the server for the current query, built up page by page: a refresh clears it and
     * each load-more appends to it.
     */
    private List<MedicalDiseaseData> allList;
    private List<MedicalDiseaseData> commonList;
    /**
     * Current picks, newest first. Entries typed in by hand sit here with no id set.
     */
    private List<MedicalDiseaseData> selectList ;
    private List<MedicalDiseaseData> fliterList;
    /**
     * Holds the id of each pick at the same index as selectList. addSel stores 0 for hand-typed
     * entries.
     */
    private List<Integer> ids;
    /**
     * Search text sent with each request. It only changes when a tab, the search button or the
     * empty-state link reads it from et_search.
     */
    private String key;
    private boolean isChina;
    private boolean isAll;
    private ClinicalADapter aDapter;
    private int page = 1;
    private int pageSize = 50;
    /**
     * True while loading page 1 after a refresh, false while loading more. The response callbacks
     * use it to choose between clearing and appending.
     */
    private boolean isReresh = true;
    private ClinicalRemarksADapter remarksADapter;
    private RecyclerView rv_remark;
    private RecyclerView rv_data;
    private SmartRefreshLayout swipeLayout;
    /**
     * Shown in the limit toast. The checks compare against the literal 5, so changing this alone
     * does not change the limit.
     */
    private final int sel_max_count = 5;

    private View view_empty;
    private TextView tv_empty_tip;
    /**
     * Empty-state message built once in onCreate. judeShowEmpty puts it back on the first tab
     * because the second tab replaces it with plain text.
     */
    SpannableStringBuilder sb = new SpannableStringBuilder();
    TextView title_tv;
    private EditText et_search;
    private View view_marks;
    private TextView public_bottom_tv;

    private TextView tv_invite_all;
    private TextView tv_invite_patient;
    private TextView view_invite_all;
    private TextView view_invite_patient;

    /**
     * Starts every list empty and key blank, so the first request searches with an empty key.
     */
    public ClinicalDiagnosisActivity() {
        allList = new ArrayList<MedicalDiseaseData>();
        commonList = new ArrayList<>();
        selectList = new ArrayList<>();
        fliterList = new ArrayList<>();
        ids = new ArrayList<>();
        key = "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clinical_diagnosis);
        // Without isAll, the query gets "zx" set to "z" or "x" depending on isChina.
        isChina = getIntent().getBooleanExtra("isChina",false);
        isAll = getIntent().getBooleanExtra("isAll",false);
        // Picks passed in from an earlier visit. They replace the empty list made in the
        // constructor, and a new list is used when the extra is missing.
        selectList = (List<MedicalDiseaseData>) getIntent().getSerializableExtra("select_list");
        if(selectList == null){
            selectList = new ArrayList<>();
        }
        // Incoming ids are copied into the existing list. The removal logic expects them to line
        // up index-for-index with select_list.
        List<Integer> idss = (List<Integer>) getIntent().getSerializableExtra("ids_list");
        if(!ListUtils.isEmpty(idss)){
            ids.addAll(idss);
        }
        title_tv = (TextView) findViewById(R.id.title_tv);
        view_empty = findViewById(R.id.view_empty);
        tv_empty_tip = findViewById(R.id.tv_empty_tip);

        //暂未匹配到结果，点击添加
        tv_empty_tip.setMovementMethod(LinkMovementMethod.getInstance());
        // The message is plain text followed by a clickable span. LinkMovementMethod is set first
        // so that taps on the span reach onClick.
        sb.append("暂未匹配到结果 ");
        SpannableString ss = new SpannableString("点击添加" );
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.blue_36f));
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {
                // Copies the current search text into key and pre-fills the add dialog with it, so
                // a failed search can become a hand-typed diagnosis.
                key  = et_search.getText().toString().trim();
                DisEditDialog.getInstance(XHThis)
                        .setTitle("添加诊断")
                        .setHasTittle(true)
                        .setContent(key)
                        .setPositive("添加", null)
                        .setNegative("取消", null)
                        .setListener(new DisEditDialog.PriceItemSelectedListener() {
                            @Override
                            public void onItemSelected(int position, String content) {
                                addSel(content);
                            }
                        })
                        .show();
            }
        };
        // The span covers the whole appended phrase, from 0 to its length, and only that phrase is
        // clickable.
        ss.setSpan(clickableSpan,0,ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.append(ss);
        tv_empty_tip.setText(sb);

        title_tv.setText("临床诊断");
        TextView rightTv = (TextView) findViewById(R.id.right_tv);
        rightTv.setText("添加诊断");
        findViewById(R.id.right_tv).setVisibility(View.VISIBLE);
        findViewById(R.id.right_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DisEditDialog.getInstance(XHThis)
                        .setTitle("添加诊断")
                        .setHasTittle(true)
                        .setContent("")
                        .setPositive("添加", null)
                        .setNegative("取消", null)
                        .setListener(new DisEditDialog.PriceItemSelectedListener() {
                            @Override
                            public void onItemSelected(int position, String content) {
                                addSel(content);
                            }
                        })
                        .show();
            }
        });
        et_search = (EditText) findViewById(R.id.et_search);
        view_marks = findViewById(R.id.view_marks);
        view_marks.setVisibility(View.GONE);
        // Both the back icon and the clear button work locally. Clearing the box does not start a
        // new search.
        findViewById(R.id.left_iv).setOnClickListener(v -> finish());
        findViewById(R.id.clear).setOnClickListener(v -> et_search.setText(""));
        // Pulling down calls onMyRefresh and pushing up calls onLoadMore, so both gestures share
        // getData.
        swipeLayout = (SmartRefreshLayout) findViewById(R.id.swipeLayout);
        swipeLayout.setRefreshHeader(new ClassicsHeader(XHThis));
        swipeLayout.setRefreshFooter(new ClassicsFooter(XHThis));
        swipeLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                onMyRefresh();
            }
        });
        swipeLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                ClinicalDiagnosisActivity.this.onLoadMore();
            }
        });

        public_bottom_tv = (TextView) findViewById(R.id.public_bottom_tv);
        public_bottom_tv.setText("确定");
        public_bottom_tv.setOnClickListener(this);
        findViewById(R.id.tv_search).setOnClickListener(this);


        findViewById(R.id.tv_invite_all).setOnClickListener(this);
        findViewById(R.id.rl_invite_patient).setOnClickListener(this);
        tv_invite_all = (TextView) findViewById(R.id.tv_invite_all);
        view_invite_all = (TextView) findViewById(R.id.view_invite_all);
        tv_invite_patient = (TextView) findViewById(R.id.tv_invite_patient);
        view_invite_patient = (TextView) findViewById(R.id.view_invite_patient);



        rv_remark = (RecyclerView) findViewById(R.id.rv_remark);
        rv_data = (RecyclerView) findViewById(R.id.rv_data);
        remarksADapter = new ClinicalRemarksADapter(XHThis);
        // Tapping a chip in the picks area always removes it (type 0). Both adapters are then
        // notified because the matching row in the result list loses its check mark too.
        remarksADapter.setLister(new ClinOnLister() {
            @Override
            public void onClick(MedicalDiseaseData data, int position) {
                addOrRemoveSelData(data,0);
                if(null != remarksADapter){
                    remarksADapter.notifyDataSetChanged();
                }
                if(null != aDapter){
                    aDapter.notifyDataSetChanged();
                }
            }
        });
        // The chips flow left to right and wrap onto new rows. This layout manager always reports
        // that it can scroll vertically.
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(this, FlexDirection.ROW,FlexWrap.WRAP){
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        };
        rv_remark.setLayoutManager(flexboxLayoutManager);
        rv_remark.setAdapter(remarksADapter);

        aDapter = new ClinicalADapter(XHThis);
        aDapter.setLister(new ClinOnLister() {
            @Override
            public void onClick(MedicalDiseaseData data,int position) {
                // Caps the picks at five. Below the cap a tap toggles the row. At the cap only a
                // selected row can be toggled (off), and an unselected row shows the limit toast.
                // For example, with 5 picks, tapping a checked row drops the count to 4, while
                // tapping an unchecked row changes nothing.
                int selCount = (ListUtils.isEmpty(selectList)) ? 0 : selectList.size();

                if (selCount < 5) {
                    // The flag is flipped before addOrRemoveSelData runs, because that method
                    // reads isSelect to decide whether to add or remove.
                    data.setSelect(!data.isSelect());
                    aDapter.notifyItemChanged(position);
                    addOrRemoveSelData(data,1);
                    if(null != remarksADapter){
                        remarksADapter.notifyDataSetChanged();
                    }
                } else {
                    if(data.isSelect()){
                        data.setSelect(!data.isSelect());
                        aDapter.notifyItemChanged(position);
                        addOrRemoveSelData(data,1);
                        if(null != remarksADapter){
                            remarksADapter.notifyDataSetChanged();
                        }
                    }else {
                        ViewHub.showShortToast(XHThis, "最多选择"+sel_max_count+"个诊断");
                    }
                }
            }
        });
        rv_data.setLayoutManager(new LinearLayoutManager(XHThis));
        rv_data.setAdapter(aDapter);

        // Highlights the first tab to match the starting pos of 0, then requests page 1 with
        // isReresh still true.
        setTabCheck();
        getData();
    }

    /**
     * Resets to page 1 and marks the load as a refresh, so the response replaces allList rather
     * than appending to it.
     */
    public void onMyRefresh() {
        isReresh = true;
        page=1;
        getData();
    }

    /**
     * Adds a hand-typed diagnosis at the front of the picks with id 0 in ids, unless the cap is
     * reached or a pick with the same trimmed name already exists. The comparison is
     * case-sensitive, so "Flu" and "flu" both pass.
     */
    private void addSel(String name){
        int selCount = (ListUtils.isEmpty(selectList)) ? 0 : selectList.size();
        if (selCount < 5) {
            boolean isRepeat = false;
            if (!ListUtils.isEmpty(selectList)) {
                for (MedicalDiseaseData d : selectList) {
                    if (d.getName().trim().equals(name.trim())) {
                        isRepeat = true;
                        break;
                    }
                }
            }
            if(isRepeat == false){
                MedicalDiseaseData data = new MedicalDiseaseData();
                data.setName(name);
                // Inserts at index 0 in both lists so selectList and ids stay aligned.
                selectList.add(0,data);
                ids.add(0,0);
                remarksADapter.notifyDataSetChanged();
            }else {
                ViewHub.showShortToast(XHThis, "已选择该诊断");
            }
        } else {
            ViewHub.showShortToast(XHThis, "最多选择"+sel_max_count+"个诊断");
        }
        // Runs in every branch, so the picks area and the confirm button match the list even after
        // a rejected add.
        showSelView();
    }

    /**
     * Asks for the next page. If the request fails, onError lowers page again so the next attempt
     * asks for the same page.
     */
    public void onLoadMore() {
        isReresh = false;
        page++;
        getData();
    }

    /**
     * Builds the query inside the goAuthorization callback and registers the subscription through
     * addSubscribe. The subscriber is given the context, true and a loading label.
     */
    private void getData() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                Map<String, Object> map = new HashMap<>();
                map.put("key", key);
                map.put("type", pos);
                // On the "all" path the zx filter is left out of the query entirely.
                if(!isAll){
                    map.put("zx",isChina?"z":"x");
                }
                map.put("pageindex",page);
                map.put("pagesize",pageSize);
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(BaseActivity.TAG)
                        .getSearchMedicalDisease(map)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<List<MedicalDiseaseData>>(XHThis,true,"加载中.") {
                            @Override
                            public void onNext(List<MedicalDiseaseData> list) {
                                super.onNext(list);
                                // A refresh empties the old rows before the new page is added.
                                // finishRefresh and finishLoadMore end the pull gesture after a
                                // 2000 ms delay.
                                if(isReresh){
                                    allList.clear();
                                    swipeLayout.finishRefresh(2000);
                                }else{
                                    swipeLayout.finishLoadMore(2000);
                                }
                                if(!ListUtils.isEmpty(list)){
                                    allList.addAll(list);
                                }
                                judeShowEmpty();
                                // Marks rows whose id is already in ids before the adapter
                                // receives the list, so earlier picks show as checked on every
                                // page.
                                loadSelData();
                                aDapter.setNewData(allList);
                                aDapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                // On a failed refresh the old rows are cleared, so the empty state
                                // appears. On a failed load-more the rows already shown are kept.
                                if(isReresh){
                                    allList.clear();
                                    swipeLayout.finishRefresh(2000);
                                }else{
                                    page--;
                                    swipeLayout.finishLoadMore(2000);
                                }
                                judeShowEmpty();
                                loadSelData();
                                aDapter.notifyDataSetChanged();
                                // Only ApiException carries a message that is shown here. Other
                                // errors go no further than super.onError.
                                if (e instanceof ApiException) {
                                    String errorMsg = ((ApiException) e).getErrorMessage();
                                    Toast.makeText(XHThis, errorMsg, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }));
                return null;
            }
        }, XHThis);
    }

    /**
     * Only acts after a refresh, because a load-more that returns nothing keeps the earlier rows
     * and must not show the empty view. The first tab gets the message with the add link, and the
     * second tab gets a plain message.
     */
    private void judeShowEmpty(){
        if(isReresh){
            if(ListUtils.isEmpty(allList)){
                view_empty.setVisibility(View.VISIBLE);
            }else {
                view_empty.setVisibility(View.GONE);
            }
            if(pos ==0 ){
                tv_empty_tip.setText(sb);
            }else {
                tv_empty_tip.setText("暂无数据");
            }
        }
    }

    /**
     * Both branches set select on rows whose id appears in ids. They never clear it, because
     * deselection goes through setCheck. Only a refresh also updates the picks area and hands
     * selectList to the chip adapter.
     */
    private void loadSelData() {
        if(isReresh) {
            if (!ListUtils.isEmpty(allList)) {
                for (MedicalDiseaseData data : allList) {
                    // Uses contains on boxed ids, so any row whose id equals a stored id is
                    // checked. Hand-typed picks store 0 in ids.
                    boolean isContain = ids.contains(data.getId());
                    if (isContain) {
                        data.setSelect(true);
                    }
                }
            }
            showSelView();
            if (null != remarksADapter) {
                remarksADapter.setNewData(selectList);
                remarksADapter.notifyDataSetChanged();
            }
        }else {
            if (!ListUtils.isEmpty(allList)) {
                for (MedicalDiseaseData data : allList) {
                    boolean isContain = ids.contains(data.getId());
                    if (isContain) {
                        data.setSelect(true);
                    }
                }
            }
        }
    }

    /**
     * Hides the picks area and sets the confirm button's false state when there are no picks, and
     * reverses both otherwise.
     */
    private void showSelView() {
        if (ListUtils.isEmpty(selectList)) {
            view_marks.setVisibility(View.GONE);
            XhViewUtlis.setBtn_Txt_Bg_Sate(this,public_bottom_tv, false);
        } else {
            XhViewUtlis.setBtn_Txt_Bg_Sate(this,public_bottom_tv, true);
            view_marks.setVisibility(View.VISIBLE);
        }
    }



    /**
     * type 0 is a chip removal and any other value is a tap on a result row. Both paths end by
     * clearing or setting the matching row's flag through setCheck and refreshing the picks area.
     */
    private void addOrRemoveSelData(MedicalDiseaseData data,int type) {
        if (type == 0) {
            if (!ListUtils.isEmpty(selectList)) {
                for (int i= 0;i<selectList.size();i++) {
                    MedicalDiseaseData item = selectList.get(i);
                    // Chip removal matches on id and name together, because every hand-typed pick
                    // has the same id and only the name tells them apart.
                    if (item.getId() == data.getId()&&item.getName().equals(data.getName())) {
                        selectList.remove(i);
                        // With an int argument, List.remove removes by index, not by value, so the
                        // parallel ids entry at the same index is dropped.
                        ids.remove(i);
                        break;
                    }
                }
            }

            setCheck(data,false);
        } else {
            // A newly checked row goes to the front of both lists, just like hand-typed entries.
            if (data.isSelect()) {
                if(selectList == null){
                    selectList = new ArrayList<>();
                }
                selectList.add(0,data);
                ids.add(0,data.getId());
                setCheck(data,true);
            } else {
                if (!ListUtils.isEmpty(selectList)) {
                    for (int i= 0;i<selectList.size();i++) {
                        MedicalDiseaseData item = selectList.get(i);
                        // Row deselection matches on id alone and removes the first pick with that
                        // id.
                        if (item.getId() == data.getId()) {
                            selectList.remove(i);
                            ids.remove(i);
                            break;
                        }
                    }
                }
                setCheck(data,false);
            }
        }
        showSelView();
    }

    /**
     * Sets the flag on the first item with a matching id in each of allList, commonList and
     * fliterList, so any list the adapters show stays in step with the picks.
     */
    private void setCheck(MedicalDiseaseData data,boolean isSelect) {
        if(!ListUtils.isEmpty(allList)){
            for (int i = 0; i < allList.size(); i++) {
                MedicalDiseaseData item = allList.get(i);
                if (item.getId() == data.getId()) {
                    item.setSelect(isSelect);
                    break;
                }
            }
        }

        if(!ListUtils.isEmpty(commonList)){
            for (int i = 0; i < commonList.size(); i++) {
                MedicalDiseaseData item = commonList.get(i);
                if (item.getId() == data.getId()) {
                    item.setSelect(isSelect);
                    break;
                }
            }
        }

        if(!ListUtils.isEmpty(fliterList)){
            for (int i = 0; i < fliterList.size(); i++) {
                MedicalDiseaseData item = fliterList.get(i);
                if (item.getId() == data.getId()) {
                    item.setSelect(isSelect);
                    break;
                }
            }
        }

    }


    /**
     * Colours the active tab label and shows only its underline view, based on pos.
     */
    private void setTabCheck(){
        if(pos == 0){
            tv_invite_all.setTextColor(ContextCompat.getColor(XHThis,R.color.blue_36f));
            tv_invite_patient.setTextColor(ContextCompat.getColor(XHThis,R.color.black_33));
            view_invite_all.setVisibility(View.VISIBLE);
            view_invite_patient.setVisibility(View.GONE);
        }else {
            tv_invite_all.setTextColor(ContextCompat.getColor(XHThis,R.color.black_33));
            tv_invite_patient.setTextColor(ContextCompat.getColor(XHThis,R.color.blue_36f));
            view_invite_all.setVisibility(View.GONE);
            view_invite_patient.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both tab clicks and the search button read the search box into key and then refresh. The
     * tabs also set pos first. The confirm button returns the result.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_invite_all) {
            key  = et_search.getText().toString().trim();
            pos = 0;
            setTabCheck();
            onMyRefresh();
        } else if (id == R.id.rl_invite_patient) {
            key  = et_search.getText().toString().trim();
            pos = 1;
            setTabCheck();
            onMyRefresh();
        } else if (id == R.id.tv_search) {
            key  = et_search.getText().toString().trim();
            onMyRefresh();
        } else if (id == R.id.public_bottom_tv) {
            setData();
        }
    }

    /**
     * Puts three extras in the result: the ids of the picks in selectList order, their names
     * joined by commas, and the list itself. For example, picks "A" with id 12 and a hand-typed
     * "B" give ids [12, 0] and content "A,B". With no picks, the result holds an empty list and an
     * empty string.
     */
    private void setData() {
        // This local list hides the ids field, so the result is rebuilt from selectList rather
        // than taken from the parallel list.
        List<Integer> ids = new ArrayList<>();
        StringBuilder sPosSb = new StringBuilder("");
        if(!ListUtils.isEmpty(selectList)){
            for (int i = 0; i < selectList.size(); i++) {
                MedicalDiseaseData d = selectList.get(i);
                ids.add(d.getId());
                sPosSb.append(d.getName());
                if(i < selectList.size()-1){
                    sPosSb.append(",");
                }
            }
        }

        Intent intent = new Intent();
        intent.putExtra("ids_list", (Serializable) ids);
        intent.putExtra("content", sPosSb.toString());
        intent.putExtra("select_list", (Serializable) selectList);
        setResult(RESULT_OK, intent);
        finish();
    }


}
