/*
 * Runs the main tabbed screen of the app and connects it to the Hyphenate chat client, JPush,
 * EventBus and the app's HTTP API. onCreate first sends kicked or conflicting sessions back to
 * LoginActivity. Otherwise it builds the tab bar, registers chat listeners and receivers, creates
 * or restores five fragments (tab 0 switches between two of them by isSelfHome) and starts several
 * background fetches. Tab taps set index and call goToTab. EventBus events and broadcasts refresh
 * fragments, toggle unread badges or open detail screens, and every network helper runs inside
 * BaseHttpUtils.goAuthorization. A separate chain picks or shoots a photo, crops it, uploads it by
 * multipart POST and saves the returned URL as the head image.
 */
package com.elrivia.be.act;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.jpush.android.api.JPushInterface;

import com.elrivia.be.BWApplication;
import com.elrivia.be.ConstData;
import com.elrivia.be.R;
import com.elrivia.be.SDCardPath;
import com.elrivia.be.act.adnotice.model.SysNoticeBean;
import com.elrivia.be.act.chinesedrug.OpenChineseDrugAty;
import com.elrivia.be.act.chineseorder.ChineseNoOrderDetailAty;
import com.elrivia.be.act.followup.FollowPlanListActivity;
import com.elrivia.be.act.globaldata.GlobalDataBean;
import com.elrivia.be.act.index.DrugUseDetailActivity;
import com.elrivia.be.act.index.RoomRecommendActivity;
import com.elrivia.be.act.index.ScheduleDetailActivity;
import com.elrivia.be.act.index.model.MsgIndexBean;
import com.elrivia.be.act.selfdefinehome.bean.ConfigFunctionBean;
import com.elrivia.be.act.sign.OpenSignAty;
import com.elrivia.be.act.sign.moudle.SignBean;
import com.elrivia.be.act.subaccount.SubUtils;
import com.elrivia.be.act.subaccount.model.AssInfoBean;
import com.elrivia.be.activity.ServiceTimeActivity;
import com.elrivia.be.base.BaseFragmentActivity;
import com.elrivia.be.di.http.ChatUtls;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.exception.ApiException;
import com.elrivia.be.di.http.model.BannerAdModel;
import com.elrivia.be.di.http.model.HxBean;
import com.elrivia.be.eventbus.BusEvent;
import com.elrivia.be.eventbus.EventBusId;
import com.elrivia.be.fragments.ConsultingFragment;
import com.elrivia.be.fragments.ContactsFragment;
import com.elrivia.be.fragments.IndexFragment;
import com.elrivia.be.fragments.MeFragment;
import com.elrivia.be.fragments.SelfHomeFragment;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.hyphenate.chatui.DemoHelper;
import com.elrivia.be.hyphenate.chatui.db.DemoDBManager;
import com.elrivia.be.hyphenate.chatui.db.InviteMessgeDao;
import com.elrivia.be.hyphenate.chatui.runtimepermissions.PermissionsManager;
import com.elrivia.be.hyphenate.chatui.ui.ChatActivity;
import com.elrivia.be.hyphenate.chatui.ui.GroupsActivity;
import com.elrivia.be.hyphenate.easeui.utils.EaseCommonUtils;
import com.elrivia.be.jpush.NotifyBean;
import com.elrivia.be.log.LogUtil;
import com.elrivia.be.presenter.api.UserApi;
import com.elrivia.be.service.ListenNetState;
import com.elrivia.be.upgrade.UCheckUpdate;
import com.elrivia.be.utils.CommonUtils;
import com.elrivia.be.utils.FunctionHelper;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.PreferenceUtils;
import com.elrivia.be.utils.StringUtil;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMClientListener;
import com.hyphenate.EMContactListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.EMMultiDeviceListener;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.util.EMLog;

import de.greenrobot.event.EventBus;

