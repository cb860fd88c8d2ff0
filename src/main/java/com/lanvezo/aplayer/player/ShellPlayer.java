/*
 * Plays a source in a BesTVideoView through MyHTTPService, a bound local HTTP service, instead of
 * handing remote addresses to the view. setDataSource records the address. On the first call it
 * binds the service and returns; ShellPlayerServiceConnection then stores the service and
 * registers ShellPlayerServiceCallback, whose onStarted posts loadSource to the main thread. Once
 * the service is bound and running, setDataSource loads at once. loadSource registers a
 * LiveSession in LiveSessionRegistry for http addresses and points the view at a local playlist
 * URL; view events reach helper listener classes that read this object's package-visible fields.
 */
package com.lanvezo.aplayer.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.text.TextUtils;

import com.lanvezo.aplayer.BesTVideoView;
import com.lanvezo.aplayer.LiveSessionRegistry;
import com.lanvezo.aplayer.QueryDrmKeyCallback;
import com.lanvezo.aplayer.httplive.DrmKeyManager;
import com.lanvezo.aplayer.httplive.LiveSession;
import com.lanvezo.aplayer.httplive.LiveSession.LiveInfoItem;
import com.lanvezo.aplayer.httpservice.MyHTTPService;
import com.lanvezo.aplayer.httpservice.UrlBuilder;
import com.lanvezo.aplayer.net.CryptoUtils;
import com.lanvezo.web.server.ServerStateListener;

import java.util.Map;

public class ShellPlayer implements IPlayer {
    private static final String LOG_TAG = "BesTVShellPlayer";

    /**
     * Set by ShellPlayerErrorListener and ShellPlayerServiceCallback so that each reports one
     * error per source. Only setDataSource moves the state back to idle.
     */
    static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_STOPPED = 5;

    private Activity activity;
    PlayerEventListner playerEventListener;
    /**
     * Session for the current http address. It is null until one is loaded, and while it is null
     * the statistics getters return empty values.
     */
    private LiveSession liveSession;
    MyHTTPService httpService;
    /**
     * True after loadSource has given the view a URI; seekTo queues positions until then.
     */
    private boolean sourceReady = false;
    int state = STATE_IDLE;
    String sourceUrl;
    private int pendingSeekPosition = 0;
    ServerStateListener serviceCallback = new ShellPlayerServiceCallback(this);
    /**
     * Guards against binding or unbinding twice. It is set right after bindService is requested,
     * before the connection callback arrives.
     */
    private boolean serviceBound = false;
    private ServiceConnection serviceConnection = new ShellPlayerServiceConnection(this);
    private int retryCount = 0;
    BesTVideoView videoView;

    public ShellPlayer(Activity activity, BesTVideoView videoView) {
        this.activity = activity;
        this.videoView = videoView;
        
        registerVideoListeners();
    }

    private void bindHttpService() {
        if (!serviceBound) {
            Intent intent = new Intent(videoView.getContext(), MyHTTPService.class);
            activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            serviceBound = true;
        }
    }
 
    /**
     * Called directly by setDataSource, or later from the service callback with the stored
     * sourceUrl. An empty address is reported as an error and nothing is loaded.
     */
    final void loadSource(String url) {
        if(TextUtils.isEmpty(url)) {
            if (playerEventListener != null) {
                playerEventListener.onError(this);
            }
            return;
        }
        LiveSessionRegistry registry = LiveSessionRegistry.getInstance();
        String videoUrl = url;
        // Any address starting with http, which covers https, is keyed by the hash of its text, so
        // the same address reuses the session already in the registry. The view then gets the
        // local m3u8 URL built from that key.
        if (url.startsWith("http") || url.startsWith("https")) {
            String sessionId = CryptoUtils.hashUrl(url);
            liveSession = registry.getSession(sessionId);
            if (liveSession == null) {
                liveSession = new LiveSession(url, null, videoView.getContext());
            }

            registry.putSession(sessionId, liveSession);
            videoUrl = UrlBuilder.buildM3u8Url(sessionId);
        }
        try {
            videoView.setVideoURI(Uri.parse(videoUrl));
        } catch (IllegalStateException e) {
            e.printStackTrace();
            if (playerEventListener != null) {
                playerEventListener.onError(this);
            }
        }
        // Example: seekTo(5000) before loading leaves 5000 queued; here the view seeks to 5000 and
        // the queue is reset. A value of 0 never counts as a queued seek.
        sourceReady = true;
        if (pendingSeekPosition != 0) {
            videoView.seekTo(pendingSeekPosition);
            pendingSeekPosition = 0;
        }
    }

