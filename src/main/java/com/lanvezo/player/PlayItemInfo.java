/*
 * Holds a playable item's title, URL and flag, and can wrap itself in a Bundle so it can be passed
 * between components.
 */
package com.lanvezo.player;

import android.os.Bundle;

import java.io.Serializable;

/**
 * <PRE>
 *	RIAD Play的Item信息
 * </PRE>
 */
public class PlayItemInfo implements Serializable {
	
    private static final long serialVersionUID = -9161753227334835786L;

    public String             mTitle = null;
    public String             mUrl   = null;
    public int                mFlag  = 0;    

    public PlayItemInfo(String title, String playUrl, int flag) {
        this.mTitle = title;
        this.mUrl = playUrl;
        mFlag = flag;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getUrl() {
        return mUrl;
    }
    
    public int getFlag() {
    	return mFlag;
    }

    public boolean isValid() {
        // Accepts only a non-null URL longer than five characters, so "abcde" fails and "abcdef"
        // passes.
        return (null != mUrl && mUrl.length() > 5);
    }
    
    public Bundle getBundle() {
        Bundle bundle = new Bundle();
        // Stores the whole object by serialization, so the reader must fetch it with this same
        // key.
        bundle.putSerializable("PlayItemInfo", this);
        return bundle;
    }

}
