/*
 * Application subclass that holds process-wide state: a singleton instance and context, static
 * caches and selection maps shared between screens, and login data read through PreferenceUtils.
 * Activities register themselves in static stacks so they can later be finished by class name or
 * all at once. A lifecycle callback removes destroyed activities from those stacks and counts
 * started activities to post foreground and background events over EventBus. It also ends the IM
 * call when an activity is destroyed while none are started. Token, cookie and authorization
 * helpers read stored credentials, logoutResetData wipes them, and onCreate must run before any
 * static helper that calls getInstance.
 */
package com.elrivia.be;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.elrivia.be.act.NoNetActivity;
import com.elrivia.be.act.followup.model.SheetBean;
import com.elrivia.be.act.globaldata.GlobalDataBean;
import com.elrivia.be.act.market.bean.BwMarkDrugBean;
import com.elrivia.be.act.question.bean.QuestionBankBean;
import com.elrivia.be.act.question.bean.QuestionTypeBean;
import com.elrivia.be.act.subaccount.model.AssInfoBean;
import com.elrivia.be.act.westdrug.bean.RecommenDrugBean;
import com.elrivia.be.eventbus.BusEvent;
import com.elrivia.be.eventbus.EventBusId;
import com.elrivia.be.hyphenate.chatui.ui.VideoCallActivity;
import com.elrivia.be.presenter.data.ChkTypeItem;
import com.elrivia.be.presenter.data.DrugData;
import com.elrivia.be.presenter.data.PatientData;
import com.elrivia.be.presenter.data.UserData;
import com.elrivia.be.service.VoicePlayer;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.NetUtls;
import com.elrivia.be.utils.PreferenceUtils;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.widget.WaitingDialog;
import com.hyphenate.chat.EMClient;
import com.hyphenate.util.EMLog;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Created once by the platform; onCreate publishes it through mInstance and applicationContext,
 * and getInstance returns null before that.
 */
public class BWApplication extends Application {
    private ExecutorService executors;
    private static BWApplication mInstance;//单例
    public static Context applicationContext;
    private static String mMyCookie;//登录后获取服务器cookie
    private WaitingDialog waitingDlg = null;
    private Activity waitingDlgOwner = null;
    private static String mCurrentUserId;
    /**
     * Shared drug list for the prescription being built, written and read by other screens through
     * this static field.
     */
    public static DrugData drugData;//处方所用的药单

    public static String versionName ;
    public static int loading_process;

