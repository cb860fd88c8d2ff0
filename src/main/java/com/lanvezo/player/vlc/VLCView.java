/*
 * Plays a URL through a LibVLC instance inside a SurfaceView, sizes the view to the video's aspect
 * ratio, turns LibVLC events into IPlayer listener callbacks, and keeps an access log of playback
 * statistics. init registers a surface callback and an event handler. setDataSource loads media,
 * and play, pause and seek forward to LibVLC. LibVLC then reports video dimensions through
 * setSurfaceSize, which posts a relayout, and it sends events that VideoPlayerEventHandler applies
 * to the shared flags mIsPlaying, mIsBuffered and mCurrentState. initAccessLog must run before
 * retrieveAccessLog or uploadSegmentInfo produce anything, and stop discards the log again.
 */
package com.lanvezo.player.vlc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.lanvezo.player.vlc.accesslog.AccessLog;
import com.lanvezo.player.vlc.accesslog.AccessLogDatabase;
import com.lanvezo.player.vlc.accesslog.GlobalInfo;
import com.lanvezo.player.vlc.tools.VLCHelper;
import com.zenterex.app.R;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;
import org.videolan.vlc.Util;
import org.videolan.vlc.WeakHandler;

/**
 * attachSurface hands this view to LibVLC as the IVideoPlayer, alongside the surface, while
 * callers use it through IPlayer.
 */
public class VLCView extends SurfaceView implements IPlayer, IVideoPlayer {
    private static final String TAG = "VLCView";

    // all possible internal states
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    /**
     * Only IDLE and ERROR are assigned in this class. setDataSource resets to IDLE, and the first
     * error event sets ERROR, which blocks further error handling and the completion callback
     * until the next setDataSource.
     */
    private int mCurrentState = STATE_IDLE;
    @SuppressWarnings("unused")
    private int mTargetState = STATE_IDLE;

    // Surface flags
    public final static int SURFACE_BEST_FIT = 0;
    public final static int SURFACE_FIT_HORIZONTAL = 1;
    public final static int SURFACE_FIT_VERTICAL = 2;
    public final static int SURFACE_FILL = 3;
    public final static int SURFACE_16_9 = 4;
    public final static int SURFACE_4_3 = 5;
    public final static int SURFACE_ORIGINAL = 6;

    // Internal surface flag
    private int mSurfaceAlign;

    // Private variables
    private LibVLC mLibVLC;
    private SurfaceHolder mSurfaceHolder;
    /**
     * Reset to BEST_FIT by every setDataSource. The first successful changeSurfaceSize replaces
     * BEST_FIT with FIT_HORIZONTAL or FIT_VERTICAL, which gives changeSurfaceMode a mode to
     * toggle.
     */
    private int mSurfaceMode = SURFACE_BEST_FIT;
    /**
     * Full decoded buffer size, then the visible part of it and the sample aspect ratio as
     * numerator and denominator. All are written by setSurfaceSize and read by changeSurfaceSize.
     */
    private int mVideoHeight;
    private int mVideoWidth;
    private int mVideoVisibleHeight;
    private int mVideoVisibleWidth;
    private int mSarNum;
    private int mSarDen;
    /**
     * Created only when LibVLC loads; setSurfaceSize uses it to run the relayout on the thread
     * that built the view.
     */
    private Handler mHandler;

    private IPlayer.PlayerEventListner mPlayerEventListner = null;
    private boolean mIsPlaying = false;
    /**
     * While false, the next Playing or Buffered event fires onPrepared; a Buffering event fires
     * onBuffering only while it is true, so each change between the two is reported once.
     */
    private boolean mIsBuffered = false;
    /**
     * Set by initAccessLog and cleared by stop. mGlobalInfo is made by initAccessLog or lazily by
     * updateGlobalInfo, and survives stop.
     */
    private AccessLog mAccessLog;
    private GlobalInfo mGlobalInfo;

    private AccessLogDatabase mDatabase;

    private IPlayer.QueryDrmKeyCallback mQueryDrmKeyCallback;
    private IPlayer.MultiAudioFoundListner mMultiAudioFoundListner;

