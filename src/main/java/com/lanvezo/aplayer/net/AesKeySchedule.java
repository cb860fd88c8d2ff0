/*
 * Carries AES round-key words and the round count between AesCore calls.
 */
package com.lanvezo.aplayer.net;

public class AesKeySchedule 
{
	int keySchedule[] = new int[60];
	int rounds;
	javax.crypto.Cipher cipher;
}
