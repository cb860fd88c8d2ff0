/*
 * Holds the summary fields of one playback session and renders them as the '#'-prefixed header
 * block that LiveAccessLog places above its records. Fields are filled by setters, by two
 * flag-gated counters and by parseUrl, which derives the uri and host from a stream URL; all
 * access is synchronized on the instance.
 */
package com.lanvezo.aplayer.httplive.log;

import android.os.Build;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SessionInfo {
    private static final String NEWLINE = "\r\n";

    private String host;
    private String uri;
    private String playbackType;
    private String guid;


    private int ipChanges;
    /**
     * Captured when the object is constructed and printed as the #Date line.
     */
    private long startTime = System.currentTimeMillis();
    private int pauseCount = 0;
    private int seekCount = 0;
    private int bufferDrainCount = 0;
    private int bufferDrainTime = 0;

    /**
     * A new formatter on each call means no formatter state is shared between threads; the pattern
     * ends with the numeric offset of the device's default time zone.
     */
    private static String formatDate(long t) {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSSZ", Locale.CHINA).format(new Date(t));
    }

    public synchronized void setIpChanges(int ipChanges) {
        this.ipChanges = ipChanges;
    }

    public synchronized void setHost(String host) {
        this.host = host;
    }

    public synchronized void setLive(boolean live) {
        this.playbackType = live ? "Live" : "VOD";
    }

    public synchronized void setBufferDrainCount(int bufferDrainCount) {
        this.bufferDrainCount = bufferDrainCount;
    }

    public synchronized void setGuid(String guid) {
        this.guid = guid;
    }

    /**
     * Counts only calls whose flag is true, so a caller may pass the current paused state on every
     * event.
     */
    public synchronized void incrementPauseCount(boolean paused) {
        if (paused) {
            ++pauseCount;
        }
    }

    public synchronized void setBufferDrainTime(int bufferDrainTime) {
        this.bufferDrainTime = bufferDrainTime;
    }

    public synchronized void setUri(String uri) {
        this.uri = uri;
    }

    public synchronized void incrementSeekCount(boolean seeked) {
        if (seeked) {
            ++seekCount;
        }
    }

    public synchronized void parseUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("http://") || url.startsWith("https")) {
                int querySep = url.indexOf("?");
                String value = querySep > 0 ? url.substring(0, querySep) : url;
                int pathSep = value.lastIndexOf("/");
                this.uri = pathSep > value.indexOf("://") + 2 ? value.substring(0, pathSep) : value;
                if (value.startsWith("http://")) {
                    value = value.substring(7);
                } else if (value.startsWith("https://")) {
                    value = value.substring(8);
                }
                int hostSep = value.indexOf("/");
                this.host = hostSep >= 0 ? value.substring(0, hostSep) : value;
            }
        }
    }

    @Override
    public synchronized String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("#Software:Android Shell Player(").append(Build.BRAND).append(" ").append(Build.MODEL).append(")").append(NEWLINE);
        buffer.append("#Date:").append(formatDate(startTime)).append(NEWLINE);
        buffer.append("#s-ip:").append(host).append(NEWLINE);
        buffer.append("#s-ip-changes:").append(ipChanges).append(NEWLINE);
        buffer.append("#cs-guid:").append(guid).append(NEWLINE);
        buffer.append("#uri:").append(uri).append(NEWLINE);
        buffer.append("#s-playback-type:").append(playbackType).append(NEWLINE);
        buffer.append("#c-pause-count:").append(pauseCount).append(NEWLINE);
        buffer.append("#c-seek-count:").append(seekCount).append(NEWLINE);
        buffer.append("#c-buffer-drain-count:").append(bufferDrainCount).append(NEWLINE);
        buffer.append("#c-buffer-drain-time:").append(bufferDrainTime).append(NEWLINE);
        return buffer.toString();
    }
}