    public static boolean isNoProtocol() {
       return PreferenceUtils.getInstance().getProtocol();
    }
    /**
     * True for every stored auth status other than 2, so 0 and any in-between status both count as
     * not passed.
     */
    public static boolean isNoPass_Auth_Status() {
        return PreferenceUtils.getInstance().getAuth_Status() != 2;
    }
    /**
     * Status 2 gives true and status 0 gives false without consulting the cert flag; any other
     * status, for example 1, falls through to isCert().
     */
    public static boolean PassorChecking_Auth_Status() {
        if (PreferenceUtils.getInstance().getAuth_Status() == 2) {
            return true;
        }
        if (PreferenceUtils.getInstance().getAuth_Status() == 0) {
            return false;
        }
        return PreferenceUtils.getInstance().isCert();
    }
    //当前咨询页面已选择的标签
    public static int lastSelConsultLabel = 0;
    public static Locale locale = Locale.CHINESE;
    private static VoicePlayer voicePlayer;
    public static boolean isShowExpire=false;
    //debug
    public static final boolean START_DB_UNREAD = false;//是否启动未读提醒
    public static final boolean DEBUG_MODE= false;
    public static final boolean START_NEW_API_3 = true;//是否使用新版api
    /**
     * Seconds, because isPassExpiresIn subtracts it from the token lifetime before multiplying by
     * 1000.
     */
    public static long interval_time_expiresIn = 120L;//token失效前2分钟去刷新
    public static boolean setHXCMDSTart = false;//sendMsg是否注册STATE_NEW_MESSAGE状态
    public static boolean isGo = false;//是否已经切换到IM聊天页面
    public static boolean isInChatActivity = false;//是否在聊天页面
    public static boolean isShowingDialog = false;//是否显示过重复登录弹框
    public static List<String> userList = new ArrayList<>();
    public static List<AssInfoBean> allAssInfo = new ArrayList<>();
    public static List<String> photoList = new ArrayList<>();
    /**
     * Static selection maps hold picks shared between screens; apart from signedHm,
     * logoutResetData leaves these maps untouched.
     */
    public static HashMap<String, PatientData> selectUserHm = new HashMap<>();
    public static HashMap<Integer, Integer> selectLabelHm = new HashMap<>();
    public static HashMap<Integer, Integer> signedHm = new HashMap<>();
    public static HashMap<String, DrugData> selectDrugHm = new HashMap<>();
    public static HashMap<String, RecommenDrugBean> selWestDrugList = new HashMap<>();
    public static HashMap<String, BwMarkDrugBean> selMarketInfoList = new HashMap<>();
    public static HashMap<String, List<DrugData>> selMarketDrugList = new HashMap<>();
    public static String QUICK_SALE_LOGGER = "QUICK_SALE_LOGGER";
    public static List<ChkTypeItem> chkTypeList = new ArrayList<>();
    /**
     * Filled by addRActivity; only killRAllActivity empties it, since the destroy callback removes
     * entries from StackList alone.
     */
    private static Stack<Activity> rAList = new Stack<>();//监控了所有activity生命周期的栈
    /**
     * Filled by addActivity; entries leave when onActivityDestroyed removes them or when
     * killAllActivity clears the whole stack.
     */
    private static Stack<Activity> StackList = new Stack<>();

    private static Stack<Activity> StartVideoActivtyList = new Stack<>();
    //当前正在视频的id
    public static int isStartingVideoId=-1;
    public static boolean isShowVideoSmallWindown=false;
    public static boolean HeadsetSate=false;
    public static List<GlobalDataBean.ActivitysBean> luckList = new ArrayList<>();
    public static ConcurrentHashMap<String, Boolean> curSubList = new ConcurrentHashMap<>();//是否处于订阅的list
    public static Map<String,String> setTophxList = new HashMap<>();//置顶列表
    public static Map<String,String> noDisturbHxList = new HashMap<>();//消息免打扰列表
    public static LinkedHashMap<Integer, QuestionBankBean> problemMap = new LinkedHashMap<>();//题库
    public static List<QuestionTypeBean> typeMap = new ArrayList<>();

    public static boolean isFisrtStartViceoCall = false;//是否需要返回医生录音
    public static Map<String, SheetBean> sheetMap = new HashMap<>();
    public static String sheetMouldId = "";

    /**
     * Sent as the payload of a BACKGROUND_ACTION event so subscribers can tell which direction the
     * app moved.
     */
    public static int BACK_APP = 1;//后台切换前台
    public static int LEAVE_APP = 2;//前台切换到后台
    public static String faceCheckBitmap = "";//人脸识别，暂存的图片

    public void addStartVideoActivity(Activity activity) {
        // Each of these add methods recreates its stack if it is null, then appends, so callers
        // never need to create it first.
        if (null == StartVideoActivtyList) {
            StartVideoActivtyList = new Stack<>();
        }
        StartVideoActivtyList.add(activity);
    }

    //所有的存放在栈内
    public void addActivity(Activity activity) {
        if (null == StackList) {
            StackList = new Stack<>();
        }
        StackList.add(activity);
    }

