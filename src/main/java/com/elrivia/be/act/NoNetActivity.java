/*
 * Shows a no-network screen with a retry button, a network check and a shortcut to Wi-Fi settings.
 * When NetUtls reports a connection, the retry button posts a data-refresh event on the default
 * EventBus. Otherwise it toasts a description of the current network state. Tapping the check text
 * writes that same description into tv_net_des. A link inside the check text opens the system
 * Wi-Fi settings. When the screen is destroyed, it calls moveAppToFront if
 * BWApplication.isStartingVideoId is -1.
 */
package com.elrivia.be.act;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.eventbus.BusEvent;
import com.elrivia.be.eventbus.EventBusId;
import com.elrivia.be.utils.NetUtls;
import com.elrivia.be.utils.ViewHub;

import de.greenrobot.event.EventBus;

public class NoNetActivity extends BaseActivity {

    /**
     * Holds this instance so the anonymous listeners below can pass it to NetUtls and ViewHub as
     * the context.
     */
    NoNetActivity activity;

    /**
     * Receives the status text written by the tv_net_check click listener; it is assigned in
     * onCreate before any listener can run.
     */
    TextView tv_net_des;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static field is read at destroy time, so its value then, not at creation, decides
        // whether moveAppToFront runs.
        if(BWApplication.isStartingVideoId==-1){
            moveAppToFront();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_net);
        activity = this;
        tv_net_des = findViewById(R.id.tv_net_des);
        TextView tv_net_check = findViewById(R.id.tv_net_check);
        // Without LinkMovementMethod the ClickableSpan added below would not receive taps.
        tv_net_check.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        // The padding spaces fall inside the span range, so they take the link colour and respond
        // to taps as well.
        SpannableString spannableString = new SpannableString(" 网络设置 ");
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Colours only the span with blue_36f and turns off the default link underline.
                ds.setColor(getResources().getColor(R.color.blue_36f));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);

                startActivity(intent);
            }
        }, 0, spannableString.length(), 33);
        // The plain text and the span are appended in this order so the link sits between the two
        // plain parts.
        spannableStringBuilder.append("还不能解决问题？\n去看看");
        spannableStringBuilder.append(spannableString);
        spannableStringBuilder.append("有没有打开");
        tv_net_check.setText(spannableStringBuilder);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_re_load).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A connected state skips the diagnosis: only the refresh event is posted, and
                // this screen stays open.
                if (NetUtls.isConnected(activity)) {
                    EventBus.getDefault().post(BusEvent.getEvent(EventBusId.Set_Data_Refesh));
                } else {
                    StringBuilder stringBuilder = new StringBuilder();
                    // Availability is checked before type. If the type matches none of the five
                    // listed values, the builder stays empty and the toast gets an empty string.
                    if (!NetUtls.isAvailable(activity)) {
                        stringBuilder.append("当前网络不可用");
                    } else {
                        NetUtls.NetWorkType networkType = NetUtls.getNetworkType(activity);
                        if (networkType == NetUtls.NetWorkType.UN_KNOWN) {
                            stringBuilder.append("当前网络为未知网络");
                        } else if (networkType == NetUtls.NetWorkType.WIFI) {
                            stringBuilder.append("当前网络为WIFi网络");
                        } else if (networkType == NetUtls.NetWorkType.NET_4_G) {
                            stringBuilder.append("当前网络为4G数据流量");
                        } else if (networkType == NetUtls.NetWorkType.NET_3_G) {
                            stringBuilder.append("当前网络为3G数据流量");
                        } else if (networkType == NetUtls.NetWorkType.NET_2_G) {
                            stringBuilder.append("当前网络为2G数据流量");
                        }
                    }
                    ViewHub.showShortToast(activity, stringBuilder.toString());
                }
            }
        });
        // This view also carries the link span. This listener writes the status into tv_net_des
        // instead of a toast, and it never posts a refresh.
        findViewById(R.id.tv_net_check).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuilder stringBuilder = new StringBuilder();
                if (!NetUtls.isAvailable(activity)) {
                    stringBuilder.append("当前网络不可用");
                } else {
                    NetUtls.NetWorkType networkType = NetUtls.getNetworkType(activity);
                    if (networkType == NetUtls.NetWorkType.UN_KNOWN) {
                        stringBuilder.append("当前网络为未知网络");
                    } else if (networkType == NetUtls.NetWorkType.WIFI) {
                        stringBuilder.append("当前网络为WIFi网络");
                    } else if (networkType == NetUtls.NetWorkType.NET_4_G) {
                        stringBuilder.append("当前网络为4G数据流量");
                    } else if (networkType == NetUtls.NetWorkType.NET_3_G) {
                        stringBuilder.append("当前网络为3G数据流量");
                    } else if (networkType == NetUtls.NetWorkType.NET_2_G) {
                        stringBuilder.append("当前网络为2G数据流量");
                    }
                }
                tv_net_des.setText(stringBuilder.toString());
            }
        });
    }
}
