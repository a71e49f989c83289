/*
 * Answers whether the active network is connected or available, and of which kind: Wi-Fi, or a
 * mobile generation chosen from its subtype. All three queries share one lookup that yields null
 * for a null context, a missing service or no active network.
 */
package com.elrivia.be.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Network state read from ConnectivityManager.
 */
public class NetUtls {

    /**
     * UN_KNOWN covers no network, network types other than Wi-Fi and mobile, and mobile subtypes
     * not listed below.
     */
    public enum NetWorkType {
        UN_KNOWN, WIFI, NET_2_G, NET_3_G, NET_4_G
    }

    private static NetworkInfo activeInfo(Context context) {
        if (context == null) return null;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null result is read by every caller as no network: false for both checks and UN_KNOWN
        // for the type.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * A network is up and connected.
     */
    public static boolean isConnected(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * A network exists and is available (it may still be connecting).
     */
    public static boolean isAvailable(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isAvailable();
    }

    public static NetWorkType getNetworkType(Context context) {
        NetworkInfo info = activeInfo(context);
        if (info == null) return NetWorkType.UN_KNOWN;
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return NetWorkType.WIFI;
        // Only mobile networks go on to the subtype switch; any other type, such as Ethernet, ends
        // here.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) return NetWorkType.UN_KNOWN;
        // Subtypes map by generation, e.g. EDGE gives NET_2_G, HSPA gives NET_3_G and LTE gives
        // NET_4_G; any subtype not listed, such as NR, falls to UN_KNOWN.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetWorkType.NET_2_G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NetWorkType.NET_3_G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetWorkType.NET_4_G;
            default:
                return NetWorkType.UN_KNOWN;
        }
    }
}
