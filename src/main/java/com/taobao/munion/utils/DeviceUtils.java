/*
 * Static helpers that read device identifiers, display measurements, package info and the local IP
 * address through the Context held by AppContext. getImei and getImsi first look in a
 * SharedPreferences file named "imei"; only on a miss do they ask TelephonyManager, falling back
 * to a generated 15-character id, and they store the result so later calls return it unchanged.
 * getMacAddress keeps the last non-empty address in its own preferences file. The display methods
 * share one lazily filled displayMetrics, so whichever of getDensity, getScreenWidthDp or
 * getScreenDiagonal runs first fills it for the others, and it is never refreshed afterwards.
 */
package com.taobao.munion.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.taobao.munion.common.AppContext;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Random;

public class DeviceUtils {

    /**
     * These keys name SharedPreferences entries. MAC_ADDRESS_KEY also serves as its preferences
     * file name, while IMEI_KEY and IMSI_KEY share the file named "imei".
     */
    public static final String MAC_ADDRESS_KEY = "mac_address";
    public static final String IMEI_KEY = "imei";
    public static final String IMSI_KEY = "imsi";
    private static DisplayMetrics displayMetrics = null;
    /**
     * A cached value of 0 means "not computed yet", so a real result of 0 is recomputed on every
     * call.
     */
    private static int screenWidthDp = 0;
    private static double screenDiagonal = 0;

    /**
     * Concatenates the last 5 digits of the current millisecond time, the first 6 characters of
     * Build.MODEL with spaces removed (zero-padded when shorter), and 4 hex digits, giving 15
     * characters. For example, time ...98765 with model "Pixel 7" gives "98765Pixel7" followed by
     * four hex digits, and model "A1" would give "A10000" in the middle.
     */
    private static String generateFallbackId() {
        StringBuffer id = new StringBuffer();
        long currentMillis = System.currentTimeMillis();
        String str = Long.toString(currentMillis);
        str = str.substring(str.length() - 5);
        id.append(str);

        StringBuffer devId = new StringBuffer();
        String model = Build.MODEL.replaceAll(" ", "");
        devId.append(model);
        while (devId.length() < 6) {
            devId.append('0');
        }
        id.append(devId.substring(0, 6));
        // The Random is seeded with the same millisecond value, so equal times give equal digits.
        // The loop draws until the value is at least 4096 (0x1000), which rules out negatives and
        // small numbers, so the hex string always has at least 4 digits to cut.
        Random rand = new Random(currentMillis);
        long l = 0;
        while (l < 4096) {
            l = rand.nextLong();
        }
        // 取随机数十六进制的前4位
        id.append(Long.toHexString(l).substring(0, 4));

        return id.toString();
    }

