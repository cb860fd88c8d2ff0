/*
 * Holds process-wide settings for DRM keys: a URL prefix that LiveSession checks to send a key
 * request here instead of over HTTP, and the callback that supplies the key. Both start from
 * constructor defaults and can be replaced.
 */
package com.lanvezo.aplayer.httplive;

import com.lanvezo.aplayer.DrmKeyCallbackFactory;
import com.lanvezo.aplayer.QueryDrmKeyCallback;

public class DrmKeyManager
{
    private static final String TAG = DrmKeyManager.class.getSimpleName();

    private static DrmKeyManager INSTANCE = new DrmKeyManager();

    private QueryDrmKeyCallback mQueryCallback;
    private String mKeyUrlPrefix /* starts with*/;

    private DrmKeyManager()
    {
        mKeyUrlPrefix = "bestvdrm";
        mQueryCallback = DrmKeyCallbackFactory.createDrmKeyCallback();
    }

    public static DrmKeyManager getInstance()
    {
        return INSTANCE;
    }

    public void setQueryCallback(QueryDrmKeyCallback queryCallback)
    {
        mQueryCallback = queryCallback;
    }

    public void setKeyUrlPrefix(String keyUrlPrefix)
    {
        mKeyUrlPrefix = keyUrlPrefix;
    }

    public String getKeyUrlPrefix()
    {
        return mKeyUrlPrefix;
    }

    /**
     * Hands the callback a 16-byte buffer to fill and returns it only when the callback reports
     * success; otherwise, and when no callback is set, it returns null.
     */
    public byte[] queryDrmKey(String keyUrl)
    {
        if (mQueryCallback != null)
        {
            final int blockSize = 16;
            byte[] key = new byte[blockSize];
            boolean queryRet = mQueryCallback.onQueryDrmKey(keyUrl, key);
            if (queryRet)
            {
                return key;
            }
        }
        return null;
    }
}
