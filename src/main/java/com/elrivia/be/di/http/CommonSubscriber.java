/*
 * Wraps a Retrofit/RxJava Flowable subscription so one request gets a loading dialog for its
 * lifetime and shared error handling. onStart opens the dialog, and onComplete or onError closes
 * it; each dialog call goes through runOnMain, so it lands on the main thread whichever scheduler
 * delivered the event. onError sorts failures: ApiException and NullPointerException are left to
 * subclass overrides, and HTTP 401 opens the login screen unless BWApplication.isPassExpiresIn()
 * is true. Other HTTP codes and IO failures show a short toast. Subclasses override onNext to
 * receive the result.
 */
package com.elrivia.be.di.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elrivia.be.BWApplication;
import com.elrivia.be.di.http.exception.ApiException;
import com.elrivia.be.dialog.LoadingDialog;
import com.elrivia.be.log.LogUtil;
import com.elrivia.be.utils.ViewHub;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import io.reactivex.subscribers.ResourceSubscriber;
import retrofit2.HttpException;

/**
 * Retrofit 请求的订阅者：请求期间显示加载框，结束或出错时关闭。
 * onError 处理公共错误：401 跳登录页，其它 HTTP 错误和网络错误弹提示。ApiException（retcode != 0）
 * 和 NullPointerException（成功但没有 data）由调用方自己处理。
 */
public class CommonSubscriber<T> extends ResourceSubscriber<T> {

    /**
     * One static Handler serves all instances; it queues dialog work for the main looper when a
     * callback arrives on a background thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Context mContext;
    private boolean isShowDialog;
    private String msg;

    /**
     * With the dialog off, the empty message is never shown.
     */
    public CommonSubscriber(Context context) {
        this(context, false, "");
    }

    public CommonSubscriber(Context context, boolean showDialog, String msg) {
        this.mContext = context;
        this.isShowDialog = showDialog;
        this.msg = msg;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // dismissDialog checks the same two values, and neither changes after construction, so a
        // subscriber that opened the dialog is the one that closes it.
        if (isShowDialog && mContext != null) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    LoadingDialog.getInstance(mContext).start(msg);
                }
            });
        }
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable e) {
        dismissDialog();
        LogUtil.log("e", "CommonSubscriber", "onError: " + e);
        // These exit after the dialog is closed and the error logged, with no toast or login jump,
        // so subclasses handle them themselves.
        if (e instanceof ApiException || e instanceof NullPointerException) {
            return;
        }
        if (e instanceof HttpException) {
            int code = ((HttpException) e).code();
            // On a 401 the login screen is opened with the subscriber's context, or the
            // application instance when none was given.
            if (code == RxUtil.HttpErrorCode_401) {
                // token出现异常  跳登陆
                if (!BWApplication.isPassExpiresIn()) {
                    Utils.gotoLoginActivity(mContext != null ? mContext : BWApplication.getInstance());
                }
            } else {
                // For example, a 500 response shows 服务器异常(500).
                ViewHub.showShortToast(toastContext(), "服务器异常(" + code + ")");
            }
        } else if (e instanceof SocketTimeoutException) {
            ViewHub.showShortToast(toastContext(), "网络连接超时，请稍后重试");
        } else if (e instanceof ConnectException || e instanceof UnknownHostException) {
            ViewHub.showShortToast(toastContext(), "网络连接失败，请检查网络设置");
        } else if (e instanceof IOException) {
            ViewHub.showShortToast(toastContext(), "网络异常，请稍后重试");
        }
    }

    @Override
    public void onComplete() {
        // onComplete and onError are mutually exclusive terminal events, so the dialog is closed
        // once per request.
        dismissDialog();
    }

    private void dismissDialog() {
        if (isShowDialog && mContext != null) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    LoadingDialog.getInstance(mContext).stop();
                }
            });
        }
    }

    private Context toastContext() {
        return mContext != null ? mContext : BWApplication.getInstance();
    }

    /**
     * When the caller is already on the main looper the work runs inline, so the dialog opens at
     * once. Otherwise it is posted and runs later.
     */
    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
