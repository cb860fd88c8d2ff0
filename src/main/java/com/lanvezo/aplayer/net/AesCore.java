package com.lanvezo.aplayer.net;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES block operations for AesCbcDecryptor. The schedule keeps the raw key words; the block work
 * is handed on to javax.crypto.
 */
public class AesCore {

	public static void setDecryptKey(byte[] key, int bits, AesKeySchedule schedule) {
		int words = bits / 32;
		for (int i = 0; i < words; i++) {
			schedule.keySchedule[i] = ((key[4 * i] & 0xff) << 24) | ((key[4 * i + 1] & 0xff) << 16)
					| ((key[4 * i + 2] & 0xff) << 8) | (key[4 * i + 3] & 0xff);
		}
		schedule.rounds = words + 6;
	}

	public static void decryptBlock(byte[] in, byte[] out, AesKeySchedule schedule) {
		byte[] key = new byte[(schedule.rounds - 6) * 4];
		for (int i = 0; i < key.length; i++) {
			key[i] = (byte) (schedule.keySchedule[i / 4] >>> (24 - 8 * (i % 4)));
		}
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
			cipher.doFinal(in, 0, 16, out, 0);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
