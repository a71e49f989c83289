/*
 * Shows the user's point totals and lets them request an exchange only once a bank card is bound,
 * the balance is at least 1000 and Auth_Status is 2. Each time the screen resumes, two background
 * tasks run on the application executor. One sets hasDefault from the bank-card check. The other
 * loads PointData, fills the three counters and enables the detail tabs. The shared click listener
 * reads hasDefault and mPointData, so what the apply button does depends on whether those tasks
 * have finished. A BROADCAST_REFRESH_MINESCORE broadcast reloads the points while the activity is
 * alive.
 */
package com.elrivia.be.act.person;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.activity.CashHistoryActivity;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.dialog.LoadingDialog;
import com.elrivia.be.presenter.api.DoctorApi;
import com.elrivia.be.presenter.data.PointData;
import com.elrivia.be.utils.AuthStatusUtls;
import com.elrivia.be.utils.StringUtil;

/**
 * 我的积分
 */
public class MineScoreActivity extends BaseActivity {

    private ImageView mTopLeftIv;
    private TextView use_num_tv, using_num_tv, used_num_tv, tv_apply;
    /**
     * Stays null until a DataGetAsyncTask returns "Request Success" with data; while it is null
     * the apply button does nothing once the bank-card check passes.
     */
    private PointData mPointData;
    /**
     * Stays false until DataCheckGetAsyncTask reports a bound card; while false, the apply button
     * only shows the bind-card popup and never looks at the points.
     */
    private boolean hasDefault = false;
    private LinearLayout tab1, tab2;
    /**
     * One listener serves every clickable view on the screen and dispatches on the view id.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.right_tv:
                    Intent intent = new Intent(XHThis, CashHistoryActivity.class);
                    startActivity(intent);
                    break;
                case R.id.left_iv:
                    finish();
                    break;
                // Both tabs open PointDetailActivity, differing only in the "type" extra ("all" or
                // "keYong"); they stay disabled until refreshUI sees allowQuery equal to "1".
                case R.id.tab1:
                    Intent intent1 = new Intent(XHThis, PointDetailActivity.class);
                    intent1.putExtra("type", "all");
                    startActivity(intent1);
                    break;
                case R.id.tab2:
                    Intent intent2 = new Intent(XHThis, PointDetailActivity.class);
                    intent2.putExtra("type", "keYong");
                    startActivity(intent2);
                    break;
                case R.id.score_right_rl:
                    break;
                case R.id.tv_apply:
                    // Only the callback passed to checkAuthState runs the exchange checks, in a
                    // fixed order: bank card first, then balance, then Auth_Status, and the first
                    // failing check shows its popup and stops.
                    AuthStatusUtls.checkAuthState(XHThis, "暂未认证，不可申请兑换", new AuthStatusUtls.GoNext() {
                        @Override
                        public void go() {
                            if (!hasDefault) {
                                showTipPopWindow();
                            } else {
                                if (mPointData != null) {
                                    // The balance string is parsed as an integer; for example
                                    // "999" gives 999 < 1000 and shows the shortfall popup, while
                                    // "1000" passes on to the auth check.
                                    if (Integer.valueOf(mPointData.getIntegralBalancep()) < 1000) {
                                        showLessPointPopWindow("时长不足提示", "时长未达到1000时长，不能兑换。");
                                        return;
                                    }
                                    if (BWApplication.getInstance().getUserData().getAuth_Status() != 2) { // 0 未认证 1 认证中 2已认证 3 已驳回
                                        showLessPointPopWindow("温馨提示", "未进行实名认证，不能兑换");
                                        return;
                                    }
                                    // The "score" extra is built from getAvailableIntegral, not
                                    // from the balance checked above, and is turned into a string
                                    // by concatenation.
                                    Intent intent = new Intent(XHThis, PointApplyActivity.class);
                                    intent.putExtra("score", "" + mPointData.getAvailableIntegral());
                                    startActivity(intent);
                                }
                            }
                        }
                    });
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_mine_score);

        // The receiver is registered here and unregistered in onDestroy, so refresh broadcasts
        // only arrive while this activity exists.
        registerBoradcast();
        findViews();
        setViews();
    }

    private void registerBoradcast() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("BROADCAST_REFRESH_MINESCORE");
        registerReceiver(broadcastReceiver, myIntentFilter);
    }

    private void findViews() {
        ((TextView) findViewById(R.id.title_tv)).setText("工作室业绩");
        // The top-right text view becomes the exchange-history link; its clicks open
        // CashHistoryActivity through the shared listener.
        findViewById(R.id.right_tv).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.right_tv)).setText("兑换历史");
        ((TextView) findViewById(R.id.right_tv)).setTextColor(ContextCompat.getColor(XHThis, R.color.color_main));
        ((TextView) findViewById(R.id.right_tv)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        findViewById(R.id.right_tv).setOnClickListener(onClick);

        mTopLeftIv = (ImageView) findViewById(R.id.left_iv);
        mTopLeftIv.setVisibility(View.VISIBLE);
        mTopLeftIv.setImageResource(R.drawable.topbar_back);
        mTopLeftIv.setOnClickListener(onClick);

        use_num_tv = (TextView) findViewById(R.id.use_num_tv);
        using_num_tv = (TextView) findViewById(R.id.using_num_tv);
        used_num_tv = (TextView) findViewById(R.id.used_num_tv);
        tv_apply = (TextView) findViewById(R.id.tv_apply);
        tab1 = (LinearLayout) findViewById(R.id.tab1);
        tab2 = (LinearLayout) findViewById(R.id.tab2);
    }

    private void setViews() {
        tv_apply.setOnClickListener(onClick);
        tab1.setOnClickListener(onClick);
        tab2.setOnClickListener(onClick);
        findViewById(R.id.score_right_rl).setOnClickListener(onClick);
        // Both tabs start disabled so the point details cannot be opened before the server has
        // answered with allowQuery.
        tab1.setEnabled(false);
        tab2.setEnabled(false);
    }

    /**
     * Inflates pop_score_rule with the given title and message, shows it centred over parent_ll,
     * and dims the activity to 0.7 alpha until the popup is dismissed.
     */
    private void showLessPointPopWindow(String title, String tip) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_score_rule, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        /** 设置数据 **/
        TextView tv_cancel = (TextView) contentView.findViewById(R.id.tv_cancel);
        final TextView tv_title = (TextView) contentView.findViewById(R.id.title);
        final TextView tv_content = (TextView) contentView.findViewById(R.id.tv_content);
        tv_title.setText(title);
        tv_content.setText(tip);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // The popup gets a semi-transparent black background, and outside touches are allowed to
        // dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x33000000));
        /** 设置点击屏幕窗口消失 **/
        popupWindow.setOutsideTouchable(true);

