/*
 * Gives FragmentActivity screens a base like the plain activity one. onCreate registers with
 * EventBus and AppManager, onDestroy clears every subscription gathered by addSubscribe and
 * unregisters from EventBus, and onResume and onPause report to JPush. Message lookups run through
 * BaseHttpUtils.goAuthorization and pass their results to MsgCall or CurrentMsgCall callbacks. It
 * locks no orientation, registers no broadcast receiver and handles no touch or permission events.
 */
package com.elrivia.be.base;

import android.app.ActivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentActivity;

import cn.jpush.android.api.JPushInterface;

import com.elrivia.be.AppManager;
import com.elrivia.be.BWApplication;
import com.elrivia.be.di.http.ChatUtls;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.model.XHMesssage;
import com.elrivia.be.di.http.model.XhMessageStatus;
import com.elrivia.be.dialog.LoadingDialog;
import com.elrivia.be.eventbus.BusEvent;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.hyphenate.chatui.utils.InvalidChat;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.utils.ViewHub;
import com.hyphenate.chat.EMMessage;

import de.greenrobot.event.EventBus;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class BaseFragmentActivity extends FragmentActivity {
    /**
     * Set to this in onCreate and used as the Context for request subscribers and LoadingDialog.
     */
    protected BaseFragmentActivity XHThis;
    protected CompositeDisposable mCompositeDisposable;
    /**
     * Simple class name, passed to getPinHuoNoCacheApi for each request.
     */
    private String TAG = BaseFragmentActivity.class.getSimpleName();

    /**
     * 取消所有订阅
     */
    public void unSubscribe() {
        // clear() disposes what it holds but keeps the container reusable.
        if (mCompositeDisposable != null)
            mCompositeDisposable.clear();//保证Activity结束时取消所有正在执行的订阅
    }

    /**
     * 为什么要用CompositeDisposable？
     * 当CompositeDisposable的dispose()方法被调用后，
     * 那么所有通过该CompositeDisposable驻留的被观察者都会被切断注册关系，
     * 并不会影响到其他的Disposable
     */
    public void addSubscribe(Disposable disposable) {
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        //将所有 Disposable 放入集中处理
        mCompositeDisposable.add(disposable);
    }

    private void registerEventBus() {
        // Guarded so that a second register or unregister does nothing instead of throwing.
        if (EventBus.getDefault() == null) return;
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    private void unRegisterEventBus() {
        if (EventBus.getDefault() == null) return;
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    /**
     * 接收订阅消息
     */
    public void onEventMainThread(BusEvent busEvent) {
        // EventBus delivers each BusEvent here on the main thread while the activity is
        // registered.
        ChatUtls.setHXNotify(busEvent, this, -1);
        ChatUtls.setNetChang(busEvent, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        XHThis = this;
        registerEventBus();
        // Every activity with a non-empty class name is added to AppManager, and an exception
        // while checking adds it as well; no class is excluded here.
        try {
            String className = getClass().getName();
            if (StringUtil.isEmpty(className)) {
                return;
            } else {
                AppManager.getInstance().addActivity(this);
            }
        } catch (Exception e) {
            AppManager.getInstance().addActivity(this);
        }
    }

    /**
     * 获取当前的msg内容
     */
    public void getMsgAttachmentById(String msgId, EMMessage message, MsgCall currentMsgCall) {
        // The message is not sent; it is only carried through to the callback so the caller can
        // pair the fetched body with it.
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).getMsgAttachmentById(msgId)
                        .compose(RxUtil.rxSchedulerHelper()).compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<XHMesssage.BodyBean>(XHThis, true, "加载中") {
                            @Override
                            public void onNext(XHMesssage.BodyBean s) {
                                super.onNext(s);
                                // The LoadingDialog is stopped explicitly on both success and
                                // failure, in addition to whatever CommonSubscriber does with its
                                // own loading text.
                                LoadingDialog.getInstance(XHThis).stop();
                                if (currentMsgCall != null) {
                                    currentMsgCall.call(s, message);
                                }
                            }

                            @Override
                            public void onError(Throwable t) {
                                super.onError(t);
                                LoadingDialog.getInstance(XHThis).stop();
                                // Only a NullPointerException shows a toast; any other error gets
                                // only CommonSubscriber's handling.
                                if (t instanceof NullPointerException) {
                                    ViewHub.showShortToast(XHThis, "数据为空");
                                }
                            }
                        }));
                return null;
            }
        }, XHThis);
    }

    /**
     * 查询当前消息是否已关闭
     */
    public void getCurrentMsgIsClosed(String yz_user_id, String currentMsgId, CurrentMsgCall currentMsgCall) {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                // Success passes the status to the callback; failure sends the error to
                // InvalidChat with type 1 and marks the message read.
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).currentMsgIsClosed(currentMsgId)
                        .compose(RxUtil.rxSchedulerHelper()).compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<XhMessageStatus>(XHThis, true, "加载中") {
                            @Override
                            public void onNext(XhMessageStatus s) {
                                super.onNext(s);
                                if (currentMsgCall != null) {
                                    currentMsgCall.call(s);
                                }
                            }

                            @Override
                            public void onError(Throwable t) {
                                super.onError(t);
                                InvalidChat.judeInvalidCode(XHThis, yz_user_id, currentMsgId, 1, t);
                                ChatUtls.setMsgReaded(currentMsgId);
                            }
                        }));
                return null;
            }
        }, XHThis);
    }

    /**
     * 将应用移到前台
     */
    public void moveAppToFront() {
        ActivityManager m = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Takes up to 30 tasks, drops the first, most recent one, and brings forward the first
        // remaining task topped by an activity of this package.
        List<ActivityManager.RunningTaskInfo> runningTasks = m.getRunningTasks(30);
        runningTasks.remove(0);
        for (ActivityManager.RunningTaskInfo task : runningTasks) {
            if (task.topActivity.getPackageName().equals(getPackageName())) {
                // 移动到前台
                m.moveTaskToFront(task.id, 0);
                break;
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Neither teardown step throws when nothing was subscribed or registered.
        unSubscribe();
        unRegisterEventBus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both calls use the application context, so JPush sees each resume and pause of this
        // activity.
        JPushInterface.onResume(getApplicationContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(getApplicationContext());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public void showDialog(String hint) {
        BWApplication.getInstance().showDialog(this, hint);
    }

    public void dismissDialog() {
        BWApplication.getInstance().dismissDialog();
    }

    public String resourceString(int resourceID) {
        return BWApplication.getInstance().resourceString(resourceID);
    }

    protected void closeInputMethod(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        boolean isOpen = imm.isActive();
        if (isOpen) {//表示已经打开
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 当前的index
     * [选择地区的数据]
     */
    protected int getAreaCurrentIndex(String areaCode, String[] areaCodes) {
        // Returns the position of areaCode in areaCodes, or 0 when the code is null, blank or
        // absent, which looks the same as a match at index 0. Example: "B" in ["A","B"] returns 1,
        // while "C" returns 0.
        int mCurrentProviceNameIndex = 0;
        if (areaCode == null || "".equals(areaCode.trim())) {
            return 0;
        } else {
            for (String findCode : areaCodes) {
                if (areaCode.equals(findCode)) {
                    return mCurrentProviceNameIndex;
                }
                mCurrentProviceNameIndex++;
            }
            return 0;
        }
    }
}
