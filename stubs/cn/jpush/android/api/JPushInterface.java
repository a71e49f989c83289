// Stand-in for the JPush SDK (cn.jpush.android.api.JPushInterface). There is no push service on
// this host: the registration id is one made up once per install and kept in preferences; the
// push state is kept there too.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {

    private static final String PREFS = "jpush_stand_in";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getRegistrationID(Context context) {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString("registration_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            prefs.edit().putString("registration_id", id).apply();
        }
        return id;
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean("push_stopped", false).apply();
    }

    /** Page statistics hooks of the SDK; there is no statistics service to report to. */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
