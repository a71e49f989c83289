/*
 * Shows the assistant screen, whose bottom button opens a popup offering to call the helper phone
 * number stored in `PreferenceUtils`. While the popup is open the whole window's alpha is lowered
 * through the overridden `backgroundAlpha`, and it is restored when the popup is dismissed. A
 * release of a touch above or below the popup's `ll_popup` panel also dismisses it.
 */
package com.elrivia.be.act.person;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.utils.CommonUtils;
import com.elrivia.be.utils.PreferenceUtils;

public class MineAssistantActivity extends BaseActivity {


    private ImageView mTopLeftIv;
    private TextView tv_contact;


    /**
     * The back icon closes the screen, and the bottom text opens the contact popup.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.left_iv) {
                finish();
            } else if(id == R.id.public_bottom_tv){
                showContactUsPopWindow();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_mine_assistant);
        findViews();
        setViews();

    }

    private void findViews() {
        ((TextView) findViewById(R.id.title_tv)).setText("医生助理");

        mTopLeftIv = (ImageView) findViewById(R.id.left_iv);
        mTopLeftIv.setVisibility(View.VISIBLE);
        mTopLeftIv.setImageResource(R.drawable.topbar_back);
        mTopLeftIv.setOnClickListener(onClick);

        tv_contact = (TextView)findViewById(R.id.public_bottom_tv);
        tv_contact.setText("联系助理");
    }

    private void setViews() {
        tv_contact.setOnClickListener(onClick);
    }

    private void showContactUsPopWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_contactus, null);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        TextView mTvOk = view.findViewById(R.id.tv_item_ok);
        TextView mTvCencel = view.findViewById(R.id.tv_item_cancel);
        // The number is read once here for the label and again when tapped for dialing, so both
        // show the stored value at those two moments.
        mTvOk.setText("联系"+ PreferenceUtils.getInstance().getHelperPhone());
        mTvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = PreferenceUtils.getInstance().getHelperPhone();
                CommonUtils.dialPhoneNum(XHThis, phone);
                popupWindow.dismiss();
            }
        });
        mTvCencel.setOnClickListener(v -> popupWindow.dismiss());
        //设置背景灰化
        View ll_popup = view.findViewById(R.id.ll_popup);
        backgroundAlpha(0.7f);
        //设置动画
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style1);
        popupWindow.setOutsideTouchable(true);

        // The view is measured with EXACTLY at screen size, so its measured height equals
        // `screenHeight`. The y offset is therefore `screenHeight/2 - screenHeight/2`, which is 0
        // for any height (1920 gives 960-960; 1921 gives 960-960 with integer division).
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        int popupHeight = view.getTop();
        view.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.EXACTLY));
        int popupBottom = popupHeight + view.getMeasuredHeight();
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, screenHeight/2 - (popupBottom - popupHeight)/2);
        // Consumes every touch on the popup's root view. On ACTION_UP it dismisses only when y
        // lies above `ll_popup`'s top or below its bottom; x is ignored. With top 1200 and bottom
        // 1800, a release at y 500 dismisses and one at 1500 does not.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = ll_popup.getTop();
                int bottom =ll_popup.getBottom();
                int y = (int)event.getY();
                Log.e("yu", "y=>" + y+"==>height==>"+height+"==>>bottom=>>"+bottom);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y<height||y>bottom) {
                        popupWindow.dismiss();
                    }
                }
                return true;
            }
        });
        //添加pop窗口关闭事件
        popupWindow.setOnDismissListener(() -> backgroundAlpha(1f));
    }

    /**
     * Dims or restores the whole activity window by setting its alpha attribute: 0.7 while the
     * popup is shown, 1 on dismiss.
     */
    @Override
    public void backgroundAlpha(float bgAlpha)
    {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
