/*
 * Gathers app and device facts from the stored application Context, the package manager, system
 * files and Build. Every method that uses context throws NullPointerException if init has not run
 * first. Failed package lookups and unreadable files give "" or 0 rather than exceptions.
 */
package com.albetor.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Facts about the app and the device. The library's caller hands over the Context once with
 * {@link #init(Context)} before using the SDK.
 */
public final class SystemInfo {

    private static Context context;

    private SystemInfo() {
    }

    public static void init(Context ctx) {
        // Keeps the application Context, so the static field does not hold on to an Activity. It
        // falls back to ctx when getApplicationContext returns null.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    /**
     * Package-private; NetworkUtil and PreferenceStore read it.
     */
    static Context getContext() {
        return context;
    }

    public static String getPackageName() {
        return context.getPackageName();
    }

    private static PackageInfo getPackageInfo(int flags) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
    }

    /**
     * The digest of the app's first signing certificate, "" when it has none.
     */
    public static String getSignatureHash() {
        try {
            // The GET_SIGNATURES flag is what makes the package manager fill in the signatures
            // array.
            Signature[] signatures = getPackageInfo(PackageManager.GET_SIGNATURES).signatures;
            if (signatures != null && signatures.length > 0) {
                return DigestUtil.digest(signatures[0].toByteArray());
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return "";
    }

    public static String getVersionName() {
        try {
            String name = getPackageInfo(0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getFormattedTime() {
        // Gives 14 digits running from year to second; Locale.US keeps the digits ASCII whatever
        // the device locale is.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    // The first number in the file's first line, 0 when it cannot be read.
    private static long readNumber(String path) {
        try {
            BufferedReader reader = new BufferedReader(new FileReader(path));
            try {
                // Removes every non-digit from the first line, so "MemTotal:  2048000 kB" becomes
                // 2048000; digits elsewhere in the line would be joined on as well. A null line or
                // a line with no digits throws, and the catch turns that into 0.
                return Long.parseLong(reader.readLine().replaceAll("[^0-9]", ""));
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            return 0L;
        }
    }

    public static int getCpuMaxFreqMhz() {
        // The file holds kHz, so 1500000 becomes 1500 MHz.
        return (int) (readNumber("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq") / 1000L);
    }

    public static int getTotalMemoryMb() {
        // meminfo reports kB, so 2048000 kB becomes 2000 MB.
        return (int) (readNumber("/proc/meminfo") / 1024L);
    }

    public static String getOsVersionString() {
        return "Android " + Build.VERSION.RELEASE;
    }

    /**
     * The IMEI where the app may read it, else the Android id, else "".
     */
    public static String getDeviceId2() {
        String id = null;
        // The catch covers a missing phone-state permission and a null manager; either one falls
        // through to ANDROID_ID.
        try {
            id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
        }
        if (id == null) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id == null ? "" : id;
    }

    public static String getScreenResolution() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    public static File getFilesDir() {
        return context.getFilesDir();
    }

    public static String getFilesDirPath() {
        return context.getFilesDir().getAbsolutePath();
    }

    public static boolean isAtLeastFroyo() {
        // Android API level 8.
        return Build.VERSION.SDK_INT >= 8;
    }
}
