/*
 * Checks the CBC decryptor against a reference cipher. Text zero-filled to two 16-byte blocks must
 * decrypt in place, and the returned length must leave out the trailing zero bytes.
 */
package com.lanvezo.player.vlc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.lanvezo.player.vlc.tools.AESCBCDecryptor;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class AESCBCDecryptorTest {

    @Test
    public void decryptsCbcAndTrimsZeroPadding() throws Exception {
        byte[] key = "0123456789abcdef".getBytes();
        byte[] iv = "fedcba9876543210".getBytes();
        byte[] plain = "two blocks of segment data".getBytes();
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        // The 26-byte text is zero-filled to 32 bytes because NoPadding accepts only whole blocks.
        byte[] data = cipher.doFinal(Arrays.copyOf(plain, 32));

        AESCBCDecryptor decryptor = new AESCBCDecryptor();
        decryptor.setKey(key);
        // Input and output are the same array, so decryption runs in place, and the expected 26 is
        // the length before the zero fill.
        assertEquals(plain.length, decryptor.decrypt(data, data, data.length, iv));
        assertArrayEquals(plain, Arrays.copyOf(data, plain.length));

        byte[] zeros = cipher.doFinal(new byte[16]);
        // A block that decrypts to all zeros gives length 0, so every trailing zero is trimmed.
        assertEquals(0, decryptor.decrypt(zeros, zeros, zeros.length, iv));
    }
}
