package com.lanvezo.aplayer.net;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * URL keys, hex and whole-segment AES-128-CBC decryption for the HLS proxy.
 */
public class CryptoUtils {

    /**
     * The key of a URL: the lower-case hex SHA-1 of its UTF-8 bytes. Sessions, local URLs and
     * cached cipher keys are all looked up by it.
     */
    public static String hashUrl(String url) {
        try {
            return encodeHex(MessageDigest.getInstance("SHA-1").digest(url.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String encodeHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Each byte becomes two lower-case digits, so 0x0a gives "0a".
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    public static byte[] hexToBytes(String hex) {
        // An odd length drops the last digit. A pair that is not hex throws NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * Decrypts a whole segment and drops PKCS#7 padding, as AesCbcDecryptor does; data that is not
     * whole blocks is given back as it is.
     */
    public static byte[] decrypt(byte[] data, byte[] key, byte[] iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            // NoPadding needs data in whole 16-byte blocks. Otherwise doFinal throws and the data
            // comes back unchanged.
            byte[] out = cipher.doFinal(data);
            // The last byte gives the pad length, so 4 drops four bytes. Bytes are signed, so a
            // value from 0x80 up reads negative and, like any other value outside 1 to 16, keeps
            // the output whole.
            int pad = out.length == 0 ? 0 : out[out.length - 1];
            return pad > 0 && pad <= 16 ? Arrays.copyOf(out, out.length - pad) : out;
        } catch (GeneralSecurityException e) {
            // A bad key, IV or data length gives back the input rather than throwing.
            return data;
        }
    }
}
