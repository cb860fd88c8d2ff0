/*
 * Stand-in for LibVLC's org.videolan.libvlc.LibVLC, the native VLC player, which cannot be had
 * here. It decodes and draws nothing: it keeps what it is given (media address, HTTP headers,
 * time, DRM scheme, bandwidth and audio index) and reports play, pause and stop through
 * EventHandler as the player does.
 */
package org.videolan.libvlc;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Surface;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LibVLC {

    public interface MultiAudioFoundListner {
        void onMultiAudioFoundListner(LibVLC libVlc, List<String> audioList);
    }

    private String mMrl;
    private final Map<String, String> mHeaders = new LinkedHashMap<String, String>();
    private long mTime;
    private boolean mIsPlaying;
    private String mDrmScheme;
    private int mBandwidthIndex;
    private int mAudioIndex;

    /** The native player caps its bandwidth from the device; nothing to cap here. */
    public void setupMaxBandwidth(Context context) {
    }

    public void setOnMultiAudioFoundListner(MultiAudioFoundListner listner) {
    }

    public void clearHTTPHeaders() {
        mHeaders.clear();
    }

    public void addHTTPHeader(String key, String value) {
        mHeaders.put(key, value);
    }

    public void readMedia(String mrl, boolean noVideo) {
        mMrl = mrl;
        mTime = 0;
        mIsPlaying = false;
    }

    public void play() {
        mIsPlaying = true;
        // Handlers get the event before play returns; in LibVLC it comes later from the native
        // thread.
        EventHandler.getInstance().callback(EventHandler.MediaPlayerPlaying, new Bundle());
    }

    public void pause() {
        mIsPlaying = false;
        EventHandler.getInstance().callback(EventHandler.MediaPlayerPaused, new Bundle());
    }

    public void stop() {
        mIsPlaying = false;
        EventHandler.getInstance().callback(EventHandler.MediaPlayerStopped, new Bundle());
    }

    public boolean isPlaying() {
        return mIsPlaying;
    }

    public void setTime(long time) {
        mTime = time;
    }

    public long getTime() {
        return mTime;
    }

    /** Nothing is decoded, so the length stays unknown (0). */
    public long getLength() {
        return 0;
    }

    public void switchBandwidthIndex(int index) {
        mBandwidthIndex = index;
    }

    public int getCurrentBandwidthIndex() {
        return mBandwidthIndex;
    }

    public int[] getBandwidthList() {
        return new int[0];
    }

    public void switchAudioIndex(int index) {
        mAudioIndex = index;
    }

    public void setDrmScheme(String scheme) {
        mDrmScheme = scheme;
    }

    /**
     * Nothing is drawn, so the surface and player are not kept and setSurfaceSize is never called.
     */
    public void attachSurface(Surface surface, IVideoPlayer player, int width, int height) {
    }

    public void detachSurface() {
    }

    /** Nothing is drawn, so there is no picture to give. */
    public byte[] snapshot() {
        return null;
    }

    public String retrieveServerIp() {
        return mMrl == null ? null : Uri.parse(mMrl).getHost();
    }

    public String retrieveBaseUrl() {
        return mMrl;
    }

    public int retrieveServerIpChanges() {
        return 0;
    }

    public String retrievePlaylistType() {
        return null;
    }

    public int retrieveBufferExhaustedTimes() {
        return 0;
    }

    public int retrieveBufferEmptyElapse() {
        return 0;
    }

    public int getCurrentDownloadSpeed() {
        return 0;
    }

    public int getBufferedDurationMs() {
        return 0;
    }
}
