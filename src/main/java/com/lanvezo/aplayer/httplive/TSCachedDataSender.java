/*
 * Sends one segment held in memory through a SegmentSink, which reads from a byte stream and
 * drains into the response stream. applyKey replaces the held bytes with their decryption, so it
 * must run before send for an encrypted segment.
 */
package com.lanvezo.aplayer.httplive;

import com.lanvezo.web.server.SegmentSink;
import com.lanvezo.aplayer.net.CryptoUtils;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;

public class TSCachedDataSender implements DataSender {
    private static final String TAG = "TSCachedDataSender";
    
    private byte[] data;
    
    public TSCachedDataSender(byte[] data) {
        this.data = data;
    }
    
    public void applyKey(byte[] key, byte[] iv) {
        // Replaces the stored bytes, so calling it twice would decrypt data that is already plain.
        data = CryptoUtils.decrypt(data, key, iv);
    }
    
    @Override
    public boolean send(SegmentSink sink, OutputStream dst, int offset, int length) {
        // A negative length means read to the end of the data. For example, offset 188 with length
        // -1 sends from byte 188 to the last byte.
        ByteArrayInputStream src = new ByteArrayInputStream(data, offset, 
                (length < 0 ? data.length : length));
        sink.feed(src);
        sink.drainTo(dst);
        return true;
    }

}
