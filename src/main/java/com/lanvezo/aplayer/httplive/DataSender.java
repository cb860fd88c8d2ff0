package com.lanvezo.aplayer.httplive;

import com.lanvezo.web.server.SegmentSink;

import java.io.OutputStream;

/**
 * Writes a byte range of a segment through the given sink to the output stream.
 */
public interface DataSender {
    public boolean send(SegmentSink segmentSink, OutputStream outputStream, int offset, int length);

    /**
     * Hands this sender to the response; the server calls send when it writes the response.
     */
    default boolean writeTo(SegmentSink segmentSink, boolean keepAlive, int offset, int length) {
        segmentSink.setKeepAlive(keepAlive);
        segmentSink.setSender(this, offset, length);
        return true;
    }
}