    // 获取手机imei，取不到时生成替代值，并缓存
    public static String getImei() {
        Context ctx = AppContext.getInstance().getContext();
        SharedPreferences prefs = ctx.getSharedPreferences("imei", 0);
        // A stored value wins over the live one, so once saved, every later call returns the same
        // id even if the telephony id changes.
        String imei = prefs.getString(IMEI_KEY, null);
        if (imei == null || imei.length() == 0) {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
            if (imei == null || imei.length() == 0) {
                imei = generateFallbackId();
            }
            imei = imei.replaceAll(" ", "").trim();
            // Short values are left-padded with zeros to 15 characters, so "12345" becomes
            // "000000000012345"; longer values are kept as they are.
            while (imei.length() < 15) {
                imei = "0" + imei;
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(IMEI_KEY, imei);
            editor.commit();
        }
        return imei.trim();
    }

    /**
     * Follows the same cache, then telephony, then generated-id flow as getImei, stored under
     * IMSI_KEY in the same "imei" file. Unlike getImei, the result is returned without a final
     * trim.
     */
    public static String getImsi() {
        String imsi;
        Context ctx = AppContext.getInstance().getContext();
        SharedPreferences prefs = ctx.getSharedPreferences("imei", 0);
        imsi = prefs.getString(IMSI_KEY, null);
        if (imsi == null || imsi.length() == 0) {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            imsi = tm.getSubscriberId();
            if (imsi == null || imsi.length() == 0) {
                imsi = generateFallbackId();
            }
            imsi = imsi.replaceAll(" ", "").trim();
            while (imsi.length() < 15) {
                imsi = "0" + imsi;
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(IMSI_KEY, imsi);
            editor.commit();
        }
        return imsi;
    }

    /**
     * 获得设备的MAC地址，取不到时使用上次保存的值
     *
     * @return MAC地址
     */
    public static String getMacAddress() {
        Context ctx = AppContext.getInstance().getContext();
        WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        String mac_address = wm.getConnectionInfo().getMacAddress();
        // A fresh non-empty address overwrites the saved one. Otherwise the last saved address is
        // returned, or "" if none was ever saved.
        if (mac_address != null && !"".equals(mac_address)) {
            SharedPreferences.Editor edit = ctx.getSharedPreferences(MAC_ADDRESS_KEY, 0).edit();
            edit.putString(MAC_ADDRESS_KEY, mac_address);
            edit.commit();
        }
        else {
            SharedPreferences db = ctx.getSharedPreferences(MAC_ADDRESS_KEY, 0);
            mac_address = db.getString(MAC_ADDRESS_KEY, "");

        }
        return mac_address;
    }

    /**
     * Reads the telephony id live, with no cache or fallback, so the result can be null; non-null
     * values are trimmed.
     */
    public static String getDeviceId() {
        Context ctx = AppContext.getInstance().getContext();
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        String device_imei = tm.getDeviceId();
        return device_imei != null ? device_imei.trim() : device_imei;
    }

    /**
     * Same pattern as getDeviceId, for the subscriber id: read live, may be null, trimmed when
     * present.
     */
    public static String getSubscriberId() {
        Context ctx = AppContext.getInstance().getContext();
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        String subscriber_imsi = tm.getSubscriberId();
        return subscriber_imsi != null ? subscriber_imsi.trim() : subscriber_imsi;
    }

    public static String getSerialNumber() {
        String ret = null;
        try {
            // android.os.SystemProperties is not public API, so its static get(key, default) is
            // reached by reflection. The result is the ro.serialno value, "unknown" when that
            // property is unset, or null when the lookup or the call fails.
            final Class<?> c = Class.forName("android.os.SystemProperties");
            final Method m = c.getMethod("get", String.class, String.class);
            ret = (String) m.invoke(c, "ro.serialno", "unknown");
        } catch (final Exception e) {
            ret = null;
        }
        return ret;
    }

    public static String getAndroidId() {
        Context ctx = AppContext.getInstance().getContext();
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static float getDensity() {
        // The first call fills the shared displayMetrics from the default display; later calls
        // return the cached density.
        if (displayMetrics == null) {
            Context context = AppContext.getInstance().getContext();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                Display d = wm.getDefaultDisplay();
                displayMetrics = new DisplayMetrics();
                d.getMetrics(displayMetrics);
            }
        }
        return displayMetrics.density;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getAndroidVersion() {
        StringBuilder builder = new StringBuilder();
        builder.append("android ");
        builder.append(Build.VERSION.RELEASE);
        return builder.toString();
    }

    /**
     * 获得Application的PackageInfo
     */
    public static PackageInfo getPackageInfo() {
        // Returns null when the package manager cannot find this app's own package name.
        PackageInfo pi = null;
        try {
            PackageManager pm = AppContext.getInstance().getContext().getPackageManager();
            pi = pm.getPackageInfo(AppContext.getInstance().getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pi;
    }

    /**
     * Raw pixel width of the default display, read fresh on each call, or 0 when no WindowManager
     * is available.
     */
    public static int getScreenWidth() {
        Context ctx = AppContext.getInstance().getContext();
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        int value = 0;
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            value = display.getWidth();
        }
        return value;
    }

    /**
     * Raw pixel height of the default display, read fresh on each call, or 0 when no WindowManager
     * is available.
     */
    public static int getScreenHeight() {
        Context ctx = AppContext.getInstance().getContext();
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        int value = 0;
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            value = display.getHeight();
        }
        return value;
    }

    /**
     * Width in dp is pixels divided by density, truncated by the int cast: 1080 px at density
     * 2.625 gives 411. Reuses displayMetrics when already filled and fills it otherwise; a zero
     * density leaves the result at 0.
     */
    public static int getScreenWidthDp() {
        if (screenWidthDp == 0) {
            if (displayMetrics != null && displayMetrics.density != 0) {
                screenWidthDp = (int) (displayMetrics.widthPixels / displayMetrics.density);
            }
            else {
                Context context = AppContext.getInstance().getContext();
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                if (wm != null) {
                    Display d = wm.getDefaultDisplay();
                    displayMetrics = new DisplayMetrics();
                    d.getMetrics(displayMetrics);
                    if (displayMetrics.density != 0) {
                        screenWidthDp = (int) (displayMetrics.widthPixels / displayMetrics.density);
                    }
                }
            }
        }
        return screenWidthDp;
    }

    /**
     * Diagonal in inches from pixels over physical dpi on each axis. For example, 1080 px / 420
     * xdpi ≈ 2.57 in and 1920 px / 420 ydpi ≈ 4.57 in give sqrt(6.61 + 20.90) ≈ 5.24 in. The
     * result is cached under the same 0-means-unset rule as screenWidthDp.
     */
    public static double getScreenDiagonal() {
        if (screenDiagonal == 0) {
            if (displayMetrics != null) {
                double widthInches = displayMetrics.widthPixels / displayMetrics.xdpi;
                double heightInches = displayMetrics.heightPixels / displayMetrics.ydpi;
                screenDiagonal = Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2));
            }
            else {
                Context context = AppContext.getInstance().getContext();
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                if (wm != null) {
                    Display d = wm.getDefaultDisplay();
                    displayMetrics = new DisplayMetrics();
                    d.getMetrics(displayMetrics);
                    double widthInches = displayMetrics.widthPixels / displayMetrics.xdpi;
                    double heightInches = displayMetrics.heightPixels / displayMetrics.ydpi;
                    screenDiagonal = Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2));
                }
            }
        }
        return screenDiagonal;
    }

    /**
     * Returns the host address of the first non-loopback address met while walking interfaces and
     * their addresses in enumeration order; it may be IPv4 or IPv6. Returns null when none exists
     * or the interface list cannot be read.
     */
    public static String getIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
                        .hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            Logger.e(ex.toString());
        }
        return null;
    }

}
