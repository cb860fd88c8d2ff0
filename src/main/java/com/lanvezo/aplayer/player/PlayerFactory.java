/*
 * Singleton that picks an IPlayer for a BesTVideoView by type code or by the text of the URL. It
 * keeps at most one M3UPlayer opened ahead of time, keyed by its URL. prepareM3UPlayer opens one
 * without a view, and createPlayer hands it out once for an exactly matching URL, binding the view
 * and dropping it from the cache. All cache access synchronizes on the factory.
 */
package com.lanvezo.aplayer.player;

import android.text.TextUtils;

import com.lanvezo.aplayer.BesTVideoView;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PlayerFactory {
    private static final String TAG = "PlayerFactory";
 
    public static final int VIDEO_TYPE_HLS = 1;
    public static final int VIDEO_TYPE_M3U = 2;
    public static final int VIDEO_TYPE_OTHERS = 3;

    private final static PlayerFactory INSTANCE = new PlayerFactory();

    public static PlayerFactory instance() {
        return INSTANCE;
    }
    
    /**
     * Maps a URL to an M3UPlayer. Only M3UPlayer values are stored, and the stop loops rely on
     * that when they cast.
     */
    private Map preparedPlayers = new HashMap();

    private PlayerFactory() {
        
    }

    public synchronized void clearPreparedPlayer() {
        Set<String> keySet = preparedPlayers.keySet();       
        for (String key : keySet ) {
            M3UPlayer player = (M3UPlayer) preparedPlayers.get(key);
            player.stop();
        }
        
        preparedPlayers.clear();
    }
    
    public IPlayer createPlayer(BesTVideoView videoView) {
        return new OriginalPlayer(videoView);
    }

    /**
     * 1 gives HlsPlayer, 2 gives M3UPlayer, and 3 or any other value gives OriginalPlayer.
     */
    public IPlayer createPlayer(BesTVideoView videoView, int videoType) {
        switch(videoType) {
        case VIDEO_TYPE_HLS:
            return new HlsPlayer(videoView);
        case VIDEO_TYPE_M3U:
            return new M3UPlayer(videoView);
        default:
            return new OriginalPlayer(videoView);
        }
    }

    public IPlayer createPlayer(BesTVideoView videoView, String url) {
        IPlayer player = null;
        if (!TextUtils.isEmpty(url)) {
            // The .m3u8 test must come first because every .m3u8 address also contains .m3u. For
            // example, list.m3u8 gives HlsPlayer and list.m3u gives M3UPlayer.
            if (url.contains(".m3u8")) {
                player = new HlsPlayer(videoView);
            } else if (url.contains(".m3u")) {
                synchronized(this) {
                    M3UPlayer prepared = (M3UPlayer) preparedPlayers.get(url);
                    if (prepared != null) {
                        prepared.bindView(videoView);
                        preparedPlayers.remove(url);
                        player = prepared;
                    } else {
                        player = new M3UPlayer(videoView);
                    }                    
                }
            } else {
                player = new OriginalPlayer(videoView);
            }
        } else {
            // A null or empty URL gives OriginalPlayer.
            player = new OriginalPlayer(videoView);
        }

        return player;
    }
 
    public synchronized void prepareM3UPlayer(String uri) {
        prepareM3UPlayer(uri, null);
    }

    public synchronized void prepareM3UPlayer(String uri, Map headers) {
        // Clearing first keeps only one prepared player; earlier ones are stopped, then dropped.
        clearPreparedPlayer();
        
        M3UPlayer player = new M3UPlayer();
        player.open(uri, headers);
        preparedPlayers.put(uri, player);
    }

    /**
     * Unknown URLs are ignored; a cached player is stopped after it is removed.
     */
    public synchronized void removePreparedPlayer(String url) {
        M3UPlayer predPlayer = (M3UPlayer) preparedPlayers.remove(url);
        if (predPlayer != null) {
            predPlayer.stop();
        }
    }
}
