/*
 * A started service that turns each connectivity broadcast into an EventBus post between onCreate
 * and onDestroy. The static haveInternet() asks NetUtls directly and does not need the service to
 * be running.
 */
package com.elrivia.be.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.elrivia.be.BWApplication;
import com.elrivia.be.eventbus.BusEvent;
import com.elrivia.be.eventbus.EventBusId;
import com.elrivia.be.utils.NetUtls;

import de.greenrobot.event.EventBus;

/**
 * Watches the network while it runs and posts each change as a BusEvent (Jude_Net, data = the
 * active NetworkInfo, null when there is none). haveInternet() is what the request code asks
 * before every call.
 */
public class ListenNetState extends Service {

    /**
     * One final instance, so the receiver unregistered in onDestroy is the same one registered in
     * onCreate.
     */
    private final BroadcastReceiver netReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Subscribers get null both when there is no network and when the connectivity service
            // is unavailable.
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            EventBus.getDefault().post(BusEvent.getEvent(EventBusId.Jude_Net, info));
        }
    };

    public static boolean haveInternet() {
        return NetUtls.isConnected(BWApplication.applicationContext);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system recreates the service after killing it; the intent may then be null, and it
        // is ignored here.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(netReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound, only started.
        return null;
    }
}
