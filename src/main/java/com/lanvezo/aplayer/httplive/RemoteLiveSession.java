/*
 * Serves live playlists to remote clients. After each playlist loads, it records every AES-128 key
 * URI under its CryptoUtils hash in mKeyUrls. These are the same hashes M3UCreator writes into
 * remote key URLs, so a later key request can be mapped back to the original URI.
 */
package com.lanvezo.aplayer.httplive;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanvezo.aplayer.net.CryptoUtils;

import java.util.Map;

public class RemoteLiveSession extends LiveSession {

    private static final String TAG = "RemoteLiveSession";
    
    public RemoteLiveSession(String multicastAddr, Map headers, Context context) {
        super(multicastAddr, headers, context);
    }

    @Override
    protected void onPlaylistLoaded(M3UPlaylist pl) {
        for (int i = 0; i < pl.getEntryCount(); ++i) {
            PlaylistEntry entry = pl.getEntry(i);
            Bundle attr = entry.attributes;
            if (null != attr) {
                // Only entries whose cipher method is AES-128 and whose key URI is not empty are
                // recorded.
                if (attr.containsKey("cipher-method") && "AES-128".equals(attr.getString("cipher-method"))) {
                    String keyUri = attr.getString("cipher-uri");
                    if (!TextUtils.isEmpty(keyUri)) {
                        String urlKey = CryptoUtils.hashUrl(keyUri);
                        mKeyUrls.put(urlKey, keyUri);
                    }
                }
            }
        }
    }

    @Override
    protected String serializePlaylist(M3UPlaylist pl) throws HttpLiveException {
        // mUrlKey is passed as the base URL, and create(true) selects the remote URL form with the
        // key tags included.
        return new M3UCreator(mUrlKey, pl).create(true);
    }
    
}
