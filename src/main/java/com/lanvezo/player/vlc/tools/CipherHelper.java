package com.lanvezo.player.vlc.tools;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CipherHelper {

    /**
     * The CDNtoken header that SysPlayer sends. Nothing in the app gives the CDN's rule for it, so
     * the token is kept plain: the MD5 of the request time in seconds.
     */
    public static String generateCDNToken() {
        return encryptMD5(String.valueOf(System.currentTimeMillis() / 1000));
    }

    /**
     * Lower-case hex MD5 of the string's UTF-8 bytes.
     */
    public static String encryptMD5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
