/*
 * Edits the self-defined home. getPersonalization loads the config, and initData splits it into
 * selfList (the home grid) and groupList (the menu of other groups), then marks each function
 * already on the home page as added. Deleting a grid item or tapping a menu item moves a function
 * between the two. setAdded keeps the added flags in step, and bindMenu rebuilds the menu each
 * time. Saving sends the groupIds in selfList order plus both switch states, then posts
 * ACTION_CHANGE_SELFHOMEUI and closes. setViews must run before the response arrives, because
 * initData uses selfAdapter.
 */
package com.elrivia.be.act.selfdefinehome;

import android.os.Bundle;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.be.R;
import com.elrivia.be.act.selfdefinehome.adapter.MenuAdapter;
import com.elrivia.be.act.selfdefinehome.adapter.SelfAdapter;
import com.elrivia.be.act.selfdefinehome.bean.ConfigFunctionBean;
import com.elrivia.be.act.selfdefinehome.bean.FunctionBean;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.exception.ApiException;
import com.elrivia.be.eventbus.BusEvent;
import com.elrivia.be.eventbus.EventBusId;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.utils.ListUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 首页设置: the functions on the self-defined home (the config's type-0 group, which the home
 * page shows) in the order they appear there, whether the article and live strips show, and all
 * other function groups to add from. Saving stores the config (Doctor/personalization) and
 * switches the main screen to the self-defined home; 默认首页 switches it to the standard home.
 */
public class ConfigSelfHomeAty extends BaseActivity {

