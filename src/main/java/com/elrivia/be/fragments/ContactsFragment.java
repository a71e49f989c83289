/*
 * A fragment that lists the doctor's patients, with search, pull-to-refresh and paged load-more,
 * plus shortcut buttons that open related screens. getDrPatientList sends the search text, page
 * and size to the server. The response either replaces or extends mData4Show, depending on
 * isReresh, and refreshAdapter then switches the empty and list views. Callers set page and
 * isReresh before each request, so these shared fields decide what the next response does.
 * unreadForNewPatients posts its Boolean result as a MAIN_UNRED_CONNACT event, and
 * onEventMainThread turns that into the visibility of the red dot.
 */
package com.elrivia.be.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.elrivia.be.ConstData;
import com.elrivia.be.R;
import com.elrivia.be.act.followup.FollowPlanListActivity;
import com.elrivia.be.act.index.InviteContactsActivity;
import com.elrivia.be.act.patient.LabelListActivity;
import com.elrivia.be.act.patient.NewPatientActivity;
import com.elrivia.be.act.patient.PatientDetailActivity;
import com.elrivia.be.act.patient.SendGroupMsgActivity;
import com.elrivia.be.act.patient.adapter.MinePatientAdapter;
import com.elrivia.be.act.subaccount.SubUtils;
import com.elrivia.be.base.BaseFragment;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.exception.ApiException;
import com.elrivia.be.eventbus.BusEvent;
import com.elrivia.be.eventbus.EventBusId;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.presenter.data.PatientNewData;
import com.elrivia.be.utils.AuthStatusUtls;
import com.elrivia.be.utils.ListUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ContactsFragment extends BaseFragment {
    /**
     * A red dot shown or hidden only from MAIN_UNRED_CONNACT events.
     */
    View mid_func_dot_iv;
    private TextView tv_03;
    private ImageView h_03;
    private TextView tv_04;
    private ImageView h_04;
    RelativeLayout rl_04;
    /* ---------------------头部功能按钮------------------------------------ */
    View mid_func_left_ll, mid_func_mid_ll, mid_func_right_ll;
    /* ---------------------头部功能按钮------------------------------------ */
    SmartRefreshLayout refreshLayout;
    /**
     * 更多按钮
     */
    private ImageView mTopRightIv;

    ListView dataLv;
    MinePatientAdapter dataAdapter;
    /**
     * The adapter holds this same list object, so it must be changed in place and never
     * reassigned, or the ListView would stop seeing updates.
     */
    List<PatientNewData> mData4Show = new ArrayList<PatientNewData>();
    /**
     * Cleared and filled together with mData4Show on each successful response.
     */
    List<PatientNewData> mData4ShowAll = new ArrayList<PatientNewData>();

    EditText et_search;
    TextView tv_search;
    RelativeLayout rl_empty_tip;
    RelativeLayout rl_empty_none;
    TextView tv_empty_tip;
    private String keyStr = "";
    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Every button goes through the auth check first. The switch runs only in its
            // callback, so nothing happens until the check lets it go on.
            AuthStatusUtls.checkAuthState(getActivity(), ConstData.Au_Tip_Message, () -> {
                switch (v.getId()) {
                    case R.id.view_right:
                        Intent intent = new Intent(getActivity(), InviteContactsActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.mid_func_left_ll:
                        Intent intent2 = new Intent(getActivity(), NewPatientActivity.class);
                        startActivity(intent2);
                        break;
                    case R.id.mid_func_mid_ll:
                        Intent intent3 = new Intent(getActivity(), LabelListActivity.class);
                        startActivity(intent3);
                        break;
                    case R.id.mid_func_right_ll:
                        Intent intent4 = new Intent(getActivity(), SendGroupMsgActivity.class);
                        startActivity(intent4);
                        break;
                    case R.id.tv_search:
                        // A search starts again at page 1 in refresh mode, so the results replace
                        // the list instead of being appended to it.
                        isReresh = true;
                        page = 1;
                        getDrPatientList();
                        break;
                    case R.id.rl_04:
                        startActivity(new Intent(XHThis, FollowPlanListActivity.class));
                        break;
                }
            });

        }

    };

    /**
     * Pages start at 1, with 20 rows per page. isReresh true means the next response replaces the
     * list, and false means it is appended.
     */
    private int page = 1;
    private int size = 20;
    private boolean isReresh = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_mid, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((TextView) getView().findViewById(R.id.title_tv)).setText("患者");
        tv_03 = getView().findViewById(R.id.tv_03);
        tv_04 = getView().findViewById(R.id.tv_04);
        h_03 = getView().findViewById(R.id.h_03);
        h_04 = getView().findViewById(R.id.h_04);
        getView().findViewById(R.id.view_right).setOnClickListener(onClick);
        ((ImageView) getView().findViewById(R.id.oneIv)).setBackgroundResource(R.drawable.add_patient);
        getView().findViewById(R.id.oneIv).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.left_iv).setVisibility(View.GONE);

        // 三个功能模块，设置点击事件，初始化
        mid_func_left_ll = getView().findViewById(R.id.mid_func_left_ll);
        mid_func_mid_ll = getView().findViewById(R.id.mid_func_mid_ll);
        mid_func_right_ll = getView().findViewById(R.id.mid_func_right_ll);
        mid_func_dot_iv = getView().findViewById(R.id.mid_func_dot_iv);

        dataLv = (ListView) getView().findViewById(R.id.data_xlv);
        refreshLayout = (SmartRefreshLayout) getView().findViewById(R.id.refreshLayout);
        //设置 Header 为 经典样式
        refreshLayout.setRefreshHeader(new ClassicsHeader(XHThis));
        //设置 Footer 为 经典样式
        refreshLayout.setRefreshFooter(new ClassicsFooter(XHThis));
        refreshLayout.setEnableLoadMore(true);//启用加载
        // Pull-to-refresh always returns to page 1 and replaces the list.
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            isReresh = true;
            page = 1;
            getDrPatientList();
        });
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            isReresh = false;
            // The page number goes up before the request is sent. onError lowers it again when the
            // load-more fails.
            page++;
            getDrPatientList();
        });

        et_search = (EditText) getView().findViewById(R.id.et_search);
        tv_search = (TextView) getView().findViewById(R.id.tv_search);//查找
        // Clearing only empties the text box. The list keeps its filtered rows until the next
        // search or refresh, and that request then sends the empty text.
        getView().findViewById(R.id.clear).setOnClickListener(v -> et_search.setText(""));
        rl_empty_tip = (RelativeLayout) getView().findViewById(R.id.rl_empty_tip);
        rl_empty_none = (RelativeLayout) getView().findViewById(R.id.rl_empty_none);
        rl_04 = (RelativeLayout) getView().findViewById(R.id.rl_04);
        tv_empty_tip = (TextView) getView().findViewById(R.id.tv_empty_tip);
        tv_search.setOnClickListener(onClick);
        mid_func_left_ll.setOnClickListener(onClick);
        mid_func_mid_ll.setOnClickListener(onClick);
        mid_func_right_ll.setOnClickListener(onClick);
        rl_04.setOnClickListener(onClick);

        // mData4Show is passed by reference, so the rows the adapter shows are exactly what onNext
        // adds to it.
        dataAdapter = new MinePatientAdapter(getActivity(), mData4Show);
        dataLv.setAdapter(dataAdapter);
        dataLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AuthStatusUtls.checkAuthState(getActivity(), ConstData.Au_Tip_Message, new AuthStatusUtls.GoNext() {
                    @Override
                    public void go() {
                        // position is used directly as an index into mData4Show, which holds
                        // because no header views are added to the ListView. The patient's mid is
                        // passed on as a string extra named userId.
                        PatientNewData data = mData4Show.get(position);
                        if (data != null) {
                            Intent intent = new Intent(getActivity(), PatientDetailActivity.class);
                            intent.putExtra("userId", String.valueOf(data.getMid()));
                            startActivity(intent);
                        }

                    }
                });
            }
        });
        // The first load uses the field defaults, page 1 in refresh mode. It needs et_search to be
        // bound first, because getDrPatientList reads it.
        getDrPatientList();

        initSubView();
    }

    /**
     * 处理功能设置开启
     */
    private void initSubView() {
        int enabledColor = ContextCompat.getColor(XHThis, R.color.text_black);
        int disabledColor = ContextCompat.getColor(XHThis, R.color.wheel_timebtn_pre);
        // Each shortcut is turned on or off by the sub-account feature name it is given. A
        // disabled view gets a grey icon and grey text and no longer sends clicks, so onClick
        // never sees that button.
        if (SubUtils.isOpenFunction("群发消息")) {
            h_03.setImageResource(R.drawable.h_03);
            tv_03.setTextColor(enabledColor);
            mid_func_right_ll.setEnabled(true);
        } else {
            //生成灰色图标
            h_03.setImageResource(R.drawable.un_hz3);

            tv_03.setTextColor(disabledColor);
            mid_func_right_ll.setEnabled(false);
        }

        if (SubUtils.isOpenFunction("随访跟踪")) {
            h_04.setImageResource(R.drawable.h_04);

            tv_04.setTextColor(enabledColor);
            rl_04.setEnabled(true);
        } else {
            //生成灰色图标
            h_04.setImageResource(R.drawable.un_hz4);
            tv_04.setTextColor(disabledColor);
            rl_04.setEnabled(false);
        }


    }

    /**
     * Public entry point to apply the feature switches again after they change.
     */
    public void refreshSubView() {
        initSubView();
    }

    // 处理通知
    @Override
    public void onEventMainThread(BusEvent event) {
        if (event == null) {
            return;
        }
        // Only the unread-patients event is handled. Its data is read as a Boolean, and null data
        // leaves the dot as it was.
        if (event.id == EventBusId.MAIN_UNRED_CONNACT) {
            if (event.data != null) {
                if ((Boolean) event.data) {
                    mid_func_dot_iv.setVisibility(View.VISIBLE);
                } else {
                    mid_func_dot_iv.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 获取患者列表
     */
    public void getDrPatientList() {
        // The search text is trimmed and read each time a request starts. Example: "  Li " is sent
        // as "Li".
        keyStr = et_search.getText().toString().trim();
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {

                try {
                    addSubscribe(
                            HttpManager.getInstance().getPinHuoNetCacheApi("ContactsFragment")
                                    .DrPatientList(keyStr, String.valueOf(page), String.valueOf(size))

                                    .compose(RxUtil.rxSchedulerHelper())
                                    .compose(RxUtil.handleResult())
                                    .subscribeWith(new CommonSubscriber<List<PatientNewData>>(getActivity(), false, "加载中") {
                                        @Override
                                        public void onNext(List<PatientNewData> patientNewData) {
                                            super.onNext(patientNewData);
                                            // In refresh mode the old rows are cleared only once
                                            // the response arrives, so they stay on screen while
                                            // loading. The matching finish call ends whichever
                                            // spinner is running.
                                            if (isReresh) {
                                                mData4Show.clear();
                                                mData4ShowAll.clear();
                                                refreshLayout.finishRefresh();
                                            } else {
                                                refreshLayout.finishLoadMore();
                                            }

                                            // A null or empty page adds nothing. In refresh mode
                                            // that leaves the list empty and shows the empty tip,
                                            // and in load-more mode the list stays as it was.
                                            if (!ListUtils.isEmpty(patientNewData)) {
                                                mData4Show.addAll(patientNewData);
                                                mData4ShowAll.addAll(patientNewData);
                                            }
                                            // 收起键盘
                                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                            // The keyboard is hidden after every successful load,
                                            // whether it came from a search, a refresh or a
                                            // load-more.
                                            imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
                                            refreshAdapter();
                                        }

                                        @Override
                                        public void onError(Throwable t) {
                                            super.onError(t);
                                            // A failed load-more steps the page back so the same
                                            // page is requested again next time.
                                            if (isReresh) {
                                                refreshLayout.finishRefresh();
                                            } else {
                                                refreshLayout.finishLoadMore();
                                                page--;
                                            }
                                            // A NullPointerException is shown as the empty tip,
                                            // but the tip text is not set here, and neither the
                                            // list nor the adapter is touched.
                                            if (t instanceof NullPointerException){
                                                if (rl_empty_none.getVisibility() != View.GONE)
                                                    rl_empty_none.setVisibility(View.GONE);
                                                if (rl_empty_tip.getVisibility() != View.VISIBLE)
                                                    rl_empty_tip.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    })
                    );
                } catch (Exception e) {
                    // Exceptions thrown while the request is being built are only printed, and the
                    // list and spinners are left as they are.
                    e.printStackTrace();
                }
                return null;
            }
        }, getActivity());
    }

    private void refreshAdapter() {
        // rl_empty_tip and rl_empty_none are always given opposite visibility. The tip text is set
        // only when the list is empty.
        if (mData4Show.size() == 0) {
            rl_empty_tip.setVisibility(View.VISIBLE);
            rl_empty_none.setVisibility(View.GONE);
            tv_empty_tip.setText("您暂时还没有患者哦～");
        } else {
            rl_empty_tip.setVisibility(View.GONE);
            rl_empty_none.setVisibility(View.VISIBLE);
        }
        // The null check covers a call made before onViewCreated has created the adapter.
        if (dataAdapter != null) {
            dataAdapter.notifyDataSetChanged();
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // Resuming updates only the unread dot and not the list, and a hidden fragment skips even
        // that.
        if (!this.isHidden()) {
            unreadForNewPatients();
        }
    }

    /**
     * 更新数据
     */
    public void refreshData() {
        // Reloads even when hidden. It restarts at page 1 in refresh mode, so the list is
        // replaced.
        isReresh = true;
        page = 1;
        this.getDrPatientList();
        // The unread check runs on every call, after the list request has been started.
        unreadForNewPatients();
    }

    /**
     * 刷新可见状态的数据
     */
    public void refreshShowData() {
        // Does the same as refreshData, but does nothing at all while the fragment is hidden.
        if (!this.isHidden()) {
            isReresh = true;
            page = 1;
            this.getDrPatientList();
            unreadForNewPatients();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing extra is saved. A recreated fragment is a new instance, so it starts again at
        // page 1 in refresh mode with an empty list.
        super.onSaveInstanceState(outState);
    }

    /**
     * 判断是否存在新患者咨询
     */
    public void unreadForNewPatients() {
        try {
            BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
                @Override
                public Object onGo() {
                    addSubscribe(
                            HttpManager.getInstance().getPinHuoNetCacheApi(TAG)
                                    .unreadForNewPatients()

                                    .compose(RxUtil.rxSchedulerHelper())
                                    .compose(RxUtil.handleResult())
                                    .subscribeWith(new CommonSubscriber<Boolean>(XHThis) {
                                        @Override
                                        public void onNext(Boolean data) {
                                            super.onNext(data);
                                            // A null result is posted as false, so the dot is
                                            // hidden rather than left in its previous state.
                                            if (data != null) {
                                                // The event goes out through the default EventBus,
                                                // so it reaches this fragment's onEventMainThread
                                                // and any other subscriber to MAIN_UNRED_CONNACT.
                                                EventBus.getDefault()
                                                        .post(BusEvent.getEvent(EventBusId.MAIN_UNRED_CONNACT, data));
                                            } else
                                                EventBus.getDefault()
                                                        .post(BusEvent.getEvent(EventBusId.MAIN_UNRED_CONNACT, false));
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            super.onError(e);
                                            // Only an ApiException shows its server message as a
                                            // toast. Any other error is passed only to the base
                                            // onError.
                                            if (e instanceof ApiException) {
                                                ApiException exception = (ApiException) e;
                                                String msg = exception.getErrorMessage();
                                                Toast.makeText(XHThis, msg, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    })
                    );
                    return null;
                }
            }, XHThis);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
