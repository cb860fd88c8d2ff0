/*
 * Contract shared by the players in this package: data source, transport controls, position and
 * proxy statistics, DRM setup, and two listener types for playback and advertisement events.
 */
package com.lanvezo.aplayer.player;

import com.lanvezo.aplayer.QueryDrmKeyCallback;
import com.lanvezo.aplayer.httplive.LiveSession.LiveInfoItem;

import java.util.Map;

public interface IPlayer {
    public static interface PlayerEventListner {
        public void onCompletion(final IPlayer player);
        /**
         * HlsPlayer and the shell error listener pass this result back as their MediaPlayer error
         * callback result, so true marks the error as handled.
         */
        public boolean onError(final IPlayer player);
        public boolean onInfo(final IPlayer player, int what, int extra);
        public void onPrepared(final IPlayer player);
    }

    public static interface OnAdvertisementListner {
        public void onAdvertisementFinish(final IPlayer player);
        public void onAdvertisementStart(final IPlayer player);
    }

    public String getAccessLog();
    public int getAdCurrentPosition();
    public int getAdDuration();
    public int getCurrentBandwidth();
    public long getCurrentDownloadSpeed();
    public int getCurrentPosition();
    public int getDuration();
    public LiveInfoItem getLiveInfoItem();
    public boolean isAdvertising();
    public boolean isPlaying();
    public void pause();
    public void release();
    /**
     * Position in milliseconds, as the view's seekTo takes it. HlsPlayer and ShellPlayer queue it
     * until a source is loaded.
     */
    public void seekTo(int position);
    /**
     * Takes no headers; HlsPlayer and ShellPlayer forward to the two-argument form with null.
     */
    public void setDataSource(String url);
    public void setDataSource(String url, Map headers);
    public void setDrmScheme(String linkAddress);
    public void setOnAdvertisementListner(final OnAdvertisementListner onAdvertisementListner);
    public void setPlayerEventListner(final PlayerEventListner playerEventListner);
    public void setQueryDrmKeyCallback(QueryDrmKeyCallback queryDrmKeyCallback);
    public void start();
    public void stop();
}
