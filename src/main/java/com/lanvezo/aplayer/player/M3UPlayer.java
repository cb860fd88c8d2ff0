/*
 * Plays an M3U playlist fetched by PlaylistLoader as a run of segments on one BesTVideoView,
 * moving to the next segment when each one ends and reporting completion after the last. A segment
 * whose URI contains ".m3u8" is registered with MediaProxyService and played through a local URL
 * that the service creates; any other segment goes straight to the view with the request headers.
 * PlaylistLoader shares state, targetState, playlist and playlistIndex with this class, and after
 * the fetch it either plays or only prepares the current segment, depending on targetState.
 * Segments typed "AD" drive the advertisement callbacks and the ad position and duration queries.
 */
package com.lanvezo.aplayer.player;

import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.lanvezo.aplayer.BesTVideoView;
import com.lanvezo.aplayer.LiveSessionRegistry;
import com.lanvezo.aplayer.MediaPlayerPrepareManager;
import com.lanvezo.aplayer.MediaProxyService;
import com.lanvezo.aplayer.QueryDrmKeyCallback;
import com.lanvezo.aplayer.httplive.LiveSession;
import com.lanvezo.aplayer.parser.M3uItem;
import com.lanvezo.aplayer.parser.M3uParser;

import java.util.Map;

public class M3UPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, IPlayer {
    private static final String TAG = "M3UPlayer";
    /**
     * Values for state and targetState; the package-visible ones are also set by PlaylistLoader.
     */
    private static final int STATE_ERROR = -1;
    static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    static final int STATE_PREPARED = 2;
    static final int STATE_PLAYING = 3;
    static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 5;
    private BesTVideoView videoView;
    private PlayerEventListner listener;
    private String url;
    /**
     * Passed to HttpManager, to live-session registration and to setVideoURI; when non-null,
     * prepareSegment skips MediaPlayerPrepareManager.
     */
    Map headers;
    M3uParser playlist;
    /**
     * Index of the segment being played or about to be played; PlaylistLoader starts from it, and
     * stop() does not reset it.
     */
    int playlistIndex;
    PlaylistLoader loader;
    private OnAdvertisementListner adListener;
    /**
     * Null while a plain segment plays, which makes the bandwidth and download-speed queries
     * return 0.
     */
    private String liveSessionKey;
    /**
     * Changes only while an adListener is set, because playSegment updates it inside that check.
     */
    private boolean advertising;
    MediaProxyService proxyService;
    /**
     * state is what the player has reached and targetState is what callers asked for;
     * deliverPlaylist uses targetState to choose between playing and preparing.
     */
    int state;
    int targetState;
    /**
     * Milliseconds held until a segment starts; 0 means nothing pending, so a deferred seek to 0
     * is never applied.
     */
    private int pendingSeek;

    /**
     * Without a view, bindView must be called before any method that uses videoView.
     */
    public M3UPlayer() {
        playlistIndex = 0;
        advertising = false;
        proxyService = MediaProxyService.instance();
        state = STATE_IDLE;
        targetState = STATE_IDLE;
        pendingSeek = 0;
        proxyService.setOnMediaProxyServiceListener(null);
        proxyService.start();
    }

    public M3UPlayer(BesTVideoView view) {
        playlistIndex = 0;
        advertising = false;
        proxyService = MediaProxyService.instance();
        state = STATE_IDLE;
        targetState = STATE_IDLE;
        pendingSeek = 0;
        bindView(view);
        proxyService.setOnMediaProxyServiceListener(null);
        proxyService.start();
    }

    /**
     * Keeps headers, listeners, loader and liveSessionKey; callers assign url and headers again
     * afterwards.
     */
    private synchronized void reset() {
        url = null;
        playlist = null;
        playlistIndex = 0;
        targetState = STATE_IDLE;
        state = STATE_IDLE;
        pendingSeek = 0;
    }

