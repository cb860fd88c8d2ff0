// Stand-in for the Umeng ad SDK's string helper (an ad service SDK that is not available here).
package com.umeng.common.ufp.util;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class g {
    public static boolean d(String s) {
        return s == null || s.length() == 0;
    }

    /** Lower-case hex MD5 of the UTF-8 bytes, or null for null. */
    public static String a(String s) {
        if (s == null) {
            return null;
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", x & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** The current "date time", one space between them. */
    public static String a() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
