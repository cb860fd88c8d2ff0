package com.lanvezo.aplayer.net;

import android.content.Context;
import android.provider.Settings;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Time, device id and LAN address for the proxy's access log and remote URLs.
 */
public class PlayerHelper {

    /**
     * The time column of the access-log lines, in the format of the log's #Date header.
     */
    public static String getCurrentTime() {
        // A new formatter on each call, since SimpleDateFormat is not safe to share between
        // threads. The pattern ends in Z, so the offset is written as +hhmm, such as +0800.
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSSZ", Locale.CHINA).format(new Date());
    }

    /**
     * The log's guid: a UUID made from the device's ANDROID_ID, the same on every call.
     */
    public static String generateDeviceId(Context ctx) {
        String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        // String.valueOf turns a null ANDROID_ID into the text "null", so a UUID is still
        // returned. nameUUIDFromBytes gives a name-based (MD5) UUID, equal for equal input.
        return UUID.nameUUIDFromBytes(String.valueOf(androidId).getBytes()).toString();
    }

    /**
     * The first IPv4 address of a network interface other than loopback; the loopback address when
     * there is no other, null when there is none.
     */
    public static String getLocalIpAddress() {
        String loopback = null;
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Interfaces that are down are skipped, their loopback included.
                if (!nif.isUp()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        if (!address.isLoopbackAddress()) {
                            return address.getHostAddress();
                        }
                        // Loopback is kept only as the fallback, and a later loopback address
                        // replaces an earlier one.
                        loopback = address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // On a SocketException, whatever loopback was found so far is returned, or null.
            e.printStackTrace();
        }
        return loopback;
    }
}
