package com.elrivia.be.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.elrivia.be.BWApplication;
import com.elrivia.be.ConstData;
import com.elrivia.be.R;
import com.elrivia.be.act.consultright.adapter.LabelAdapter;
import com.elrivia.be.act.consultright.bean.LabelBean;
import com.elrivia.be.activity.ServiceTimeActivity;
import com.elrivia.be.base.BaseFragment;
import com.elrivia.be.base.BaseFragmentActivity;
import com.elrivia.be.base.CurrentMsgCall;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.exception.ApiException;
import com.elrivia.be.di.http.model.XhMessageStatus;
import com.elrivia.be.eventbus.BusEvent;
import com.elrivia.be.eventbus.EventBusId;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.hyphenate.chatui.ui.ChatActivity;
import com.elrivia.be.hyphenate.easeui.adapter.EaseConversationAdapter;
import com.elrivia.be.hyphenate.easeui.widget.EaseConversationList;
import com.elrivia.be.utils.AuthStatusUtls;
import com.elrivia.be.utils.FunctionHelper;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.PreferenceUtils;
import com.elrivia.be.utils.StringUtil;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.util.NetUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能描述： 聊天记录fragment
 */
public class ConsultingFragment extends BaseFragment implements View.OnClickListener {
    private SmartRefreshLayout refreshLayout;
    /**
     * Static, so each instance's onViewCreated replaces the handler of the previous one.
     */
    private static WeakReferenceHandler handler;
    private static final int MSG_REFRESH = 2;
    private EaseConversationList conversationListView;
    private FrameLayout errorItemContainer;
    private boolean isConflict;
    private TextView errorText;
    private View rl_empty_tip;
    private View rl_empty_none;
    private boolean isRefresh = true;
    /**
     * The same object is passed to conversationListView.init, so it is only cleared and refilled
     * in place, never reassigned.
     */
    private List<EMConversation> conversationList = new ArrayList<>();  // 列表的数据

    //connection status
    private EMConnectionListener connectionListener = new EMConnectionListener() {
        @Override
        public void onDisconnected(int error) {
            // These error codes only set isConflict, which onSaveInstanceState stores; no error
            // bar is shown for them. Any other code posts 0, so onConnectionDisconnected runs on
            // the handler's looper.
            if (error == 207
                    || error == 206
                    || error == 305
                    || error == 216
                    || error == 217) {
                isConflict = true;
            } else {
                handler.sendEmptyMessage(0);
            }
        }

        @Override
        public void onConnected() {
            // Posts 1, so onConnectionConnected runs on the handler's looper.
            handler.sendEmptyMessage(1);
        }
    };
    private TextView right_tv;
    private LinearLayout view_right;
    /**
     * Chooses the list order. 1 and 5 both show all conversations and differ only in which button
     * is highlighted. 2 shows only charged, 3 only uncharged, 4 those of the selected label, 6
     * unread first. Any other value yields an empty list.
     */
    private int curConverType = 5;

    /**
     * 加载数据
     */
    private void loadConversationMessage() {
        // The server request comes first; the local list is rebuilt in its callbacks.
        loggedOutPatients();
    }

    protected void onConnectionConnected() {
        errorItemContainer.setVisibility(View.GONE);
        EventBus.getDefault().post(BusEvent.getEvent(EventBusId.Jude_Net, true));
    }

    /**
     * With network, the bar says the chat server can't be reached. Without network it shows the
     * network message and posts event Jude_Net with false. On reconnect event Jude_Net is always posted with
     * true.
     */
    protected void onConnectionDisconnected() {
        errorItemContainer.setVisibility(View.VISIBLE);
        if (NetUtils.hasNetwork(getActivity())) {
            errorText.setText(R.string.can_not_connect_chat_server_connection);
        } else {
            EventBus.getDefault().post(BusEvent.getEvent(EventBusId.Jude_Net, false));
            errorText.setText(R.string.the_current_network);
        }
    }

    public void refresh() {
        isRefresh = true;
        // Coalesces calls. While a MSG_REFRESH is still queued, further calls add nothing, so a
        // burst of refreshes leads to one server request. The handler must already be set by
        // onViewCreated.
        if (!handler.hasMessages(MSG_REFRESH)) {
            handler.sendEmptyMessage(MSG_REFRESH);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.right_tv || id == R.id.view_right) {        ///获取标签列表
            // Rapid repeat taps are ignored, so only one label request and popup follow.
            if (FunctionHelper.isFastClick()) {
                return;
            }
            getLabelList();
        } else if (id == R.id.tv1) {             //邀请者付费
            curConverType = 1;
            setTab();
        } else if (id == R.id.tv2) {             //愿意付费
            curConverType = 2;
            setTab();
        } else if (id == R.id.tv3) {             //稍后询问
            curConverType = 3;
            setTab();
        } else if (id == R.id.sort_default) {
            curConverType = 5;     //默认排序
            setTab();
        } else if (id == R.id.sort_unread) {
            curConverType = 6;     //未读优先
            setTab();
        }
    }

    TextView tv1;
    TextView tv2;
    TextView tv3;
    TextView sort_default;
    TextView sort_unread;

