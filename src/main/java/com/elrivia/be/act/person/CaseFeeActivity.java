/*
 * Paid consultation settings screen. Four fixed rows each open CaseFeeAddActivity with a caseType
 * from 1 to 4. A list of the doctor's existing visit entries is reloaded from getDrVisits on every
 * onResume, so changes made in the editor show up on return. Tapping a list entry opens the same
 * editor with that entry's visit type and pkid. Every launch clears the shared
 * BWApplication.selectUserHm map first.
 */
package com.elrivia.be.act.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.adapter.CaseFeeAdapter;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.presenter.data.VisitData;

import java.util.ArrayList;
import java.util.List;

/**
 * 咨询项目费设定
 */
public class CaseFeeActivity extends BaseActivity {
    private ImageView mTopLeftIv;
    private RecyclerView rv;
    private List<VisitData> visitList = new ArrayList<>();
    private CaseFeeAdapter adapter;
    /**
     * Footer view inflated once and reattached after each successful load.
     */
    private View foot;
    private RelativeLayout rl_imagetxt, rl_phone, rl_offline, rl_video;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_case_fee);
        findViews();
        setViews();
    }

    /**
     * The four row branches differ only in the caseType they pass. None passes visit_id, so the
     * editor opens with no existing entry selected.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.left_iv:
                    finish();
                    break;
                case R.id.rl_imagetxt:
                    // selectUserHm is a static shared map. Clearing it before launch keeps earlier
                    // selections from carrying into the editor.
                    BWApplication.selectUserHm.clear();
                    Intent newIntent = new Intent(CaseFeeActivity.this, CaseFeeAddActivity.class);
                    newIntent.putExtra("caseType", 1);
                    startActivity(newIntent);
                    break;
                case R.id.rl_phone:
                    BWApplication.selectUserHm.clear();
                    Intent newIntent4 = new Intent(CaseFeeActivity.this, CaseFeeAddActivity.class);
                    newIntent4.putExtra("caseType", 2);
                    startActivity(newIntent4);
                    break;
                case R.id.rl_offline:
                    BWApplication.selectUserHm.clear();
                    Intent newIntent5 = new Intent(CaseFeeActivity.this, CaseFeeAddActivity.class);
                    newIntent5.putExtra("caseType", 3);
                    startActivity(newIntent5);
                    break;
                case R.id.rl_video:
                    BWApplication.selectUserHm.clear();
                    Intent newIntent6 = new Intent(CaseFeeActivity.this, CaseFeeAddActivity.class);
                    newIntent6.putExtra("caseType", 4);
                    startActivity(newIntent6);
                    break;
            }
        }
    };

    private void getData() {
        // The request is issued from onGo of the callback passed to goAuthorization, together with
        // this activity.
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                // addSubscribe ties the subscription to the base activity. The subscriber shows
                // the loading text while the request runs.
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(BaseActivity.TAG)
                        .getDrVisits()
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<List<VisitData>>(XHThis, true, "正在加载...") {
                            @Override
                            public void onNext(List<VisitData> visitData) {
                                super.onNext(visitData);
                                // Removing footers first stops repeated onResume loads from
                                // stacking several copies of the footer.
                                adapter.removeAllFooterView();
                                adapter.addFooterView(foot);
                                adapter.setNewData(visitData);
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                // A NullPointerException is treated as an empty result and the
                                // list is cleared. Other errors leave the previously shown entries
                                // in place.
                                if (e instanceof NullPointerException) {
                                    adapter.setNewData(null);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }));
                return null;
            }
        }, XHThis);
    }


    private void findViews() {
        TextView mTitleNameTv = (TextView) findViewById(R.id.title_tv);
        mTitleNameTv.setText("付费咨询");
        mTopLeftIv = (ImageView) findViewById(R.id.left_iv);
        mTopLeftIv.setVisibility(View.VISIBLE);
        mTopLeftIv.setImageResource(R.drawable.topbar_back);
        mTopLeftIv.setOnClickListener(onClick);
        rl_imagetxt = (RelativeLayout) findViewById(R.id.rl_imagetxt);
        rl_phone = (RelativeLayout) findViewById(R.id.rl_phone);
        rl_offline = (RelativeLayout) findViewById(R.id.rl_offline);
        rl_video = (RelativeLayout) findViewById(R.id.rl_video);

        rv = (RecyclerView) findViewById(R.id.rv);
        // Inflated with no parent because the adapter attaches it as a footer.
        foot = LayoutInflater.from(CaseFeeActivity.this).inflate(R.layout.layout_bottom_case, null);
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CaseFeeAdapter(this);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                BWApplication.selectUserHm.clear();
                Intent newIntent = new Intent(CaseFeeActivity.this, CaseFeeAddActivity.class);
                // Data is read from the adapter's own list, which holds what setNewData last
                // supplied. The pkid passed as visit_id lets the editor work on this existing
                // entry.
                VisitData visitData = (VisitData) adapter.getData().get(position);
                newIntent.putExtra("caseType", visitData.getVisit_type());
                newIntent.putExtra("visit_id", visitData.getPkid());
                startActivity(newIntent);
            }
        });
        rv.setAdapter(adapter);
    }

    private void setViews() {
        rl_imagetxt.setOnClickListener(onClick);
        rl_phone.setOnClickListener(onClick);
        rl_offline.setOnClickListener(onClick);
        rl_video.setOnClickListener(onClick);
    }


    private void refreshUI() {
        for (int i = 0; i < visitList.size(); i++) {
            visitList.get(i).getVisit_type();
        }

    }

    /**
     * Reloads on every resume, including the first, so getData is not called from onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //重新加载数据
        try {
            getData();
        } catch (Exception e) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
