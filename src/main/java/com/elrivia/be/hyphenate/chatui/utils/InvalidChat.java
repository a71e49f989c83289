/*
 * Turns a failed chat-related API call into user feedback. judeInvalidCode inspects the error: the
 * not-following code leads to goInvalidChat, while other codes show a toast. goInvalidChat builds
 * a prompt from the action type and shows a confirm dialog. Confirming runs an authorization step
 * whose callback asks the server to send a message to the member. All methods are static and keep
 * no state of their own.
 */
package com.elrivia.be.hyphenate.chatui.utils;

import android.app.Activity;
import android.widget.Toast;

import com.elrivia.be.ConstData;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.base.BaseFragmentActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.exception.ApiException;
import com.elrivia.be.dialog.CDialog;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.utils.ViewHub;

public class InvalidChat {

    // 根据接口错误码判断用户是否已取消关注，是则弹框询问是否通知患者重新关注，否则提示错误信息
    public static void judeInvalidCode(Activity activity, String memberName, String memberId, int type, Throwable throwable) {

        // Errors that are not ApiException instances are ignored entirely, so no toast or dialog
        // appears for them.
        if (throwable instanceof ApiException) {
            ApiException apiException = (ApiException) throwable;

            String code = apiException.getCode();
            // The not-following check comes before the generic branch, so that code always opens
            // the dialog and never the toast; code "1" produces neither.
            if (code.equals(ConstData.CODE_NOT_FOCUS)) {
                /**
                 * 用户不是关注状态
                 */
                goInvalidChat(activity, memberName, memberId, type);
            } else if (!code.equals("1")) {
                Toast.makeText(activity, apiException.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }


    // 弹框提示用户已取消关注，确认后发送短信通知患者重新关注
    public static void goInvalidChat(Activity activity, String memberName, String memberId, int type) {

        String strMsg = "用户" + memberName + "当前已取消了关注，您当前无法操作，是否通知患者重新关注?";
        // The type selects which blocked action the prompt names; for example type 4 names
        // starting a video call. Any value outside 1 to 8, such as 0 or 9, keeps the generic
        // message set just above.
        if (type == 1) {

            strMsg = "用户" + memberName + "当前已取消了关注，您当前无法回复，是否通知患者重新关注?";
        } else if (type == 2) {

            strMsg = "用户" + memberName + "当前已取消了关注，您当前无法发送处方，是否通知患者重新关注?";
        } else if (type == 3) {

            strMsg = "用户" + memberName + "当前已取消了关注，您当前无法审核，是否通知患者重新关注?";
        } else if (type == 4) {

            strMsg = "用户" + memberName + "当前已取消了关注，您当前无法发起视频通话，是否通知患者重新关注?";
        } else if (type == 5) {

            strMsg = "用户" + memberName + "当前已取消了关注，您当前无法发送推送，是否通知患者重新关注?";
        } else if (type == 6) {

            strMsg = "用户" + memberName + "当前已取消了关注，您当前无法关闭，是否通知患者重新关注?";
        } else if (type == 7) {

            strMsg = "用户" + memberName + "当前已取消了关注，您当前无法视频通话，是否通知患者重新关注?";
        } else if (type == 8) {

            strMsg = "用户" + memberName + "当前已取消了关注，您当前无法开启会话，是否通知患者重新关注?";
        }
        // The same per-activity CDialog instance is closed before being reconfigured with the new
        // title, message and buttons.
        CDialog.getInstance(activity).closeDialog();
        CDialog.getInstance(activity).setHasTittle(true).setTitle("通知患者提示").setMessage(strMsg).setPositive("确定", new CDialog.PopDialogListener() {
            @Override
            public void onPopDialogButtonClick(int mode) {

                // The send request is passed to goAuthorization as the onGo callback rather than
                // issued directly.
                BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
                    @Override
                    public Object onGo() {

                        // BaseFragmentActivity is tested before BaseActivity, and each branch
                        // registers the request with that class's addSubscribe. An activity of
                        // neither type sends nothing and gets no feedback.
                        if (activity instanceof BaseFragmentActivity) {

                            ((BaseFragmentActivity) activity).addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi("")
                                    .sendScanShortMsgToMember(memberId)
                                    .compose(RxUtil.rxSchedulerHelper())
                                    .compose(RxUtil.handleResult())
                                    .subscribeWith(new CommonSubscriber<Object>(activity, true, "正在发送中...") {
                                        @Override
                                        public void onNext(Object o) {
                                            // The base CommonSubscriber handling runs first, and
                                            // the success toast follows it.
                                            super.onNext(o);

                                            ViewHub.showShortToast(activity, "发送成功");
                                        }
                                    }));

                        } else if (activity instanceof BaseActivity) {

                            ((BaseActivity) activity).addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi("")
                                    .sendScanShortMsgToMember(memberId)
                                    .compose(RxUtil.rxSchedulerHelper())
                                    .compose(RxUtil.handleResult())
                                    .subscribeWith(new CommonSubscriber<Object>(activity, true, "正在发送中...") {
                                        @Override
                                        public void onNext(Object o) {
                                            super.onNext(o);

                                            ViewHub.showShortToast(activity, "发送成功");
                                        }
                                    }));

                        }
                        // onGo must return an Object, and this callback has no result to give.
                        return null;
                    }
                }, activity);


            }
        }).setNegative("取消", null).show();

    }
}
