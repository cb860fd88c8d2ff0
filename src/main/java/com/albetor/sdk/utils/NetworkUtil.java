/*
 * Reads the active connection's type and the operator name from Android system services, using the
 * Context stored by SystemInfo.init. SystemInfo.getContext is package-private, so this class has
 * to stay in SystemInfo's package.
 */
package com.albetor.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public final class NetworkUtil {

    private NetworkUtil() {
    }

    /**
     * The active network as "WIFI", "LTE", "EDGE", "GPRS", "CDMA" or "3G" (other mobile types),
     * or null when there is none.
     */
    public static String getNetworkTypeName() {
        ConnectivityManager cm = (ConnectivityManager) SystemInfo.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated the same as having no active network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is not connected also gives null.
        if (info == null || !info.isConnected()) {
            return null;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        // Any type other than WiFi is classified by its subtype, so an unlisted or unknown subtype
        // also gives "3G".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "LTE";
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return "EDGE";
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return "GPRS";
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "CDMA";
            default:
                return "3G";
        }
    }

    /**
     * The mobile operator's name, "" when unknown.
     */
    public static String getOperatorName() {
        TelephonyManager tm = (TelephonyManager) SystemInfo.getContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager or a null name both give "".
        String name = tm == null ? null : tm.getNetworkOperatorName();
        return name == null ? "" : name;
    }
}
