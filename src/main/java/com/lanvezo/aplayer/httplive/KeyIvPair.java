/*
 * Holds the key bytes and IV bytes used together for one decryption.
 */
package com.lanvezo.aplayer.httplive;

public class KeyIvPair {

    byte[] key;
    byte[] iv;

    public KeyIvPair(byte[] key, byte[] iv) {
        this.key = key;
        this.iv = iv;
    }

}
