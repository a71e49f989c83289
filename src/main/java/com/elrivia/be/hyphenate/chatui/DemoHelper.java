package com.elrivia.be.hyphenate.chatui;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.elrivia.be.BWApplication;
import com.elrivia.be.hyphenate.chatui.ui.ChatActivity;
import com.elrivia.be.hyphenate.easeui.domain.EaseUser;
import com.elrivia.be.utils.FunctionHelper;
import com.elrivia.be.utils.PreferenceUtils;
import com.elrivia.be.utils.StringUtil;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;

import java.util.Map;

/**
 * App-wide chat helper: IM logout, the new-message alerts (notifier) and the current IM user's
 * profile.
 */
public class DemoHelper {
    private static DemoHelper instance;

    private final Notifier notifier = new Notifier();
    private final UserProfileManager userProfileManager = new UserProfileManager();
    private Handler handler;
    private String currentUserName;

    public static synchronized DemoHelper getInstance() {
        if (instance == null) {
            instance = new DemoHelper();
        }
        return instance;
    }

    /**
     * The alerts are posted through a handler on this looper (the main one, from MainActivity).
     */
    public void initHandler(Looper looper) {
        handler = new Handler(looper);
    }

    public void setCurrentUserName(String username) {
        currentUserName = username;
    }

    public Notifier getNotifier() {
        return notifier;
    }

    public UserProfileManager getUserProfileManager() {
        return userProfileManager;
    }

    /**
     * Logs out of the IM client and drops the current user's profile. callback may be null.
     */
    public void logout(boolean unbindDeviceToken, final EMCallBack callback) {
        EMClient.getInstance().logout(unbindDeviceToken, new EMCallBack() {
            @Override
            public void onSuccess() {
                userProfileManager.reset();
                if (callback != null) callback.onSuccess();
            }

            @Override
            public void onError(int code, String error) {
                if (callback != null) callback.onError(code, error);
            }

            @Override
            public void onProgress(int progress, String status) {
                if (callback != null) callback.onProgress(progress, status);
            }
        });
    }

    private void runOnHandler(Runnable r) {
        if (handler != null) handler.post(r);
        else r.run();
    }

    /**
     * Alerts for chat messages: a short vibration with the notification tone, and system
     * notifications for the IM command messages.
     */
    public class Notifier {
        private static final String CHANNEL_ID = "chat_notify";

        public void vibrateAndPlayTone(EMMessage message) {
            runOnHandler(() -> {
                Context context = BWApplication.getInstance();
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null && vibrator.hasVibrator()) {
                    vibrator.vibrate(180);
                }
                Ringtone ringtone = RingtoneManager.getRingtone(context,
                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                if (ringtone != null) ringtone.play();
            });
        }

        /**
         * Shows a notification with the message's "notifyText" attribute (or its action). A tap
         * opens the chat with the sender, the same way the in-app reminder does. The flag is not
         * used (both callers pass false).
         */
        public void notifyXHJK(final EMMessage message, boolean flag) {
            runOnHandler(() -> {
                Context context = BWApplication.getInstance();
                Map<String, Object> ext = message.ext();
                String text = FunctionHelper.getValueByKeyFromMap(ext, "notifyText");
                if (TextUtils.isEmpty(text) && message.getBody() instanceof EMCmdMessageBody) {
                    text = ((EMCmdMessageBody) message.getBody()).action();
                }
                String mid = FunctionHelper.getValueByKeyFromMap(ext, "mid");
                Intent intent = new Intent(context, ChatActivity.class)
                        .putExtra("userId", message.getFrom())
                        .putExtra("chatType", 1)
                        .putExtra("EXTRA_Chat_Get", true)
                        .putExtra("hz_mid", StringUtil.isEmpty(mid) ? 0 : Integer.parseInt(mid))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent pending = PendingIntent.getActivity(context, message.getMsgId().hashCode(), intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                            context.getApplicationInfo().loadLabel(context.getPackageManager()),
                            NotificationManager.IMPORTANCE_DEFAULT));
                }
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setSmallIcon(android.R.drawable.stat_notify_chat)
                        .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                        .setContentText(text)
                        .setAutoCancel(true)
                        .setContentIntent(pending);
                manager.notify(message.getMsgId().hashCode(), builder.build());
            });
        }
    }

    /**
     * The logged-in IM user's profile: user name with the doctor's nickname.
     */
    public class UserProfileManager {
        private EaseUser currentUser;

        /**
         * Loads the profile from the IM user name and the saved nickname.
         */
        public void asyncGetCurrentUserInfo() {
            EaseUser user = new EaseUser(currentUserName);
            user.setNickname(PreferenceUtils.getInstance().getNickName());
            currentUser = user;
        }

        void reset() {
            currentUser = null;
        }
    }
}
