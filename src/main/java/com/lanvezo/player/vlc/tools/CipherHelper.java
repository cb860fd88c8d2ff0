package com.lanvezo.player.vlc.tools;

import com.lanvezo.aplayer.net.CryptoUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CipherHelper {

    /**
     * The CDNtoken header that SysPlayer sends. Nothing in the app gives the CDN's rule for it, so
     * the token is kept plain: the MD5 of the request time in seconds.
     */
    public static String generateCDNToken() {
        // Whole seconds are used: every millisecond value from 12345000 to 12345999 hashes the
        // string "12345", so the token changes once a second.
        return encryptMD5(String.valueOf(System.currentTimeMillis() / 1000));
    }

    /**
     * Lower-case hex MD5 of the string's UTF-8 bytes.
     */
    public static String encryptMD5(String str) {
        try {
            return CryptoUtils.encodeHex(MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5 and UTF-8, so these paths are not expected;
            // they are rethrown unchecked.
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