    /**
     * Throws IllegalStateException when there is no playlist or i is out of range. Ad callbacks
     * fire only on a change of type: for types [AD, AD, MAIN], playing 0 starts the ad, playing 1
     * fires nothing, and playing 2 finishes it.
     */
    synchronized void playSegment(int i) {
        if (playlist == null || (i < 0 || i >= playlist.size())) {
            throw new IllegalStateException();
        } else {
            playlistIndex = i;
            // Cleared first so a plain segment does not report statistics from the previous live
            // session.
            liveSessionKey = null;
            M3uItem item = playlist.getItem(i);
            boolean isAd = "AD".equals(item.type);
            String segmentUrl = item.uri;
            // notify when playback enters or leaves an advertisement segment
            if (adListener != null) {
                if (isAd && !advertising) {
                    advertising = true;
                    adListener.onAdvertisementStart(this);
                } else if (!isAd && advertising) {
                    advertising = false;
                    adListener.onAdvertisementFinish(this);
                }
            }
            Log.i(TAG, "[url]" + segmentUrl);
            // Substring match anywhere in the URI, query string included.
            if (segmentUrl.contains(".m3u8")) {
                liveSessionKey = proxyService.registerLiveSession(segmentUrl, headers, videoView.getContext());
                String playUrl = proxyService.createLocalPlayurl(liveSessionKey);
                videoView.setVideoPath(playUrl);
            } else {
                videoView.setVideoURI(Uri.parse(segmentUrl), headers);
            }
            // Applied right after the source is set, so a seek made before playback lands on this
            // segment.
            if (pendingSeek != 0) {
                videoView.seekTo(pendingSeek);
                pendingSeek = 0;
            }
            return;
        }
    }

    /**
     * Loads the segment without playing it and throws like playSegment; a .m3u8 URI is first
     * turned into the proxy's local URL.
     */
    final void prepareSegment(int i) {
        if (playlist == null || (i < 0 || i >= playlist.size())) {
            throw new IllegalStateException();
        } else {
            String segmentUrl = playlist.getItem(i).uri;
            if (segmentUrl.contains(".m3u8")) {
                liveSessionKey = proxyService.registerLiveSession(segmentUrl, headers, videoView.getContext());
                segmentUrl = proxyService.createLocalPlayurl(liveSessionKey);
            }
            if (headers == null) {
                MediaPlayerPrepareManager.instance().prepare(segmentUrl);
            }
            return;
        }
    }

    private boolean isPlayingOrPaused() {
        return state == STATE_PLAYING || state == STATE_PAUSED;
    }

