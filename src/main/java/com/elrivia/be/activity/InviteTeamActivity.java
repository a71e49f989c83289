/*
 * Displays a studio's image, name and responsible doctor from a StudioInfoBean passed in the
 * launching intent, and lets the user share an invitation link to that studio through WeChat. The
 * share button opens a full-screen popup anchored at the bottom, whose two choices call
 * wechatShare with 0 or 1 to pick a chat session or the timeline. wechatShare builds a web page
 * message whose link embeds the studio id. It sends the message with the IWXAPI instance created
 * and registered in onCreate.
 */
package com.elrivia.be.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elrivia.be.ConstData;
import com.elrivia.be.R;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.model.StudioInfoBean;
import com.elrivia.be.utils.GlideUtls;
import com.elrivia.be.utils.PreferenceUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class InviteTeamActivity extends BaseActivity {
    private IWXAPI wxApi = null;
    private ImageView iv_code;
    private TextView tv1,tv2;
    /**
     * Studio read from the serializable bean extra. It may be null, in which case the header stays
     * unfilled and wechatShare sends nothing.
     */
    private StudioInfoBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_team);
        iv_code=(ImageView)findViewById(R.id.iv_code);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        bean=(StudioInfoBean) getIntent().getSerializableExtra("bean");
        ((TextView) findViewById(R.id.title_tv)).setText("邀请团队成员");
        ((TextView) findViewById(R.id.right_tv)).setText("分享");
        tv1=(TextView)findViewById(R.id.tv1);
        tv2=(TextView)findViewById(R.id.tv2);
        ((ImageView) findViewById(R.id.right_tv_iv)).setImageResource(R.drawable.invi_share);
        findViewById(R.id.view_left).setOnClickListener(view -> finish());
        findViewById(R.id.view_right).setOnClickListener(view -> showHeaderPopWindow());
        if(bean!=null){
            GlideUtls.glideCirclePic(XHThis,bean.getFilePath(),iv_code, R.drawable.nopic);
            // The empty-string concatenation converts the name to a String, so a null name shows
            // as the word null.
            tv1.setText(""+bean.getStudioName());
            tv2.setText("负责人："+bean.getDoctorName());
        }
        // Reveals the share text and icon that sit with view_right, whose click opens the share
        // popup.
        findViewById(R.id.right_tv).setVisibility(View.VISIBLE);
        findViewById(R.id.right_tv_iv).setVisibility(View.VISIBLE);
    }

    private void showHeaderPopWindow() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_code_share, null);
        // A focusable full-screen popup. The outer view, the cancel item and outside touches all
        // dismiss it, and the dismiss listener restores the window alpha that is dimmed to 0.7
        // just before showing.
        final PopupWindow mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        View itemPopContacts = contentView.findViewById(R.id.v_01);
        View itemPopGallery = contentView.findViewById(R.id.v_02);
        TextView itemPopCancel = (TextView) contentView.findViewById(R.id.item_popupwindows_4);

        itemPopContacts.setOnClickListener(v -> {
            mPopWindow.dismiss();
            wechatShare(0);
        });
        itemPopGallery.setOnClickListener(v -> {
            mPopWindow.dismiss();
            wechatShare(1);
        });
        itemPopCancel.setOnClickListener(v -> mPopWindow.dismiss());
        contentView.findViewById(R.id.view).setOnClickListener(v -> mPopWindow.dismiss());
        contentView.findViewById(R.id.ll_popup);
        mPopWindow.setOutsideTouchable(true);
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        backgroundAlpha(0.7f);
        mPopWindow.setAnimationStyle(R.style.mypopwindow_anim_style1);
        mPopWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        mPopWindow.setOnDismissListener(() -> backgroundAlpha(1f));
    }
    private void wechatShare(int flag) {
        // Without a studio there is no id for the invitation link, so the method returns before
        // building a message.
        if(bean==null){
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        String desc="我是"+PreferenceUtils.getInstance().getNickName()+"医生，我在博尔医生创建了我的私人互联网工作室，邀请您注册加入";
        // The link opens the scan page on Host_URL, with the studio id as a parameter inside the
        // hash route. For example, studio 42 gives
        // .../yy/views/scan.html#/scanreg?from=studio&studio_id=42.
        String servce_url=ConstData.Host_URL+"/yy/views/scan.html"+"#/scanreg?from=studio"+"&studio_id="+bean.getStudioId();
        webpage.webpageUrl = servce_url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        // 标题
        String title = "邀请您加入我的工作室";
        msg.title = title;
        // 描述
        String description = desc;
        msg.description = description;
        //设置缩略图
        msg.setThumbImage(BitmapFactory.decodeResource(getResources(), R.drawable.ic_small_launcher));
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction tag for this request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // flag 0, from the first popup item, sends to a chat session. Any other value, including 1
        // from the second item, posts to the timeline.
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);

    }
}
