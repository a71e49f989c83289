/*
 * Gates a doctor's action on the authentication status exposed by BWApplication. Depending on that
 * status, it either runs the caller's GoNext or shows a one-button PublicDialog whose positive
 * button opens an activity. The first checkAuthState acts only when isNoPass_Auth_Status holds: it
 * goes through BaseHttpUtils.goAuthorization, fetches the doctor's files, stores the returned
 * auth_status in PreferenceUtils, then hands off to showAuthStausDialog, which checks the status
 * again before choosing between the dialog and GoNext. showSignDialog applies the same check but
 * leads to OpenSignAty. The five-argument checkAuthState decides from PassorChecking_Auth_Status
 * and forwards its origin and material to AuthProfessionActivity.
 */
package com.elrivia.be.utils;

import android.app.Activity;
import android.content.Intent;

import com.elrivia.be.BWApplication;
import com.elrivia.be.act.material.model.MaterialBean;
import com.elrivia.be.act.person.AuthProfessionActivity;
import com.elrivia.be.act.sign.OpenSignAty;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.base.BaseFragmentActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.model.DoctorInfoBean;
import com.elrivia.be.dialog.PublicDialog;
import com.elrivia.be.http.BaseHttpUtils;

public class AuthStatusUtls {

    /**
     * Callback that runs in place of the dialog when the status check lets the action go ahead.
     */
    public interface GoNext  {
        void go();
    }

