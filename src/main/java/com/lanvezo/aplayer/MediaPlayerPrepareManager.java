/*
 * Builds and asynchronously prepares a single MediaPlayer ahead of time for one URL, so that
 * BesTVideoView.openVideo can take it over. The manager records whether preparation has finished.
 * Once it hands over a player, the view calls reset so that the manager no longer references it.
 */
package com.lanvezo.aplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Map;

/**
 * 播放器预备管理
 * 只预备一份播放器资源。
 */
public class MediaPlayerPrepareManager implements MediaPlayer.OnPreparedListener {

    private static final MediaPlayerPrepareManager INSTANCE = new MediaPlayerPrepareManager();
    private static final String TAG = "MediaPlayerPrepareManager";

    /**
     * Set only when setDataSource and prepareAsync both succeed.
     */
    private MediaPlayer mediaPlayer;

    private String currentUrl;

    private boolean prepared = false;

    private MediaPlayerPrepareManager() {
    }

    public static MediaPlayerPrepareManager instance() {
        return INSTANCE;
    }

    /**
     * 获取已经创建的播放器
     * @param url 播放地址
     * @return 当已经创建播放器后，如果url地址没有变化，则返回已经创建好的播放器
     */
    public MediaPlayer fetchMediaPlayer(String url) {
        // Returns null when no URL is held, or when the held URL differs from the one asked for.
        if (TextUtils.isEmpty(currentUrl)) {
            return null;
        }
        if (currentUrl.equals(url)) {
            return mediaPlayer;
        } else {
            return null;
        }
    }

    public boolean isPrepared(String url) {
        if (TextUtils.isEmpty(currentUrl)) {
            return false;
        }

        if (currentUrl.equals(url)) {
            // Reports true only once this manager's own onPrepared has run for the held player.
            return prepared;
        } else {
            return false;
        }

    }

    /**
     * 播放器准备完成时的回调函数
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        // Reached only until BesTVideoView replaces this listener. After that, isPrepared stays
        // false. A player dropped for a later URL does not count.
        if (mp == mediaPlayer) {
            prepared = true;
        }
    }

    /**
     * 根据播放源地址，创建播放器
     * @param context 上下文
     * @param url 播放源地址
     */
    public void prepare(Context context, String url, Map headers) {
        // Resets first, so an empty URL throws with the manager holding nothing. A player that
        // was never fetched is held by nothing else, so it is released.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        reset();
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url is empty.");
        }
        currentUrl = url;
        MediaPlayer mp = new MediaPlayer();
        mp.setOnPreparedListener(this);
        try {
            mp.setDataSource(context, Uri.parse(url), headers);
            mp.prepareAsync();
            // When setup throws, currentUrl stays set but mediaPlayer stays null, so
            // fetchMediaPlayer returns null and the view builds its own player.
            mediaPlayer = mp;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the other prepare, but the URL is given to setDataSource directly, with no context
     * and no headers.
     */
    public void prepare(String url) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        reset();
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url is empty.");
        }
        currentUrl = url;
        MediaPlayer mp = new MediaPlayer();
        mp.setOnPreparedListener(this);
        try {
            mp.setDataSource(url);
            mp.prepareAsync();
            mediaPlayer = mp;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }



    /**
     * Only forgets the references; the player is not released here.
     */
    public void reset() {
        mediaPlayer = null;
        currentUrl = null;
        prepared = false;
    }

}
