/*
 * Lists the user's delivery addresses and links to the edit screen for adding or changing one. The
 * list is fetched again in every onResume, so changes made in EditaddressAty show up when the user
 * returns. Results go into mList, the same list the adapter was built with, and the empty-state
 * and list containers are toggled by whether it has entries. Tapping a row opens the editor with
 * that row's id, while both add buttons open it without one, which puts it in new-address mode.
 */
package com.elrivia.be.act.address;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.act.address.adapter.MyaddressAdapter;
import com.elrivia.be.act.address.model.AddressBean;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.http.BaseHttpUtils;

import java.util.ArrayList;
import java.util.List;

public class MyaddressAty extends BaseActivity implements View.OnClickListener {
    public static MyaddressAty mInstance = null;
    private ListView listView;
    private RelativeLayout rl_empty_tip;
    private LinearLayout rl_empty_none;
    private TextView tv_addlables, tv_empty_tip,add;

    /**
     * Shared with the adapter; it is only cleared and refilled in place, never replaced, so the
     * adapter keeps seeing the current data.
     */
    private List<AddressBean> mList;
    private MyaddressAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.aty_myaddress);
        mInstance = MyaddressAty.this;
        mList = new ArrayList<>();
        findViews();
    }

    private void findViews() {
        ((ImageView) this.findViewById(R.id.left_iv)).setImageResource(R.drawable.topbar_back);
        this.findViewById(R.id.left_iv).setVisibility(View.VISIBLE);
        this.findViewById(R.id.left_iv).setOnClickListener(v -> finish());
        ((TextView) this.findViewById(R.id.title_tv)).setText("我的地址");
        listView = (ListView) this.findViewById(R.id.listview);
        rl_empty_tip = (RelativeLayout) this.findViewById(R.id.rl_empty_tip);
        rl_empty_none = (LinearLayout) this.findViewById(R.id.rl_empty_none);
        tv_addlables = (TextView) this.findViewById(R.id.tv_addlables);
        tv_empty_tip = (TextView) this.findViewById(R.id.tv_empty_tip);
        tv_empty_tip.setText("您暂时还没有收货地址哦～");
        tv_addlables.setText("新增地址");
        tv_addlables.setVisibility(View.VISIBLE);
        tv_addlables.setOnClickListener(view -> startActivity(new Intent(XHThis, EditaddressAty.class)));
        add=(TextView) this.findViewById(R.id.add);
        add.setOnClickListener(this);
        adapter=new MyaddressAdapter(XHThis,mList);
        listView.setAdapter(adapter);
        // Passes the row's pkid as a string, matching the getStringExtra read in EditaddressAty;
        // position i indexes mList directly.
        listView.setOnItemClickListener((adapterView, view, i, l) -> startActivity(new Intent(XHThis, EditaddressAty.class)
                .putExtra("pkid",String.valueOf(mList.get(i).getPkid()))));
    }

    @Override
    protected void onResume() {
        // This also runs on first display, so onCreate does no separate load.
        super.onResume();
        DeliveryAddrRecords();//获取收货地址列表
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mInstance == this) mInstance = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add:
                startActivity(new Intent(XHThis, EditaddressAty.class));
        }
    }
    public void DeliveryAddrRecords() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                try {
                    addSubscribe(HttpManager.getInstance().getPinHuoNetCacheApi(TAG).DeliveryAddrRecords()
                            .compose(RxUtil.rxSchedulerHelper()).compose(RxUtil.handleResult()).
                            subscribeWith(new CommonSubscriber<List<AddressBean>>(XHThis,true,"加载中") {
                                @Override
                                public void onNext(List<AddressBean> b) {
                                    super.onNext(b);
                                    // Clears first so that a null or empty response leaves an
                                    // empty list rather than stale rows.
                                    mList.clear();
                                    if (b != null && b.size() > 0)  mList.addAll(b);
                                    // With no entries the empty tip is shown and the list
                                    // container hidden; otherwise the reverse. Each visibility is
                                    // set only when it differs from the current one.
                                    if (mList.size() == 0) {
                                        if (rl_empty_none.getVisibility() != View.GONE)
                                            rl_empty_none.setVisibility(View.GONE);
                                        if (rl_empty_tip.getVisibility() != View.VISIBLE)
                                            rl_empty_tip.setVisibility(View.VISIBLE);
                                    } else {
                                        if (rl_empty_none.getVisibility() != View.VISIBLE)
                                            rl_empty_none.setVisibility(View.VISIBLE);
                                        if (rl_empty_tip.getVisibility() != View.GONE)
                                            rl_empty_tip.setVisibility(View.GONE);
                                    }
                                    // The adapter holds mList itself, so it only needs to be told
                                    // that the contents changed.
                                    adapter.notifyDataSetChanged();
                                }
                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    // A NullPointerException is shown as the empty state; mList is
                                    // not cleared here, so the adapter keeps whatever it already
                                    // had.
                                    if (e instanceof NullPointerException) {
                                        if (rl_empty_none.getVisibility() != View.GONE)
                                            rl_empty_none.setVisibility(View.GONE);
                                        if (rl_empty_tip.getVisibility() != View.VISIBLE)
                                            rl_empty_tip.setVisibility(View.VISIBLE);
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
}