    private RecyclerView selfRecyclerView;
    private RecyclerView menuRecyclerView;
    private Switch showArticle;
    private Switch showLive;
    private SelfAdapter selfAdapter;
    /**
     * The home functions, in order.
     */
    private List<FunctionBean> selfList = new ArrayList<>();
    /**
     * Every other group; a function already on the home page is marked added.
     */
    private List<ConfigFunctionBean.GroupsBean> groupList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.config_self_home_aty);
        findViews();
        setViews();
        getPersonalization();
    }

    private void findViews() {
        findViewById(R.id.left_iv).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.title_tv)).setText("首页设置");
        TextView right_tv = findViewById(R.id.right_tv);
        right_tv.setText("默认首页");
        right_tv.setOnClickListener(v -> {
            // true: the main screen shows the standard home page.
            EventBus.getDefault().post(BusEvent.getEvent(EventBusId.ACTION_CHANGE_SELFHOMEUI, true));
            finish();
        });
        selfRecyclerView = findViewById(R.id.selfRecyclerView);
        menuRecyclerView = findViewById(R.id.menuRecyclerView);
        showArticle = findViewById(R.id.showArticle);
        showLive = findViewById(R.id.showLive);
        findViewById(R.id.save).setOnClickListener(v -> savePersonalization());
    }

    private void setViews() {
        selfAdapter = new SelfAdapter(XHThis);
        // The row's delete button takes the function off the home page.
        selfAdapter.setItemCliclListener(position -> {
            if (position < 0 || position >= selfList.size()) {
                return;
            }
            // After removal, every function with the same groupId in any group is unmarked, and
            // both the grid and the menu are redrawn.
            FunctionBean removed = selfList.remove(position);
            setAdded(removed.getGroupId(), false);
            selfAdapter.notifyDataSetChanged();
            bindMenu();
        });
        // The home functions are laid out four to a row.
        selfRecyclerView.setLayoutManager(new GridLayoutManager(XHThis, 4));
        selfRecyclerView.setNestedScrollingEnabled(false);
        selfRecyclerView.setAdapter(selfAdapter);
        // Long-press drags a function to another place.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN
                | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                                  @NonNull RecyclerView.ViewHolder target) {
                selfAdapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                return true;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            }
        }).attachToRecyclerView(selfRecyclerView);

        menuRecyclerView.setLayoutManager(new LinearLayoutManager(XHThis));
        menuRecyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * MenuAdapter binds each group's grid only once per row, so a new adapter is set to redraw the
     * added marks.
     */
    private void bindMenu() {
        MenuAdapter menuAdapter = new MenuAdapter(XHThis);
        menuAdapter.setDatas(groupList);
        // Only functions not yet on the home page reach here; they are added at the end.
        menuAdapter.setItemClickListener((parentPostion, childPostion) -> {
            FunctionBean function = groupList.get(parentPostion).getList().get(childPostion);
            selfList.add(function);
            setAdded(function.getGroupId(), true);
            selfAdapter.notifyDataSetChanged();
            bindMenu();
        });
        menuRecyclerView.setAdapter(menuAdapter);
    }

    /**
     * Matches by groupId rather than by object, so a function listed in several groups is flagged
     * in all of them. Groups with a null or empty list are skipped.
     */
    private void setAdded(int groupId, boolean add) {
        for (ConfigFunctionBean.GroupsBean group : groupList) {
            if (ListUtils.isEmpty(group.getList())) {
                continue;
            }
            for (FunctionBean function : group.getList()) {
                if (function.getGroupId() == groupId) {
                    function.setAdd(add);
                }
            }
        }
    }

    private void initData(ConfigFunctionBean bean) {
        // Both lists are cleared first, so a repeated load replaces the data rather than appending
        // to it.
        selfList.clear();
        groupList.clear();
        boolean homeFound = false;
        if (!ListUtils.isEmpty(bean.getGroups())) {
            for (ConfigFunctionBean.GroupsBean group : bean.getGroups()) {
                // Only the first type-0 group becomes the home list. A later type-0 group with
                // functions goes into groupList, and any other group with a null or empty list is
                // dropped. Example: groups [type0: A,B], [type1: C,A], [type0: D] give selfList
                // [A,B] and groupList [[C,A],[D]], and A in the second group is then marked added.
                if (group.getType() == 0 && !homeFound) {
                    homeFound = true;
                    if (!ListUtils.isEmpty(group.getList())) {
                        selfList.addAll(group.getList());
                    }
                } else if (!ListUtils.isEmpty(group.getList())) {
                    groupList.add(group);
                }
            }
        }
        for (FunctionBean function : selfList) {
            setAdded(function.getGroupId(), true);
        }
        // 1 means shown; any other value leaves the switch off.
        showArticle.setChecked(bean.getShowArticle() == 1);
        showLive.setChecked(bean.getShowLive() == 1);
        selfAdapter.setDatas(selfList);
        bindMenu();
    }

    private void getPersonalization() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                Map<String, Object> params = new HashMap<>();
                // type 1 is sent both when loading and when saving this config.
                params.put("type", 1);
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).getPersonalization(params)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<ConfigFunctionBean>(XHThis, true, "加载中") {
                            @Override
                            public void onNext(ConfigFunctionBean bean) {
                                super.onNext(bean);
                                if (bean != null) {
                                    initData(bean);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                if (e instanceof ApiException) {
                                    Toast.makeText(XHThis, ((ApiException) e).getErrorMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }));
                return null;
            }
        }, XHThis);
    }

    private void savePersonalization() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", 1);
            JSONArray groupIds = new JSONArray();
            // The server gets the functions as groupIds in selfList order, which becomes the home
            // page order.
            for (FunctionBean function : selfList) {
                groupIds.put(function.getGroupId());
            }
            json.put("groupIds", groupIds);
            json.put("showArticle", showArticle.isChecked() ? 1 : 0);
            json.put("showLive", showLive.isChecked() ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                // The JSON is sent as the request body with a UTF-8 JSON content type.
                RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json.toString());
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).savePersonalization(body)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<Object>(XHThis, true, "保存中") {
                            @Override
                            public void onNext(Object o) {
                                super.onNext(o);
                                saveSuccess();
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                // No data back also means the config was stored.
                                if (e instanceof NullPointerException) {
                                    saveSuccess();
                                } else if (e instanceof ApiException) {
                                    Toast.makeText(XHThis, ((ApiException) e).getErrorMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }));
                return null;
            }
        }, XHThis);
    }

    private void saveSuccess() {
        Toast.makeText(XHThis, "保存成功", Toast.LENGTH_SHORT).show();
        // false: the main screen shows the self-defined home and reloads its config.
        EventBus.getDefault().post(BusEvent.getEvent(EventBusId.ACTION_CHANGE_SELFHOMEUI, false));
        finish();
    }
}