    //所有的activity结束
    public void killAllActivity() {
        // Finishes every non-null entry and then clears the stack. If finish throws, the exception
        // is printed and the stack is not cleared.
        try{
            if (ListUtils.isEmpty(StackList)) {
                return;
            }
            int size = StackList.size();
            for (int i = 0; i < size; i++) {
                if (null != StackList.get(i)) {
                    StackList.get(i).finish();
                }
            }
            StackList.clear();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void addRActivity(Activity activity) {
        if (null == rAList) {
            rAList = new Stack<>();
        }
        rAList.add(activity);
    }

    public void killRAllActivity() {
        try {
            for (int i = 0, size = rAList.size(); i < size; i++) {
                if (null != rAList.get(i)) {
                    rAList.get(i).finish();
                }
            }
            rAList.clear();
        } catch (Exception e) {

        }
    }

    //杀掉NoNetActivity
    public void killNoNetActivity() {
        try {
            int size = StackList.size();
            for (int i = 0; i < size; i++) {
                // Matches on the fully qualified class name, so every NoNetActivity instance in
                // the stack is finished. The entries stay in StackList until their destroy
                // callback removes them.
                if (null != StackList.get(i) && StackList.get(i).getClass().getName().equals(NoNetActivity.class.getName())) {
                    StackList.get(i).finish();
                }
            }
        } catch (Exception e) {

        }
    }

    //杀掉某个activity
    public void killActivity(String activity) {
        try {
            int size = StackList.size();
            for (int i = 0; i < size; i++) {
                // activity must be a fully qualified class name such as the value of
                // getClass().getName(); every matching instance is finished, not only the first.
                if (null != StackList.get(i) && StackList.get(i).getClass().getName().equals(activity)) {
                    StackList.get(i).finish();
                }
            }
        } catch (Exception e) {

        }
    }

    //是否有某个activity已经创建
    public boolean isActivityRun(String activity) {
        boolean flag = false;
        if (null == StackList || StackList.size() == 0) {
            return flag;
        }
        try {
            int size = StackList.size();
            for (int i = 0; i < size; i++) {
                // An activity that has been finished but not yet destroyed is still in StackList,
                // so it still counts as running here.
                if (null != StackList.get(i) && StackList.get(i).getClass().getName().equals(activity)) {
                    flag = true;
                    break;
                }
            }
        } catch (Exception e) {

        }
        return flag;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs secondary dex files before onCreate runs, so classes outside the primary dex
        // can load when initApp uses them.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both statics are set before initApp so that code reached from it, and every later static
        // helper, can use getInstance and applicationContext.
        applicationContext=this;
        mInstance = this;
        initApp();
    }

    private void initApp() {
        initBackgroundCallBack();
        MultiDex.install(this);
        versionName = getAppVersionName(this);
        isShowExpire=false;
    }
    private void back2App(Activity activity) {
        isRunInBackground = false;
        Log.e("AppTrace", "back2App");
        // The event goes out on every return to the foreground, before the video check below.
        EventBus.getDefault().post(BusEvent.getEvent(EventBusId.BACKGROUND_ACTION, BACK_APP));
        //通话中回到前台时重新打开视频页面
        if(isStartingVideoId != -1&&!isShowVideoSmallWindown){
            Intent intent = new Intent(activity,VideoCallActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }

    private void leaveApp(Activity activity) {
        isRunInBackground = true;
        Log.e("AppTrace", "leaveApp");
        EventBus.getDefault().post(BusEvent.getEvent(EventBusId.BACKGROUND_ACTION, LEAVE_APP));
    }

    private int myAppCount;
    private int appCount;
    private boolean isRunInBackground;

    /**
     * myAppCount and appCount both rise in onActivityStarted and fall in onActivityStopped, so
     * they always hold the same number of started activities.
     */
    private void initBackgroundCallBack() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Log.e("AppTrace", "onActivityCreated");
            }

            @Override
            public void onActivityStarted(Activity activity) {
                ++myAppCount;
                Log.e("AppTrace", "onActivityStarted_myAppCount="+myAppCount);
                Log.e("AppTrace", "onActivityStarted");
                ++appCount;
                Log.e("AppTrace", "onActivityStarted_appCount="+appCount );
                // isRunInBackground starts false, so the first activity start after launch does
                // not post BACK_APP; only a start after leaveApp does.
                if (isRunInBackground) {
                    back2App(activity);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Log.e("AppTrace", "onActivityResumed"+activity.getPackageName()+"  " +activity.getLocalClassName());
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Log.e("AppTrace", "onActivityPaused");
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Log.e("AppTrace", "onActivityStopped");
                --myAppCount;
                Log.e("AppTrace", "onActivityStopped_myAppCount="+myAppCount);
                --appCount;
                Log.e("AppTrace", "onActivityStopped_appCount="+appCount);
                // Reaching zero means the last visible activity stopped, for example when the user
                // presses Home, which marks the app as backgrounded.
                if (appCount == 0) {
                    leaveApp(activity);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                Log.e("AppTrace", "onActivitySaveInstanceState");
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Log.e("AppTrace", "onActivityDestroyed");
                Log.e("AppTrace", "onActivityDestroyed_myAppCount"+myAppCount);
                // Removing here keeps StackList limited to live activities. It also drops the
                // waiting dialog if its owner is gone, so the next showDialog builds a new one on
                // a live activity.
                StackList.remove(activity);
                if (activity == waitingDlgOwner) {
                    waitingDlg = null;
                    waitingDlgOwner = null;
                }
                // With no started activities left, the destroy is taken as the app going away, so
                // any IM call is ended; failures are printed and ignored.
                if (myAppCount==0){
                    EMLog.d("EMCallManager", "soundPool stop MSG_CALL_END");
                    try {
                        EMClient.getInstance().callManager().endCall();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * 根据pid获取进程的名字
     *
     * @param pid 进程号
     * @return 进程名字
     */
    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            // cmdline holds NUL-separated arguments with no newline, so readLine returns the whole
            // file, and trim strips the trailing NUL characters because they are below a space.
            reader = new BufferedReader(new FileReader("/proc/" + pid
                    + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        // Reached only when opening or reading the file threw, so callers get null instead of a
        // name.
        return null;
    }

    public static BWApplication getInstance() {
        // 单例模式中获取唯一的myApplication例

        return mInstance;
    }
    public static String getCurrentUserId() {
        // Reads preferences on every call and stores the result in mCurrentUserId, so the field
        // never serves a stale value to this getter.
        return mCurrentUserId = PreferenceUtils.getInstance().getUserObjId();
    }
    public static String getmMyCookie() {
        // Built once as the stored cookie, a semicolon and the session id, then cached.
        // logoutResetData resets it, and setMyCookie replaces it outright.
        if (StringUtil.isEmpty(mMyCookie)) {
            mMyCookie = PreferenceUtils.getInstance().getMyCookie() + ";" + PreferenceUtils.getInstance().getSessionID();
        }
        return mMyCookie;
    }

    /**
     * token类型+" "+accesstoken  如：bearer xxxxxxxxxxxx
     */
    public static String getAuthorization() {
        // Both parts are read from preferences on every call, so a saved token takes effect at
        // once.
        return PreferenceUtils.getInstance().getTokenType() + " " + PreferenceUtils.getInstance().getAccessToken();
    }

    public static String getRrefreshToken() {
        return PreferenceUtils.getInstance().getRrefreshToken();
    }

    //判断token已经过期
    public static boolean isPassExpiresIn() {
        //token有效开始时间
        long current_ExpiresIn = PreferenceUtils.getInstance().getCurrent_ExpiresIn();
        //今天时间
        long time = System.currentTimeMillis();
        //过期时间=+当前时间-有效开始时间
        long time1 = time - current_ExpiresIn;
        //token自身有效时间
        long expiresIn = PreferenceUtils.getInstance().getExpiresIn();
        //修改expiresIn快到过期时间刷新
        long longExpiresIn = (expiresIn - interval_time_expiresIn) * 1000;//设置过期时间提前两分钟开始刷新
        // Returns true only when the elapsed time has passed the shortened lifetime, the lifetime
        // is not negative, a refresh token exists and the network is up. For example, expiresIn
        // 7200 gives (7200-120)*1000 = 7,080,000 ms, so a refresh is due once that much time has
        // passed since the stored start time.
        String refreshToken = getRrefreshToken();
        return time1 >= longExpiresIn && expiresIn >= 0 && !TextUtils.isEmpty(refreshToken) && NetUtls.isConnected(getInstance());//需要过期刷新
    }

    public static void setMyCookie(String cookie) {
        mMyCookie = cookie;
    }

    public static VoicePlayer getVoicePlayer() {
        if (voicePlayer == null) {
            voicePlayer = new VoicePlayer();
        }
        return voicePlayer;
    }

    @Override
    public void onTerminate() {
        // 程序终止的时候执行
        super.onTerminate();
        Log.e("AppTrace", "onTerminate");
    }

    private UserData mUserData;

    public UserData getUserData() {
        // Loaded from preferences the first time and cached; logoutResetData nulls it so the next
        // call reloads.
        if (mUserData == null) {
            mUserData = PreferenceUtils.getInstance().getUserInfo();
        }
        return mUserData;
    }

    public void logoutResetData() {
        // Runs first because it reads the current user id, which saveUserObjId("") below erases.
        PreferenceUtils.getInstance().saveCallId(PreferenceUtils.getInstance().getUserObjId(),"");//在退出的时候把记录通话id清空
        mUserData = null;
        mCurrentUserId="";
        mMyCookie="";
        // Only these four static collections are emptied; the other selection maps and lists keep
        // their contents across logout.
        signedHm.clear();
        photoList.clear();
        chkTypeList.clear();
        userList.clear();
        PreferenceUtils.getInstance().savePassword("");
        PreferenceUtils.getInstance().setLogout(true);
        PreferenceUtils.getInstance().saveIntegral_Transfore(true);
        PreferenceUtils.getInstance().saveUserObjId("");
        PreferenceUtils.getInstance().saveUserInfo("");
        PreferenceUtils.getInstance().saveMyCookie("");
        PreferenceUtils.getInstance().saveSessionID("");
        PreferenceUtils.getInstance().saveNickname("");
        PreferenceUtils.getInstance().saveIdCardNumber("");
        PreferenceUtils.getInstance().saveInternetHospitalName("");
        PreferenceUtils.getInstance().saveAuth_Status(0);
        PreferenceUtils.getInstance().saveHospitalName("");
        PreferenceUtils.getInstance().saveAccessToken("");
        PreferenceUtils.getInstance().saveRefreshToken("");
        PreferenceUtils.getInstance().saveTokenType("");
        PreferenceUtils.getInstance().saveExpiresIn(0L);
        PreferenceUtils.getInstance().saveCurrent_ExpiresIn(0L);
        PreferenceUtils.getInstance().saveStudioId(0);
    }

    public void showDialog(Activity context, String msg) {
        try {
            // The dialog is created with the first activity and message and reused until that
            // activity is destroyed. Later calls' context and msg are ignored while it is reused.
            if (waitingDlg == null) {
                waitingDlg = new WaitingDialog(context, msg);
                waitingDlgOwner = context;
            }
            if (!waitingDlg.isShow()) {
                waitingDlg.showDlg();
            }
        } catch (Exception e) {

        }
    }

    public void dismissDialog() {
        try {
            // Closes without discarding the dialog, so a later showDialog shows the same instance
            // again until its owner is destroyed.
            if (waitingDlg != null) {
                waitingDlg.closeDlg();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String resourceString(int r) {
        return getInstance().getResources().getString(r);
    }

    public int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 10 dip at
        // density 2.0 gives 20.5, which becomes 20, and at 1.5 gives 15.5, which becomes 15.
        return (int) (dipValue * scale + 0.5f);
    }
    public static String getAppVersionName(Context context) {
        // Stays empty if the package lookup fails, so callers such as initApp store an empty
        // version name.
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getApplicationContext().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("", e.getMessage());
        }
        return versionName;
    }
    public ExecutorService getExecutorService() {
        // The pool is created on the first call and reused afterwards; it stays null only if
        // creation threw.
        if (executors == null)
            try {
                executors = Executors.newCachedThreadPool();
            } catch (Exception e) {
                Log.d("Thread", "error get ExecutorService");
            }
        return executors;
    }
}