    /**
     * init runs before setDrmScheme so that mLibVLC exists when the scheme is applied; if LibVLC
     * failed to load, setDrmScheme ignores the scheme read from the first styleable attribute.
     */
    public VLCView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.VLCView, defStyle, 0);
        String drmScheme = typedArray.getString(0);
        typedArray.recycle();
        setDrmScheme(drmScheme);
    }

    public VLCView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Without attributes no DRM scheme is set here; callers may call setDrmScheme later.
     */
    public VLCView(Context context) {
        super(context);
        init();
    }

    /**
     * Registers EventHandler for notifications
     */

    private void init() {

        // In a layout editor preview nothing is configured, so mLibVLC, mHandler and mDatabase
        // stay null.
        if (isInEditMode())
            return;

        // Configure the holder
        mSurfaceHolder = getHolder();
        mSurfaceHolder.setFormat(PixelFormat.RGBX_8888);

        // Configure the surface alignment
        PixelFormat info = new PixelFormat();
        PixelFormat.getPixelFormatInfo(PixelFormat.RGBX_8888, info);
        int bpp = info.bytesPerPixel;
        // RGBX_8888 has 4 bytes per pixel, so this gives 16 / 4 - 1 = 3.
        mSurfaceAlign = 16 / bpp - 1;

        // Add a surface callback
        mSurfaceHolder.addCallback(mSurfaceCallback);

        try {
            mLibVLC = Util.getLibVlcInstance(getContext());
        } catch (LibVlcException e) {

            Log.d(TAG, "LibVLC initialisation failed");
            // If this fails, mLibVLC stays null, and the getters near the end return -1, null or 0
            // in that case; the surface callback, which drives LibVLC, is taken off again.
            mSurfaceHolder.removeCallback(mSurfaceCallback);
            return;
        }

        // mEventHandler is declared further down, but as a field initializer it is already set
        // when the constructor calls init. The registration on this shared EventHandler is undone
        // only by release.
        EventHandler em = EventHandler.getInstance();
        em.addHandler(mEventHandler);
        mHandler = new Handler();

        mDatabase = AccessLogDatabase.getDatabase(getContext());

        mLibVLC.setupMaxBandwidth(getContext().getApplicationContext());

        mLibVLC.setOnMultiAudioFoundListner(new LibVLC.MultiAudioFoundListner() {

            @Override
            public void onMultiAudioFoundListner(LibVLC libVlc , final List<String> audioList) {
                // Running through post moves the listener call onto the view's UI thread. The
                // listener field is read when the Runnable runs, so a listener set in between
                // still receives the list.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if(mMultiAudioFoundListner != null)
                            mMultiAudioFoundListner.onMultiAudioFoundListner(VLCView.this,audioList);
                    }
                });

            }
        });
    }


    @Override
    public void setDataSource(String url) {
        // An offset of 0 means no seek, and null headers mean no extra HTTP headers.
        setDataSource(url, 0);
    }

    @Override
    public void setDataSource(String url, int msec) {
        setDataSource(url, null, msec);
    }

    @Override
    public void setDataSource(String url, Map<String, String> headers) {
        setDataSource(url, headers, 0);
    }

    @Override
    public void setDataSource(String url, Map<String, String> headers, int msec) {

        // A null or empty url throws before any state changes, leaving the previous media
        // untouched.
        if (TextUtils.isEmpty(url)) {
            throw new IllegalStateException("url is empty!");
        }

        // Clearing both flags makes the next Playing or Buffered event report onPrepared for the
        // new source, and leaving ERROR re-enables error and completion handling.
        mIsPlaying = false;
        mIsBuffered = false;

        mCurrentState = STATE_IDLE;
        mTargetState = STATE_IDLE;
        mSurfaceMode = SURFACE_BEST_FIT;
        setKeepScreenOn(true);
        // Headers from the previous source are dropped first, so only the ones passed now go with
        // this request.
        mLibVLC.clearHTTPHeaders();
        if (headers != null) {
            Set<String> keys = headers.keySet();
            for (String key : keys) {
                String value = headers.get(key);
                mLibVLC.addHTTPHeader(key, value);
            }
        }
        mLibVLC.readMedia(url, false);
        // Zero or negative offsets request no seek.
        if (msec > 0)
            mLibVLC.setTime(msec);
    }

    @Override
    public void play() {
        setKeepScreenOn(true);
        mLibVLC.play();
        // Set right away; VideoPlayerEventHandler overwrites it with mLibVLC.isPlaying() on every
        // later event.
        mIsPlaying = true;
    }

    @Override
    public void pause() {
        setKeepScreenOn(false);
        mLibVLC.pause();
        // Unlike suspend, pause also marks the access log statistics as paused when they exist.
        mIsPlaying = false;
        if (mGlobalInfo != null) {
            mGlobalInfo.pause(true);
        }
    }

    @Override
    public void stop() {
        setKeepScreenOn(false);
        mLibVLC.stop();
        mIsPlaying = false;
        // With the log gone, retrieveAccessLog returns an empty string and uploadSegmentInfo
        // stores nothing until initAccessLog runs again.
        mAccessLog = null;
    }

    @Override
    public void release() {
        // Stops playback, then unregisters from the shared EventHandler so no further events reach
        // this view; the LibVLC instance itself is not released here.
        stop();
        EventHandler em = EventHandler.getInstance();
        em.removeHandler(mEventHandler);
    }

    @Override
    public void resume() {
        // Unlike play, this does not turn keep-screen-on back on.
        mLibVLC.play();
        mIsPlaying = true;
    }

    @Override
    public void suspend() {
        setKeepScreenOn(false);
        mLibVLC.pause();
        mIsPlaying = false;
    }

    @Override
    public int getDuration() {
        // LibVLC's length in milliseconds, narrowed from long to int.
        return (int) mLibVLC.getLength();
    }

    @Override
    public int getCurrentPosition() {
        return (int) mLibVLC.getTime();
    }

    @Override
    public void seekTo(int msec) {
        mLibVLC.setTime(msec);
        // Marks a seek in the access log statistics only if they exist.
        if (mGlobalInfo != null) {
            mGlobalInfo.seek(true);
        }
    }

    @Override
    public boolean isPlaying() {
        return mIsPlaying;
    }

    @Override
    public void switchBandwidthIndex(int index) {
        mLibVLC.switchBandwidthIndex(index);
    }

    @Override
    public void switchAudioIndex(int index) {
        mLibVLC.switchAudioIndex(index);
    }

    @Override
    public void setSurfaceSize(int width, int height, int visible_width,
                               int visible_height, int sar_num, int sar_den) {
        // A zero width or height is ignored and keeps the previous size.
        if (width * height == 0)
            return;

        // store video size
        mVideoHeight = height;
        mVideoWidth = width;
        mVideoVisibleHeight = visible_height;
        mVideoVisibleWidth = visible_width;
        mSarNum = sar_num;
        mSarDen = sar_den;
        // The layout change is posted through mHandler rather than made on the caller's thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                changeSurfaceSize();
            }
        });
    }

    @Override
    public void changeSurfaceMode() {
        // Toggles only between the two fit modes; any other mode, including BEST_FIT before the
        // first resize, is left unchanged.
        if (mSurfaceMode == SURFACE_FIT_HORIZONTAL) {
            mSurfaceMode = SURFACE_FIT_VERTICAL;
            changeSurfaceSize();
        } else if (mSurfaceMode == SURFACE_FIT_VERTICAL) {
            mSurfaceMode = SURFACE_FIT_HORIZONTAL;
            changeSurfaceSize();
        }
    }

    @Override
    public void setSurfaceMode(int mode) {
        mSurfaceMode = mode;
        changeSurfaceSize();
    }

    /**
     * Fits the video into the parent's measured size for the current mode, then scales the full
     * buffer so that its visible part covers that area. Example: a parent of 1920x1080 (dar 1.778)
     * and 640x480 visible video (ar 1.333) in BEST_FIT gives sw = 1080 * 1.333 = 1440 and mode
     * FIT_VERTICAL. A 656x496 buffer then yields layout 656*1440/640 = 1476 by 496*1080/480 =
     * 1116, so the padding falls outside the parent.
     */
    private void changeSurfaceSize() {
        int sw = 0;
        int sh = 0;

        // get parent size
        ViewParent parent = this.getParent();
        if (parent != null && parent instanceof View) {
            View view = (View) (parent);
            sw = view.getMeasuredWidth();
            sh = view.getMeasuredHeight();
        }

        // Before the parent is measured, or before any video size has arrived, nothing is changed;
        // the next setSurfaceSize or mode change retries.
        if (sw * sh == 0 || mVideoWidth * mVideoHeight == 0) {
            Log.e(TAG, "Invalid surface size");
            return;
        }

        // calculate aspect ratio
        double ar;
        double vw;
        double dar;
        // With a non-square sample ratio the width is stretched: SAR 4/3 and 720x576 visible give
        // vw = 960 and ar = 960 / 576 = 1.667.
        double density = (double) mSarNum / mSarDen;
        if (density == 1.0) {
            /* Square pixels */
            vw = mVideoVisibleWidth;
            ar = (double) mVideoVisibleWidth / (double) mVideoVisibleHeight;
        } else {
            /* Use the specified aspect ratio */
            vw = mVideoVisibleWidth * density;
            ar = vw / mVideoVisibleHeight;
        }

        // calculate display aspect ratio
        dar = (double) sw / (double) sh;

        switch (mSurfaceMode) {
            case SURFACE_BEST_FIT:
                if (dar < ar) {
                    sh = (int) (sw / ar);
                    mSurfaceMode = SURFACE_FIT_HORIZONTAL;
                } else {
                    sw = (int) (sh * ar);
                    mSurfaceMode = SURFACE_FIT_VERTICAL;
                }
                break;
            case SURFACE_FIT_HORIZONTAL:
                sh = (int) (sw / ar);
                break;
            case SURFACE_FIT_VERTICAL:
                sw = (int) (sh * ar);
                break;
            // FILL keeps the parent's size, stretching the video to it.
            case SURFACE_FILL:
                break;
            case SURFACE_16_9:
                ar = 16.0 / 9.0;
                if (dar < ar)
                    sh = (int) (sw / ar);
                else
                    sw = (int) (sh * ar);
                break;
            case SURFACE_4_3:
                ar = 4.0 / 3.0;
                if (dar < ar)
                    sh = (int) (sw / ar);
                else
                    sw = (int) (sh * ar);
                break;
            // ORIGINAL ignores the parent and uses the visible height with the width corrected by
            // the sample ratio.
            case SURFACE_ORIGINAL:
                sh = mVideoVisibleHeight;
                sw = (int) vw;
                break;
        }

        // force surface buffer size
        mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);

        // set display size
        ViewGroup.LayoutParams lp = this.getLayoutParams();
        // A parent was found above, so the view is in a layout and has layout params. Integer math
        // truncates each result.
        lp.width = mVideoWidth * sw / mVideoVisibleWidth;
        lp.height = mVideoHeight * sh / mVideoVisibleHeight;
        this.setLayoutParams(lp);

        // invalidate layout and UI
        invalidate();
    }

    @Override
    public void setPlayerEventListner(PlayerEventListner listner) {
        this.mPlayerEventListner = listner;
    }

    @Override
    public byte[] snapshot() {
        return mLibVLC.snapshot();
    }

    @Override
    public String retrieveAccessLog() {
        // Without initAccessLog, or after stop, the result is an empty string. Otherwise the
        // statistics are refreshed from LibVLC before the log is serialised.
        if (mAccessLog == null) {
            return "";
        } else {
            updateGlobalInfo();
            mAccessLog.setGlobalInfo(mGlobalInfo);
            return mAccessLog.toString();
        }
    }

    /**
     * Overwrites six statistics with current LibVLC values, creating the holder if initAccessLog
     * has not run.
     */
    private void updateGlobalInfo() {
        if (mGlobalInfo == null) {
            mGlobalInfo = new GlobalInfo();
        }
        mGlobalInfo.setServerIp(mLibVLC.retrieveServerIp());
        mGlobalInfo.setBaseUrl(mLibVLC.retrieveBaseUrl());
        mGlobalInfo.setServerIpChange(mLibVLC.retrieveServerIpChanges());
        mGlobalInfo.setPlaybackType(mLibVLC.retrievePlaylistType());
        mGlobalInfo.setBufferExhaustedTimes(mLibVLC
                .retrieveBufferExhaustedTimes());
        mGlobalInfo.setBufferEmptyElapse(mLibVLC.retrieveBufferEmptyElapse());
        Log.d(TAG, mGlobalInfo.toString());
    }

    @Override
    public void uploadSegmentInfo(String segmentInfo) {
        // The segment is always logged, but it is stored and the database row updated only while
        // an access log is active.
        Log.i(TAG, "[uploadSegmentInfo]" + segmentInfo + "[uploadSegmentInfo]");
        if (mAccessLog != null) {
            updateGlobalInfo();
            mAccessLog.setGlobalInfo(mGlobalInfo);
            mAccessLog.addSegmentInfo(segmentInfo);
            mDatabase.updateLog(mAccessLog);
        }
    }

    @Override
    public void initAccessLog(AccessLog log) {
        // Starts a fresh statistics holder carrying the session id, dropping earlier pause and
        // seek marks, and inserts the log into the database. This needs init to have succeeded,
        // since mDatabase is set only then.
        this.mAccessLog = log;
        mGlobalInfo = new GlobalInfo();
        String sessionId = VLCHelper.obtainSessionId(getContext());
        mGlobalInfo.setSessionId(sessionId);
        mAccessLog.setGlobalInfo(mGlobalInfo);
        mDatabase.addLog(mAccessLog);
    }

    /**
     * Holds the view only through WeakHandler, and drops any message that arrives once getOwner
     * returns null.
     */
    private static class VideoPlayerEventHandler extends
            WeakHandler<VLCView> {
        public VideoPlayerEventHandler(VLCView owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            VLCView player = getOwner();

            if (player == null) {
                return;
            }

            // Re-reading the real playing state on every event corrects whatever play, pause or
            // resume assumed.
            player.mIsPlaying = player.mLibVLC.isPlaying();

            switch (msg.getData().getInt("event")) {
                case EventHandler.MediaPlayerPlaying:
                    Log.i(TAG, "MediaPlayerPlaying");
                    // Playing and Buffered share this check, so whichever arrives first after
                    // setDataSource, or after a Buffering event, reports onPrepared.
                    if (!player.mIsBuffered
                            && player.mPlayerEventListner != null) {
                        player.mPlayerEventListner.onPrepared(player);
                    }
                    player.mIsBuffered = true;
                    break;
                case EventHandler.MediaPlayerPaused:
                    Log.i(TAG, "MediaPlayerPaused");
                    break;
                case EventHandler.MediaPlayerStopped:
                    Log.i(TAG, "MediaPlayerStopped");
                    break;
                // The event the code logs as end reached: keep-screen-on is dropped, and
                // completion is reported only outside the error state.
                case 265:
                    Log.i(TAG, "MediaPlayerEndReached");
                    player.setKeepScreenOn(false);
                    if (player.mCurrentState != STATE_ERROR
                            && player.mPlayerEventListner != null) {
                        player.mPlayerEventListner.onCompletion(player);
                    }
                    break;
                case 266:
                // Both error codes share handling. Only the first error after setDataSource
                // reaches the listener, and if there is no listener or it returns false, the
                // built-in dialog is shown.
                case 1794:
                    Log.i(TAG,
                            ((266 == msg
                                    .getData().getInt("event")) ? "MediaPlayerEncounteredError"
                                    : "MediaPlayerError"));

                    if (player.mCurrentState != STATE_ERROR) {
                        player.mCurrentState = STATE_ERROR;
                        if (player.mPlayerEventListner == null
                                || (!player.mPlayerEventListner
                                .onError(player))) {
                            player.onError();
                        }
                    }
                    break;
                case 1795:
                    // Reported on every such event, not only the first.
                    Log.i(TAG, "MediaPlayerHLSConnected");
                    if (player.mPlayerEventListner != null) {
                        player.mPlayerEventListner.onHLSConnect(player);
                    }
                    break;
                case 1793:
                    Log.i(TAG, "MediaPlayerBuffered");
                    if (!player.mIsBuffered
                            && player.mPlayerEventListner != null) {
                        player.mPlayerEventListner.onPrepared(player);
                    }
                    player.mIsBuffered = true;
                    break;
                case 1792:
                    Log.i(TAG, "MediaPlayerBuffering");
                    // Clearing the flag means the next Buffered event fires onPrepared again, so
                    // onPrepared can arrive several times per source.
                    if (player.mIsBuffered
                            && player.mPlayerEventListner != null) {
                        player.mPlayerEventListner.onBuffering(player);
                    }
                    player.mIsBuffered = false;
                    break;
                case 268:
                case 274:
                    // events that need no handling here
                    break;
                // Unknown codes are only logged, in hex.
                default:
                    Log.e(TAG,
                            String.format("Event not handled (0x%x)", msg
                                    .getData().getInt("event")));
                    break;
            }
        }
    }

    /**
     * Handle resize of the surface and the overlay
     */
    private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceChanged(SurfaceHolder surfaceholder, int format,
                                   int width, int height) {
            // Reattaches with the new size on every format or size change. This callback is
            // registered only when LibVLC loaded, so mLibVLC is set here.
            mLibVLC.attachSurface(surfaceholder.getSurface(), VLCView.this,
                    width, height);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Detaching on destroy stops LibVLC from drawing into a surface that is being
            // released.
            mLibVLC.detachSurface();
        }
    };

    private final Handler mEventHandler = new VideoPlayerEventHandler(this);

    /**
     * Shows the dialog only while attached to a window. It cannot be cancelled, and its OK button
     * reports completion to the listener.
     */
    private void onError() {
        if (getWindowToken() != null) {
            new AlertDialog.Builder(getContext())
                    .setMessage(Resources.getSystem().getIdentifier("VideoView_error_text_unknown", "string", "android"))
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    if (mPlayerEventListner != null) {
                                        mPlayerEventListner.onCompletion(VLCView.this);
                                    }
                                }
                            }).setCancelable(false).show();
        }
    }



    @Override
    public boolean fetchDrmKey(String drmId, byte[] out) {
        // The callback is expected to fill out; without one, no key is returned.
        if (mQueryDrmKeyCallback != null)
            return mQueryDrmKeyCallback.queryDrmKey(drmId, out);
        return false;
    }

    @Override
    public void setQueryDrmKeyCallback(QueryDrmKeyCallback callback) {
        this.mQueryDrmKeyCallback = callback;
    }

    @Override
    public void setDrmScheme(String schemeUUID) {
        // Ignored when LibVLC failed to load or the scheme is null or empty.
        if (mLibVLC != null && !TextUtils.isEmpty(schemeUUID)) {
            mLibVLC.setDrmScheme(schemeUUID);
            Log.i(TAG, schemeUUID);
        }
    }

    @Override
    public int getCurrentDownloadSpeed() {
        return mLibVLC != null ? mLibVLC.getCurrentDownloadSpeed() : -1;
    }

    @Override
    public int[] getBandwidthList() {
        return mLibVLC != null ? mLibVLC.getBandwidthList() : null;
    }

    @Override
    public void setOnMultiAudioFoundListner(MultiAudioFoundListner listner) {
        this.mMultiAudioFoundListner = listner;
    }

    @Override
    public int getBufferedDurationMs() {
        return mLibVLC != null ? mLibVLC.getBufferedDurationMs() : 0;
    }

    @Override
    public int getCurrentBandwidthIndex() {
        return mLibVLC != null ? mLibVLC.getCurrentBandwidthIndex() : -1;
    }
}
