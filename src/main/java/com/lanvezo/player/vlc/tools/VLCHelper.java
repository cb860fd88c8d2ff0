/*
 * Builds a session identifier from device data. The IMEI, the Wi-Fi MAC address, the Android ID
 * and the current time in milliseconds are joined with "&&". The joined string is hashed by
 * CipherHelper.encryptMD5, and the hash is then split into dash-separated groups.
 */
package com.lanvezo.player.vlc.tools;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class VLCHelper {

    private final static String TAG = "VLCHelper";

    public static String obtainSessionId(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // 取出IMEI
        String imei = tm.getDeviceId();

        // 获取mac地址：
        WifiManager wifi = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        String macAddress = info.getMacAddress();

        String androidId = Settings.Secure.getString(
                context.getContentResolver(), Settings.Secure.ANDROID_ID);

        // The millisecond timestamp makes the hash input differ between calls on the same device,
        // so each call yields a new identifier.
        long t = System.currentTimeMillis();
        // String.valueOf and append write a null IMEI, MAC or ID as the text "null" rather than
        // failing.
        String sessionId = new StringBuilder(String.valueOf(imei)).append("&&")
                .append(macAddress).append("&&").append(androidId)
                .append("&&").append(t).toString();

        sessionId = CipherHelper.encryptMD5(sessionId);

        // Groups are 8, 4, 4, 4 and the remainder, so the hash must be at least 20 characters
        // long; a 32-character hash gives a last group of 12.
        sessionId = new StringBuilder(sessionId.substring(0, 8))
                .append("-").append(sessionId.substring(8, 12)).append("-")
                .append(sessionId.substring(12, 16)).append("-")
                .append(sessionId.substring(16, 20)).append("-")
                .append(sessionId.substring(20)).toString();
        return sessionId;
    }
}
