package com.lanvezo.aplayer.net;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES block operations for AesCbcDecryptor. The key is set up once, in a javax.crypto cipher that
 * the schedule keeps, and each block is handed on to it.
 */
public class AesCore {

	public static void setDecryptKey(byte[] key, int bits, AesKeySchedule schedule) {
		try {
			schedule.cipher = Cipher.getInstance("AES/ECB/NoPadding");
			// Only the first bits / 8 bytes of key are used, so 128 takes 16. A key shorter than
			// that throws IllegalArgumentException.
			schedule.cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, 0, bits / 8, "AES"));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void decryptBlock(byte[] in, byte[] out, AesKeySchedule schedule) {
		try {
			// Exactly one 16-byte block from the start of in. ECB with no padding keeps each block
			// independent of the others.
			schedule.cipher.doFinal(in, 0, 16, out, 0);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
