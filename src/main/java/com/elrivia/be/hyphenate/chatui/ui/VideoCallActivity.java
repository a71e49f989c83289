package com.elrivia.be.hyphenate.chatui.ui;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.eventbus.BusEvent;
import com.elrivia.be.eventbus.EventBusId;
import com.elrivia.be.utils.GlideUtls;
import com.hyphenate.chat.EMClient;

/**
 * The video consultation call with a patient ("username", "hz_name", "hz_head"). An outgoing call
 * ("isComingCall" false) is placed on open. While it runs, BWApplication.isStartingVideoId holds
 * its order id ("orderId"); hanging up, or event Set_Finish_Video (another call is being started), ends it.
 * Reopened without extras (back from the background), it stays on the running order.
 */
public class VideoCallActivity extends BaseActivity {
    private int orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_call_activity);

        String username = getIntent().getStringExtra("username");
        orderId = getIntent().getIntExtra("orderId", BWApplication.isStartingVideoId);
        boolean isComingCall = getIntent().getBooleanExtra("isComingCall", false);

        ((TextView) findViewById(R.id.video_call_name)).setText(getIntent().getStringExtra("hz_name"));
        GlideUtls.glideCirclePic(this, getIntent().getStringExtra("hz_head"),
                (ImageView) findViewById(R.id.video_call_head), R.drawable.ic_header_default);
        findViewById(R.id.video_call_hang_up).setOnClickListener(v -> hangUp());

        if (!isComingCall && username != null) {
            EMClient.getInstance().callManager().makeVideoCall(username);
        }
        if (orderId > 0) {
            BWApplication.isStartingVideoId = orderId;
        }
    }

    private void hangUp() {
        EMClient.getInstance().callManager().endCall();
        if (orderId > 0 && BWApplication.isStartingVideoId == orderId) {
            BWApplication.isStartingVideoId = -1;
        }
        finish();
    }

    @Override
    public void onEventMainThread(BusEvent event) {
        if (event != null && event.id == EventBusId.Set_Finish_Video) {
            hangUp();
            return;
        }
        super.onEventMainThread(event);
    }

    @Override
    public void onBackPressed() {
        hangUp();
    }
}
