/*
 * Provides shared behaviour for the app's plain activities. onCreate sets a titleless, mostly
 * portrait window and registers the activity with BWApplication, EventBus, a broadcast receiver
 * and, except for the login screen, AppManager; onDestroy clears subscriptions and unregisters
 * from EventBus and the receiver. Network calls passed to addSubscribe are held in one
 * CompositeDisposable so they are cleared together. Dialling runs through a permission round trip:
 * call checks CALL_PHONE, and if it has to ask, onRequestPermissionsResult retries with the number
 * stored by setTelPhone. Touch dispatch hides the keyboard when a press lands outside the focused
 * EditText, and further helpers cover tip popups, window dimming and copying a content Uri into
 * app storage.
 */
package com.elrivia.be.base;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.elrivia.be.AppManager;
import com.elrivia.be.BroadcastType;
import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.di.http.ChatUtls;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.model.XhMessageStatus;
import com.elrivia.be.eventbus.BusEvent;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.hyphenate.chatui.utils.InvalidChat;
import com.elrivia.be.utils.KeyBoardUtil;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.StringUtil;

import de.greenrobot.event.EventBus;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

/**
 * Activity基类
 */
public class BaseActivity extends Activity {
    /**
     * Set to this in onCreate and used as the Context for toasts, subscribers and popups; it is
     * null until then.
     */
    protected Activity XHThis;
    /**
     * Created lazily by addSubscribe; it stays null if no request was ever added, which
     * unSubscribe tolerates.
     */
    protected CompositeDisposable mCompositeDisposable;
    public static final String TAG = "BaseActivity";

    /**
     * Fetches up to 30 running tasks and drops the first entry, which the list orders as the most
     * recent task. It then brings forward the first remaining task whose top activity belongs to
     * this package, and does nothing if the list is empty or no such task is found.
     */
    public void moveAppToFront() {
        ActivityManager m = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTasks = m.getRunningTasks(30);
        if (ListUtils.isEmpty(runningTasks)) return;
        runningTasks.remove(0);
        for (ActivityManager.RunningTaskInfo task : runningTasks) {
            if (task.topActivity.getPackageName().equals(getPackageName())) {
                // 移动到前台
                m.moveTaskToFront(task.id, 0);
                break;
            }
        }
    }

    /**
     * 取消所有订阅
     */
    protected void unSubscribe() {
        if (mCompositeDisposable != null) {
            // clear() disposes every held subscription but, unlike dispose(), leaves the container
            // usable for later addSubscribe calls.
            mCompositeDisposable.clear();//保证Activity结束时取消所有正在执行的订阅
        }

    }

    /**
     * 为什么要用CompositeDisposable？
     * 当CompositeDisposable的dispose()方法被调用后，
     * 那么所有通过该CompositeDisposable驻留的被观察者都会被切断注册关系，
     * 并不会影响到其他的Disposable
     */
    public void addSubscribe(Disposable disposable) {
        // After the first call creates the container, all later subscriptions share it until
        // unSubscribe clears them.
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        // 将所有 Disposable 放入集中处理
        mCompositeDisposable.add(disposable);
    }