        // 测量View的宽高
        try {
            contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        } catch (Exception e) {
        }

        float bgAlpha = 0.7f;//0.0-1.0
        backgroundAlpha(bgAlpha);

        popupWindow.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.CENTER,
                0, 0);

        // The alpha goes back to 1.0 on every dismissal, whether it comes from the cancel button
        // or from an outside touch.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1.0f);
            }
        });


    }

    /**
     * Needs a non-null mPointData, which the caller checks. The tabs are enabled only when
     * allowQuery is exactly "1"; null, empty or any other value disables them again.
     */
    private void refreshUI() {
        use_num_tv.setText("" + mPointData.getIntegralBalancep());
        using_num_tv.setText("" + mPointData.getZtIntegral());
        used_num_tv.setText("" + mPointData.getPresentIntegral());
        if (!StringUtil.isEmpty(mPointData.getAllowQuery()) && mPointData.getAllowQuery().equals("1")) {
            tab1.setEnabled(true);
            tab2.setEnabled(true);
        } else {
            tab1.setEnabled(false);
            tab2.setEnabled(false);
        }

    }

    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context localContext, Intent intent) {

            if (intent.getAction().equals("BROADCAST_REFRESH_MINESCORE")) {
                // Each broadcast starts a fresh load, which shows the loading dialog again.
                new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService());
            }
        }
    };

    /**
     * Each run owns its own DoctorApi; a "Request Success" status means the parsed PointData can
     * be read from that same instance.
     */
    private class DataGetAsyncTask extends AsyncTask<String, String, String> {
        DoctorApi restApi = new DoctorApi();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadingDialog.getInstance(XHThis).start("加载中");
        }

        @Override
        protected String doInBackground(String... params) {
            // All the arguments are fixed, so every load asks for the same query; the call returns
            // a status string, not the data itself.
            return restApi.myPointsPost(String.valueOf(1), "", "all", 0, "", 0);
        }

        @Override
        protected void onPostExecute(String result) {
            LoadingDialog.getInstance(XHThis).stop();
            // Any status other than "Request Success" is shown as a toast and closes the screen,
            // so a failed load never leaves stale numbers on view.
            if (result.equals("Request Success")) {
                mPointData = restApi.getPointData();
                if (mPointData != null) {
                    refreshUI();
                }
            } else {
                Toast.makeText(BWApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
                MineScoreActivity.this.finish();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Shows a full-screen popup asking the user to bind a bank card. The title and OK button are
     * hidden, and the relabelled cancel button dismisses the popup and then opens
     * MineBankcardActivity.
     */
    private void showTipPopWindow() {


        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_common_dlg, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        TextView tvOk = (TextView) contentView.findViewById(R.id.tv_item_ok);
        TextView tvCancel = (TextView) contentView.findViewById(R.id.tv_item_cancel);
        TextView tvTitle = (TextView) contentView.findViewById(R.id.tv_title);
        TextView tvContent = (TextView) contentView.findViewById(R.id.tv_content);
        tvTitle.setVisibility(View.GONE);
        tvOk.setVisibility(View.GONE);
        tvCancel.setText("确定");
        tvContent.setText("请先通过绑定银行卡再进行时长兑换操作！");
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent intent = new Intent(XHThis, MineBankcardActivity.class);
                startActivity(intent);
            }
        });
        View ll_popup = contentView.findViewById(R.id.ll_popup);
        popupWindow.setOutsideTouchable(true);

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        // On ACTION_UP the popup is dismissed when the release point lies above or below ll_popup,
        // comparing only y. For example, with top 600 and bottom 1000, a release at y=300
        // dismisses it, while one at y=800 keeps it open. Returning true consumes every touch.
        contentView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int height = ll_popup.getTop();
                int bottom = ll_popup.getBottom();
                int y = (int) event.getY();
                Log.e("yu", "y=>" + y + "==>height==>" + height + "==>>bottom=>>" + bottom);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // dismiss when released outside the popup content
                    if (y < height || y > bottom) {
                        popupWindow.dismiss();
                    }
                }
                return true;
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both tasks run on every resume, so coming back from MineBankcardActivity or
        // PointApplyActivity refreshes hasDefault and the totals. Their completion order is not
        // fixed.
        new DataCheckGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService());
        new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService());
    }

    /**
     * Runs without a loading dialog; on any non-success status hasDefault keeps its previous
     * value.
     */
    private class DataCheckGetAsyncTask extends AsyncTask<String, String, String> {
        DoctorApi restApi = new DoctorApi();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return restApi.isBindBankGet();
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("Request Success")) {
                hasDefault = restApi.getDataBoolean();
            }
            super.onPostExecute(result);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Any exception thrown while unregistering is ignored, so teardown always finishes.
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
        }
    }
}
