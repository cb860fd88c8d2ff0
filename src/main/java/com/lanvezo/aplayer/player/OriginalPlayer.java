/*
 * Plays one URL directly on a BesTVideoView, with no playlist, proxy, DRM or advertisement
 * handling. The view's prepared, completion, error and info events are passed on to the
 * PlayerEventListner. Methods with no equivalent here return 0, false, an empty string or null, or
 * do nothing.
 */
package com.lanvezo.aplayer.player;

import android.media.MediaPlayer;
import android.net.Uri;

import com.lanvezo.aplayer.BesTVideoView;
import com.lanvezo.aplayer.QueryDrmKeyCallback;

import java.util.Map;

public class OriginalPlayer
    implements android.media.MediaPlayer.OnCompletionListener, android.media.MediaPlayer.OnErrorListener, android.media.MediaPlayer.OnInfoListener, android.media.MediaPlayer.OnPreparedListener, IPlayer
{

    private static final String TAG = "OrginalPlayer";
    private BesTVideoView videoView;
    private PlayerEventListner listener;

    /**
     * Registers this player for all four view events, replacing earlier listeners, and passes
     * false to keepLastFrame, where M3UPlayer passes true.
     */
    public OriginalPlayer(BesTVideoView videoView)
    {
        this.videoView = videoView;
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnInfoListener(this);
        videoView.keepLastFrame(false);
    }

    /**
     * Returns an empty string, where M3UPlayer asks the proxy.
     */
    public String getAccessLog()
    {
        return "";
    }

    public int getAdCurrentPosition()
    {
        return 0;
    }

    public int getAdDuration()
    {
        return 0;
    }

    public int getCurrentBandwidth()
    {
        return 0;
    }

    public long getCurrentDownloadSpeed()
    {
        return 0L;
    }

    public int getCurrentPosition()
    {
        return videoView.getCurrentPosition();
    }

    public int getDuration()
    {
        return videoView.getDuration();
    }

    public com.lanvezo.aplayer.httplive.LiveSession.LiveInfoItem getLiveInfoItem()
    {
        return null;
    }

    public boolean isAdvertising()
    {
        return false;
    }

    public boolean isPlaying()
    {
        return videoView.isPlaying();
    }

    public void onCompletion(MediaPlayer mp)
    {
        if(listener != null)
        	listener.onCompletion(this);
    }

    /**
     * Returns the listener's result, or false when no listener is set.
     */
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        return listener != null ? listener.onError(this) : false;
    }

    public boolean onInfo(MediaPlayer mp, int what, int extra)
    {
        return listener != null ? listener.onInfo(this, what, extra) : false;
    }

    public void onPrepared(MediaPlayer mp)
    {
        if(listener != null)
        	listener.onPrepared(this);
    }

    public void pause()
    {
        videoView.pause();
    }

    /**
     * Has nothing to free; stop() is what ends playback.
     */
    public void release()
    {
    }

    /**
     * Goes straight to the view; no seek is deferred as in M3UPlayer.
     */
    public void seekTo(int position)
    {
        videoView.seekTo(position);
    }

    public void setDataSource(String url)
    {
        setDataSource(url, null);
    }

    /**
     * Starts playback at once, with no prepare-only step; the url is not checked for emptiness
     * before Uri.parse.
     */
    public void setDataSource(String url, Map headers)
    {
        videoView.setVideoURI(Uri.parse(url), headers);
        videoView.start();
    }

    public void setDrmScheme(String linkAddress)
    {
    }

    public void setOnAdvertisementListner(OnAdvertisementListner onAdvertisementListner)
    {
    }

    public void setPlayerEventListner(PlayerEventListner playerEventListner)
    {
        listener = playerEventListner;
    }

    public void setQueryDrmKeyCallback(QueryDrmKeyCallback queryDrmKeyCallback)
    {
    }

    public void start()
    {
        videoView.start();
    }

    public void stop()
    {
        videoView.stopPlayback();
    }
}