    public void showUploadFailTosat() {
        // Posting through runOnUiThread lets background upload callbacks call this, since a Toast
        // must be shown from the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(XHThis, "上传失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void registerEventBus() {
        // The isRegistered checks make registering and unregistering idempotent, so a repeated
        // call does not throw.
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
     * 处理事件，发送异步消息到主线程进行处理
     *
     * @param busEvent 封装的消息体
     */
    public void onEventMainThread(BusEvent busEvent) {
        // EventBus calls this on the main thread for each posted BusEvent while the activity is
        // registered; both ChatUtls handlers receive the same event with this activity, with -1
        // passed to the notification handler.
        ChatUtls.setHXNotify(busEvent, this, -1);
        ChatUtls.setNetChang(busEvent, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before any content is set, so subclasses need to call
        // super.onCreate before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Every activity is locked to portrait except the two matched by simple class name, which
        // are left with whatever orientation they otherwise get.
        if (!getClass().getSimpleName().equals("ChooseTimeActivity") && !getClass().getSimpleName().equals("HandSignAty"))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
        XHThis = this;
        BWApplication.getInstance().addActivity(this);
        registerEventBus();
        // The receiver is created and registered only while the field is null, so each instance
        // registers one receiver, which onDestroy unregisters.
        if (null == mConfictRecevier) {
            IntentFilter localIntentFilter = new IntentFilter(BroadcastType.BROADCAST_CONFICT);
            mConfictRecevier = new ConfictRecevier();
            registerReceiver(mConfictRecevier, localIntentFilter);
        }

        try {
            String className = getClass().getName();
            Log.i("wll", "className--->" + className);
            // The login activity is left out of AppManager's list; any other class is added, and
            // an exception while checking adds the activity too. The early return only skips that
            // registration, because nothing follows it in onCreate.
            if (StringUtil.isEmpty(className) || className.equals("com.elrivia.be.act.LoginActivity")) {
                return;
            } else {
                Log.i("wll", "className2--->" + className);
                AppManager.getInstance().addActivity(this);
            }
        } catch (Exception e) {
            AppManager.getInstance().addActivity(this);
        }

    }

    /**
     * 查询当前消息是否已关闭
     */
    public void getCurrentMsgIsClosed(String yz_user_id, String currentMsgId, CurrentMsgCall currentMsgCall) {
        // The request is handed to BaseHttpUtils.goAuthorization as the step to run, and its
        // subscription joins mCompositeDisposable so that onDestroy clears it.
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).currentMsgIsClosed(currentMsgId).compose(RxUtil.rxSchedulerHelper()).compose(RxUtil.handleResult())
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
                                // On failure, InvalidChat receives the error with type 1 and the
                                // user and message ids, and the message is then marked read
                                // through ChatUtls.
                                InvalidChat.judeInvalidCode(XHThis, yz_user_id, currentMsgId, 1, t);
                                ChatUtls.setMsgReaded(currentMsgId);
                            }
                        }));

                return null;
            }
        }, XHThis);
    }

    /**
     * Hides the keyboard for the given view's window; the second hide only runs while the input
     * method manager reports itself active.
     */
    protected void closeInputMethod(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        boolean isOpen = imm.isActive();
        if (isOpen) {//表示已经打开
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    protected void asyncInputMethodWindow(View view) {
        // Posting with zero delay defers the toggle until the view's current message handling
        // finishes; toggleSoftInput shows the keyboard if it is hidden and hides it if it is
        // shown.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 0);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // All three teardown steps share one try block, so an exception in an earlier step skips
        // the later ones; unregisterReceiver throws if the receiver is not registered.
        try {
            unSubscribe();
            unRegisterEventBus();
            unregisterReceiver(mConfictRecevier);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Any dialog left open through BWApplication is closed whenever an activity returns to
            // the foreground.
            BWApplication.getInstance().dismissDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Returns true at once when the permission is already granted. Otherwise it starts a request
     * and returns false, and the user's answer arrives later in onRequestPermissionsResult under
     * requestCode.
     */
    public boolean checkReadPermission(String permission, int requestCode) {
        boolean flag = true;
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            flag = false;
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }

        return flag;
    }

    public static final int REQUEST_CALL_PERMISSION = 10111;
    /**
     * Number to dial once CALL_PHONE is granted. Set it with setTelPhone before calling call,
     * because the retry in onRequestPermissionsResult reads this field, not the argument given to
     * call.
     */
    private String telPhone;

    public static class ConfictRecevier extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                action.equals(BroadcastType.BROADCAST_CONFICT);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Null until onCreate registers a receiver, which keeps a second registration from happening.
     */
    private ConfictRecevier mConfictRecevier = null;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only REQUEST_CALL_PERMISSION is handled; an empty grantResults, which a cancelled
        // request produces, is treated as a denial.
        switch (requestCode) {
            case REQUEST_CALL_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    call(telPhone);
                } else {
                    Toast.makeText(this, "请允许拨号权限后再试", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    public void setTelPhone(String telPhone) {
        this.telPhone = telPhone;
    }

    public void call(String telPhone) {
        if (checkReadPermission(Manifest.permission.CALL_PHONE, REQUEST_CALL_PERMISSION)) {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telPhone));
            // FLAG_ACTIVITY_NEW_TASK starts the call screen in its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a press, the keyboard is closed and the remembered EditText loses focus if the touch
        // falls outside the focused EditText; the press is then dispatched normally either way.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    KeyBoardUtil.closeKeyboard(v);
                    if (editText != null) {
                        editText.clearFocus();
                    }
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Last focused EditText seen by isShouldHideInput; dispatchTouchEvent clears its focus after
     * closing the keyboard.
     */
    EditText editText = null;

    /**
     * 判断是否需要隐藏键盘
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        // Compares the touch with the EditText's bounds in the window, and its edges count as
        // outside. Example: an EditText at (100, 200) sized 300x80 gives right 400 and bottom 280,
        // so a touch at x 50, or at x exactly 100, returns true, while (250, 240) returns false.
        // As a side effect the view is stored in editText.
        if (v instanceof EditText) {
            editText = (EditText) v;
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left) || !(event.getX() < right)
                    || !(event.getY() > top) || !(event.getY() < bottom);
        }
        // 如果焦点不是EditText则忽略
        return false;
    }

    /**
     * Sets the alpha of the whole window; showTips uses 0.7 to dim it and 1.0 to restore it.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * Needs a view with id parent_ll in the current layout to anchor the popup. While the
     * focusable full-screen popup is open, the window is dimmed to 0.7 alpha, and the dismiss
     * listener restores 1.0.
     */
    public void showTips(String contentTips) {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_tip, null);
        PopupWindow window = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);

        TextView tvOk = view.findViewById(R.id.tv_item_ok);
        TextView tvContent = view.findViewById(R.id.tv_content);
        tvContent.setText(contentTips);
        tvOk.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
        tvOk.setText("确定");
        tvOk.setOnClickListener((v) -> {
            window.dismiss();
        });
        window.setOutsideTouchable(true);
        try {
            view.measure(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        backgroundAlpha(0.7f);

        window.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.CENTER, 0, 0);
        window.setOnDismissListener(() -> backgroundAlpha(1.0f));
    }

    /**
     * 把 uri 转化成 文件拷贝在 指定目录 返回文件路径
     */
    public String getCopyFilePath(Uri uri) {
        // Copies go into the app's external files directory under image, which is created if
        // absent. Each file is named by the current time in milliseconds with a .jpg extension,
        // whatever the source content is.
        File dirFile = getExternalFilesDir("image");
        if (!dirFile.exists()) dirFile.mkdir();

        File file = null;
        try {
            // If the copy below throws, the partial file is deleted and "" is returned.
            file = new File(dirFile.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg");
            try (InputStream inputStream = getContentResolver().openInputStream(uri);
                 FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                byte[] buffer = new byte[1024];//缓冲区
                int byteCount = 0;
                // Copies in 1024-byte chunks until read returns -1; try-with-resources closes both
                // streams even when the copy throws.
                while ((byteCount = inputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, byteCount);
                }
                fileOutputStream.flush();
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (file != null) {
                file.delete();
                file = null;
            }
        }
        // Returns the absolute path of the copy, or an empty string when any step failed.
        return file != null ? file.getAbsolutePath() : "";
    }
}
