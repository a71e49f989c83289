/*
 * Settings screen. findViews and setViews bind each row to one shared click listener, which opens
 * the mobile-change, password-change, agreement, about-us and account-removal screens or shows a
 * contact popup. Logout first runs clearData to remove cached files and per-conversation
 * preference keys, then starts a LogoutTask on the application executor, then calls DemoHelper
 * logout. Whether that logout succeeds or fails, loginOut runs on the UI thread, opening the login
 * screen and calling killAllActivity. The contact popup dims the window through backgroundAlpha
 * and restores it when dismissed.
 */
package com.elrivia.be.act.person;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elrivia.be.AppManager;
import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.SDCardPath;
import com.elrivia.be.act.LoginActivity;
import com.elrivia.be.act.account.RemoveAccountActivity;
import com.elrivia.be.act.register.AgreementActivity;
import com.elrivia.be.act.register.ChangeMobileActivity;
import com.elrivia.be.act.register.ForgetPassowrdActivity;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.hyphenate.chatui.DemoHelper;
import com.elrivia.be.service.LogoutTask;
import com.elrivia.be.utils.CommonUtils;
import com.elrivia.be.utils.FunctionHelper;
import com.elrivia.be.utils.PreferenceUtils;
import com.elrivia.be.utils.ViewHub;
import com.hyphenate.EMCallBack;

import java.io.File;
import java.util.Map;

/**
 * 设置页
 */
