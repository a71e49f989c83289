/*
 * Screen listing activity records in a pull-to-refresh, load-more list, filtered by a
 * delivery-status drop-down. A drop-down choice, a pull refresh and the first display all set
 * isReresh and page 1 before calling getData; load-more clears isReresh and advances page. getData
 * sends status, empty date bounds, page and size, and its subscriber either replaces or appends to
 * the shared data list that backs the adapter. Tapping a row opens ChufangDetailActivity with that
 * record's medical id as itemId.
 */
package com.elrivia.be.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.lib.common.xlistview.XListView;

import com.elrivia.be.R;
import com.elrivia.be.act.patient.ChufangDetailActivity;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.adapter.DrActivityAdapter;
import com.elrivia.be.di.http.model.DrActivityBean;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.utils.DateUtil;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.widget.DropDownView;
import com.elrivia.be.widget.SelectBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityRecordsActivity extends BaseActivity  implements View.OnClickListener{



    XListView dataLv;
    DrActivityAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_records);

        TextView title_tv=findViewById(R.id.title_tv);
        title_tv.setText("活动明细");
        findViewById(R.id.left_iv).setOnClickListener(this);
        tv_sort_01=findViewById(R.id.dv_send);
        tv_sort_01.setNUSELETED_SHOW_NAME("发货状态");
        tv_sort_01.setType(1);
        tv_sort_01.setOnItemClickListener(new DropDownView.OnItemClickListener() {
            @Override
            public void onItemClick(SelectBean bean, int postion, int lastChild, int type) {
                // A filter change restarts at page 1 in replace mode, so the old rows are cleared
                // when the response arrives.
                isReresh=true;
                page=1;
                // Only type 1, the type set on this view, changes status; a null bean (the
                // unselected entry) sets status 0, and that value is sent as is.
                if(type==1){
                    if(bean!=null){
                        status = bean.getID();
                    }else{
                        status = 0;
                    }
                }
                getData();
            }
        });

        // These IDs become the status query value: 1 for shipped (已发货) and -1 for not shipped
        // (未发货).
        SelectBean s1=new SelectBean();
        s1.setID(1);
        s1.setName("已发货");
        SelectBean s2=new SelectBean();
        s2.setID(-1);
        s2.setName("未发货");

        statusOptions.add(s1);
        statusOptions.add(s2);

        rl_empty_tip=findViewById(R.id.view_empty_none);
        // Called after both options are added, so the drop-down is built with the full list.
        tv_sort_01.setupDataList(statusOptions);
        dataLv=findViewById(R.id.data_xlv);
        adapter=new DrActivityAdapter(XHThis);
        dataLv.setAdapter(adapter);
        dataLv.setPullLoadEnable(true);
        dataLv.setPullRefreshEnable(true);
        dataLv.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                isReresh=true;
                page=1;
                getData();
            }

            @Override
            public void onLoadMore() {
                isReresh=false;
                // The page number is advanced before the request and is rolled back if the
                // request fails.
                page++;
                getData();
            }
        });
        dataLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // position - 1 skips the XListView header row, so position 1 maps to
                    // data.get(0); a tap on the header or footer gives an out-of-range index, and
                    // the catch swallows it.
                    DrActivityBean model = data.get(position - 1);
                    Intent chuFangIntent = new Intent(XHThis, ChufangDetailActivity.class);
                    chuFangIntent.putExtra("itemId", "" + model.getMedical_id());
                    startActivity(chuFangIntent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // The first load uses the field defaults: replace mode, page 1, status 0.
        getData();
    }

    /**
     * Stops both pull indicators and stamps the refresh time; it runs on success and on error, so
     * the spinners end after every response.
     */
    private void onLoad() {
        dataLv.stopRefresh();
        dataLv.stopLoadMore();
        dataLv.setRefreshTime(DateUtil.getCurrentDate());
    }

    private void getData() {
        // The query and subscription are built inside onGo, which is handed to
        // BaseHttpUtils.goAuthorization together with this activity; the null it returns carries
        // nothing.
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                Map<String, Object> queryMap = new HashMap<String, Object>();
                queryMap.put("status", status);
                // The date bounds are always sent as empty strings.
                queryMap.put("st_dt", "");
                queryMap.put("ed_dt", "");
                queryMap.put("pageindex", page);
                queryMap.put("pagesize", size);

                // The response passes through RxUtil's scheduler and result transformers before it
                // reaches the subscriber, and the subscription is registered through addSubscribe.
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).getActivityRecords(queryMap)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.<List<DrActivityBean>>handleResult())
                        .subscribeWith(new CommonSubscriber<List<DrActivityBean>>(XHThis, true,"获取信息中....") {
                            @Override
                            public void onNext(List<DrActivityBean> list) {
                                super.onNext(list);
                                // A refresh turns load-more back on, since an earlier empty page
                                // may have switched it off; during load-more, an empty page marks
                                // the end, so further loading is disabled.
                                if (isReresh) {
                                    dataLv.setPullLoadEnable(true);
                                    dataLv.setPullRefreshEnable(true);
                                } else {
                                    if (ListUtils.isEmpty(list)) {
                                        dataLv.setPullLoadEnable(false);
                                    }
                                }
                                onLoad();
                                // A null list leaves the rows, the empty tip and the adapter
                                // untouched.
                                if (list != null) {
                                    if (isReresh) {
                                        // In replace mode the data is cleared first, so an empty
                                        // first page shows the empty tip over an empty list.
                                        data.clear();
                                        if (ListUtils.isEmpty(list)) {
                                            rl_empty_tip.setVisibility(View.VISIBLE);
                                        } else {
                                            data.addAll(list);
                                            rl_empty_tip.setVisibility(View.GONE);
                                        }
                                    } else {
                                        if (!ListUtils.isEmpty(list)) {
                                            data.addAll(list);
                                        }
                                    }
                                    // The adapter receives the same list object each time, so rows
                                    // added here appear after notifyDataSetChanged.
                                    adapter.setData(data);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                // Every error stops the pull indicators, and a failed load-more
                                // steps the page back. Only a NullPointerException updates the
                                // empty tip or load-more state. Other errors leave them as they are.
                                onLoad();
                                if (!isReresh) {
                                    // For example, if the request for page 3 fails, page goes back
                                    // to 2, so the next load-more asks for page 3 again.
                                    page--;
                                }
                                if (e instanceof NullPointerException) {
                                    if (isReresh) {
                                        rl_empty_tip.setVisibility(View.VISIBLE);
                                    } else {
                                        dataLv.setPullLoadEnable(false);
                                    }
                                }
                            }
                        }));
                return null;
            }
        }, XHThis);
    }

    /************全局变量**********************************/
    private View rl_empty_tip;
    DropDownView tv_sort_01;
    private List<SelectBean> statusOptions = new ArrayList<>();
    /**
     * True means the next response replaces data, and false means it is appended.
     */
    private boolean isReresh=true;
    /**
     * Sent as the status query; it stays 0 until a drop-down choice sets 1 or -1.
     */
    int status;
    /**
     * page is the 1-based pageindex; size is fixed at 20 rows per request.
     */
    int page=1;
    int size=20;
    /**
     * Shared list: the subscriber fills it and row clicks read from it by position.
     */
    List<DrActivityBean> data=new ArrayList<>();


    /************事件监听**********************************/
    @Override
    public void onClick(View v) {
        // The back arrow closes the screen; other clicks are ignored.
        switch (v.getId()){
            case R.id.left_iv:
                finish();
                break;
        }
    }

}