    private void notifyBufferingStart() {
        if (listener != null) {
            listener.onInfo(this, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        }
    }

    private void notifyBufferingEnd() {
        if (listener != null) {
            listener.onInfo(this, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        }
    }

    final void notifyError() {
        targetState = STATE_ERROR;
        state = STATE_ERROR;
        if (listener != null) {
            listener.onError(this);
        }
    }

    final void notifyCompletion() {
        targetState = STATE_COMPLETED;
        state = STATE_COMPLETED;
        if (listener != null) {
            listener.onCompletion(this);
        }
    }

    /**
     * Replaces any listeners the view already had with this player's.
     */
    public void bindView(BesTVideoView view) {
        videoView = view;
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnInfoListener(this);
        videoView.keepLastFrame(true);
    }

    /**
     * Loads only up to PREPARED, so onPrepared does not start the view. A later setDataSource with
     * the same url continues from there. The call is ignored unless the player is fully idle and
     * has no url.
     */
    public synchronized void open(String url, Map headers) {
        if (state == STATE_IDLE && targetState == STATE_IDLE && this.url == null) {
            this.url = url;
            this.headers = headers;
            state = STATE_PREPARING;
            targetState = STATE_PREPARED;
            loader = new PlaylistLoader(this);
            loader.execute(new String[] {
                url
            });
        }
    }

    public String getAccessLog() {
        return proxyService.getAccessLog(liveSessionKey);
    }

    /**
     * Position in the current segment plus the durations of the AD segments directly before it,
     * stopping at the first non-AD item. Example: three AD items of 15000, 10000 and the current
     * one at 3000 ms give 3000 + 10000 + 15000 = 28000.
     */
    public synchronized int getAdCurrentPosition() {
        if (advertising && playlist != null) {
            int position = videoView.getCurrentPosition();
            // add the durations of the advertisement segments already played before the current one
            for (int i = playlistIndex - 1; i >= 0; i--) {
                M3uItem item = playlist.getItem(i);
                if (!"AD".equals(item.type)) {
                    return position;
                }
                position += item.durationMs;
            }
            return position;
        }
        return 0;
    }

    /**
     * Total length of the AD block around playlistIndex: the sum resets at every non-AD item
     * before the index and is returned at the first non-AD item at or after it. For [MAIN, AD
     * 5000, AD 7000, MAIN] at index 1 this gives 12000.
     */
    public synchronized int getAdDuration() {
        int duration = 0;
        if (advertising && playlist != null) {
            for (int index = 0; index < playlist.size(); index++) {
                M3uItem item = playlist.getItem(index);
                if ("AD".equals(item.type)) {
                    duration += item.durationMs;
                } else {
                    if (index >= playlistIndex) {
                        return duration;
                    }
                    duration = 0;
                }
            }
            return duration;
        }
        return duration;
    }

    public int getCurrentBandwidth() {
        return TextUtils.isEmpty(liveSessionKey) ? 0 : proxyService.getCurrentBandwidth(liveSessionKey);
    }

    public long getCurrentDownloadSpeed() {
        return TextUtils.isEmpty(liveSessionKey) ? 0 : proxyService.getCurrentDownloadSpeed(liveSessionKey);
    }

    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    /**
     * Falls back to the playlist's durationMs when the view reports 0 or less.
     */
    public synchronized int getDuration() {
        int duration = videoView.getDuration();
        if (duration <= 0 && playlist != null && playlistIndex >= 0 && playlistIndex < playlist.size()) {
            M3uItem item = playlist.getItem(playlistIndex);
            if (item.durationMs > 0) {
                duration = item.durationMs;
            }
        }
        return duration;
    }

    public com.lanvezo.aplayer.httplive.LiveSession.LiveInfoItem getLiveInfoItem() {
        return proxyService.getLiveInfoItem(liveSessionKey);
    }

    public boolean isAdvertising() {
        return advertising;
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    /**
     * Moves to the next segment; completion reaches the listener only after the last segment, or
     * when there is no playlist.
     */
    public synchronized void onCompletion(MediaPlayer mp) {
        if (playlist != null && playlistIndex < playlist.size() - 1) {
            playSegment(playlistIndex + 1);
        } else {
            notifyCompletion();
        }
    }

    public boolean onError(MediaPlayer mp, int what, int extra) {
        notifyError();
        return false;
    }

    /**
     * At buffering end the current live session is told it is prepared; every info event is then
     * passed on to the listener.
     */
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            LiveSession liveSession = LiveSessionRegistry.getInstance().getSession(liveSessionKey);
            if (liveSession != null) {
                liveSession.onPrepared();
            }
        }
        return listener != null ? listener.onInfo(this, what, extra) : false;
    }

    /**
     * Starts the view only when targetState is PLAYING. onPrepared reaches the listener only for
     * segment 0. The next .m3u8 segment is registered and prepared ahead, but its key is not
     * stored.
     */
    public synchronized void onPrepared(MediaPlayer mp) {
        if (targetState == STATE_PLAYING) {
            videoView.start();
        }
        if (listener != null && playlistIndex == 0) {
            listener.onPrepared(this);
        }
        // start preparing the next segment ahead of time
        if (playlist != null && playlistIndex < playlist.size() - 1) {
            M3uItem item = playlist.getItem(playlistIndex + 1);
            String nextUrl = item.uri;
            if (nextUrl.contains(".m3u8")) {
                Log.i(TAG, "[prepare]" + nextUrl);
                String sessionKey = proxyService.registerLiveSession(nextUrl, headers, videoView.getContext());
                proxyService.prepare(sessionKey);
            }
        }
    }

    /**
     * state follows only when already playing or paused; while the playlist loads, targetState
     * PAUSED makes the loader set the segment without onPrepared starting it.
     */
    public void pause() {
        videoView.pause();
        targetState = STATE_PAUSED;
        if (isPlayingOrPaused()) {
            state = targetState;
        }
    }

    /**
     * Stops and clears the service obtained from MediaProxyService.instance().
     */
    public void release() {
        proxyService.stop();
        proxyService.clear();
    }

    public void seekTo(int position) {
        if (!isPlayingOrPaused()) {
            pendingSeek = position;
        } else {
            videoView.seekTo(position);
            pendingSeek = 0;
        }
    }

    public synchronized void setDataSource(String url) {
        setDataSource(url, null);
    }

    /**
     * A new url, or one not opened with open(), is reset and loaded with target PLAYING. The url
     * from open() switches the target to PLAYING and then does one of three things: waits for a
     * fetch still running, plays the current segment if prepared, or reloads. An empty url throws
     * IllegalArgumentException.
     */
    public void setDataSource(String url, Map headers) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url can not be empty.");
        }
        if (targetState != STATE_PREPARED || !url.equals(this.url)) {
            reset();
            this.url = url;
            this.headers = headers;
            state = STATE_PREPARING;
            targetState = STATE_PLAYING;
            loader = new PlaylistLoader(this);
            loader.execute(new String[] {
                    url
            });
            return;
        } else {
            targetState = STATE_PLAYING;
            if (state == STATE_PREPARING) {
                return;
            }
            if (state == STATE_PREPARED && playlist != null) {
                playSegment(playlistIndex);
                state = targetState;
            } else {
                reset();
                this.url = url;
                this.headers = headers;
                state = STATE_PREPARING;
                targetState = STATE_PLAYING;
                loader = new PlaylistLoader(this);
                loader.execute(new String[] {
                        url
                });
            }
        }
    }

    public void setDrmScheme(String linkAddress) {
        proxyService.setDrmScheme(linkAddress);
    }

    public void setOnAdvertisementListner(OnAdvertisementListner onAdvertisementListner) {
        adListener = onAdvertisementListner;
    }

    public void setPlayerEventListner(PlayerEventListner playerEventListner) {
        listener = playerEventListner;
    }

    public void setQueryDrmKeyCallback(QueryDrmKeyCallback queryDrmKeyCallback) {
        proxyService.setQueryDrmKeyCallback(queryDrmKeyCallback);
    }

    /**
     * From idle with a url, for example after stop(), the playlist is fetched again and playback
     * resumes at the kept playlistIndex. Otherwise the view starts, and state follows only if
     * playing or paused.
     */
    public void start() {
        if (state == STATE_IDLE && targetState == STATE_IDLE) {
            if (!TextUtils.isEmpty(url)) {
                state = STATE_PREPARING;
                targetState = STATE_PLAYING;
                loader = new PlaylistLoader(this);
                loader.execute(new String[] {
                    url
                });
            }
            return;
        } else {
            videoView.start();
            targetState = STATE_PLAYING;
            if (isPlayingOrPaused()) {
                state = targetState;
            }
            return;
        }
    }

    /**
     * Cancelling the loader makes deliverPlaylist leave both states IDLE instead of playing; url,
     * playlist and playlistIndex are kept.
     */
    public void stop() {
        if (loader != null) {
            loader.cancel(true);
            loader = null;
        }
        if (videoView != null) {
            videoView.stopPlayback();
        }
        targetState = STATE_IDLE;
        state = STATE_IDLE;
    }
}
