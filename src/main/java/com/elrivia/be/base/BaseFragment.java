/*
 * Subclasses route each request through addSubscribe so one clear in onDestroy drops them all.
 * They override onEventMainThread for the bus events they care about. getCurrentMsgIsClosed gives
 * every fragment the same message-status check that BaseActivity has.
 */
package com.elrivia.be.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.elrivia.be.di.http.ChatUtls;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.model.XhMessageStatus;
import com.elrivia.be.eventbus.BusEvent;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.hyphenate.chatui.utils.InvalidChat;

import de.greenrobot.event.EventBus;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Fragment counterpart of BaseActivity: the host activity as XHThis, request subscriptions that
 * are cancelled in onDestroy, and EventBus delivery from onCreate until onDestroy.
 */
public class BaseFragment extends Fragment {
    /**
     * Passed to getPinHuoNoCacheApi below; subclasses use this same value unless they declare
     * their own.
     */
    public static final String TAG = "BaseFragment";
    protected Activity XHThis;
    protected CompositeDisposable mCompositeDisposable;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Null before onAttach, so fragment code that runs earlier cannot use it.
        XHThis = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The isRegistered check avoids registering the same instance twice, which EventBus
        // rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The subscriptions are dropped before unregistering, so results still arriving after this
        // point are disposed rather than delivered.
        unSubscribe();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    /**
     * 取消所有订阅
     */
    protected void unSubscribe() {
        if (mCompositeDisposable != null) {
            // clear, unlike dispose, disposes the current subscriptions but leaves the container
            // able to accept later addSubscribe calls.
            mCompositeDisposable.clear();
        }
    }

    public void addSubscribe(Disposable disposable) {
        // Created lazily on first use; unSubscribe therefore tolerates a fragment that never made
        // a request.
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(disposable);
    }

    /**
     * 接收订阅消息. The host activity already handles the chat-notify and network events, so
     * the base does nothing; fragments override it for their own events.
     */
    public void onEventMainThread(BusEvent busEvent) {
    }

    /**
     * 查询当前消息是否已关闭. As in BaseActivity: the status goes to currentMsgCall; on error the
     * message is handed to InvalidChat and marked read.
     */
    public void getCurrentMsgIsClosed(String yz_user_id, String currentMsgId, CurrentMsgCall currentMsgCall) {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).currentMsgIsClosed(currentMsgId)
                        .compose(RxUtil.rxSchedulerHelper()).compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<XhMessageStatus>(XHThis, true, "加载中") {
                            @Override
                            public void onNext(XhMessageStatus s) {
                                super.onNext(s);
                                // A null callback is allowed, and the status is then simply
                                // dropped.
                                if (currentMsgCall != null) {
                                    currentMsgCall.call(s);
                                }
                            }

                            @Override
                            public void onError(Throwable t) {
                                super.onError(t);
                                InvalidChat.judeInvalidCode(XHThis, yz_user_id, currentMsgId, 1, t);
                                // The message is marked read only after InvalidChat has handled
                                // the error.
                                ChatUtls.setMsgReaded(currentMsgId);
                            }
                        }));
                return null;
            }
        }, XHThis);
    }
}
