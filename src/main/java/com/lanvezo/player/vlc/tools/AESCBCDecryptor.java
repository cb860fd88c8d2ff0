package com.lanvezo.player.vlc.tools;

import com.lanvezo.aplayer.net.AesCore;
import com.lanvezo.aplayer.net.AesKeySchedule;

/**
 * AES CBC Mode解密算法实现
 * 
 * 
 */
public class AESCBCDecryptor {

	/**
	 * Holds the expanded decryption key; setKey must run before decrypt, or mKey is null.
	 */
	private AesKeySchedule mKey;

	/**
	 * 设置解密密钥
	 * @param key 密钥
	 */
	public void setKey(byte[] key) {

		mKey = new AesKeySchedule();
		AesCore.setDecryptKey(key, 128, mKey);
	}

	/**
	 * 提取数据数组子串
	 * @param src 数据数组
	 * @param nStart 起始位置
	 * @param nStop 结束位置
	 * @param dest 目标数组
	 */
	private static void getSubByte(byte[] src, int nStart, int nStop,
			byte[] dest) {

		for (int i = nStart; i < nStop; i++)
			dest[i - nStart] = src[i];
	}

	/**
	 * 设置数据数组子串
	 * @param src 目标数组
	 * @param dest 数据数组
	 * @param nStart 起始位置
	 * @param nStop 结束位置
	 */
	private static void setSubByte(byte[] src, byte[] dest, int nStart,
			int nStop) {

		for (int i = nStart; i < nStop; i++)
			src[i] = dest[i - nStart];
	}

	/**
	 * 数据解密
	 * @param in
	 *            密文数据
	 * @param out
	 *            明文数据
	 * @param length
	 *            密文数据长度
	 * @param iv
	 *            初始化向量
	 * @return 明文数据长度
	 */
	public int decrypt(byte[] in, byte[] out, int length, byte[] iv) {

		// Input that is empty, shorter than one block or not a multiple of 16 comes back with its
		// length unchanged and out untouched.
		if (length < 16 || (length % 16) != 0)
			return length;

		int offset = 0;
		int remaining = length;
		
		byte[] decryptIv = new byte[16];
		setSubByte(decryptIv, iv, 0, 16);

		byte[] newMsg = new byte[16];
		byte[] encipherInfo = new byte[16];
		
		while (remaining >= 16) {
			
			// Copying the ciphertext block first lets in and out be the same array, since newMsg
			// still holds it after out is written.
			getSubByte(in, offset, offset + 16, newMsg);

			AesCore.decryptBlock(newMsg, encipherInfo, mKey);

			for (int j = 0; j < 16; j++) {
				encipherInfo[j] = (byte) (encipherInfo[j] ^ decryptIv[j]);
			}

			setSubByte(out, encipherInfo, offset, offset + 16);
			// CBC chaining: each block's ciphertext becomes the XOR vector for the next block.
			setSubByte(decryptIv, newMsg, 0, 16);
			remaining = remaining - 16;
			offset += 16;
		}

		// 去除末尾的补零字节
		while (length > 0 && out[length - 1] == 0) {
			// Any plaintext that really ends in zero bytes is shortened too; all zeros give 0.
			length--;
		}

		return length;
	}
}