public class SettingActivity extends BaseActivity {
    private ImageView mTopLeftIv;
    /**
     * Keeps this activity for use as the toast context inside the logout callback.
     */
    private SettingActivity activity;
    private TextView et_mobile;
    private TextView tv_logout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_setting);
        activity = this;
        findViews();
        setViews();
    }

    private void findViews() {
        TextView mTopTitleTv = this.findViewById(R.id.title_tv);
        mTopTitleTv.setText("设置");
        findViewById(R.id.view_yin).setOnClickListener(onClick);
        mTopLeftIv = this.findViewById(R.id.left_iv);
        mTopLeftIv.setVisibility(View.VISIBLE);
        mTopLeftIv.setImageResource(R.drawable.topbar_back);
        mTopLeftIv.setOnClickListener(onClick);

        et_mobile = this.findViewById(R.id.et_mobile);
        tv_logout = findViewById(R.id.tv_logout);
    }

    private void setViews() {
        // The account is read only when onCreate calls setViews, so this text is not refreshed
        // after returning from the mobile-change screen.
        et_mobile.setText("" + PreferenceUtils.getInstance().getAccount());
        findViewById(R.id.view_mobile).setOnClickListener(onClick);
        findViewById(R.id.view_chang_password).setOnClickListener(onClick);
        findViewById(R.id.view_protocol).setOnClickListener(onClick);
        findViewById(R.id.view_about).setOnClickListener(onClick);
        findViewById(R.id.view_contact_us).setOnClickListener(onClick);
        // The account-removal row is shown and clickable only when getAssistId() is 0; any other
        // value hides it without attaching a listener.
        if (PreferenceUtils.getInstance().getAssistId() != 0) {
            findViewById(R.id.delAccount).setVisibility(View.GONE);
        } else {
            findViewById(R.id.delAccount).setVisibility(View.VISIBLE);
            findViewById(R.id.delAccount).setOnClickListener(onClick);
        }
        tv_logout.setOnClickListener(onClick);
    }

    private View.OnClickListener onClick = v -> {
        switch (v.getId()) {
            case R.id.left_iv:
                finish();
                break;
            case R.id.view_mobile:
                startActivity(new Intent(XHThis, ChangeMobileActivity.class));
                break;
            case R.id.view_chang_password:
                // Password change reuses ForgetPassowrdActivity, telling it apart by the title
                // extra and a type of 1.
                Intent intent = new Intent(XHThis, ForgetPassowrdActivity.class);
                intent.putExtra("titleTxt", "修改密码");
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.view_protocol:
                Intent intent2 = new Intent(XHThis, AgreementActivity.class);
                intent2.putExtra(AgreementActivity.Extra_Type, AgreementActivity.TYPE_PROTOCOL);
                startActivity(intent2);
                break;
            case R.id.view_yin:
                Intent intent3 = new Intent(XHThis, AgreementActivity.class);
                intent3.putExtra(AgreementActivity.Extra_Type, AgreementActivity.TYPE_PERSONAL_INFO);
                startActivity(intent3);
                break;
            case R.id.view_about:
                startActivity(new Intent(XHThis, AboutUsActivity.class));
                break;
            case R.id.view_contact_us:
                showContactUsPopWindow();
                break;
            case R.id.delAccount:
                startActivity(new Intent(XHThis, RemoveAccountActivity.class));
                break;
            case R.id.tv_logout:
                // clearData runs synchronously first, the LogoutTask is only started, and
                // requestSuccess goes ahead without waiting for that task.
                clearData();
                LogoutTask logoutTask = new LogoutTask();
                logoutTask.executeOnExecutor(BWApplication.getInstance().getExecutorService());
                requestSuccess();
                break;
        }
    };

    private void clearData() {
        try {
            // A failure while deleting the cached PDF directory is printed and ignored, so logout
            // continues.
            File file = new File(SDCardPath.PDF_PATH_CACHE);
            if (file.exists()) {
                FunctionHelper.delFiles(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        BWApplication.curSubList.clear();
        // Each key is built as userObjId + "_" + map key + suffix; for example, user 42 and key
        // abc give "42_abc_IsSticky". The maps must still hold their entries here, because they
        // are cleared only after both loops.
        for (Map.Entry entry : BWApplication.setTophxList.entrySet()) {
            PreferenceUtils.getInstance().removeKey(PreferenceUtils.getInstance().
                    getUserObjId() + "_" + entry.getKey() + "_IsSticky");
        }
        for (Map.Entry entry : BWApplication.noDisturbHxList.entrySet()) {
            PreferenceUtils.getInstance().removeKey(PreferenceUtils.getInstance().
                    getUserObjId() + "_" + entry.getKey() + "_isNoInterruptions");
        }
        BWApplication.setTophxList.clear();
        BWApplication.noDisturbHxList.clear();
    }

    private void requestSuccess() {
        DemoHelper.getInstance().logout(true, new EMCallBack() {
            @Override
            public void onSuccess() {
                // runOnUiThread makes loginOut run on the UI thread whichever thread delivers the
                // callback.
                XHThis.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loginOut();
                    }
                });
            }

            @Override
            public void onError(int i, String s) {
                // A chat logout error is only reported with a toast; the user is still sent to the
                // login screen.
                XHThis.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewHub.showShortToast(activity, "IM退出失败");
                        loginOut();
                    }
                });
            }

            @Override
            public void onProgress(int i, String s) {

            }
        });
    }

    private void loginOut() {
        // LoginActivity is started before killAllActivity is called.
        startActivity(new Intent(XHThis, LoginActivity.class));
        AppManager.getInstance().killAllActivity();
    }

    /**
     * 弹出联系我们的界面
     */
    private void showContactUsPopWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_contactus, null);
        // The last argument makes the full-screen popup focusable.
        final PopupWindow popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        TextView item_ok = (TextView) view.findViewById(R.id.tv_item_ok);
        TextView item_cancel = (TextView) view.findViewById(R.id.tv_item_cancel);
        item_ok.setText("呼叫  " + PreferenceUtils.getInstance().getServicePhone() + "  ");
        item_ok.setOnClickListener(v -> {
            String telephone = PreferenceUtils.getInstance().getServicePhone();
            CommonUtils.dialPhoneNum(XHThis, telephone);
            popupWindow.dismiss();
        });
        item_cancel.setOnClickListener(v -> popupWindow.dismiss());
        // Dims the window to 70% before the popup is shown; the dismiss listener set below
        // restores it to 1.0.
        backgroundAlpha(0.7F);
        View ll_popup = view.findViewById(R.id.ll_popup);
        popupWindow.setOutsideTouchable(true);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // Dismiss when a touch is released outside the popup content
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The bounds of ll_popup are compared with the touch y; with a top of 800 and a
                // bottom of 1200, a release at y 500 dismisses the popup, while one at 900 does
                // not.
                int height = ll_popup.getTop();
                int bottom = ll_popup.getBottom();
                int y = (int) event.getY();
                Log.e("yu", "y=>" + y + "==>height==>" + height + "==>>bottom=>>" + bottom);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height || y > bottom) {
                        popupWindow.dismiss();
                    }
                }
                // Returning true consumes every touch on the popup's root view.
                return true;
            }
        });
        popupWindow.setOnDismissListener(() -> backgroundAlpha(1.0f));
    }

    @Override
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