import devin.com.picturepicker.activity.PictureCropActivity;
import devin.com.picturepicker.javabean.PictureItem;
import devin.com.picturepicker.options.CropOptions;
import devin.com.picturepicker.options.PickOptions;
import devin.com.picturepicker.pick.PicturePicker;
import devin.com.picturepicker.view.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps almost all screen state in instance fields. mInstance, indexFragment and isPause are
 * static and are assigned during onCreate, onClick, onPause and onResume.
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Log tag, also passed to HttpManager when each API proxy is obtained.
     */
    protected static final String TAG = "MainActivity";
    /**
     * False only while tab 0 is selected. onClick sets it false for tab 0 and true for tabs 1 to
     * 3, onPause sets it true, and onResume recomputes it as index != 0.
     */
    public static boolean isPause;
    /**
     * Set to this activity in onCreate before the kicked-session check, so it is assigned even
     * when onCreate returns early.
     */
    public static MainActivity mInstance;
    // 未读消息View
    private TextView unreadIndexTv;
    private TextView unreadConsultTv;
    private TextView unreadMsgTv;
    private TextView unreadMineTv;

    /**
     * Tab whose fragment is shown, 0 to 3, starting at 0. goToTab compares it with index to decide
     * whether a transaction is needed, then copies index into it.
     */
    private int currentTabIndex;
    /**
     * Four clickable tab cells, each with an icon and a label below, wired in initView and
     * restyled by setTabViewCheck.
     */
    private View view_01, view_02, view_03, view_04;
    private ImageView iv_01, iv_02, iv_03, iv_04;
    private TextView tv_01, tv_02, tv_03, tv_04;
    /**
     * Order is index, consult, msg, me, selfHome. Positions 0 to 3 match tab numbers and the tags
     * array. selfHomeFragment at position 4 is only used by name, as the other possible content of
     * tab 0.
     */
    private Fragment[] fragments;
    /**
     * Tags goToTab uses when it has to add a tab fragment late. They equal the tags the
     * fresh-start transaction in onCreate gives the same fragments.
     */
    private final String[] tags = {"index", "consult", "msg", "me"};

    /**
     * Static and assigned in onCreate; the other fragments are instance fields.
     */
    public static IndexFragment indexFragment;
    private SelfHomeFragment selfHomeFragment;
    private ConsultingFragment consultingFragment;
    private ContactsFragment msgFragment;

    private MeFragment meFragment;
    /**
     * Tab asked for by the last tap. onClick sets it before goToTab, and onResume derives isPause
     * from it.
     */
    private int index;
    /**
     * Loaded from preferences in onCreate; the electronic signature check only runs when it is 0.
     */
    private int checkStatus;
    /**
     * Picks the fragment for tab 0: selfHomeFragment when true, indexFragment when false. It
     * starts true, ACTION_CHANGE_SELFHOMEUI events set it, and every non-null getPersonalization
     * response sets it back to true.
     */
    private boolean isSelfHome=true;
    /**
     * Created in initHX with this activity as context.
     */
    private InviteMessgeDao inviteMessgeDao;
    /**
     * Same object as this, assigned in onCreate; showExceptionDialog and getHXUseInfo read it.
     */
    private MainActivity activity;
    //为退出计时设置变量
    private static Boolean isExit = false;
    /**
     * Set once the account exception dialog is on screen, and written to the saved state under
     * "isConflict".
     */
    public boolean isConflict = false;
    /**
     * Written to the saved state under "account_removed"; nothing in this class sets it to true.
     */
    private boolean isCurrentAccountRemoved = false;
    /**
     * Created in registerBroadcastReceiver; stays null if initHX never ran.
     */
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver broadcastReceiver;
    private BroadcastReceiver internalDebugReceiver;
    /**
     * Non-null while an exception dialog exists. onDestroy takes it as the sign that
     * exceptionDialog must be dismissed and the state reset.
     */
    private AlertDialog.Builder exceptionBuilder;
    /**
     * Blocks showExceptionDialogFromIntent from stacking dialogs for conflict, removed or
     * forbidden extras. The dialog's OK button and onDestroy clear it.
     */
    private boolean isExceptionDialogShow = false;
    /**
     * Path of the latest local or camera image, set in onActivityResult before cropping or upload.
     */
    private String picPath = "";

    //监听环信客户端数据迁移结果
    EMClientListener clientListener = new EMClientListener() {
        // Called with the result of moving local chat data from the 2.x to the 3.x format. The
        // toast shows in both cases; the consult list reloads only on success.
        @Override
        public void onMigrate2U(boolean success) {
            Toast.makeText(MainActivity.this, "onUpgradeFrom 2.x to 3.x " + (success ? "success" : "fail"), Toast.LENGTH_LONG).show();
            if (success) {
                refreshUIWithMessage();
            }
        }
    };

    /**
     * Registered as the contact listener in initHX and removed in onDestroy; final so both calls
     * use the same object.
     */
    private final MyContactListener contactListener = new MyContactListener();
    private final MyMultiDeviceListener multiDeviceListener = new MyMultiDeviceListener();
    /**
     * Dialog shown by showExceptionDialog, kept so onDestroy can dismiss it.
     */
    private Dialog exceptionDialog;

    //用于监听环信新消息
    EMMessageListener messageListener = new EMMessageListener() {

        // Plays the notifier's tone and vibration for each incoming message unless the sender is
        // marked no-interruption. That preference is only looked up when both the sender id and
        // the current user id are non-empty; otherwise the tone plays. The consult list is
        // refreshed once after the whole batch, not once per message.
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            for (EMMessage message : messages) {
                String messageId = message.getFrom();
                boolean isNoInterruption = false;
                if (!TextUtils.isEmpty(messageId) && !TextUtils.isEmpty(PreferenceUtils.getInstance().getUserObjId())) {
                    isNoInterruption = PreferenceUtils.getInstance().getIsNoInterruptions(messageId);
                }

                if (!isNoInterruption) {
                    DemoHelper.getInstance().getNotifier().vibrateAndPlayTone(message);
                }
            }
            refreshUIWithMessage();
        }

        // Command messages make no tone but still reload the consult list.
        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
            refreshUIWithMessage();
        }

        @Override
        public void onMessageRead(List<EMMessage> messages) {
        }

        @Override
        public void onMessageDelivered(List<EMMessage> message) {
        }

        // A recalled message changes the conversation list, so it is reloaded the same way as for
        // new messages.
        @Override
        public void onMessageRecalled(List<EMMessage> messages) {
            refreshUIWithMessage();
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {

        }
    };

    /**
     * Posts the consult fragment reload to the main thread through runOnUiThread, whatever thread
     * delivered the chat callback. It does nothing while consultingFragment is null.
     */
    private void refreshUIWithMessage() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (consultingFragment != null) consultingFragment.refresh();
            }
        });
    }

    /**
     * Listens on the local broadcast manager for contact and group change actions. Each one
     * reloads the consult list; the address hook runs too.
     */
    private void registerBroadcastReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_contact_changed");
        intentFilter.addAction("action_group_changed");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateUnreadLabel();
                updateUnreadAddressLable();
                // When groups change and GroupsActivity is the top activity, its onResume is
                // called directly so the visible list reloads without leaving the screen.
                if (intent.getAction().equals("action_group_changed")
                        && EaseCommonUtils.getTopActivity(MainActivity.this).equals(GroupsActivity.class.getName())) {
                    GroupsActivity.instance.onResume();
                }
            }
        };
        broadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * The null check matters when onCreate returned before initHX: then both broadcastReceiver and
     * broadcastManager are null, and the check keeps onDestroy from calling through a null
     * manager.
     */
    private void unregisterBroadcastReceiver() {
        if (broadcastReceiver != null) {
            broadcastManager.unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * Only reloads the consult fragment. The consult badge itself is toggled by
     * UPDATE_CONSULT_UNREAD events.
     */
    public void updateUnreadLabel() {
        if (consultingFragment != null) {
            consultingFragment.refresh();
        }
    }

    /**
     * Returns the chat manager's unread total. It returns 0 when the client or its chat manager is
     * null, or when the call throws, so callers can't tell "none unread" from "not available".
     */
    public int getUnreadMsgCountTotal() {
        int unreadMsgCountTotal = 0;
        try {
            if (EMClient.getInstance() != null && EMClient.getInstance().chatManager() != null) {
                unreadMsgCountTotal = EMClient.getInstance().chatManager().getUnreadMessageCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return unreadMsgCountTotal;
    }

    /**
     * Maps an exception type to its message resource; for example "conflict" gives
     * R.string.connect_conflict, and any unknown type falls to R.string.Network_error.
     */
    private int getExceptionMessageId(String exceptionType) {
        switch (exceptionType) {
            case "user_forbidden":
                return R.string.user_forbidden;
            case "conflict":
                return R.string.connect_conflict;
            case "account_removed":
                return R.string.em_user_remove;
            default:
                return R.string.Network_error;
        }
    }

    //账号异常时提示并退回登录页
    private void showExceptionDialog(String exceptionType) {
        // The flag is set before anything else, so an intent arriving while the dialog is being
        // built is already blocked. The chat session is logged out even when the activity is
        // finishing and no dialog appears.
        isExceptionDialogShow = true;
        DemoHelper.getInstance().logout(false, null);
        String logoffTitle = getResources().getString(R.string.Logoff_notification);
        if (!activity.isFinishing()) {
            try {
                // The builder is reused when present and nulled again by the OK button, which
                // keeps one builder per shown dialog.
                if (exceptionBuilder == null) {
                    exceptionBuilder = new AlertDialog.Builder(XHThis);
                }
                // Not cancelable, so back or outside taps can't close it; the OK button is the
                // only way out and it goes to login.
                exceptionBuilder.setCancelable(false);
                final Dialog dialog = exceptionBuilder.create();
                exceptionDialog = dialog;
                View dialogView = LayoutInflater.from(XHThis).inflate(R.layout.squeeze_dialog, null);
                TextView messageTv = (TextView) dialogView.findViewById(R.id.tv_message);
                ((TextView) dialogView.findViewById(R.id.tv_title)).setText(logoffTitle);
                messageTv.setText(getExceptionMessageId(exceptionType));
                Button okBtn = (Button) dialogView.findViewById(R.id.btn_ok);
                okBtn.setText("确定");
                // Dismisses, resets the builder and the flag, finishes this screen, and starts
                // LoginActivity with NEW_TASK and CLEAR_TASK, which empties the task so back can't
                // return to the old session's screens.
                okBtn.setOnClickListener(v -> {
                    dialog.dismiss();
                    exceptionBuilder = null;
                    isExceptionDialogShow = false;
                    finish();
                    Intent intent = new Intent(XHThis, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                });
                dialog.show();
                // The custom view is set after show(): an AlertDialog installs its own layout when
                // first shown and would replace a view set earlier.
                dialog.getWindow().setContentView(dialogView);
                // Only reached once the dialog is visible; an exception above leaves isConflict
                // false and is only logged.
                isConflict = true;
            } catch (Exception e) {
                EMLog.e(TAG, "---------color conflictBuilder error" + e.getMessage());
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These two flags go under their own keys; the fragments follow under their simple class
        // names.
        outState.putBoolean("isConflict", isConflict);
        outState.putBoolean("account_removed", isCurrentAccountRemoved);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Only fragments already added are stored; putFragment needs a fragment attached to this
        // manager.
        for (Fragment fragment : fragments) {
            if (fragment.isAdded()) {
                // The keys are the simple class names ("IndexFragment", "SelfHomeFragment" and so
                // on), and onCreate reads them back with the same literals. Renaming a fragment
                // class breaks the restore unless onCreate changes too.
                fragmentManager.putFragment(outState, fragment.getClass().getSimpleName(), fragment);
            }
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and never reaches the default handling, which would finish the
        // activity; quitting happens only through exitBy2Click.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //两秒内连按两次返回键退出
    private void exitBy2Click() {
        // First press: isExit becomes true, a hint toast shows, and a Timer clears it after 2000
        // ms. A press at 1.5 s therefore quits, while a press at 2.5 s counts as a new first
        // press.
        if (!isExit) {
            isExit = true;
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000);
        } else {
            finish();
            // After finish() the process is ended with System.exit(0), so anything still running
            // in the app stops with it.
            System.exit(0);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // When this activity gets a new intent while it exists, the account exception extras are
        // checked again.
        super.onNewIntent(intent);
        showExceptionDialogFromIntent(intent);
    }

    private void showExceptionDialogFromIntent(Intent intent) {
        // A null intent is ignored.
        if (intent == null) {
            return;
        }
        // Checks run in order conflict, account_removed, user_forbidden; only the first matching
        // extra shows a dialog. The first three are skipped while a dialog is already showing.
        if (!isExceptionDialogShow && intent.getBooleanExtra("conflict", false)) {
            showExceptionDialog("conflict");
        } else if (!isExceptionDialogShow && intent.getBooleanExtra("account_removed", false)) {
            showExceptionDialog("account_removed");
        } else if (!isExceptionDialogShow && intent.getBooleanExtra("user_forbidden", false)) {
            showExceptionDialog("user_forbidden");
        } else if (intent.getBooleanExtra("kicked_by_change_password", false)
                || intent.getBooleanExtra("kicked_by_another_device", false)) {
            showExceptionDialog("conflict");
        }
    }

    //上报推送注册id，子账号不上报
    private void saveClient() {
        // A non-zero assist id ends the method here, so sub-accounts send no registration.
        if (PreferenceUtils.getInstance().getAssistId() != 0) {
            return;
        }
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                JSONObject params = new JSONObject();
                try {
                    // Sends the JPush registration id for this install with device_type "1", as a
                    // JSON body.
                    params.put("cid", JPushInterface.getRegistrationID(BWApplication.getInstance()));
                    params.put("device_type", String.valueOf(1));
                    RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), params.toString());
                    // Uses the no-cache API; a loading indicator shows while the request runs.
                    addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).
                            saveClient(body)
                            .compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.handleResult())
                            .subscribeWith(new CommonSubscriber<Object>(XHThis, true, "加载中") {
                                @Override
                                public void onNext(Object data) {
                                    super.onNext(data);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    boolean isNullPointer = e instanceof NullPointerException;
                                }
                            }));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the kicked-session check runs before views, listeners and fragments
        // exist, so an early return leaves none of them set up. saveClient and the network service
        // have already started by then.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        BWApplication.getInstance().addActivity(this);
        // Read before the signature check further down, which runs only when the status is 0.
        checkStatus = PreferenceUtils.getInstance().getCheckStatus();
        saveClient();
        startService(new Intent(MainActivity.this, ListenNetState.class));

        // onCreate runs on the main thread, so Looper.myLooper() here is the main looper handed to
        // DemoHelper.
        DemoHelper.getInstance().initHandler(Looper.myLooper());
        activity = this;
        mInstance = this;
        //如果被T，则退出MainActivity，重新登录
        if (getIntent() != null && (getIntent().getBooleanExtra("account_removed", false) ||
                getIntent().getBooleanExtra("kicked_by_change_password", false) ||
                getIntent().getBooleanExtra("kicked_by_another_device", false))) {
            DemoHelper.getInstance().logout(false, null);
            finish();
            startActivity(new Intent(this, LoginActivity.class));
            return;
        } else if (getIntent() != null && getIntent().getBooleanExtra("isConflict", false)) {
            finish();
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }

        // LoginActivity stays open until the main screen is ready, and is closed here once it is.
        if (LoginActivity.mInstance != null)//从登录页过来，销毁登录页
        {
            Log.i("wll", "finish-----> LoginActivity");
            LoginActivity.mInstance.finish();
        }

        // Kicked and removed sessions already returned above, so from onCreate only the "conflict"
        // and "user_forbidden" extras can still open a dialog here.
        showExceptionDialogFromIntent(activity.getIntent());

        // Views must exist before initHX, because chat callbacks and broadcasts registered there
        // touch the badges and fragments.
        initView();
        // A global receiver, unlike the local broadcast manager used for contact and group
        // changes; onDestroy unregisters it.
        registerReceiver(broadcastReceiver1, new IntentFilter("BROADCAST_REFRESH_MINEPATIENT"));
        initHX();
        initFolder();

        // Marks the session as logged in for the preference store.
        PreferenceUtils.getInstance().setLogout(false);
        // Update check runs on the app's shared executor instead of the default serial AsyncTask
        // queue.
        new UCheckUpdate(XHThis, true).executeOnExecutor(BWApplication.getInstance().getExecutorService());

        // The signature check is made only for status 0 and only once per creation.
        if (checkStatus == 0) getSignatureInfo();
        // After recreation the fragments already exist in the manager and are fetched back by the
        // keys onSaveInstanceState wrote. Creating new ones here would put duplicates in the
        // container.
        if (savedInstanceState != null) {
            EMLog.d(TAG, "get fragments from saveInstanceState");
            indexFragment = (IndexFragment) getSupportFragmentManager().getFragment(savedInstanceState, "IndexFragment");
            selfHomeFragment = (SelfHomeFragment) getSupportFragmentManager().getFragment(savedInstanceState, "SelfHomeFragment");
            consultingFragment = (ConsultingFragment) getSupportFragmentManager().getFragment(savedInstanceState, "ConsultingFragment");
            msgFragment = (ContactsFragment) getSupportFragmentManager().getFragment(savedInstanceState, "ContactsFragment");
            meFragment = (MeFragment) getSupportFragmentManager().getFragment(savedInstanceState, "MeFragment");

            // Rebuilt in the same order as on a fresh start, so tab numbers still map to the same
            // fragments.
            fragments = new Fragment[]{indexFragment, consultingFragment, msgFragment, meFragment, selfHomeFragment};
            // isSelfHome is a fresh field here, so it is true and the restored self-home fragment
            // is shown on tab 0.
            getSupportFragmentManager().beginTransaction()
                    .show(isSelfHome ? selfHomeFragment : indexFragment)
                    .hide(isSelfHome ? indexFragment : selfHomeFragment)
                    .hide(consultingFragment)
                    .hide(msgFragment)
                    .hide(meFragment).commit();
        } else {
            selfHomeFragment = new SelfHomeFragment();
            indexFragment = new IndexFragment();

            consultingFragment = new ConsultingFragment();
            msgFragment = new ContactsFragment();
            meFragment = new MeFragment();
            fragments = new Fragment[]{indexFragment, consultingFragment, msgFragment, meFragment, selfHomeFragment};
            // All five fragments are added and hidden in one transaction, then the tab 0 fragment
            // is shown, so later tab switches only hide and show.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, indexFragment, "index").hide(indexFragment)
                    .add(R.id.fragment_container, selfHomeFragment, "self").hide(selfHomeFragment)
                    .add(R.id.fragment_container, consultingFragment, "consult").hide(consultingFragment)
                    .add(R.id.fragment_container, msgFragment, "msg").hide(msgFragment)
                    .add(R.id.fragment_container, meFragment, "me").hide(meFragment)
                    .show(isSelfHome ? selfHomeFragment : indexFragment).commit();
        }
        // Sub-accounts fetch their function permissions 500 ms after creation; the delay runs on a
        // Handler for the main looper.
        if (PreferenceUtils.getInstance().getAssistId() != 0) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    getAssistInfo(PreferenceUtils.getInstance().getAssistId());
                }
            }, 500);
        }
        // Startup fetches: patient unread flag, index info, banner and home configuration. Each
        // runs its own request and updates the UI when it answers.
        unreadForNewPatients();
        this.getIndexInfo();
        getBanner();
        getPersonalization();

    }

    /**
     * Opens the invitation DAO and registers local broadcasts before the chat client check, so
     * these exist even when the client is not available.
     */
    private void initHX() {
        //初始化，获取数据库
        inviteMessgeDao = new InviteMessgeDao(this);
        //注册联系人和群组变化的广播
        registerBroadcastReceiver();
        try {
            // With no client or contact manager the method returns inside the try, which also
            // skips getHXUseInfo, so no chat login is attempted.
            if (EMClient.getInstance() == null || EMClient.getInstance().contactManager() == null) {
                return;
            }
            EMClient.getInstance().contactManager().setContactListener(contactListener);
            EMClient.getInstance().addClientListener(clientListener);
            //注册消息监听
            EMClient.getInstance().chatManager().addMessageListener(messageListener);
            //多设备监听
            EMClient.getInstance().addMultiDeviceListener(multiDeviceListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fetches the chat account from the server and then logs in with it; listeners are
        // registered first so no early event is missed.
        getHXUseInfo();
    }


    /**
     * Fetches the chat account and message settings. It stores nickname, photo and chat user id,
     * rebuilds the sticky and no-interruption preferences, then logs into the chat client with the
     * returned credentials. A null body only shows a toast, and no login happens.
     */
    private void getHXUseInfo() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).
                        getHXUseInfo(BWApplication.getCurrentUserId())
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())

                        .subscribeWith(new CommonSubscriber<HxBean>(activity) {
                            @Override
                            public void onNext(HxBean data) {
                                super.onNext(data);
                                if (data != null) {

                                    PreferenceUtils.getInstance().saveNickname(data.getDrname());
                                    PreferenceUtils.getInstance().savePhoto(data.getHead());
                                    PreferenceUtils.getInstance().saveHXUserId(data.getUserid());

                                    // First pass: type 1 ids go into BWApplication.setTophxList;
                                    // every other type goes into noDisturbHxList. Entries with an
                                    // empty id are skipped.
                                    if (!ListUtils.isEmpty(data.getMsgSetInfo())) {
                                        for (HxBean.MsgSetInfoBean bean : data.getMsgSetInfo()) {
                                            if (StringUtil.isEmpty(bean.getHxId())) {
                                                continue;
                                            }
                                            if (bean.getType() == 1) {
                                                //置顶
                                                BWApplication.setTophxList.put(bean.getHxId(), bean.getHxId());
                                            }else {
                                                BWApplication.noDisturbHxList.put(bean.getHxId(), bean.getHxId());
                                                //免打扰
                                            }
                                        }
                                    }
                                        // Removes the old sticky and no-interruption preference
                                        // keys, built as userObjId + "_" + hxId + suffix, for
                                        // every id in both maps. The maps are not cleared in this
                                        // class, so ids collected earlier are included too.
                                        for (Map.Entry entry : BWApplication.setTophxList.entrySet()) {
                                            PreferenceUtils.getInstance().removeKey(PreferenceUtils.getInstance().getUserObjId() + "_" + entry.getKey() + "_IsSticky");
                                        }
                                        for (Map.Entry entry : BWApplication.noDisturbHxList.entrySet()) {
                                            PreferenceUtils.getInstance().removeKey(PreferenceUtils.getInstance().getUserObjId() + "_" + entry.getKey() + "_isNoInterruptions");
                                        }
                                    // Second pass writes the server settings back. Type 1 saves
                                    // sticky with its time and type 2 saves no-interruption as
                                    // true; other types write nothing here.
                                    if (!ListUtils.isEmpty(data.getMsgSetInfo())) {
                                        for (HxBean.MsgSetInfoBean bean : data.getMsgSetInfo()) {
                                            if (bean.getType() == 1) {
                                                //置顶数据
                                                if (!TextUtils.isEmpty(bean.getHxId()))
                                                    PreferenceUtils.getInstance().saveIsSticky(bean.getHxId(), bean.getTime());
                                            } else if (bean.getType() == 2) {
                                                //免打扰设置
                                                if (!TextUtils.isEmpty(bean.getHxId()))
                                                    PreferenceUtils.getInstance().saveIsNoInterruptions(bean.getHxId(), true);
                                            }
                                        }
                                    }
                                    // Login runs only after the preferences are rewritten, so the
                                    // message listener sees the current no-interruption settings
                                    // once messages arrive.
                                    Login(data);
                                } else {
                                    Toast.makeText(XHThis, "IM账号为空", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                            }
                        }));
                return null;
            }
        }, this);
    }

    /**
     * Logs into the chat client with the server-issued user id and password. Without a network
     * connection it shows a toast and returns without trying.
     */
    private void Login(HxBean data) {
        if (!EaseCommonUtils.isNetWorkConnected(this)) {
            Toast.makeText(this, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
            return;
        }
        try {

            // The chat database is closed before the current user name changes.
            DemoDBManager.getInstance().closeDB();
            DemoHelper.getInstance().setCurrentUserName(data.getUserid());
            Log.i("wll", "登录环信   id--->" + data.getUserid());
            // The callbacks below are delivered by the chat client. Only onError posts back to the
            // main thread, because it shows a toast.
            EMClient.getInstance().login(data.getUserid(), data.getPwd(), new EMCallBack() {
                @Override
                public void onSuccess() {
                    Log.d("MainActivity", "login: onSuccess");
                    EMClient.getInstance().setDebugMode(false);
                    DemoHelper.getInstance().getUserProfileManager().asyncGetCurrentUserInfo();
                    // After login, conversations are fetched from the server; only when that
                    // succeeds are groups and conversations loaded locally. A fetch error is
                    // ignored.
                    EMClient.getInstance().chatManager().asyncFetchConversationsFromServer(new EMValueCallBack<Map<String, EMConversation>>() {
                        @Override
                        public void onSuccess(Map<String, EMConversation> stringEMConversationMap) {
                            EMClient.getInstance().groupManager().loadAllGroups();
                            EMClient.getInstance().chatManager().loadAllConversations();
                        }

                        @Override
                        public void onError(int i, String s) {

                        }
                    });
                }

                @Override
                public void onProgress(int progress, String status) {
                    Log.d("MainActivity", "login: onProgress");
                }

                @Override
                public void onError(final int code, final String message) {
                    Log.d("MainActivity", "login: onError: " + code);
                    XHThis.runOnUiThread(new Runnable() {
                        public void run() {
                            if (!XHThis.isFinishing())
                                try {
                                    // An "already logged in" message is not shown as a failure. A
                                    // null message throws inside the try and is only printed.
                                    if (!message.contains("User is already login"))
                                        Toast.makeText(getApplicationContext(), getString(R.string.Login_failed) + message, Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEventMainThread(BusEvent event) {    //方法名只能为onEventMainThread
        // A null event is ignored; cases with null data fall through without action except where
        // noted.
        if (event == null) return;
        switch (event.id) {
            // Reloads only the fragment of the current tab; on tab 0 that is selfHomeFragment or
            // indexFragment by isSelfHome. The event must carry non-null data to have any effect.
            case EventBusId.Set_Data_Refesh://刷新当前tab
                if (event.data != null) {
                    if (currentTabIndex == 0) {
                        if (isSelfHome) {
                            if (selfHomeFragment != null)
                                selfHomeFragment.refreshData();
                        } else {
                            if (indexFragment != null)
                                indexFragment.refreshData();
                        }
                    } else if (currentTabIndex == 1) {
                        if (consultingFragment != null)
                            consultingFragment.refresh();
                    } else if (currentTabIndex == 2) {
                        if (msgFragment != null)
                            msgFragment.refreshShowData();
                    } else if (currentTabIndex == 3) {
                        if (meFragment != null)
                            meFragment.refreshData();
                    }
                }
                break;
            case EventBusId.UPDATE_MSGCOUNT://刷新咨询列表
                updateUnreadLabel();
                break;
            case EventBusId.UPDATE_CONSULT_UNREAD://咨询未读提示
                if (event.data != null) {
                    // Data must be a Boolean; INVISIBLE hides the badge but keeps its layout
                    // space.
                    boolean hasNewConsult = (boolean) event.data;
                    unreadConsultTv.setVisibility(hasNewConsult ? View.VISIBLE : View.INVISIBLE);
                }
                break;
            // Updates the patient badge when data is present, then hands the same event to
            // ChatUtls for notification and network handling, with or without data.
            case EventBusId.MAIN_UNRED_CONNACT://患者未读提示及环信通知
                if (event.data != null) {
                    updatePatientUnreadLabel((boolean) event.data);
                }
                ChatUtls.setHXNotify(event, this, -1);
                ChatUtls.setNetChang(event, this);
                break;
            case 19://跳转指定咨询
                if (event.data != null) {
                    // Data must be a String holding a decimal integer; Integer.parseInt throws
                    // NumberFormatException otherwise. Any open chat screen is finished first so
                    // the new one shows this conversation.
                    String mid = (String) event.data;
                    if (!StringUtil.isEmpty(mid)) {
                        if (SubUtils.isOpenFunction("咨询")) {
                            if (ChatActivity.activityInstance != null) {
                                ChatActivity.activityInstance.finish();
                            }
                            Intent intent = new Intent(XHThis, ChatActivity.class);
                            intent.putExtra("hz_mid", Integer.parseInt(mid));
                            intent.putExtra("chatType", 1);
                            intent.putExtra("EXTRA_Chat_Get", true);
                            startActivity(intent);
                        }
                    }
                }
                break;
            case 20://跳转推荐用药页
                // Data is cast to String without a null check and sent as "pid". The Chinese-first
                // flag saved by getglobalData picks which screen opens.
                if (SubUtils.isOpenFunction("推荐用药")) {
                    String mid = (String) event.data;
                    Intent intent;
                    if (PreferenceUtils.getInstance().getChineseFirst())
                        intent = new Intent(XHThis, OpenChineseDrugAty.class);
                    else
                        intent = new Intent(XHThis, RoomRecommendActivity.class);
                    intent.putExtra("pid", mid);
                    intent.putExtra("msgId", 0);
                    startActivity(intent);
                }
                break;
            case 21://跳转指定处方
                if (event.data != null) {
                    NotifyBean itemBeanP = (NotifyBean) event.data;
                    int recipeId = itemBeanP.getRecipeId();
                    String status = itemBeanP.getRecipeStatus();
                    String payStatus = itemBeanP.getRecipePayStatus();

                    if (SubUtils.isOpenFunction("处方记录")) {
                        // A zx value of "z" (any case) opens the Chinese order detail with key
                        // "recipeId". Anything else opens the drug use detail with key "id". Both
                        // get the status, pay status and isPush extras.
                        if (!StringUtil.isEmpty(itemBeanP.getZx()) && itemBeanP.getZx().equalsIgnoreCase("z")) {
                            Intent intent = new Intent(XHThis, ChineseNoOrderDetailAty.class);
                            intent.putExtra("recipeId", recipeId + "");
                            intent.putExtra("status", status);
                            intent.putExtra("payStatus", payStatus);
                            intent.putExtra("isPush", true);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(XHThis, DrugUseDetailActivity.class);
                            intent.putExtra("id", recipeId + "");
                            intent.putExtra("status", status);
                            intent.putExtra("payStatus", payStatus);
                            intent.putExtra("isPush", true);
                            startActivity(intent);
                        }
                    } else {
                        // Without the permission, MainActivity is started instead of a detail
                        // screen.
                        Intent intent = new Intent(XHThis, MainActivity.class);
                        startActivity(intent);
                    }
                }
                break;
            case 22://跳转指定日程
                if (event.data != null) {
                    NotifyBean scheduleBeanP = (NotifyBean) event.data;
                    // Opens the schedule detail for the order id, passed as a string.
                    if (SubUtils.isOpenFunction("我的日程")) {
                        int orderid = scheduleBeanP.getOrderId();
                        Intent intent = new Intent(XHThis, ScheduleDetailActivity.class);
                        intent.putExtra("itemId", orderid + "");
                        startActivity(intent);
                    }
                }
                break;
            case 23://通知跳转指定咨询
                if (event.data != null) {
                    NotifyBean consultBeanP = (NotifyBean) event.data;
                    // Same as case 19, but the id comes as an int from NotifyBean, so no parsing
                    // is needed.
                    if (SubUtils.isOpenFunction("咨询")) {
                        if (ChatActivity.activityInstance != null) {
                            ChatActivity.activityInstance.finish();
                        }
                        Intent intent = new Intent(XHThis, ChatActivity.class);
                        intent.putExtra("hz_mid", consultBeanP.getMid());
                        intent.putExtra("chatType", 1);
                        intent.putExtra("EXTRA_Chat_Get", true);
                        startActivity(intent);
                    }
                }
                break;
            case EventBusId.ACTION_CHANGE_SELFHOMEUI:// 设置首页
                if (event.data != null) {
                    // The data is inverted: true turns the custom home off and false turns it on.
                    // Turning it on refetches the configuration, and the response sets isSelfHome
                    // again.
                    isSelfHome = !(boolean) event.data;
                    if (isSelfHome) {
                        getPersonalization();
                    }
                    changeSelfHomeUI();
                }
                break;
            case 24:// 跳转付费设置
                if (SubUtils.isOpenFunction("付费设置")) {
                    startActivity(new Intent(XHThis, ServiceTimeActivity.class));
                }
                break;
            case EventBusId.ACTION_REFRESH_CONSULTFRAGLIST:
                if (consultingFragment != null) {
                    consultingFragment.refresh();
                }
                break;
            case EventBusId.ACTION_MEDICALCHECK_PLAN_NOTIFY:
                // Opens the follow-up plan list on its tab at position 1; no permission check is
                // made.
                startActivity(new Intent(XHThis, FollowPlanListActivity.class).putExtra("curTabPos", 1));
                break;
            default:
                break;
        }
    }

    /**
     * Creates the image and APK cache folders when missing. Failures are only printed, and mkdirs
     * results are not checked.
     */
    private void initFolder() {
        try {
            File file = new File(SDCardPath.IMAGE_PATH_CACHE);
            if (!file.exists()) {
                file.mkdirs();
            }
            File apkFolder = new File(SDCardPath.APK_PATH_CACHE);
            if (!apkFolder.exists()) {
                apkFolder.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the tab views and badges and makes this activity the click handler for all four tabs.
     */
    private void initView() {
        //控件初始化
        view_01 = findViewById(R.id.view_01);
        view_02 = findViewById(R.id.view_02);
        view_03 = findViewById(R.id.view_03);
        view_04 = findViewById(R.id.view_04);

        view_01.setOnClickListener(this);
        view_02.setOnClickListener(this);
        view_03.setOnClickListener(this);
        view_04.setOnClickListener(this);

        iv_01 = (ImageView) findViewById(R.id.iv_01);
        iv_02 = (ImageView) findViewById(R.id.iv_02);
        iv_03 = (ImageView) findViewById(R.id.iv_03);
        iv_04 = (ImageView) findViewById(R.id.iv_04);

        tv_01 = (TextView) findViewById(R.id.tv_01);
        tv_02 = (TextView) findViewById(R.id.tv_02);
        tv_03 = (TextView) findViewById(R.id.tv_03);
        tv_04 = (TextView) findViewById(R.id.tv_04);

        unreadIndexTv = (TextView) findViewById(R.id.unread_index_number);
        unreadConsultTv = (TextView) findViewById(R.id.unread_consult_number);
        unreadMsgTv = (TextView) findViewById(R.id.unread_msg_number);
        unreadMineTv = (TextView) findViewById(R.id.unread_person_number);

        // Styles tab 0 as selected, matching currentTabIndex's starting value of 0.
        setTabViewCheck(0);
    }

    /**
     * Applies isSelfHome. On the custom home the index badge is hidden; otherwise indexFragment is
     * reloaded. The fragments are swapped only while tab 0 is shown.
     */
    private void changeSelfHomeUI() {
        if (isSelfHome) {
            updateIndexUnreadLabel(false);
        } else {
            if (indexFragment != null) {
                indexFragment.refreshData();
            }
        }
        // On other tabs the choice is kept in isSelfHome, and goToTab applies it when tab 0 is
        // next selected.
        if (currentTabIndex != 0) return;
        // commitAllowingStateLoss is used because this runs from onResume and network callbacks
        // that can arrive after the state is saved, when commit() would throw
        // IllegalStateException.
        getSupportFragmentManager().beginTransaction()
                .hide(indexFragment)
                .hide(selfHomeFragment)
                .hide(consultingFragment)
                .hide(msgFragment)
                .hide(meFragment)
                .show(isSelfHome ? selfHomeFragment : indexFragment).commitAllowingStateLoss();
    }

    /**
     * Sets the selected icon and text color on the given tab and the unselected style on the other
     * three. Values outside 0 to 3 change nothing.
     */
    public void setTabViewCheck(int index) {
        switch (index) {
            case 0:
                iv_01.setImageResource(R.drawable.tab_01_sel);
                iv_02.setImageResource(R.drawable.tab_02_un);
                iv_03.setImageResource(R.drawable.tab_03_un);
                iv_04.setImageResource(R.drawable.tab_04_un);
                tv_01.setTextColor(ContextCompat.getColor(XHThis, R.color.tab_text_sel));
                tv_02.setTextColor(ContextCompat.getColor(XHThis, R.color.tab_text_un));
                tv_03.setTextColor(ContextCompat.getColor(XHThis, R.color.tab_text_un));
                tv_04.setTextColor(ContextCompat.getColor(XHThis, R.color.tab_text_un));
                break;
            case 1:
                iv_01.setImageResource(R.drawable.tab_01_un);
                iv_02.setImageResource(R.drawable.tab_02_sel);
                iv_03.setImageResource(R.drawable.tab_03_un);
                iv_04.setImageResource(R.drawable.tab_04_un);
                tv_02.setTextColor(ContextCompat.getColor(XHThis, R.color.tab_text_sel));
                tv_01.setTextColor(ContextCompat.getColor(XHThis, R.color.tab_text_un));
                tv_03.setTextColor(ContextCompat.getColor(XHThis, R.color.tab_text_un));
                tv_04.setTextColor(ContextCompat.getColor(XHThis, R.color.tab_text_un));
                break;
            case 2:
                iv_03.setImageResource(R.drawable.tab_03_sel);
                iv_02.setImageResource(R.drawable.tab_02_un);
                iv_01.setImageResource(R.drawable.tab_01_un);
                iv_04.setImageResource(R.drawable.tab_04_un);
                tv_03.setTextColor(ContextCompat.getColor(XHThis, R.color.tab_text_sel));
                tv_02.setTextColor(ContextCompat.getColor(XHThis, R.color.tab_text_un));
                tv_01.setTextColor(ContextCompat.getColor(XHThis, R.color.tab_text_un));
                tv_04.setTextColor(ContextCompat.getColor(XHThis, R.color.tab_text_un));
                break;
            case 3:
                iv_04.setImageResource(R.drawable.tab_04_sel);
                iv_02.setImageResource(R.drawable.tab_02_un);
                iv_03.setImageResource(R.drawable.tab_03_un);
                iv_01.setImageResource(R.drawable.tab_01_un);
                tv_04.setTextColor(ContextCompat.getColor(XHThis, R.color.tab_text_sel));
                tv_02.setTextColor(ContextCompat.getColor(XHThis, R.color.tab_text_un));
                tv_03.setTextColor(ContextCompat.getColor(XHThis, R.color.tab_text_un));
                tv_01.setTextColor(ContextCompat.getColor(XHThis, R.color.tab_text_un));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Each tab first refreshes the target fragment's data and then switches with goToTab, so
        // the reload starts even when that tab is already shown.
        if (v.getId() == R.id.view_01) {
            // Sub-accounts refetch their permissions on every tap; the request is asynchronous and
            // answers after this handler has finished.
            if (PreferenceUtils.getInstance().getAssistId() != 0) {
                getAssistInfo(PreferenceUtils.getInstance().getAssistId());
            }
            index = 0;
            isPause = false;
            if (isSelfHome) {
                if (selfHomeFragment != null) {
                    selfHomeFragment.refreshTitle();
                    selfHomeFragment.refreshData();
                    // The home configuration is fetched again if no response has stored
                    // configFunctionBean yet.
                    if (configFunctionBean == null) {
                        getPersonalization();
                    }
                }
            } else if (indexFragment != null) {
                indexFragment.refreshData();
            }

            goToTab();
        } else if (v.getId() == R.id.view_02) {
            if (PreferenceUtils.getInstance().getAssistId() != 0) {
                getAssistInfo(PreferenceUtils.getInstance().getAssistId());
                // The permission test runs right away, before the getAssistInfo request just sent
                // has answered. Without the permission the tab does not change and a toast asks
                // the user to contact their supervising doctor.
                if (SubUtils.isOpenFunction("咨询")) {
                    index = 1;
                    isPause = true;
                    if (consultingFragment != null) {
                        consultingFragment.refresh();
                    }
                    goToTab();
                } else {
                    Toast.makeText(XHThis, "请联系您的主管医生开通该权限", Toast.LENGTH_SHORT).show();
                }
            } else {
                index = 1;
                isPause = true;
                if (consultingFragment != null) {
                    consultingFragment.refresh();
                }
                goToTab();
            }
        } else if (v.getId() == R.id.view_03) {
            if (PreferenceUtils.getInstance().getAssistId() != 0) {
                getAssistInfo(PreferenceUtils.getInstance().getAssistId());
                if (SubUtils.isOpenFunction("患者")) {
                    index = 2;
                    isPause = true;
                    if (msgFragment != null) {
                        msgFragment.refreshData();
                    }
                    goToTab();
                } else {
                    Toast.makeText(XHThis, "请联系您的主管医生开通该权限", Toast.LENGTH_SHORT).show();
                }
            } else {
                index = 2;
                isPause = true;
                if (msgFragment != null) {
                    msgFragment.refreshData();
                }
                goToTab();
            }
        } else if (v.getId() == R.id.view_04) {
            if (PreferenceUtils.getInstance().getAssistId() != 0) {
                getAssistInfo(PreferenceUtils.getInstance().getAssistId());
            }
            index = 3;
            isPause = true;
            if (meFragment != null) {
                meFragment.refreshData();
            }

            goToTab();
        }
    }

    /**
     * Switches from currentTabIndex to index. It hides all five fragments and shows the target,
     * adding it first if the manager lost it. Tab 0 shows selfHomeFragment or indexFragment by
     * isSelfHome. The tab styling is updated even when the tab doesn't change.
     */
    private void goToTab() {
        if (currentTabIndex != index) {
            FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
            // Hiding the previous tab's fragment here is also covered by the full hide list below.
            trx.hide(fragments[currentTabIndex]);
            if (index == 0) {
                // A fragment is added only when it is neither added nor found by its tag, so a
                // fragment that is already present is not added twice to the container.
                if (!selfHomeFragment.isAdded() && getSupportFragmentManager().findFragmentByTag(selfHomeFragment.getTag()) == null) {
                    trx.add(R.id.fragment_container, selfHomeFragment, "self");
                }
                if (!indexFragment.isAdded() && getSupportFragmentManager().findFragmentByTag(indexFragment.getTag()) == null) {
                    trx.add(R.id.fragment_container, indexFragment, "index");
                }
                trx.hide(indexFragment)
                        .hide(selfHomeFragment)
                        .hide(consultingFragment)
                        .hide(msgFragment)
                        .hide(meFragment)
                        .show(isSelfHome ? selfHomeFragment : indexFragment)
                        .commit();
            } else {
                // Example: from tab 0 to tab 2, fragments[2] is msgFragment. It is added with tag
                // "msg" only if missing, all five are hidden, and msgFragment is shown.
                if (!fragments[index].isAdded() && getSupportFragmentManager().findFragmentByTag(fragments[index].getTag()) == null) {
                    trx.add(R.id.fragment_container, fragments[index], tags[index]);
                }
                trx.hide(indexFragment)
                        .hide(selfHomeFragment)
                        .hide(consultingFragment)
                        .hide(msgFragment)
                        .hide(meFragment)
                        .show(fragments[index]).commit();
            }
        }
        // Updated after the transaction, so the next call hides from the tab just shown.
        currentTabIndex = index;
        setTabViewCheck(currentTabIndex);
    }

    @Override
    protected void onDestroy() {
        // Removes the chat listeners added in initHX and the receivers registered in onCreate. All
        // of it is inside one try, so a failing step skips the steps after it.
        super.onDestroy();
        try {
            //移除消息监听
            EMClient.getInstance().chatManager().removeMessageListener(messageListener);
            EMClient.getInstance().removeClientListener(clientListener);
            EMClient.getInstance().contactManager().removeContactListener(contactListener);
            EMClient.getInstance().removeMultiDeviceListener(multiDeviceListener);
            // The dialog is dismissed only while a builder exists, that is while an exception
            // dialog is pending.
            if (exceptionBuilder != null) {
                if (exceptionDialog != null) exceptionDialog.dismiss();
                exceptionDialog = null;
                exceptionBuilder = null;
                isExceptionDialogShow = false;
            }
            unregisterBroadcastReceiver();
            if (internalDebugReceiver != null) {
                unregisterReceiver(internalDebugReceiver);
            }
            // Registered only when onCreate got past the kicked-session check. Otherwise
            // unregisterReceiver throws IllegalArgumentException, which the catch absorbs; it is
            // the last step, so nothing is skipped.
            unregisterReceiver(broadcastReceiver1);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 多设备事件监听，群组解散时关闭聊天页
     */
    public static class MyMultiDeviceListener implements EMMultiDeviceListener {

        /**
         * Static, so it reaches the chat screen only through ChatActivity.activityInstance; event
         * code 13 finishes it when one is open.
         */
        @Override
        public void onGroupEvent(int event, String target, final List<String> username) {
            if (event == 13 && ChatActivity.activityInstance != null) {
                ChatActivity.activityInstance.finish();
            }
        }

        @Override
        public void onContactEvent(int event, String target, String ext) {
        }
    }

    /**
     * Handles the global "BROADCAST_REFRESH_MINEPATIENT" broadcast by showing or hiding the
     * patient badge from its "hasNew" extra (false when absent). Intents without an action are
     * ignored.
     */
    private final BroadcastReceiver broadcastReceiver1 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == null) {
                return;
            }
            if (intent.getAction().equals("BROADCAST_REFRESH_MINEPATIENT")) {
                boolean hasNews = intent.getBooleanExtra("hasNew", false);
                updatePatientUnreadLabel(hasNews);
            }
        }
    };

    /**
     * On the custom home the index badge is hidden whatever is passed, so an unread flag only
     * shows while indexFragment is in use.
     */
    public void updateIndexUnreadLabel(boolean hasNewIndex) {
        if (isSelfHome) {
            unreadIndexTv.setVisibility(View.INVISIBLE);
        } else {
            unreadIndexTv.setVisibility(hasNewIndex ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /*
     *  更新联系人未读消息提示
     * */
    public void updateUnreadAddressLable() {
    }

    /**
     * Toggles the badge on the patient tab; MAIN_UNRED_CONNACT events and broadcastReceiver1 both
     * end here.
     */
    public void updatePatientUnreadLabel(boolean hasNewPatient) {
        unreadMsgTv.setVisibility(hasNewPatient ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Shows a full-screen, focusable bottom sheet with camera, album and cancel choices and dims
     * the window behind it. Both picture choices ask for storage and camera permissions first and
     * go on later in onRequestPermissionsResult.
     */
    public void showHeaderPopWindow() {
        View headerView = LayoutInflater.from(this).inflate(R.layout.pop_select_pic, null);
        final PopupWindow popupWindow = new PopupWindow(headerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setAnimationStyle(R.style.LightPopDialogAnim);
        final View ll_popup = headerView.findViewById(R.id.ll_popup);
        TextView photo = (TextView) headerView.findViewById(R.id.item_popupwindows_1);
        TextView local = (TextView) headerView.findViewById(R.id.item_popupwindows_2);
        TextView cancel = (TextView) headerView.findViewById(R.id.item_popupwindows_4);
        // Request code 111 marks the camera path; onRequestPermissionsResult calls
        // selectPicFromCamera for it once permissions are granted.
        photo.setOnClickListener(v -> {

            popupWindow.dismiss();
            // Runtime permissions only exist from API 23; below that the picker starts directly.
            if (Build.VERSION.SDK_INT >= 23) {
                if (ContextCompat.checkSelfPermission(XHThis, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(XHThis, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    String[] needPermission = FunctionHelper.getNeedPermission(1);
                    ActivityCompat.requestPermissions(XHThis, needPermission, 111);
                    return;
                }
            }
            selectPicFromCamera();

        });
        // Request code 112 marks the album path and resumes as selectPicFromLocal after
        // permissions are granted.
        local.setOnClickListener(v -> {
            popupWindow.dismiss();
            if (Build.VERSION.SDK_INT >= 23) {

                if (ContextCompat.checkSelfPermission(XHThis, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(XHThis, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    String[] needPermission = FunctionHelper.getNeedPermission(2);
                    ActivityCompat.requestPermissions(XHThis, needPermission, 112);
                    return;
                }
            }
            selectPicFromLocal();
        });
        cancel.setOnClickListener(v -> popupWindow.dismiss());
        // 设置允许在外点击消失
        popupWindow.setOutsideTouchable(true);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Dims the window to 70% alpha; the dismiss listener below restores 1.0.
        backgroundAlpha(0.7f);
        // 设置好参数之后再show
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // The popup covers the whole screen, so taps outside the visible panel land here. On
        // ACTION_UP with y above ll_popup's top or below its bottom the popup closes. Returning
        // true consumes every touch, including ones inside the panel's vertical range.
        headerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = ll_popup.getTop();
                int bottom = ll_popup.getBottom();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height || y > bottom) {
                        popupWindow.dismiss();
                    }
                }
                return true;
            }
        });
        popupWindow.setOnDismissListener(() -> backgroundAlpha(1.0f));
    }

    /**
     * Saves the uploaded image URL as the account's head. On success it updates the cached user
     * data and refreshes the head on the Me tab and, if visible, on the custom home.
     */
    private void updateDrHead(final String headurl) {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                JSONObject params = new JSONObject();
                try {
                    params.put("head", headurl);
                    RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), params.toString());
                    addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).
                            updateDrHead(body)
                            .compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.handleResult())

                            .subscribeWith(new CommonSubscriber<Object>(XHThis, true, "加载中") {
                                @Override
                                public void onNext(Object data) {
                                    super.onNext(data);
                                    if (BWApplication.getInstance().getUserData() != null) {
                                        BWApplication.getInstance().getUserData().setHead(headurl);
                                    }
                                    if (meFragment != null) meFragment.refreshHead();
                                    // The home header is refreshed only when selfHomeFragment is
                                    // not hidden.
                                    if (selfHomeFragment != null && !selfHomeFragment.isHidden()) {
                                        selfHomeFragment.refreshHead();
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    // A NullPointerException from the pipeline is handled like
                                    // success for the cached user data and the Me tab; the home
                                    // header is not refreshed on this path.
                                    if (e instanceof NullPointerException) {
                                        if (BWApplication.getInstance().getUserData() != null) {
                                            BWApplication.getInstance().getUserData().setHead(headurl);
                                        }
                                        if (meFragment != null) meFragment.refreshHead();
                                    }
                                }
                            }));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return null;
            }
        }, XHThis);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result other than RESULT_OK returns here, including cancelled picks and crops.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Result of the picture picker. Only the first picked item is cropped, and an empty
            // list shows a toast.
            case PICK_IMG_REQUEST:
                if (data != null) {
                    List<PictureItem> list = (List<PictureItem>) data.getSerializableExtra("extra_result_pick_pictures");
                    pictureItemList.clear();
                    pictureItemList.addAll(list);
                    if (pictureItemList.isEmpty()) {
                        Toast.makeText(this, "先选图片", Toast.LENGTH_SHORT).show();
                    } else {
                        // Focus frame is two thirds of the screen width with integer division:
                        // 1080 px gives 1080 / 3 * 2 = 720, and 1000 px gives 333 * 2 = 666.
                        int size = getResources().getDisplayMetrics().widthPixels / 3 * 2;
                        CropOptions cropOptions = new CropOptions.Builder().setOutPutX(800).
                                setOutPutY(800).setFocusWidth(size).setFocusHeight(size).
                                setStyle(isOval ? CropImageView.Style.RECTANGLE : CropImageView.Style.CIRCLE).
                                setSaveRectangle(savePicByStoke).build();
                        PictureCropActivity.startPictureCropActivity(XHThis, pictureItemList.get(0).pictureAbsPath,
                                cropOptions, CROP_IMG_REQUEST);
                    }
                }
                break;
            // Result of the crop screen. An empty path asks the user to choose again; otherwise
            // the file is uploaded and the response parsed on the main thread.
            case CROP_IMG_REQUEST:
                if (data != null && resultCode == RESULT_OK) {
                    String cropResult = data.getStringExtra("cropImgPath");
                    if (StringUtil.isEmpty(cropResult)) {
                        Toast.makeText(XHThis, "图片裁剪失败，请重新选择", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // OkHttp calls these on its own thread, so the UI work is posted with
                    // runOnUiThread; showUploadFailTosat posts its toast itself.
                    uploadImage(cropResult, new OnUploadCallback() {

                        @Override
                        public void onSuccess(String result) {
                            LogUtil.log("i", "httpPost=============>requestUrl", "" + result);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    uploadImageSuccess(result);
                                }
                            });


                        }

                        @Override
                        public void onFailed() {
                            showUploadFailTosat();
                        }
                    });
                }
                break;
            // Request 18 uploads cameraFile directly with no crop step. When cameraFile is null or
            // missing, a failure toast is shown.
            case REQUEST_CODE_CAMERA:
                if (cameraFile != null && cameraFile.exists()) {
                    picPath = cameraFile.getAbsolutePath();
                    if (StringUtil.isEmpty(picPath))
                        return;
                    uploadImage(picPath, new OnUploadCallback() {

                        @Override
                        public void onSuccess(String result) {
                            LogUtil.log("i", "httpPost=============>requestUrl", "" + result);
                            runOnUiThread(() -> uploadImageSuccess(result));
                        }

                        @Override
                        public void onFailed() {
                            runOnUiThread(() -> Toast.makeText(XHThis, "上传失败", Toast.LENGTH_SHORT).show());
                        }
                    });
                } else {
                    Toast.makeText(getApplicationContext(), "图片获取失败", Toast.LENGTH_SHORT).show();
                }
                break;

            // Result of selectPicFromLocal. The picked content is copied into app storage and the
            // copy is cropped with the same options as the picker path. An empty path means the
            // copy failed.
            case 186: {
                if (data == null) {
                    return;
                }
                picPath = getCopyFilePath(data.getData());

                if (!StringUtil.isEmpty(picPath)) {
                    int size = getResources().getDisplayMetrics().widthPixels / 3 * 2;
                    CropOptions cropOptions = new CropOptions.Builder().setOutPutX(800).
                            setOutPutY(800).setFocusWidth(size).setFocusHeight(size).
                            setStyle(isOval ? CropImageView.Style.RECTANGLE : CropImageView.Style.CIRCLE).
                            setSaveRectangle(savePicByStoke).build();
                    PictureCropActivity.startPictureCropActivity(XHThis, picPath,
                            cropOptions, CROP_IMG_REQUEST);
                } else Toast.makeText(this, "先选图片", Toast.LENGTH_SHORT).show();


            }
            break;
            default:
                break;
        }
    }

    /**
     * Holds the picker's result between PICK_IMG_REQUEST and the crop call; it is cleared on each
     * pick.
     */
    private List<PictureItem> pictureItemList = new ArrayList<PictureItem>();
    /**
     * Request codes for the picker and the crop screen; they must not match 18, 111, 112 or 186,
     * which this class also handles.
     */
    private final int PICK_IMG_REQUEST = 1, CROP_IMG_REQUEST = 3;
    private boolean isOval = false;
    private boolean savePicByStoke = true;
    /**
     * Expects a body like {"retcode":0,"data":[{"Url":"..."}]} and passes the first Url to
     * updateDrHead. A non-zero retcode, an empty array, an empty Url or unparsable text all end in
     * the failure toast.
     */
    private void uploadImageSuccess(String result) {
        try {
            LogUtil.log("i", "---->uploadImage", "json=" + result);
            JSONObject object = new JSONObject(result);
            int res = object.optInt("retcode");
            if (res == 0) {
                JSONArray jsonArray = object.optJSONArray("data");
                if (jsonArray != null && jsonArray.length() > 0) {
                    String url = jsonArray.optJSONObject(0).optString("Url");
                    if (!StringUtil.isEmpty(url)) {
                        updateDrHead(url);
                    } else showUploadFailTosat();
                } else showUploadFailTosat();
            } else showUploadFailTosat();
        } catch (JSONException e) {
            e.printStackTrace();
            showUploadFailTosat();
        }
    }

    /**
     * Builds a multipart form with a "file" part and a "type" part and posts it to
     * MasterData/uploadImage with the session headers. The result or failure goes to myCallback on
     * OkHttp's thread.
     */
    private void uploadImage(String paths, OnUploadCallback myCallback) {
        BaseHttpUtils.goAuthorization(() -> {
            StringBuilder stringBuilder = new StringBuilder(ConstData.GENERAL_URL).append("MasterData/uploadImage");
            OkHttpClient okHttpClient = new OkHttpClient();
            MultipartBody.Builder builder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM);
            File file = new File(paths);
            // 超过1M先压缩
            if (file.exists() && file.length() > 1048576L) {
                CommonUtils utils = new CommonUtils();
                file = utils.compressFile(paths);
                if (file == null)
                    file = new File(paths);
            }
            RequestBody fileBody = RequestBody.create((MediaType.parse("application/octet-stream")), file);
            // A missing file adds no "file" part, so the request is still sent with only the type
            // field.
            if (file.exists())
                builder.addFormDataPart("file", file.getName(), fileBody);
            builder.addFormDataPart("type", ConstData.TYPE_YSZZ);
            RequestBody requestBody = builder.build();
            // The authorization token and cookie come from BWApplication, so the upload carries
            // the same session as the API calls.
            Request request = new Request.Builder().url(stringBuilder.toString())
                    .header("Authorization", BWApplication.getAuthorization())
                    .header("App_version", BWApplication.versionName)
                    .header("channelId", "5")
                    .header("Cookie", BWApplication.getmMyCookie())
                    .header("Content-Type", "application/json;charset=UTF-8")
                    .header("Accept", "application/json")
                    .header("Connection", "keep-alive")
                    .post(requestBody).build();
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    myCallback.onFailed();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read for every response, whatever the HTTP status, and passed on
                    // as success; uploadImageSuccess then decides by retcode.
                    String result = response.body().string();
                    myCallback.onSuccess(result);
                }
            });
            return null;
        }, this);
    }

    /**
     * Result hook for uploadImage; both methods are called on OkHttp's thread, not the main
     * thread.
     */
    public interface OnUploadCallback {
        void onSuccess(String result);
        void onFailed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionsManager is told about every result before this screen's own handling.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
        // Only when isGrant reports the request granted does the action chosen in the popup
        // continue, by request code; otherwise a toast asks for storage and camera permissions.
        boolean isGrant = FunctionHelper.isGrant(grantResults);
        if (isGrant) {
            switch (requestCode) {
                case 111://选拍照
                    selectPicFromCamera();
                    break;
                case 112://选择照片
                    selectPicFromLocal();
                    break;
                default:
                    break;
            }
        } else {
            Toast.makeText(XHThis, "请授予存储和相机权限后重试", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Request code for the camera result branch in onActivityResult.
     */
    public static final int REQUEST_CODE_CAMERA = 18;
    private File cameraFile;

    /**
     * Starts the picture picker in take-photo-only mode for a single picture, with the result
     * under PICK_IMG_REQUEST, so photos go through the same crop path as picked ones.
     */
    public void selectPicFromCamera() {
        PickOptions options = new PickOptions.Builder().
                setJustTakePhoto(true).setMultiMode(false).setPickMaxCount(1).
                setCanPreviewImg(false).setShowCamera(false).setSelectGif(false).build();
        PicturePicker.getInstance().startPickPicture(this, PICK_IMG_REQUEST, options);
    }

    /**
     * Opens the system picker for external images with request code 186; onActivityResult copies
     * the chosen content before cropping. A failure to start is only printed.
     */
    public void selectPicFromLocal() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, 186);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes global settings on each resume. It saves service and helper phone numbers, the
     * drug display flag and the Chinese medicine flags, and fills BWApplication.luckList for the
     * index fragment.
     */
    private void getglobalData() {
        // Emptied before the request, so luckList stays empty until the response arrives, and
        // stays empty if it fails.
        BWApplication.luckList.clear();
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                HashMap<String, Object> map = new HashMap<>();
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).
                        getglobalData(map)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<GlobalDataBean>(XHThis, false, "") {
                            @Override
                            public void onNext(GlobalDataBean data) {
                                super.onNext(data);
                                if (data != null) {
                                    // An empty phone field is saved as the fixed "000-00000000"
                                    // string, so the stored value is never empty after a response.
                                    if (!StringUtil.isEmpty(data.getServicePhone())) {
                                        PreferenceUtils.getInstance().saveServicePhone(data.getServicePhone());
                                    } else {
                                        PreferenceUtils.getInstance().saveServicePhone("000-00000000");
                                    }
                                    if (!StringUtil.isEmpty(data.getHelperPhone())) {
                                        PreferenceUtils.getInstance().saveHelperPhone(data.getHelperPhone());
                                    } else {
                                        PreferenceUtils.getInstance().saveHelperPhone("000-00000000");
                                    }
                                    PreferenceUtils.getInstance().saveIsDrugshow(data.isShowIndex());
                                    // This is the flag case 20 in onEventMainThread reads to
                                    // choose between the Chinese drug screen and the room
                                    // recommendation screen.
                                    PreferenceUtils.getInstance().saveChineseFirst(data.isCmDefault());
                                    PreferenceUtils.getInstance().saveChineseState(data.getCmStatus());
                                    // The index fragment is refreshed only when the activity list
                                    // has entries.
                                    if (!ListUtils.isEmpty(data.getActivitys())) {
                                        BWApplication.luckList.addAll(data.getActivitys());
                                        if (indexFragment != null) {
                                            indexFragment.refreshLuckData();
                                        }
                                    }
                                }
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
     * Sets the whole window's alpha; popups pass 0.7 to dim the screen and 1.0 on dismiss to
     * restore it.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    @Override
    public void onPause() {
        super.onPause();
        isPause = true;
        LogUtil.log("i", "------INDEX", "pause");
    }

    @Override
    public void onResume() {
        super.onResume();
        FunctionHelper.hideSoftInput(this);
        // Restores isPause from the selected tab: false on tab 0, true on the others.
        isPause = index != 0;
        LogUtil.log("i", "------INDEX", "resume");
        // Every resume runs these four: global data, doctor info task, tab 0 layout, and system
        // notices, so returning from any screen issues new requests.
        getglobalData();
        new DataInfoGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), new String[0]);
        changeSelfHomeUI();
        getSysNotices();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("i", "tab main act----------------->>>>onStop");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    //未开通电子签名时提示去设置
    private void getSignatureInfo() {
        // Asks whether electronic signing is set up; when the response says it is not open, shows
        // the signing hint popup. A null response shows nothing.
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                HashMap<String, Object> map = new HashMap<>();
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).
                        getSignatureInfo(map)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<SignBean>(XHThis, true, "加载中") {
                            @Override
                            public void onNext(SignBean data) {
                                super.onNext(data);
                                if (data != null && !data.isIsOpen()) {
                                    showSignPopWindow(ConstData.SIGN_TIPS);
                                }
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
     * Centered full-screen popup with the given text, "去设置" to open the signing screen, and
     * cancel. It dims the window and restores it on dismiss.
     */
    private void showSignPopWindow(String content) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_content_sureandcancel, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        TextView okTv = (TextView) contentView.findViewById(R.id.tv_item_ok);
        TextView cancelTv = (TextView) contentView.findViewById(R.id.tv_item_cancel);
        ((TextView) contentView.findViewById(R.id.tv_content)).setText(content);
        okTv.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
        okTv.setText("去设置");
        cancelTv.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
        okTv.setOnClickListener(v -> {
            popupWindow.dismiss();
            startActivity(new Intent(XHThis, OpenSignAty.class));
        });
        cancelTv.setOnClickListener(v -> popupWindow.dismiss());
        popupWindow.setOutsideTouchable(true);
        try {
            // Measuring with 0, 0 asks the view for its natural size; an exception here is only
            // printed.
            contentView.measure(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        backgroundAlpha(0.7f);
        // Anchored to R.id.parent_ll, which must exist in activity_main.
        popupWindow.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.CENTER, 0, 0);
        popupWindow.setOnDismissListener(() -> backgroundAlpha(1.0f));
    }

    /**
     * Last permission tree fetched for the sub-account; cleared on each response.
     */
    List<AssInfoBean> curUserSubList = new ArrayList<>();

    //子账号获取功能权限
    private void getAssistInfo(final int assistId) {
        // Fetches the sub-account's permission tree and writes every node's open flag into
        // BWApplication.curSubList through putSubFunction. It then refreshes the sub-account views
        // of the index and patient fragments.
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                Map<String, Object> map = new HashMap<>();
                map.put("assistId", String.valueOf(assistId));
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).
                        getAssistInfo(map)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<List<AssInfoBean>>(XHThis, false, "") {
                            @Override
                            public void onNext(List<AssInfoBean> list) {
                                super.onNext(list);
                                curUserSubList.clear();
                                if (!ListUtils.isEmpty(list)) {
                                    curUserSubList.addAll(list);
                                }
                                // Walks three levels (group, child group, child of child) and
                                // records each node's name, so a permission can be found at any
                                // depth.
                                for (AssInfoBean bean : curUserSubList) {
                                    putSubFunction(bean.getName(), bean.isOpen());
                                    for (AssInfoBean.ChildGroupBean childBean : bean.getChildGroup()) {
                                        putSubFunction(childBean.getName(), childBean.isOpen());
                                        for (AssInfoBean.ChildGroupBean.ChildGroup group : childBean.getChildGroup()) {
                                            putSubFunction(group.getName(), group.isOpen());
                                        }
                                    }
                                }
                                if (indexFragment != null)
                                    indexFragment.refreshSubView();
                                if (msgFragment != null)
                                    msgFragment.refreshSubView();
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

    //同一功能在不同处有不同名称，一并记录开通状态
    private static void putSubFunction(String name, Boolean isOpen) {
        // name must not be null, because a switch on a null String throws NullPointerException.
        // For example, ("付费设置", false) stores false under "付费设置", "付费咨询" and "付费咨询设置"; unmatched
        // names are stored as given.
        switch (name) {
            case "患者心意与评价":
                BWApplication.curSubList.put("患者心意与评价", isOpen);
                BWApplication.curSubList.put("患者评价", isOpen);
                break;
            case "付费设置":
                BWApplication.curSubList.put("付费设置", isOpen);
                BWApplication.curSubList.put("付费咨询", isOpen);
                BWApplication.curSubList.put("付费咨询设置", isOpen);
                break;
            // Both names fall into one case, so either one sets both keys.
            case "商品上架":
            case "商品需求":
                BWApplication.curSubList.put("商品需求", isOpen);
                BWApplication.curSubList.put("商品上架", isOpen);
                break;
            case "发送处方":
                BWApplication.curSubList.put("发送处方", isOpen);
                BWApplication.curSubList.put("推荐用药", isOpen);
                break;
            case "群发公告":
                BWApplication.curSubList.put("群发公告", isOpen);
                BWApplication.curSubList.put("群发消息", isOpen);
                break;
            case "工作室业绩":
                BWApplication.curSubList.put("工作室业绩", isOpen);
                BWApplication.curSubList.put("我的业绩", isOpen);
                break;
            default:
                BWApplication.curSubList.put(name, isOpen);
                break;
        }
    }

    /**
     * Posts the failure toast to the main thread, so it can be called from OkHttp's thread.
     */
    public void showUploadFailTosat() {
        runOnUiThread(() -> Toast.makeText(XHThis, "上传失败", Toast.LENGTH_SHORT).show());
    }

    /**
     * Loads banners through the net-cache API into banList and gives the same list to both home
     * fragments. API errors show the server's message.
     */
    public void getBanner() {
        try {
            BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
                @Override
                public Object onGo() {
                    addSubscribe(HttpManager.getInstance().getPinHuoNetCacheApi(TAG).
                            getBanner()
                            .compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.handleResult())

                            .subscribeWith(new CommonSubscriber<List<BannerAdModel>>(XHThis) {
                                @Override
                                public void onNext(List<BannerAdModel> list) {
                                    super.onNext(list);
                                    // banList is cleared and refilled on each response, so a null
                                    // or empty result leaves both fragments with an empty list.
                                    banList.clear();
                                    if (!ListUtils.isEmpty(list))
                                        banList.addAll(list);
                                    if (selfHomeFragment != null)
                                        selfHomeFragment.refreshBanner(banList);
                                    if (indexFragment != null)
                                        indexFragment.refreshBanner(banList);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    if (e instanceof ApiException) {
                                        String errorMessage = ((ApiException) e).getErrorMessage();
                                        Toast.makeText(XHThis, errorMessage, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }));
                    return null;
                }
            }, XHThis);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    List<BannerAdModel> banList = new ArrayList<>();

    /**
     * Loads system notices into noticeList and gives them to both home fragments. The request is
     * wrapped in goAuthorization twice: the outer call's only action is to run the inner one.
     */
    public void getSysNotices() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                try {
                    BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
                        @Override
                        public Object onGo() {
                            // The "1", "1" arguments are passed to the server as given.
                            addSubscribe(HttpManager.getInstance().getPinHuoNetCacheApi(TAG).
                                    SysNoticeRecords("1", "1")
                                    .compose(RxUtil.rxSchedulerHelper())
                                    .compose(RxUtil.handleResult())
                                    .subscribeWith(new CommonSubscriber<List<SysNoticeBean>>(XHThis) {
                                        @Override
                                        public void onNext(List<SysNoticeBean> list) {
                                            super.onNext(list);
                                            // Replaced on each response; a null or empty result
                                            // passes an empty list on.
                                            noticeList.clear();
                                            if (!ListUtils.isEmpty(list)) {
                                                noticeList.addAll(list);
                                            }
                                            if (selfHomeFragment != null)
                                                selfHomeFragment.refreshNotice(noticeList);
                                            if (indexFragment != null)
                                                indexFragment.refreshNotice(noticeList);
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            super.onError(e);
                                        }
                                    }));
                            return null;
                        }
                    }, XHThis);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }
        }, XHThis);
    }

    List<SysNoticeBean> noticeList = new ArrayList<>();

    /**
     * Fetches index info and stores the sign flag plus the doctor's name and head. getHXUseInfo
     * also writes nickname and photo, so whichever response arrives later decides the stored
     * values.
     */
    public void getIndexInfo() {
        try {
            BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
                @Override
                public Object onGo() {
                    addSubscribe(HttpManager.getInstance().getPinHuoNetCacheApi(TAG).
                            getIndexInfo()
                            .compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.handleResult())

                            .subscribeWith(new CommonSubscriber<MsgIndexBean>(XHThis) {
                                @Override
                                public void onNext(MsgIndexBean data) {
                                    super.onNext(data);
                                    if (data != null) {
                                        PreferenceUtils.getInstance().saveIsSign(data.isIsSign());
                                        if (data.getDrinfo() != null) {
                                            PreferenceUtils.getInstance().saveNickname(data.getDrinfo().getName());
                                            PreferenceUtils.getInstance().savePhoto(data.getDrinfo().getHead());
                                        }
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    if (e instanceof ApiException) {
                                        String errorMessage = ((ApiException) e).getErrorMessage();
                                        Toast.makeText(XHThis, errorMessage, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }));
                    return null;
                }
            }, XHThis);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches whether there are new patients and posts a MAIN_UNRED_CONNACT event with the result,
     * false for null. onEventMainThread receives it and updates the patient badge.
     */
    public void unreadForNewPatients() {
        try {
            BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
                @Override
                public Object onGo() {
                    addSubscribe(HttpManager.getInstance().getPinHuoNetCacheApi(TAG).
                            unreadForNewPatients()
                            .compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.handleResult())

                            .subscribeWith(new CommonSubscriber<Boolean>(XHThis) {
                                @Override
                                public void onNext(Boolean b) {
                                    super.onNext(b);
                                    if (b != null) {
                                        EventBus.getDefault().post(BusEvent.getEvent(EventBusId.MAIN_UNRED_CONNACT, b));
                                    } else {
                                        EventBus.getDefault().post(BusEvent.getEvent(EventBusId.MAIN_UNRED_CONNACT, false));
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    if (e instanceof ApiException) {
                                        String errorMessage = ((ApiException) e).getErrorMessage();
                                        Toast.makeText(XHThis, errorMessage, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }));
                    return null;
                }
            }, XHThis);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the home function configuration. A non-null response is stored in
     * configFunctionBean, sets isSelfHome to true, passes the bean to selfHomeFragment and
     * reapplies the tab 0 layout.
     */
    private void getPersonalization() {//获取首页功能配置信息
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                Map<String, Object> map = new HashMap<>();
                // Request type 1 is sent as given.
                map.put("type", 1);
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).
                        getPersonalization(map)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<ConfigFunctionBean>(XHThis, false, "加载中") {
                            @Override
                            public void onNext(ConfigFunctionBean bean) {
                                super.onNext(bean);
                                if (bean != null) {
                                    configFunctionBean = bean;
                                    isSelfHome = true;
                                    // isSelfHome was set just above, so only the null check on
                                    // selfHomeFragment decides this call.
                                    if (isSelfHome && selfHomeFragment != null) {
                                        selfHomeFragment.refreshFunction(bean);
                                    }
                                    changeSelfHomeUI();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                if (e instanceof ApiException) {
                                    String errorMessage = ((ApiException) e).getErrorMessage();
                                    Toast.makeText(XHThis, errorMessage, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }));
                return null;
            }
        }, XHThis);
    }

    /**
     * Stays null until getPersonalization gets a response; onClick on tab 0 refetches while it is
     * null.
     */
    ConfigFunctionBean configFunctionBean;

    /**
     * Replaces BWApplication.userList with the ids the server returns; a null or empty result
     * leaves it empty.
     */
    public void loggedOutPatients() {//已注销的患者列表
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                try {
                    Map<String, Object> map = new HashMap<>();
                    addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).
                            loggedOutPatients(map)
                            .compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.handleResult())

                            .subscribeWith(new CommonSubscriber<List<String>>(XHThis, false, "加载中") {
                                @Override
                                public void onNext(List<String> list) {
                                    super.onNext(list);
                                    BWApplication.userList.clear();
                                    if (!ListUtils.isEmpty(list)) {
                                        BWApplication.userList.addAll(list);
                                    }

                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    if (e instanceof ApiException) {
                                        String errorMessage = ((ApiException) e).getErrorMessage();
                                        Toast.makeText(XHThis, errorMessage, Toast.LENGTH_SHORT).show();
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
     * Loads the doctor's info on the app executor. onResume starts a new task each time, and the
     * home title is refreshed when UserApi reports "Request Success".
     */
    private class DataInfoGetAsyncTask extends AsyncTask<String, String, String> {
        UserApi userApi = new UserApi();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread; only onPostExecute touches the fragment.
            return userApi.DoctorInfoGet(PreferenceUtils.getInstance().getUserObjId());
        }

        @Override
        protected void onPostExecute(String result) {
            // Compared against the exact "Request Success" string; any other result leaves the
            // title unchanged.
            if (result.equals("Request Success") && selfHomeFragment != null) {
                selfHomeFragment.refreshTitle();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Inner class, so it can post to this activity's main thread and read XHThis. Only deletion
     * has any behavior; the other contact events do nothing.
     */
    public class MyContactListener implements EMContactListener {
        @Override
        public void onContactAdded(String username) {
        }

        @Override
        public void onContactDeleted(final String username) {
            runOnUiThread(new Runnable() {
                public void run() {
                    // Closes the chat screen only when it is open and talking to the deleted user,
                    // showing a toast with that name first. The check and finish run on the main
                    // thread.
                    if (ChatActivity.activityInstance != null && ChatActivity.activityInstance.toChatUsername != null &&
                            username.equals(ChatActivity.activityInstance.toChatUsername)) {
                        String removedText = getResources().getString(R.string.have_you_removed);
                        Toast.makeText(XHThis, ChatActivity.activityInstance.getToChatUsername() + removedText, Toast.LENGTH_LONG)
                                .show();
                        ChatActivity.activityInstance.finish();
                    }
                }
            });
            updateUnreadAddressLable();
        }

        @Override
        public void onContactInvited(String username, String reason) {
        }

        @Override
        public void onFriendRequestAccepted(String username) {
        }

        @Override
        public void onFriendRequestDeclined(String username) {
        }
    }

    /**
     * Copies the content at uri into app-specific external storage under "image", named by the
     * current time in milliseconds with ".jpg". When the copy fails, the partial file is deleted
     * and "" is returned.
     */
    public String getCopyFilePath(Uri uri) {
        // The "image" folder under app-specific external storage is created when missing.
        File extFile = getExternalFilesDir("image");
        if (!extFile.exists()) {
            extFile.mkdir();
        }
        // 新生成的图片文件
        File outFile = null;
        try {
            outFile = new File(extFile.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg");
            // try-with-resources closes both streams even when reading fails; the explicit close
            // calls inside only close them earlier.
            try (InputStream in = getContentResolver().openInputStream(uri);
                 FileOutputStream out = new FileOutputStream(outFile)) {
                byte[] buf = new byte[1024]; // 设定1k的缓存
                int len;
                // Copies in 1024-byte chunks until read returns -1: a 2500-byte image is written
                // as 1024, 1024 and 452 bytes.
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.flush();
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (outFile != null) {
                outFile.delete();
            }
            outFile = null;
        }
        // An empty string, never null, tells the caller the copy failed; onActivityResult tests it
        // with StringUtil.isEmpty.
        return null != outFile ? outFile.getAbsolutePath() : "";
    }
}
