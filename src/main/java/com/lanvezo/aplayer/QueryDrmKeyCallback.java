package com.lanvezo.aplayer;

/**
 * 查询DRM密钥回调
 */
public interface QueryDrmKeyCallback {

    /**
     * 查询DRM密钥的回调
     */
    boolean onQueryDrmKey(String keyUrl, byte[] key);

}