    private void reSet() {
        tv1.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
        tv2.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
        tv3.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
        sort_default.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
        sort_unread.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));

        tv1.setBackgroundResource(R.drawable.bg_stoke_gray);
        tv2.setBackgroundResource(R.drawable.bg_stoke_gray);
        tv3.setBackgroundResource(R.drawable.bg_stoke_gray);
        sort_default.setBackgroundResource(R.drawable.bg_stoke_gray);
        sort_unread.setBackgroundResource(R.drawable.bg_stoke_gray);
    }

    /**
     * Choosing any non-label type drops the label filter and all label selections.
     */
    private void clearData() {
        if (hxidList != null) hxidList.clear();
        for (LabelBean labelBean : lableList) {
            labelBean.setSelect(false);
        }
        labelAdapter.notifyDataSetChanged();
    }

    /**
     * Precondition: tv1 to sort_unread are only assigned in showFilterPopWindow, so this must not
     * run before the filter popup has been shown. Type 4 has no case, so no button stays
     * highlighted and hxidList is kept.
     */
    private void setTab() {
        reSet();
        switch (curConverType) {
            case 1:              //谁邀请谁付费
                tv1.setBackgroundResource(R.drawable.bg_box_shenlan);
                tv1.setTextColor(Color.WHITE);
                clearData();
                break;
            case 2:                 //愿意付费
                tv2.setBackgroundResource(R.drawable.bg_box_shenlan);
                tv2.setTextColor(Color.WHITE);
                clearData();
                break;
            case 3:             //稍后询问
                tv3.setBackgroundResource(R.drawable.bg_box_shenlan);
                tv3.setTextColor(Color.WHITE);
                clearData();
                break;
            case 5:
                sort_default.setBackgroundResource(R.drawable.bg_box_shenlan);
                sort_default.setTextColor(Color.WHITE);
                clearData();
                break;
            case 6:
                sort_unread.setBackgroundResource(R.drawable.bg_box_shenlan);
                sort_unread.setTextColor(Color.WHITE);
                clearData();
                break;
        }
    }

    /**
     * 加载会话列表
     *
     * @return List<EMConversation>
     */
    protected List<EMConversation> loadConversationList() {
        // 获取所有会话，包括陌生人
        List<EMConversation> list = new ArrayList<>();
        // Returns an empty list when the client or its chat manager is missing.
        if (EMClient.getInstance() == null || EMClient.getInstance().chatManager() == null) {
            return list;
        }
        // All conversations are loaded into the chat manager before the map is read.
        EMClient.getInstance().chatManager().loadAllConversations();
        Map<String, EMConversation> conversations = EMClient.getInstance().chatManager().getAllConversations();
        switch (curConverType) {
            case 1:              //谁邀请谁付费
            case 5:              //默认排序
                list.addAll(sortAll(conversations));    ///所有
                break;
            case 2:                 //愿意付费
                list.addAll(sortByCharge(conversations, true));
                break;
            case 3:             //稍后询问
                list.addAll(sortByCharge(conversations, false));
                break;
            case 4:
                list.addAll(sortAllBylable(conversations));    ///标签
                break;
            case 6:                 // 未读优先
                list.addAll(sortByUnread(conversations));
                break;
        }

        return list;
    }

    //请求问诊患者列表
    public void loggedOutPatients() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                try {
                    HashMap<String, Object> map = new HashMap<>();
                    addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).loggedOutPatients(map)
                            .compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.handleResult())
                            .subscribeWith(new CommonSubscriber<List<String>>(XHThis, false, "加载中") {
                                @Override
                                public void onNext(List<String> list) {
                                    super.onNext(list);
                                    // On success userList is replaced, even by an empty response.
                                    // On failure it keeps its old contents.
                                    BWApplication.userList.clear();
                                    if (!ListUtils.isEmpty(list)) {
                                        BWApplication.userList.addAll(list);
                                    }
                                    // The local list is reloaded whether the request succeeds or
                                    // fails.
                                    DataAsyncTask task = new DataAsyncTask();
                                    task.executeOnExecutor(BWApplication.getInstance().getExecutorService());
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    DataAsyncTask task = new DataAsyncTask();
                                    task.executeOnExecutor(BWApplication.getInstance().getExecutorService());
                                    if (e instanceof ApiException) {
                                        String error = ((ApiException) e).getErrorMessage();
                                        Toast.makeText(XHThis, error, Toast.LENGTH_SHORT).show();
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

    /**
     * 从服务器拉取会话列表后刷新页面
     */
    protected void loadConversationListFromHx() {
        if (EMClient.getInstance() != null && EMClient.getInstance().chatManager() != null) {
            EMClient.getInstance().chatManager().asyncFetchConversationsFromServer(new EMValueCallBack<Map<String, EMConversation>>() {
                @Override
                public void onSuccess(Map<String, EMConversation> stringEMConversationMap) {
                    EMClient.getInstance().groupManager().loadAllGroups();
                    EMClient.getInstance().chatManager().loadAllConversations();
                    // refreshList touches views, so it is posted to the UI thread. Errors are
                    // ignored and the list keeps its contents.
                    getActivity().runOnUiThread(() -> refreshList());
                }

                @Override
                public void onError(int error, String errorMsg) {
                }
            });
        } else {
            EMClient.getInstance().chatManager().loadAllConversations();
        }
    }

    /**
     * Loads conversations off the main thread and applies the result on it.
     */
    private class DataAsyncTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (refreshLayout != null) {
                refreshLayout.finishRefresh();
            }
            conversationList.clear();
            List<EMConversation> list = (List<EMConversation>) result;

            if (!ListUtils.isEmpty(list)) {
                for (EMConversation conversation : list) {
                    // Keeps only one-to-one chats whose ID neither equals the own HX user ID
                    // (ignoring case) nor contains it. When that ID is empty nothing is kept, so
                    // the empty tip shows.
                    if (conversation.getType() == EMConversation.EMConversationType.Chat && !StringUtil.isEmpty(PreferenceUtils.getInstance().getHXUserId())
                            && !conversation.conversationId().equalsIgnoreCase(PreferenceUtils.getInstance().getHXUserId())
                            && !conversation.conversationId().contains(PreferenceUtils.getInstance().getHXUserId())) {
                        conversationList.add(conversation);
                    }
                }
            }

            conversationListView.refresh();
            rl_empty_tip.setVisibility(ListUtils.isEmpty(conversationList) ? View.VISIBLE : View.GONE);

            boolean hasUnreadMsg = false;
            if (!ListUtils.isEmpty(conversationList)) {
                for (EMConversation conversation : conversationList) {
                    if (conversation != null && conversation.getUnreadMsgCount() > 0) {
                        hasUnreadMsg = true;
                        break;
                    }
                }
            }
            // The unread flag comes from the filtered list only, so dropped conversations never
            // count. UPDATE_CONSULT_UNREAD is posted on every load, with false when the list is empty.
            EventBus.getDefault().post(BusEvent.getEvent(EventBusId.UPDATE_CONSULT_UNREAD, hasUnreadMsg));
        }

        @Override
        protected Object doInBackground(Object... params) {
            return loadConversationList();
        }
    }

    /**
     * 刷新页面
     */
    private void refreshList() {
        // Unlike DataAsyncTask, this path has no one-to-one or own-ID filter and posts no unread
        // event. It keeps everything the chosen order returns and runs on the calling thread.
        EMClient.getInstance().chatManager().loadAllConversations();
        List<EMConversation> list = new ArrayList<>();
        Map<String, EMConversation> conversations = EMClient.getInstance().chatManager().getAllConversations();
        switch (curConverType) {
            case 1:              //谁邀请谁付费
            case 5:              //默认排序
                list.addAll(sortAll(conversations));    ///所有
                break;
            case 2:                 //愿意付费
                list.addAll(sortByCharge(conversations, true));
                break;
            case 3:             //稍后询问
                list.addAll(sortByCharge(conversations, false));
                break;
            case 4:
                list.addAll(sortAllBylable(conversations));    ///标签
                break;
            case 6:                 // 未读优先
                list.addAll(sortByUnread(conversations));
                break;
        }


        conversationList.clear();
        conversationList.addAll(list);
        rl_empty_tip.setVisibility(ListUtils.isEmpty(conversationList) ? View.VISIBLE : View.GONE);
        conversationListView.refresh();
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
    }

    // 将所有的消息按照最新时间倒序（置顶为最优先）
    private List<EMConversation> sortAll(Map<String, EMConversation> conversations) {
        List<EMConversation> list = new ArrayList<>();

        List<Pair<Long, EMConversation>> topPinSortList = new ArrayList<Pair<Long, EMConversation>>();
        List<Pair<Long, EMConversation>> pinSortList = new ArrayList<Pair<Long, EMConversation>>();
        synchronized (Collections.unmodifiableMap(conversations)) {
            for (EMConversation conversation : conversations.values()) {
                // Conversations without a last message are left out entirely, pinned or not.
                if (conversation.getLastMessage() == null) continue;
                String convId = conversation.conversationId();
                boolean isSticked = false;
                // A conversation counts as pinned only when its ID and the user object ID are
                // non-empty and its stored pin time is above 0. Pinned ones come first, newest pin
                // first; all others follow, ordered by last message time.
                if (!TextUtils.isEmpty(convId) && !TextUtils.isEmpty(PreferenceUtils.getInstance().getUserObjId())) {
                    long sticktime = PreferenceUtils.getInstance().getIsSticky(convId);
                    isSticked = sticktime > 0;
                    if (isSticked) {
                        topPinSortList.add(new Pair<Long, EMConversation>(sticktime, conversation));
                    }
                }
                if (!isSticked) {
                    pinSortList.add(new Pair<Long, EMConversation>(conversation.getLastMessage().getMsgTime(), conversation));
                }
            }
        }

        try {
            sortConversationByLastChatTime(topPinSortList);
            sortConversationByLastChatTime(pinSortList);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!ListUtils.isEmpty(topPinSortList)) {
            for (Pair<Long, EMConversation> sortItem : topPinSortList) {
                list.add(sortItem.second);
            }
        }
        if (!ListUtils.isEmpty(pinSortList)) {
            for (Pair<Long, EMConversation> sortItem : pinSortList) {
                list.add(sortItem.second);
            }
        }

        return list;
    }

    // 将未读的消息按照最新时间倒序（置顶为最优先）,  置顶 (未读->非未读), 普通(未读->非未读)
    private List<EMConversation> sortByUnread(Map<String, EMConversation> conversations) {
        List<EMConversation> list = new ArrayList<>();

        Map<String, EMConversation> hashMap1 = new HashMap<String, EMConversation>();
        Map<String, EMConversation> hashMap2 = new HashMap<String, EMConversation>();
        List<Pair<Long, EMConversation>> strickListUnread = new ArrayList<Pair<Long, EMConversation>>();
        List<Pair<Long, EMConversation>> pinListUnread = new ArrayList<Pair<Long, EMConversation>>();
        List<Pair<Long, EMConversation>> strickListUnread1 = new ArrayList<Pair<Long, EMConversation>>();
        List<Pair<Long, EMConversation>> pinListUnread1 = new ArrayList<Pair<Long, EMConversation>>();

        // An empty or null map gives an empty result.
        if (ListUtils.isEmpty(conversations)) return list;
        synchronized (Collections.unmodifiableMap(conversations)) {
            for (Map.Entry<String, EMConversation> item : conversations.entrySet()) {
                EMConversation conversation = item.getValue();
                if (conversation != null) {
                    // Null conversations are dropped; the rest are split by unread count.
                    if (conversation.getUnreadMsgCount() > 0) {
                        hashMap1.put(item.getKey(), item.getValue());
                    } else {
                        hashMap2.put(item.getKey(), item.getValue());
                    }
                }
            }
        }

        if (!ListUtils.isEmpty(hashMap1)) {
            synchronized (Collections.unmodifiableMap(hashMap1)) {
                for (EMConversation conversation : hashMap1.values()) {
                    if (conversation.getLastMessage() == null) continue;
                    String convId = conversation.conversationId();
                    boolean isSticked = false;
                    if (!TextUtils.isEmpty(convId) && !TextUtils.isEmpty(PreferenceUtils.getInstance().getUserObjId())) {
                        long sticktime = PreferenceUtils.getInstance().getIsSticky(convId);
                        isSticked = sticktime > 0;
                        if (isSticked) {
                            strickListUnread.add(new Pair<>(sticktime, conversation));
                        }
                    }
                    if (!isSticked) {
                        pinListUnread.add(new Pair<>(conversation.getLastMessage().getMsgTime(), conversation));
                    }
                }
            }
        }

        if (!ListUtils.isEmpty(hashMap2)) {
            synchronized (Collections.unmodifiableMap(hashMap2)) {
                for (EMConversation conversation : hashMap2.values()) {
                    if (conversation.getLastMessage() == null) continue;
                    String convId = conversation.conversationId();
                    boolean isSticked = false;
                    if (!TextUtils.isEmpty(convId) && !TextUtils.isEmpty(PreferenceUtils.getInstance().getUserObjId())) {
                        long sticktime = PreferenceUtils.getInstance().getIsSticky(convId);
                        isSticked = sticktime > 0;
                        if (isSticked) {
                            strickListUnread1.add(new Pair<>(sticktime, conversation));
                        }
                    }
                    if (!isSticked) {
                        pinListUnread1.add(new Pair<>(conversation.getLastMessage().getMsgTime(), conversation));
                    }
                }
            }
        }

        try {
            sortConversationByLastChatTime(strickListUnread);
            sortConversationByLastChatTime(pinListUnread);
            sortConversationByLastChatTime(strickListUnread1);
            sortConversationByLastChatTime(pinListUnread1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Output order is pinned unread, unpinned unread, pinned read, unpinned read, each group
        // newest first.
        if (!ListUtils.isEmpty(strickListUnread)) {
            for (Pair<Long, EMConversation> sortItem : strickListUnread) {
                list.add(sortItem.second);
            }
        }
        if (!ListUtils.isEmpty(pinListUnread)) {
            for (Pair<Long, EMConversation> sortItem : pinListUnread) {
                list.add(sortItem.second);
            }
        }
        if (!ListUtils.isEmpty(strickListUnread1)) {
            for (Pair<Long, EMConversation> sortItem : strickListUnread1) {
                list.add(sortItem.second);
            }
        }
        if (!ListUtils.isEmpty(pinListUnread1)) {
            for (Pair<Long, EMConversation> sortItem : pinListUnread1) {
                list.add(sortItem.second);
            }
        }
        return list;
    }

    // 将所有自己预约时间付费的按照时间倒序排序<邀请者付费，谁邀请谁付费>，置顶>非置顶
    private List<EMConversation> sortByCharge(Map<String, EMConversation> conversations, boolean isYiYuan) {
        List<EMConversation> list = new ArrayList<>();

        Map<String, EMConversation> hashMap1 = new HashMap<String, EMConversation>();
        Map<String, EMConversation> hashMap0 = new HashMap<String, EMConversation>();
        List<Pair<Long, EMConversation>> strickListChoice1 = new ArrayList<Pair<Long, EMConversation>>();
        List<Pair<Long, EMConversation>> choiceList1 = new ArrayList<Pair<Long, EMConversation>>();
        List<Pair<Long, EMConversation>> strickListChoice = new ArrayList<Pair<Long, EMConversation>>();
        List<Pair<Long, EMConversation>> choiceList = new ArrayList<Pair<Long, EMConversation>>();

        hashMap0.clear();
        hashMap1.clear();
        choiceList.clear();
        strickListChoice.clear();
        choiceList1.clear();
        strickListChoice1.clear();

        synchronized (Collections.unmodifiableMap(conversations)) {
            for (Map.Entry<String, EMConversation> item : conversations.entrySet()) {
                EMConversation conversation = item.getValue();
                if (conversation.getLastMessage() != null) {
                    final String default_global_code = "";
                    final String is_charge = "is_charge";
                    Map<String, Object> map = conversation.getLastMessage().ext();
                    boolean ischarge = false;
                    // Only an is_charge value equal to "true", ignoring case, marks a conversation
                    // as charged. A missing key or any other value puts it in the uncharged group.
                    if (map != null && map.get(is_charge) != null) {
                        String value = StringUtil.isEmpty(FunctionHelper.getValueByKeyFromMap(map, is_charge)) ? default_global_code : FunctionHelper.getValueByKeyFromMap(map, is_charge);
                        ischarge = Boolean.parseBoolean(value);
                    }

                    if (ischarge) {
                        hashMap1.put(item.getKey(), item.getValue());
                    } else {
                        hashMap0.put(item.getKey(), item.getValue());
                    }
                }
            }
        }

        if (!ListUtils.isEmpty(hashMap1)) {
            synchronized (Collections.unmodifiableMap(hashMap1)) {
                for (EMConversation conversation : hashMap1.values()) {
                    if (conversation.getLastMessage() == null) continue;
                    String convId = conversation.conversationId();
                    boolean isSticked = false;
                    if (!TextUtils.isEmpty(convId) && !TextUtils.isEmpty(PreferenceUtils.getInstance().getUserObjId())) {
                        long sticktime = PreferenceUtils.getInstance().getIsSticky(convId);
                        isSticked = sticktime > 0;
                        if (isSticked) {
                            strickListChoice.add(new Pair<Long, EMConversation>(sticktime, conversation));
                        }
                    }
                    if (!isSticked) {
                        choiceList.add(new Pair<Long, EMConversation>(conversation.getLastMessage().getMsgTime(), conversation));
                    }
                }
            }
        }

        if (!ListUtils.isEmpty(hashMap0)) {
            synchronized (Collections.unmodifiableMap(hashMap0)) {
                for (EMConversation conversation : hashMap0.values()) {
                    if (conversation.getLastMessage() == null) continue;
                    String convId = conversation.conversationId();
                    boolean isSticked = false;
                    if (!TextUtils.isEmpty(convId) && !TextUtils.isEmpty(PreferenceUtils.getInstance().getUserObjId())) {
                        long sticktime = PreferenceUtils.getInstance().getIsSticky(convId);
                        isSticked = sticktime > 0;
                        if (isSticked) {
                            strickListChoice1.add(new Pair<Long, EMConversation>(sticktime, conversation));
                        }
                    }
                    if (!isSticked) {
                        choiceList1.add(new Pair<Long, EMConversation>(conversation.getLastMessage().getMsgTime(), conversation));
                    }
                }
            }
        }


        try {
            sortConversationByLastChatTime(strickListChoice);
            sortConversationByLastChatTime(choiceList);
            sortConversationByLastChatTime(strickListChoice1);
            sortConversationByLastChatTime(choiceList1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // true returns only charged conversations and false only uncharged ones, pinned first in
        // either case.
        if (isYiYuan) {
            if (!ListUtils.isEmpty(strickListChoice)) {
                for (Pair<Long, EMConversation> sortItem : strickListChoice) {
                    list.add(sortItem.second);
                }
            }
            if (!ListUtils.isEmpty(choiceList)) {
                for (Pair<Long, EMConversation> sortItem : choiceList) {
                    list.add(sortItem.second);
                }
            }
        } else {
            if (!ListUtils.isEmpty(strickListChoice1)) {
                for (Pair<Long, EMConversation> sortItem : strickListChoice1) {
                    list.add(sortItem.second);
                }
            }
            if (!ListUtils.isEmpty(choiceList1)) {
                for (Pair<Long, EMConversation> sortItem : choiceList1) {
                    list.add(sortItem.second);
                }
            }
        }

        return list;
    }

    // 将所有自己设置标签的按照时间倒序排序<标签>
    private List<EMConversation> sortAllBylable(Map<String, EMConversation> conversations) {
        List<EMConversation> list = new ArrayList<>();
        List<Pair<Long, EMConversation>> stickyListNormal = new ArrayList<Pair<Long, EMConversation>>();   //置顶
        List<Pair<Long, EMConversation>> normal = new ArrayList<Pair<Long, EMConversation>>();      //普通

        list.clear();
        // With no label selected, or a label without IDs, nothing is listed.
        if (ListUtils.isEmpty(hxidList)) return list;

        Map<String, EMConversation> hashMap1 = new HashMap<String, EMConversation>();
        hashMap1.clear();

        synchronized (Collections.unmodifiableMap(conversations)) {
            for (Map.Entry<String, EMConversation> item : conversations.entrySet()) {
                String hxid = item.getKey();
                // Map keys are matched exactly against the label's IDs.
                if (hxidList.contains(hxid)) {
                    hashMap1.put(item.getKey(), item.getValue());
                }
            }
        }

        synchronized (Collections.unmodifiableMap(hashMap1)) {
            for (EMConversation conversation : hashMap1.values()) {
                if (conversation.getLastMessage() == null) continue;
                String convId = conversation.conversationId();
                boolean isSticked = false;
                if (!TextUtils.isEmpty(convId) && !TextUtils.isEmpty(PreferenceUtils.getInstance().getUserObjId())) {
                    long sticktime = PreferenceUtils.getInstance().getIsSticky(convId);
                    isSticked = sticktime > 0;
                    if (isSticked) {
                        stickyListNormal.add(new Pair<Long, EMConversation>(sticktime, conversation));
                    }
                }
                if (!isSticked) {
                    normal.add(new Pair<Long, EMConversation>(conversation.getLastMessage().getMsgTime(), conversation));
                }
            }
        }

        try {
            sortConversationByLastChatTime(stickyListNormal);
            sortConversationByLastChatTime(normal);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!ListUtils.isEmpty(stickyListNormal)) {
            for (Pair<Long, EMConversation> sortItem : stickyListNormal) {
                list.add(sortItem.second);
            }
        }
        if (!ListUtils.isEmpty(normal)) {
            for (Pair<Long, EMConversation> sortItem : normal) {
                list.add(sortItem.second);
            }
        }

        return list;
    }

    /**
     * 根据最后一条消息的时间排序
     */
    private void sortConversationByLastChatTime(List<Pair<Long, EMConversation>> conversationList) {
        // Sorts pairs by their first value, largest first: firsts 5, 9, 7 become 9, 7, 5. In
        // pinned lists the first value is the pin time; in the others it is the last message time.
        // Equal values compare as 0, and Collections.sort is stable, so ties keep the order in
        // which they were collected.
        Collections.sort(conversationList, (con1, con2) -> {
            if (con1.first.equals(con2.first)) {
                return 0;
            } else if (con2.first > con1.first) {
                return 1;
            } else {
                return -1;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_consulting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built here on the main thread, so work routed through it touches views on the main
        // thread. refresh() and the connection listener both need it set first.
        handler = new WeakReferenceHandler(this);
        ImageView left_iv = getView().findViewById(R.id.left_iv);
        left_iv.setVisibility(View.GONE);
        TextView title_tv = getView().findViewById(R.id.title_tv);
        right_tv = getView().findViewById(R.id.right_tv);
        view_right = getView().findViewById(R.id.view_right);
        title_tv.setText("咨询");
        right_tv.setText("筛选");
        right_tv.setVisibility(View.VISIBLE);
        view_right.setVisibility(View.VISIBLE);
        right_tv.setOnClickListener(this);
        view_right.setOnClickListener(this);

        refreshLayout = getView().findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(XHThis));
        refreshLayout.setRefreshFooter(new ClassicsFooter(XHThis));
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                isRefresh = true;
                refresh();
            }
        });
        rl_empty_tip = getView().findViewById(R.id.rl_empty_tip);
        rl_empty_none = getView().findViewById(R.id.rl_empty_none);
        conversationListView = (EaseConversationList) getView().findViewById(R.id.data_xlv);
        errorItemContainer = (FrameLayout) getView().findViewById(R.id.fl_error_item);

        //显示错误提示
        View errorView = View.inflate(getActivity(), R.layout.em_chat_neterror_item, null);
        errorItemContainer.addView(errorView);
        errorText = (TextView) errorView.findViewById(R.id.tv_connect_errormsg);

        conversationListView.init(conversationList);
        conversationListView.getAdapter().setItemClickListener(new EaseConversationAdapter.ItemClickListener() {
            @Override
            public void itemClick(int position) {
                //trans to chat activity
                EMConversation conversation = conversationListView.getItem(position);
                if (conversation != null) {  //set all messages as read
                    // Messages are marked read before the self-chat and authorization checks, so
                    // they stay read even when the chat never opens.
                    conversation.markAllMessagesAsRead();
                }
                String username = conversation.conversationId();
                if (username.equals(EMClient.getInstance().getCurrentUser())) {
                    Toast.makeText(getActivity(), R.string.Cant_chat_with_yourself, Toast.LENGTH_SHORT).show();
                } else {
                    // The chat opens only after the authorization check lets it through.
                    AuthStatusUtls.checkAuthState(getActivity(), ConstData.Au_Tip_Message, () -> goToChat(conversation, username));
                }
            }

            @Override
            public void itemDelete(int position) {
                EMConversation conversation = conversationListView.getItem(position);
                EMClient.getInstance().chatManager().deleteConversation(conversation.conversationId(), false);
                refresh();
            }
        });

        try {
            if (EMClient.getInstance() != null && connectionListener != null) {
                // Removed again in onDestroy.
                EMClient.getInstance().addConnectionListener(connectionListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        labelAdapter = new LabelAdapter(XHThis, lableList);
        // Selecting a label switches to type 4. setTab clears every highlight, then hxidList is
        // replaced by that label's IDs and only that label is marked. lastSelConsultLabel
        // remembers it so getLabelList can mark it again; the list itself changes only on done or
        // reset.
        labelAdapter.setSortListener(position -> {
            curConverType = 4;
            setTab();
            hxidList.clear();
            hxidList.addAll(lableList.get(position).getHxIds());
            for (LabelBean labelBean : lableList) {
                labelBean.setSelect(false);
            }
            lableList.get(position).setSelect(true);
            BWApplication.lastSelConsultLabel = lableList.get(position).getLabel();
            labelAdapter.notifyDataSetChanged();
        });
    }

    // 聊天
    private void goToChat(EMConversation conversation, String username) {
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        // chatType 3 is for chat rooms and 2 for other groups; single chats get no chatType extra.
        if (conversation.isGroup()) {
            if (conversation.getType() == EMConversation.EMConversationType.ChatRoom) {
                // it is chat room
                intent.putExtra("chatType", 3);
            } else {
                intent.putExtra("chatType", 2);
            }
        }

        String bu_chat_id = "";
        int hz_mid = 0;
        EMMessage emMessage = conversation.getLastMessage();
        // The chat opens only when the last message exists, its ext map is non-empty and the
        // status callback returns a non-null result.
        if (emMessage != null) {
            Map<String, Object> map = emMessage.ext();
            if (!map.isEmpty()) {
                // A missing bu_chat_id becomes "0" and a missing mid 0. A non-numeric value makes
                // Integer.parseInt throw NumberFormatException.
                bu_chat_id = StringUtil.isEmpty(FunctionHelper.getValueByKeyFromMap(map, "bu_chat_id")) ? "0" : FunctionHelper.getValueByKeyFromMap(map, "bu_chat_id");
                String hx_name = FunctionHelper.getValueByKeyFromMap(map, "hz_name");
                hz_mid = StringUtil.isEmpty(FunctionHelper.getValueByKeyFromMap(map, "mid")) ? 0 : Integer.parseInt(FunctionHelper.getValueByKeyFromMap(map, "mid"));
                intent.putExtra("userId", username);
                intent.putExtra("bu_chat_id", Integer.parseInt(bu_chat_id));
                intent.putExtra("hz_mid", hz_mid);
                ((BaseFragmentActivity) getActivity()).getCurrentMsgIsClosed(hx_name, hz_mid + "", new CurrentMsgCall() {
                    @Override
                    public void call(XhMessageStatus xhMessageStatus) {
                        if (xhMessageStatus != null) {
                            intent.putExtra("hz_head", xhMessageStatus.getHz_head());
                            intent.putExtra("userName", xhMessageStatus.getHz_name());
                            intent.putExtra("is_closed", xhMessageStatus.isIsClosed());
                            intent.putExtra("EXTRA_Chat_Bean", xhMessageStatus);
                            startActivity(intent);
                        } else {
                            Toast.makeText(XHThis, "信息为空", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    }

    public ConsultingFragment() {
        // Required empty public constructor
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * 刷新会话列表
     */
    private void refreshConversationListFromHx() {
        EMClient.getInstance().chatManager().asyncFetchConversationsFromServer(new EMValueCallBack<Map<String, EMConversation>>() {
            @Override
            public void onSuccess(Map<String, EMConversation> stringEMConversationMap) {
                // Ends the pull-to-refresh animation after a 2000 ms delay, only when a refresh is
                // flagged.
                if (isRefresh) refreshLayout.finishRefresh(2000);
                refresh(); // 刷新页面
            }

            @Override
            public void onError(int error, String errorMsg) {
                if (isRefresh) refreshLayout.finishRefresh(2000);
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // showColsePopWindow clears this flag first, so the prompt appears once each time the flag
        // is set.
        if (BWApplication.isFisrtStartViceoCall) {
            showColsePopWindow("尚未设置问诊时段");
        }
        try {
            // The list is reloaded on every resume.
            refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    PopupWindow popupWindow;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with addConnectionListener in onViewCreated.
        EMClient.getInstance().removeConnectionListener(connectionListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored only when true; a missing key means no conflict.
        if (isConflict) {
            outState.putBoolean("isConflict", true);
        }
    }

    LabelAdapter labelAdapter;

    private void showFilterPopWindow() {
        View view = LayoutInflater.from(XHThis).inflate(R.layout.pop_consult_right, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        TextView tv_reset = (TextView) view.findViewById(R.id.tv_reset);
        TextView tv_done = (TextView) view.findViewById(R.id.tv_done);
        ListView lv = (ListView) view.findViewById(R.id.lv);

        lv.setAdapter(labelAdapter);
        labelAdapter.notifyDataSetChanged();

        // The tab views are looked up again in each new popup, so highlighting always targets the
        // popup on screen.
        tv1 = (TextView) view.findViewById(R.id.tv1);
        tv2 = (TextView) view.findViewById(R.id.tv2);
        tv3 = (TextView) view.findViewById(R.id.tv3);
        sort_default = view.findViewById(R.id.sort_default);
        sort_unread = view.findViewById(R.id.sort_unread);
        tv1.setOnClickListener(this);
        tv2.setOnClickListener(this);
        tv3.setOnClickListener(this);
        sort_default.setOnClickListener(this);
        sort_unread.setOnClickListener(this);
        // Must come after the lookups above, which setTab relies on.
        setTab();
        // Reset only switches back to the default order; hxidList and the label selection are left
        // as they are.
        tv_reset.setOnClickListener(v -> {
            popupWindow.dismiss();
            curConverType = 5;
            refresh();
        });

        // Tab clicks only change curConverType; the list is rebuilt when done or reset is pressed.
        tv_done.setOnClickListener(v -> {
            popupWindow.dismiss();
            refresh();
        });

        View pop_view = view.findViewById(R.id.view);
        pop_view.setOnClickListener(v -> popupWindow.dismiss()); // 点击 popwindow占位就关闭

        popupWindow.setOutsideTouchable(true);
        try {
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Dims the activity window while the popup is open; the dismiss listener restores full
        // opacity.
        backgroundAlpha(0.7f);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        popupWindow.showAtLocation((View) getView().findViewById(R.id.parent_ll), Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(() -> backgroundAlpha(1f));
    }

    /**
     * 是否开启问诊视频时段通讯
     */
    private void showColsePopWindow(String con) {
        BWApplication.isFisrtStartViceoCall = false;
        View menuView = LayoutInflater.from(XHThis).inflate(R.layout.pop_content_sureandcancel, null);
        PopupWindow textPop = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        TextView confim = (TextView) menuView.findViewById(R.id.tv_item_ok);
        TextView cancle = (TextView) menuView.findViewById(R.id.tv_item_cancel);
        TextView contentView = (TextView) menuView.findViewById(R.id.tv_content);

        contentView.setText(con);
        confim.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
        cancle.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));

        cancle.setText("关闭");
        confim.setText("去设置");
        confim.setOnClickListener(v -> {
            textPop.dismiss();
            Intent intent = new Intent(XHThis, ServiceTimeActivity.class);
            startActivity(intent);
        });
        cancle.setOnClickListener(v -> textPop.dismiss());
        textPop.setOutsideTouchable(true);
        try {
            menuView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        } catch (Exception e) {
            e.printStackTrace();
        }
        backgroundAlpha(0.7f);
        textPop.showAtLocation((View) getView().findViewById(R.id.parent_ll), Gravity.CENTER, 0, 0);
        textPop.setOnDismissListener(() -> backgroundAlpha(1f));
    }

    //设置屏幕透明度
    public void backgroundAlpha(float bgAlpha) {
        // Does nothing when the fragment is detached.
        if (getActivity() != null && getActivity().getWindow() != null) {
            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            lp.alpha = bgAlpha;
            getActivity().getWindow().setAttributes(lp);
        }
    }

    /**
     * Passed to the LabelAdapter constructor, so it is only mutated in place.
     */
    List<LabelBean> lableList = new ArrayList<>();

    ///获取标签列表
    private void getLabelList() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                HashMap<String, Object> map = new HashMap<>();
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).getLabelList(map)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<List<LabelBean>>(XHThis, false, "") {
                            @Override
                            public void onNext(List<LabelBean> list) {
                                super.onNext(list);
                                // Cleared and refilled in place because labelAdapter holds this
                                // list.
                                lableList.clear();
                                if (!ListUtils.isEmpty(list)) {
                                    lableList.addAll(list);
                                }
                                // With type 4 active, the first label whose getLabel() is ==
                                // lastSelConsultLabel is marked again.
                                if (curConverType == 4) {          //标签排序
                                    for (LabelBean item : lableList) {
                                        if (item.getLabel() == BWApplication.lastSelConsultLabel) {
                                            item.setSelect(true);
                                            break;
                                        }
                                    }
                                }
                                // The popup opens only after a successful response; on error
                                // nothing is shown.
                                showFilterPopWindow();

                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                            }
                        }));
                return null;
            }
        }, XHThis);
    }

    /**
     * Conversation IDs of the selected label; when empty, type 4 lists nothing.
     */
    List<String> hxidList = new ArrayList<>();

    /**
     * Static, holding only a weak reference, so queued messages don't keep a destroyed fragment
     * alive; messages for a collected fragment are dropped. The what codes are 0 disconnected, 1
     * connected, 2 (MSG_REFRESH) reload the list.
     */
    private static class WeakReferenceHandler extends Handler {
        private final WeakReference<ConsultingFragment> reference;

        private WeakReferenceHandler(ConsultingFragment fragment) {
            reference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ConsultingFragment parent = reference.get();
            if (parent != null) {
                switch (msg.what) {
                    case 1:     // 已连接
                        parent.onConnectionConnected();
                        break;
                    case 0:     // 连接断开
                        parent.onConnectionDisconnected();
                        break;
                    case MSG_REFRESH:
                        parent.loadConversationMessage();
                        break;
                }
            }
        }
    }
}