    private void unbindHttpService() {
        if (serviceBound) {
            activity.unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    private void registerVideoListeners() {
        videoView.setOnPreparedListener(new ShellPlayerPreparedListener(this));
        videoView.setOnCompletionListener(new ShellPlayerCompletionListener(this));
        videoView.setOnErrorListener(new ShellPlayerErrorListener(this));
        videoView.setOnInfoListener(new ShellPlayerInfoListener(this));
        videoView.setOnSeekCompleteListener(new ShellPlayerSeekListener(this));
    }

    @Override
    public String getAccessLog() {
        return liveSession == null ? "" : liveSession.getLogText();
    }

    @Override
    public boolean isAdvertising() {
        return false;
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
        return liveSession == null ? 0 : liveSession.getCurrentBandwidth();
    }

    @Override
    public long getCurrentDownloadSpeed() {
        // The session keeps the speed the segment sender measures, in bytes per second.
        return liveSession == null ? 0 : liveSession.getDownloadSpeed();
    }

    @Override
    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return videoView.getDuration();
    }

    @Override
    public LiveInfoItem getLiveInfoItem() {
        return null;
    }

    @Override
    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    /**
     * Besides pausing the view, this reports the start of buffering to the session; seekTo reports
     * the end of buffering.
     */
    @Override
    public void pause() {
        videoView.pause();
        if (liveSession != null) {
            liveSession.onBufferingStart();
        }
    }

    /**
     * Stops the view, clears every session in the registry (not only this player's), and then
     * unbinds the service.
     */
    @Override
    public void release() {
        stop();
        
        LiveSessionRegistry registry = LiveSessionRegistry.getInstance();
        registry.clearSessions();
        
        unbindHttpService();
    }

    @Override
    public void seekTo(int position) {
        if (sourceReady) {
            videoView.seekTo(position);
            pendingSeekPosition = 0;
        } else {
            pendingSeekPosition = position;
        }

        if (liveSession != null) {
            liveSession.onBufferingEnd();
        }
    }

    @Override
    public void setDataSource(String linkAddress) {
        setDataSource(linkAddress, null);
    }

    /**
     * Three cases after resetting the state. If the service is not bound, it binds and waits for
     * onStarted to load. If it is bound but missing or stopped, it returns and waits in the same
     * way. If it is bound and running, it loads now.
     */
    @Override
    public void setDataSource(String linkAddress, Map headers) {
        state = STATE_IDLE;
        retryCount = 0;
        sourceUrl = linkAddress;

        if (!serviceBound) {
            bindHttpService();
        } else if (httpService == null || !httpService.isRunning()) {
            return;
        } else {
            loadSource(linkAddress);
        }
    }

    @Override
    public void setDrmScheme(String linkAddress) {
        DrmKeyManager.getInstance().setKeyUrlPrefix(linkAddress);
    }

    @Override
    public void setOnAdvertisementListner(final OnAdvertisementListner onAdvertisementListner) {
    }

    @Override
    public void setPlayerEventListner(final PlayerEventListner playerEventListner) {
        playerEventListener = playerEventListner;
    }

    @Override
    public void setQueryDrmKeyCallback(QueryDrmKeyCallback queryDrmKeyCallback) {
        DrmKeyManager.getInstance().setQueryCallback(queryDrmKeyCallback);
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
