/*
 * Accumulates one playback session's log as two CRLF-terminated text buffers, one for segment
 * records and one for error records, echoing each record to logcat as it arrives. Every method
 * locks the instance, so records appended from different threads never interleave with each other
 * or with rendering.
 */
package com.lanvezo.aplayer.httplive.log;

import android.util.Log;

public class LiveAccessLog {
    private static final String TAG = "AccessLog";

    private static final String NEWLINE = "\r\n";

    private StringBuffer segmentLog = new StringBuffer();
    private StringBuffer errorLog = new StringBuffer();


    private SessionInfo session;

    public LiveAccessLog(SessionInfo session) {
        this.session = session;
    }

    public synchronized SessionInfo getSession() {
        return session;
    }

    public synchronized void logSegment(String segmentInfo) {
        Log.i(TAG, "[segmentInfo]" + segmentInfo);
        segmentLog.append(segmentInfo).append(NEWLINE);
    }

    public synchronized void logError(String errorInfo) {
        Log.i(TAG, "[ErrorInfo]" + errorInfo);
        errorLog.append(errorInfo).append(NEWLINE);
    }

    /**
     * Renders the session header, then the error buffer and then the segment buffer, each after a
     * blank line and a space-separated column header; an empty buffer leaves just its header.
     */
    @Override
    public synchronized String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append(session);
        buffer.append(NEWLINE).append(NEWLINE).append("date time uri error-code error-message").append(NEWLINE).append(errorLog);
        buffer.append(NEWLINE).append(NEWLINE).append("date time uri c-download-time c-duration-downloaded bytes sc-indicated-bitrate c-buffer-count c-frames-dropped").append(NEWLINE).append(segmentLog);
        return buffer.toString();
    }
}
