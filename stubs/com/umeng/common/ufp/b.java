// Stand-in for the Umeng ad SDK's device-facts helper (an ad service SDK that is not available
// here). Every fact is read from the device through the Context.
package com.umeng.common.ufp;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.TimeZone;

public class b {
    /** Device id: the IMEI, or the Android id when it can't be read. */
    public static String q(Context ctx) {
        String id = null;
        try {
            id = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
        }
        return id != null && id.length() > 0 ? id
                : Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** Wi-Fi MAC address, or null. */
    public static String B(Context ctx) {
        try {
            return ((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            return null;
        }
    }

    /** Offset of the device's time zone from UTC, in hours. */
    public static int y(Context ctx) {
        return TimeZone.getDefault().getRawOffset() / 3600000;
    }

    /** "height*width" in pixels. */
    public static String t(Context ctx) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        return dm.heightPixels + "*" + dm.widthPixels;
    }

    /** {access type, subtype}: "Wi-Fi", "2G/3G" with the mobile subtype name, or "Unknown". */
    public static String[] u(Context ctx) {
        NetworkInfo ni = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (ni == null || !ni.isConnected()) {
            return new String[] {"Unknown", "Unknown"};
        }
        if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
            return new String[] {"Wi-Fi", ""};
        }
        if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
            return new String[] {"2G/3G", ni.getSubtypeName()};
        }
        return new String[] {"Unknown", "Unknown"};
    }

    /** Last known location, or null when there is none or it may not be read. */
    public static Location w(Context ctx) {
        try {
            LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
            Location l = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return l != null ? l : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            return null;
        }
    }

    public static String f() {
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : System.getProperty("os.arch");
    }

    /** Application label. */
    public static String F(Context ctx) {
        return ctx.getPackageManager().getApplicationLabel(ctx.getApplicationInfo()).toString();
    }

    public static String o(Context ctx) {
        PackageInfo pi = packageInfo(ctx);
        return pi == null ? null : pi.versionName;
    }

    public static String n(Context ctx) {
        PackageInfo pi = packageInfo(ctx);
        return pi == null ? null : String.valueOf(pi.versionCode);
    }

    /** Package name. */
    public static String p(Context ctx) {
        return ctx.getPackageName();
    }

    /** Network operator (carrier) name. */
    public static String s(Context ctx) {
        return ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
    }

    private static PackageInfo packageInfo(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
