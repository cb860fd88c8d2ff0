/*
 * Plays a source in a BesTVideoView, sending http and https addresses through a local proxy from
 * MediaProxyService. The constructor registers this object for the view's callbacks and starts the
 * proxy. setDataSource stores the address and calls startLivePlayback, which returns early while
 * the proxy is not running. When the proxy reports onStarted, HlsProxyListener posts an
 * HlsStartTask that calls startLivePlayback again on this player's thread. Statistics getters ask
 * the proxy by session id, and view events go on to the PlayerEventListner.
 */
package com.lanvezo.aplayer.player;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.lanvezo.aplayer.BesTVideoView;
import com.lanvezo.aplayer.LiveSessionRegistry;
import com.lanvezo.aplayer.MediaProxyService;
import com.lanvezo.aplayer.MediaProxyService.OnMediaProxyServiceListener;
import com.lanvezo.aplayer.QueryDrmKeyCallback;
import com.lanvezo.aplayer.httplive.LiveSession;
import com.lanvezo.aplayer.httplive.LiveSession.LiveInfoItem;

import java.util.Map;

public class HlsPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener, IPlayer {
    private static final String LOG_TAG = "HLSPlayer";

    private MediaProxyService proxyService = MediaProxyService.instance();
    private BesTVideoView videoView;

    /**
     * Set only when an http source is registered with the proxy. It is null before that and for
     * other sources, and the statistics getters pass it to the proxy as it is.
     */
    private String liveSessionId;
    private String sourceUrl;
    private Map headers;
    private PlayerEventListner playerEventListener;
    /**
     * True once startLivePlayback has handed a URI to the view, not when the media is prepared.
     * seekTo uses it to choose between seeking now and queuing the position.
     */
    private boolean prepared = false;
    /**
     * Queued seek target in milliseconds, applied by startLivePlayback. 0 means no seek is queued,
     * so a request for position 0 made before the source is set is not queued.
     */
    private int pendingSeekPosition = 0;
    
    private OnMediaProxyServiceListener proxyListener = new HlsProxyListener(this);

    /**
     * Created in the constructor, so it posts to the looper of the thread that built the player;
     * that thread must have a looper.
     */
    Handler handler;

    public HlsPlayer(BesTVideoView videoView) {
        this.videoView = videoView;
    
        this.videoView.setOnPreparedListener(this);
        this.videoView.setOnCompletionListener(this);
        this.videoView.setOnErrorListener(this);
        this.videoView.setOnInfoListener(this);
        this.videoView.keepLastFrame(false);
        
        handler = new Handler();
        proxyService.setOnMediaProxyServiceListener(proxyListener);
        proxyService.start();
    }

    /**
     * Called from setDataSource and again from HlsStartTask. If no source is stored or the proxy
     * is not running yet, it just returns and waits for the next call.
     */
    final void startLivePlayback() {
        if (TextUtils.isEmpty(sourceUrl)) {
            return;
        }

        if (!proxyService.isRunning()) {
            return;
        }

        String playUrl = sourceUrl;
        // Any address beginning with http, which includes https, gets a proxy session, and the
        // view gets the local URL the proxy builds from the returned id. Other addresses go to the
        // view unchanged.
        if (sourceUrl.startsWith("http") || sourceUrl.startsWith("https")) {
            liveSessionId = proxyService.registerLiveSession(sourceUrl, headers, videoView
                    .getContext());
            playUrl = proxyService.createLocalPlayurl(liveSessionId);
        }

        try {
            videoView.setVideoURI(Uri.parse(playUrl));
        } catch (IllegalStateException e) {
            e.printStackTrace();
            if (playerEventListener != null) {
                playerEventListener.onError(this);
            }
        }

        // Example: seekTo(30000) before the source was set leaves 30000 queued; here the view
        // seeks to 30000 and the queue resets to 0.
        prepared = true;
        if (pendingSeekPosition != 0) {
            videoView.seekTo(pendingSeekPosition);
            pendingSeekPosition = 0;
        }
    }

    @Override
    public String getAccessLog() {
        return proxyService.getAccessLog(liveSessionId);
    }

    @Override
    public int getAdCurrentPosition() {
        return 0;
    }

    @Override
    public int getAdDuration() {
        return 0;
    }

    @Override
    public int getCurrentBandwidth() {
        return proxyService.getCurrentBandwidth(liveSessionId);
    }

    @Override
    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    @Override
    public long getCurrentDownloadSpeed() {
        return proxyService.getCurrentDownloadSpeed(liveSessionId);
    }

    @Override
    public int getDuration() {
        return videoView.getDuration();
    }

    @Override
    public LiveInfoItem getLiveInfoItem() {
        return proxyService.getLiveInfoItem(liveSessionId);
    }

    @Override
    public boolean isAdvertising() {
        return false;
    }

    @Override
    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (playerEventListener != null) {
            playerEventListener.onCompletion(this);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (playerEventListener != null) {
            return playerEventListener.onError(this);
        } else {
            return false;
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // When the view reports that buffering has ended, the proxy session for this player, if
        // one is registered, is told it is prepared before the event is forwarded.
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            LiveSession liveSession = LiveSessionRegistry.getInstance().getSession(liveSessionId);
            if (liveSession != null) {
                liveSession.onPrepared();
            }
        }

        if (playerEventListener != null) {
            return playerEventListener.onInfo(this, what, extra);
        } else {
            return false;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        videoView.start();
        if (playerEventListener != null) {
            playerEventListener.onPrepared(this);
        }
    }

    @Override
    public void pause() {
        videoView.pause();
    }

    /**
     * Stops and clears the proxy but leaves the view as it is; stop() is the call that ends view
     * playback.
     */
    @Override
    public void release() {
        proxyService.stop();
        proxyService.clear();
    }

    @Override
    public void seekTo(int position) {
        if (prepared) {
            videoView.seekTo(position);
            pendingSeekPosition = 0;
        } else {
            pendingSeekPosition = position;
        }
    }

    @Override
    public void setDataSource(String uri) {
        setDataSource(uri, null);
    }

    @Override
    public void setDataSource(String uri, Map headers) {
        sourceUrl = uri;
        this.headers = headers;

        startLivePlayback();
    }

    @Override
    public void setDrmScheme(String linkAddress) {
        proxyService.setDrmScheme(linkAddress);
    }

    @Override
    public void setOnAdvertisementListner(final OnAdvertisementListner onAdvertisementListner) {
    }

    @Override
    public void setPlayerEventListner(final PlayerEventListner playerEventListner) {
        this.playerEventListener = playerEventListner;
    }

    @Override
    public void setQueryDrmKeyCallback(QueryDrmKeyCallback queryDrmKeyCallback) {
        proxyService.setQueryDrmKeyCallback(queryDrmKeyCallback);
    }

    @Override
    public void start() {
        videoView.start();
    }

    @Override
    public void stop() {
        videoView.stopPlayback();
    }
}
