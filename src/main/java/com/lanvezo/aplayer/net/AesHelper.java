/*
 * Wraps JCE AES, using the provider's default mode and padding, for strings and hex text. Every
 * failure is printed, and the byte methods return null, which the string methods turn into an
 * empty string. Text is converted with the platform default charset in both directions.
 */
package com.lanvezo.aplayer.net;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesHelper {

    public static String encryptToHex(String data, byte[] aesKey) {
        byte[] aesBytes = encryptAes(data, aesKey);
        if (aesBytes == null) {
            return "";
        } else {
            return toHex(aesBytes);
        }
    }

    private static String toHex(byte[] bytes) {
        String retStr = CryptoUtils.encodeHex(bytes);
        if (retStr == null) {
            return "";
        }
        // Output hex is forced to lowercase, and hexToBytes likewise lowercases its input before
        // decoding.
        return retStr.toLowerCase();
    }

    private static byte[] hexToBytes(String hexString) {
        hexString = hexString.toLowerCase();
        byte[] retBytes = null;
        try {
            retBytes = CryptoUtils.hexToBytes(hexString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retBytes;
    }

    public static byte[] decryptAes(byte[] src, byte[] aesKey) {
        byte[] retBytes = null;
        try {
            SecretKeySpec  keySpec = new SecretKeySpec(aesKey, "AES");
            // Plain "AES" selects the provider's default transformation, so both directions must
            // run on providers with the same default.
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            retBytes = cipher.doFinal(src);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retBytes;
    }

    public static String decryptHex(String hexString, byte[] aesKey) {
        byte[] srcBytes = hexToBytes(hexString);
        // A null from hexToBytes ends up caught inside decryptAes, so bad hex also yields an empty
        // string.
        byte[] aesBytes = decryptAes(srcBytes, aesKey);
        if (aesBytes == null) {
            return "";
        } else {
            return new String(aesBytes);
        }
    }

    public static byte[] encryptAes(String srcString, byte[] aesKey) {
        byte[] retBytes = null;

        try {

            SecretKeySpec  keySpec = new SecretKeySpec(aesKey, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            retBytes = cipher.doFinal(srcString.getBytes());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return retBytes;
    }

}
