package com.lanvezo.aplayer.httplive;

import com.lanvezo.server.http.SegmentSink;

import java.io.OutputStream;

/**
 * Writes a byte range of a segment through the given sink to the output stream.
 */
public interface DataSender {
    public boolean send(SegmentSink segmentSink, OutputStream outputStream, int offset, int length);
}
