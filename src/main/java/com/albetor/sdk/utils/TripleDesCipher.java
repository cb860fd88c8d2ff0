/*
 * Encrypts and decrypts strings with Triple DES in CBC mode with PKCS5 padding, Base64-encoding
 * the ciphertext. The key bytes come from SystemInfo.getPackageName() for encrypt(String) and
 * decrypt(String), or from a caller's secret for decrypt(secret, message) and encryptWithKey; the
 * int, long and boolean overloads encrypt their String.valueOf text. Each call builds its own key
 * and Cipher with the same IV in both directions, so decrypt(encrypt(x)) gives back x while the
 * package name stays the same.
 */
package com.albetor.sdk.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public final class TripleDesCipher {
	/**
	 * Plaintext is encoded and decoded as UTF-8, so non-ASCII text round-trips.
	 */
	private static final String charsetName = "utf-8";
	/**
	 * Its bytes form the 8-byte IV that CBC needs for the 8-byte Triple DES block; both directions
	 * must use the same IV.
	 */
	private static final String ivString = "01234567";

	public static String encrypt(int value) throws UnsupportedEncodingException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		// The int becomes decimal text, so 42 is encrypted as "42".
		return encrypt(String.valueOf(value));
	}

	public static String encrypt(long value) throws UnsupportedEncodingException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		return encrypt(String.valueOf(value));
	}

	public static String encrypt(String input)
			throws UnsupportedEncodingException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {

		SecretKey key = null;
		Cipher cipher = null;

		// Concatenation turns a null package name into "null" instead of failing here.
		String secret = "" + SystemInfo.getPackageName();

		// DESedeKeySpec uses the first 24 bytes and throws InvalidKeyException when there are
		// fewer, so the secret must encode to at least 24 bytes; bytes beyond 24 have no effect.
		DESedeKeySpec keySpec = new DESedeKeySpec(secret.getBytes());
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("desede");
		key = keyFactory.generateSecret(keySpec);

		cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(ivString
				.getBytes()));

		byte[] plainTextBytes = input.getBytes(charsetName);
		// PKCS5 pads to a multiple of 8: a 5-byte input gives 8 bytes of ciphertext, an 8-byte
		// input gives 16.
		byte[] cipherText = cipher.doFinal(plainTextBytes);

		// Base64.DEFAULT wraps lines and ends with a newline; decrypt decodes with the same flag.
		return Base64.encodeToString(cipherText, Base64.DEFAULT);

	}

	/**
	 * Reverses encryption under an explicit secret; the 24-byte key rule applies, and a wrong key
	 * normally fails the padding check with BadPaddingException.
	 */
	public static String decrypt(String secret, String message)
			throws UnsupportedEncodingException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {

		SecretKey key = null;
		Cipher cipher = null;

		DESedeKeySpec keySpec = new DESedeKeySpec(secret.getBytes());
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("desede");
		key = keyFactory.generateSecret(keySpec);

		cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(ivString
				.getBytes()));

		// Malformed Base64 makes decode throw IllegalArgumentException, outside the declared
		// exceptions.
		byte[] cipherText = Base64.decode(message, Base64.DEFAULT);
		byte[] decryptedText = cipher.doFinal(cipherText);
		return new String(decryptedText, charsetName);

	}

	public static String encrypt(boolean value)
			throws UnsupportedEncodingException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		return encrypt(String.valueOf(value));
	}

	/**
	 * Derives the same package-name key as encrypt(String), so it inverts that method's output.
	 */
	public static String decrypt(String message)
			throws UnsupportedEncodingException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {

		String secret = "" + SystemInfo.getPackageName();
		return decrypt(secret, message);
	}
	
	/**
	 * The steps of encrypt(String) with the caller's secret as key; decrypt(secret, message)
	 * reverses its output.
	 */
	private static String encryptWithKey(String secret, String input)
			throws UnsupportedEncodingException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {

		SecretKey key = null;
		Cipher cipher = null;

		DESedeKeySpec keySpec = new DESedeKeySpec(secret.getBytes());
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("desede");
		key = keyFactory.generateSecret(keySpec);

		cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(ivString
				.getBytes()));

		byte[] plainTextBytes = input.getBytes(charsetName);
		byte[] cipherText = cipher.doFinal(plainTextBytes);

		return Base64.encodeToString(cipherText, Base64.DEFAULT);
	}
}