    /**
     * 认证未通过时先刷新认证状态，再弹出提示；否则直接继续
     */
    public static void checkAuthState(Activity context, String message, GoNext goNext) {
        // Only the no-pass case triggers a network refresh; any other status continues at once
        // without a request.
        if (BWApplication.isNoPass_Auth_Status()){
            // The request is registered through addSubscribe, which only BaseActivity and
            // BaseFragmentActivity provide here. An Activity of any other type with a no-pass
            // status gets no request, no dialog and no GoNext call.
            if (context instanceof BaseActivity){
                // The fetch sits inside the goAuthorization callback, so it happens only when that
                // helper invokes onGo.
                BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
                    @Override
                    public Object onGo() {
                        ((BaseActivity)context).addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi("checkAuthState")
                                .getDoctorFiles(BWApplication.getCurrentUserId())
                                .compose(RxUtil.rxSchedulerHelper())
                                .compose(RxUtil.handleResult())
                                .subscribeWith(new CommonSubscriber<DoctorInfoBean>(context) {

                                    @Override
                                    public void onNext(DoctorInfoBean doctorInfoBean) {
                                        super.onNext(doctorInfoBean);
                                        // A null body leaves the stored status unchanged, so the
                                        // check that follows sees whatever was saved before.
                                        if (doctorInfoBean != null){
                                            PreferenceUtils.getInstance().saveAuth_Status(doctorInfoBean.getAuth_status());
                                        }
                                        // Saving comes first because showAuthStausDialog repeats
                                        // the status check instead of trusting the outcome of the
                                        // earlier one.
                                        showAuthStausDialog(context, message, goNext);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        super.onError(e);
                                        // A failed request still ends in the dialog-or-continue
                                        // step, decided by the status stored before the request.
                                        showAuthStausDialog(context, message, goNext);
                                    }

                                }));
                        return null;
                    }
                },context);
            } else  if (context instanceof BaseFragmentActivity){
                // Same sequence as the BaseActivity branch, with the cast to BaseFragmentActivity
                // needed for addSubscribe.
                BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
                    @Override
                    public Object onGo() {
                        ((BaseFragmentActivity)context).addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi("checkAuthState")
                                .getDoctorFiles(BWApplication.getCurrentUserId())
                                .compose(RxUtil.rxSchedulerHelper())
                                .compose(RxUtil.handleResult())
                                .subscribeWith(new CommonSubscriber<DoctorInfoBean>(context) {

                                    @Override
                                    public void onNext(DoctorInfoBean doctorInfoBean) {
                                        super.onNext(doctorInfoBean);
                                        if (doctorInfoBean != null){
                                            PreferenceUtils.getInstance().saveAuth_Status(doctorInfoBean.getAuth_status());
                                        }
                                        showAuthStausDialog(context, message, goNext);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        super.onError(e);
                                        showAuthStausDialog(context, message, goNext);
                                    }

                                }));
                        return null;
                    }
                },context);
            }

        } else {
            // A null GoNext makes the passing case do nothing.
            if (goNext != null){
                goNext.go();
            }
        }
    }

    /**
     * 弹出提示信息
     */
    public static void showAuthStausDialog(Activity context, String message, GoNext goNext) {
        // The status is checked again here, so a caller that arrives after a refresh continues
        // through GoNext once the status no longer reads as no-pass.
        if (BWApplication.isNoPass_Auth_Status()){
            PublicDialog.getInstance(context)
                    .setType(PublicDialog.ONE_TYPE)
                    .setHasTittle(false)
                    .setTitle("")
                    .setMessage(message)
                    .setNegative("", new PublicDialog.PopDialogListener() {
                        @Override
                        public void onPopDialogButtonClick(int which) {

                        }
                    })
                    .setPositive("", new PublicDialog.PopDialogListener() {
                        @Override
                        public void onPopDialogButtonClick(int which) {
                            // Only the positive button acts: it opens AuthProfessionActivity with
                            // no extras. Neither button calls GoNext.
                            context.startActivity(new Intent(context, AuthProfessionActivity.class));
                        }
                    }).show();
        } else {
            if (goNext != null){
                goNext.go();
            }
        }
    }


    /**
     * 签约
     */
    public static void showSignDialog(Activity context, String message, GoNext goNext){
        // Same gate as showAuthStausDialog, but the positive button leads to OpenSignAty instead
        // of the authentication screen.
        if (BWApplication.isNoPass_Auth_Status()){
            PublicDialog.getInstance(context)
                    .setType(PublicDialog.ONE_TYPE)
                    .setHasTittle(false)
                    .setTitle("")
                    .setMessage(message)
                    .setNegative("", new PublicDialog.PopDialogListener() {
                        @Override
                        public void onPopDialogButtonClick(int which) {

                        }
                    })
                    .setPositive("", new PublicDialog.PopDialogListener() {
                        @Override
                        public void onPopDialogButtonClick(int which) {
                            Intent intent = new Intent(context, OpenSignAty.class);
                            context.startActivity(intent);
                        }
                    }).show();
        } else {
            if (goNext != null){
                goNext.go();
            }
        }
    }

    /**
     * Variant without a network refresh: it decides purely from the current status and passes the
     * caller's origin and material on to the authentication screen.
     */
    public static void checkAuthState(Activity context, String message, String from, MaterialBean materialBean, GoNext goNext) {
        // The dialog shows whenever PassorChecking_Auth_Status returns false, which is a different
        // test from the isNoPass_Auth_Status check used by the other methods.
        if (!BWApplication.PassorChecking_Auth_Status()) {
            PublicDialog.getInstance(context)
                    .setType(PublicDialog.ONE_TYPE)
                    .setHasTittle(false)
                    .setTitle("")
                    .setMessage(message)
                    .setNegative("", new PublicDialog.PopDialogListener() {
                        @Override
                        public void onPopDialogButtonClick(int which) {

                        }
                    })
                    .setPositive("", new PublicDialog.PopDialogListener() {
                        @Override
                        public void onPopDialogButtonClick(int which) {
                            // The extras go under "from" and "obj". This putExtra overload
                            // accepting a MaterialBean means the bean type is Serializable or
                            // Parcelable.
                            Intent intent = new Intent(context, AuthProfessionActivity.class).putExtra("from", from).putExtra("obj", materialBean);
                            context.startActivity(intent);
                        }
                    }).show();
        } else {
            // Unlike the other methods, goNext is called without a null check, so callers must
            // pass a non-null GoNext.
            goNext.go();
        }
    }
}
