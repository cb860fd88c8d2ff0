/*
 * Decrypts AES-128 CBC data block by block and strips PKCS5-style padding. setKey must build the
 * key schedule before decryptCbc is called.
 */
package com.lanvezo.aplayer.net;

public class AesCbcDecryptor {
	private AesKeySchedule aesKey;

	private static void copyRange(byte[] src, int begin, int end, byte[] dst) 
	{
		for (int i = begin; i < end; i++)
			dst[i - begin] = src[i];
	}
	private static void copyBack(byte[] dst, byte[] src, int begin, int end)
	{
		for (int i = begin; i < end; i++)
			dst[i] = src[i - begin];
	}

	public int decryptCbc(byte[] input, byte[] output, int length, byte[] iv) {
		
		// Input that is not made of whole 16-byte blocks is left undecrypted, and its length is
		// returned unchanged.
		if (length < 16 || length%16!=0) {	
			return length;
		}

		byte[] lastBlock = new byte[16];
		copyBack(lastBlock, iv, 0, 16);
		byte[] blockBuf = new byte[16];
		byte[] outBlockBuf = new byte[16];
	
		int outBufOffset = 0;

		int inBufLeftLen = length;

		while (inBufLeftLen >= 16) {
			// Copying the ciphertext block first keeps it for chaining even when input and output
			// are the same array.
			copyRange(input, outBufOffset, outBufOffset + 16, blockBuf);
			AesCore.decryptBlock(blockBuf, outBlockBuf, aesKey);
			for (int i=0; i<16; i++) {
				outBlockBuf[i] ^= lastBlock[i];
			}

			copyBack(output, outBlockBuf, outBufOffset, outBufOffset+16);
			copyBack(lastBlock, blockBuf, 0, 16);

			inBufLeftLen -= 16;
			outBufOffset += 16;
		}
	
		byte tmp = output[length-1];

		// The byte is signed, so pad values of 128 to 255 read as negative and are rejected. For
		// example, a last byte of 4 in 32 bytes yields 28.
		if (tmp <= 0 || tmp > 16) //not pkcs5 padding
			return length;
	
		return length - tmp;
	}

	public void setKey(byte[] key) {
		aesKey = new AesKeySchedule();
		AesCore.setDecryptKey(key, 128, aesKey);

		return;
	}
}
