/*
 * Streams one transport-stream segment from its origin to a client output stream, decrypting
 * AES-CBC on the fly when a key is set. The chained setters setRange, setHeaders and setEncryption
 * must run before send, which asks openRangeRequest for the needed bytes, picks fixed or chunked
 * framing on the SegmentSink, then loops reading, decrypting in 4096-byte buffers and writing to
 * out. While copying it reports download speed to the session about once a second. At a normal end
 * of stream it logs a record, calls onPrepared and reports a bandwidth sample.
 */
package com.lanvezo.aplayer.httplive;

import android.util.Log;

import com.lanvezo.web.server.SegmentSink;
import com.lanvezo.aplayer.net.AesCbcDecryptor;
import com.lanvezo.aplayer.net.HttpManager;
import com.lanvezo.aplayer.net.PlayerHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HTTP;

public class TsSegmentSender implements DataSender {
    private static final String TAG = "TSSegmentSender";
    private static final int TIMEOUT_MS = 60000;
    private Map headers;
    private LiveSession session;
    /**
     * Byte window of the segment inside the resource at url; offsets given to send are relative to
     * rangeStart, and a negative rangeLength means no end bound.
     */
    private long rangeStart, rangeLength;
    private String streamId;
    private String url;
    private double segmentDuration;
    private int bandwidth;
    private boolean cancelled = false;
    /**
     * iv is the caller's own array and is overwritten with the last ciphertext block after each
     * full buffer, so after send it may no longer hold the starting IV.
     */
    private byte[] key, iv;

    public TsSegmentSender(
            final LiveSession session,
            final String streamId,
            final String url,
            final double segmentDuration,
            final int bandwidth) {
        this.session = session;
        this.streamId = streamId;
        this.url = url;
        this.segmentDuration = segmentDuration;
        this.bandwidth = bandwidth;
    }
    /**
     * Turns a request relative to the segment window into an absolute Range: length is clipped to
     * what is left of rangeLength and from is shifted by rangeStart, so rangeStart=1000,
     * rangeLength=500, from=100, length=-1 gives bytes=1100-1499. Returns null on a non-2xx status
     * or a connection failure, after reporting it to MediaProxyErrorInfoCollector.
     */
    private HttpResponse openRangeRequest(long from, long length) {
        final HttpClient httpClient = HttpManager.createHttpClient();
        HttpUriRequest request = new HttpGet(url);

        long actualFrom = from;
        long actualLength = length;

        if (rangeStart > 0 || rangeLength >= 0) {
            if (rangeLength >= 0) {
                // A start at or past the end of the window leaves nothing to fetch.
                if (actualFrom >= rangeLength) {
                    actualLength = 0;
                } else if (length >= 0) {
                    actualLength = Math.min(length, rangeLength - actualFrom);
                } else
                    actualLength = rangeLength - actualFrom;
            }

            actualFrom += rangeStart;
        }

        if (actualFrom > 0 || actualLength >= 0)
            request.setHeader(
                "Range",
                "bytes=" + actualFrom + "-" + (actualLength < 0 ? "" : actualFrom + actualLength - 1));
        if (headers != null) {
            Iterator it = headers.keySet().iterator();

            while(it.hasNext()) {
                String key = (String) it.next();

                request.setHeader(key, (String) headers.get(key));
            }
        }

        HttpResponse res = null;

        try {
            res = httpClient.execute(request);
            int code = res.getStatusLine().getStatusCode();

            if (code < 200 || code >= 300) {
                MediaProxyErrorInfoCollector.instance().onError(streamId, url, MediaProxyErrorInfoCollector.ERROR_FETCH_TS, String.format("Response code[%d].", code));
                Log.i(TAG, "response statusCode = " + code);
                res = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            MediaProxyErrorInfoCollector.instance().onError(streamId, url, MediaProxyErrorInfoCollector.ERROR_FETCH_TS, "Can not connect.");
            res = null;
        }

        return res;
    }

    /**
     * Returns this so setRange, setHeaders and setEncryption can be chained before send.
     */
    public TsSegmentSender setRange(long rangeStart, long rangeLength) {
        this.rangeStart = rangeStart;
        this.rangeLength = rangeLength;

        return this;
    }

    public TsSegmentSender setHeaders(Map hdrs) {
        headers = hdrs;

        return this;
    }

    public TsSegmentSender setEncryption(byte[] key, byte[] iv) {
        this.key = key;
        this.iv = iv;

        return this;
    }

    /**
     * Checked only at the start of send; a transfer already in progress runs to its end.
     */
    public void cancel() {
        cancelled = true;
    }

    /**
     * Returns false only when cancelled or when the request fails before headers go to the sink;
     * once headers are out it returns true, even if copying stops on an exception.
     */
    @Override
	public boolean send(SegmentSink sink, OutputStream out, int from, int length) {
        Log.i(TAG, "[mURL]" + url);
        
    	if (cancelled)
    		return false;
    	
    	long start = System.currentTimeMillis();
        int base = 0;

        // base counts the fetched bytes before from: the fetch starts one whole block early
        // because CBC decrypts each block with the previous ciphertext block. For from=100,
        // base=16+4=20 and the fetch starts at 80; block 80..95 decrypts wrongly and is dropped,
        // and byte 100 lands at buf[20]. For from below 16 the fetch starts at 0, where the given
        // IV applies.
        if (key != null) {
            if (from >= 16) {
                base = 16 + from % 16;
            } else {
                base = from % 16;
            }
        }

        // A bounded encrypted range is fetched to whole blocks with one spare block, so that the
        // end block decrypts and a last byte that looks like padding strips none of the range.
        final HttpResponse res = openRangeRequest(from - base, key == null || length < 0 ? length : (base + length + 31) / 16 * 16);
        // remaining caps the bytes delivered after decryption; an unbounded request is treated as
        // unlimited.
        long remaining = length < 0 ? Long.MAX_VALUE : length;

        if (res == null)
        	return false;

        final HttpEntity entity = res.getEntity();
        long contentLength = entity.getContentLength();
        Log.v(TAG, "[contentLength]" + contentLength);

        int statusCode = res.getStatusLine().getStatusCode();

		// A status other than 206 means the server ignored the Range and sent from byte 0, so the
		// advertised length is reduced and the stream is skipped forward below.
		if (from > 0 && statusCode != 206)
            contentLength -= from;

		// Decrypted output length is only settled at the last block, so encrypted data, like data
		// of unknown length, is sent chunked.
		if (key != null || contentLength < 0)
			sink.setChunked(true);
		else
			sink.setContentLength(contentLength);

        sink.sendHeaders(out);
        long total = 0;
        InputStream in = null;
        long lastTotal = 0;
        // sendDelayTime adds up the milliseconds spent writing to out: each write takes delta
        // before and adds the elapsed write time after, so that time can later be removed from the
        // bandwidth timing.
        long sendDelayTime = 0;

        try {
            in = entity.getContent();
            Header header = res.getFirstHeader(HTTP.CONTENT_ENCODING);

            // Gzip bodies are inflated before skipping and decryption, so offsets count decoded
            // bytes.
            if (header != null && header.getValue().toLowerCase().indexOf("gzip") > -1) {
                in = new GZIPInputStream(in);
            }

            if (from > 0) {
                if (statusCode != 206) {
                    int wholeSkipped = 0;

                    // Skips only to from - base, so the encrypted path keeps its spare leading
                    // block; a negative skip result ends the loop.
                    while (from - base - wholeSkipped > 0) {
                        int skipped = (int) in.skip(from - base - wholeSkipped);

                        if (skipped < 0)
                            break;
                        wholeSkipped += skipped;
                    }
                }
            }

            AesCbcDecryptor drm = null;
            byte[] curIv = null;

            if (key != null) {
                drm = new AesCbcDecryptor();

                drm.setKey(key);
                curIv = new byte[16];
            }

            byte[] buf = new byte[4096];
            int bufLen = 0;
            long startTime = System.currentTimeMillis();

            while(true) {
                // Reads append after bufLen because the encrypted path keeps unprocessed bytes at
                // the front of buf between passes.
                int readed = in.read(buf, bufLen, buf.length - bufLen);

                if (readed == -1) {
                    Log.v(TAG, "finish[" + total + "]");

                    // At end of stream the leftover bytes, including a held-back final block, are
                    // decrypted with the current chained IV and sent as the last chunk, trimmed by
                    // base and remaining.
                    if (key != null && bufLen > 0) {
                        int decrypted = drm.decryptCbc(buf, buf, bufLen, iv);
                        long delta = sendDelayTime - System.currentTimeMillis();

                        sink.writeChunk(out, buf, base, (int) Math.min(decrypted - base, remaining), true);
                        sendDelayTime = System.currentTimeMillis() + delta;
                    } else if (contentLength < 0) {
                        long delta = sendDelayTime - System.currentTimeMillis();

                        sink.writeChunk(out, null, 0, 0, true);
                        sendDelayTime = System.currentTimeMillis() + delta;
                    }

                    // Clamped to at least 1 ms so the bytes-per-second division never divides by
                    // zero.
                    long delayMs = Math.max(1, System.currentTimeMillis() - start);
                    long delay = 1000 * total / delayMs;

                    session.setDownloadSpeed(delay);
                    Log.i(TAG, "[delayMs]" + delayMs);
                    Log.i(TAG, "[sendDelayMs]" + sendDelayTime);

                    // When more than two seconds went to writing to the client, that time is
                    // removed from the sample, floored at 1000 ms: 5000 ms total with 3000 ms of
                    // writing records 2000 ms.
                    if (sendDelayTime > 2000) {
                    	delayMs = Math.max(1000, delayMs - sendDelayTime);
                    }
                    
		            String record = String.format("%s %s %.3f %.3f %d %d %d %d",
		                    PlayerHelper.getCurrentTime(),
		                    url,
		                    delayMs / 1000.0f,
		                    segmentDuration,
		                    total,
		                    bandwidth,
		                    0,
		                    0);
		            session.logInfo(record);
                    // The session is told the segment is ready only on a normal end of stream,
                    // never on an exception path.
                    session.onPrepared();
		            session.onBandwidthSample((int) total, delayMs);
                    break;
                }

                total += readed;
                bufLen += readed;

                long curTime = System.currentTimeMillis();

                if (curTime - startTime > 1000) {
                    Log.v(TAG, "[" + total + "]");

                    long delay = curTime - startTime;

                    // Speed over the last interval in bytes per second: 200000 bytes in 1250 ms
                    // gives 160000.
                    delay = 1000 * (total - lastTotal) / delay;
                    session.setDownloadSpeed(delay);
                    startTime = curTime;
                    lastTotal = total;
                }

                if (key != null) {
                    // Decryption runs only on a full 4096-byte buffer, a whole number of 16-byte
                    // blocks, so reads that stop mid-block just accumulate.
                    if (bufLen == buf.length) {
                    	// near the end, hold the last block back for the final decryption
                    	int processLen;
                    	
                    	if (contentLength - total >= 16)
                    		processLen = bufLen;
                    	else 
                    		processLen = bufLen - 16;

                        // The last ciphertext block of this pass is saved before in-place
                        // decryption overwrites it, then becomes the IV for the next pass, keeping
                        // the CBC chain across buffers.
                        for (int k = 0; k < 16; ++k) {
                            curIv[k] = buf[processLen - 16 + k];
                        }

                        drm.decryptCbc(buf, buf, processLen, iv);

                        for (int k = 0; k < 16; ++k) {
                            iv[k] = curIv[k];
                        }

                        long delta = sendDelayTime - System.currentTimeMillis();
						// base is non-zero only for the first buffer and drops the spare leading
						// bytes; remaining stops output once the requested length has been
						// delivered.
						int chunkLen = (int) Math.min(processLen - base, remaining);
						remaining -= chunkLen;

						// Chunk headers are written here in hex; FULL_CHUNK_HEADER is the
						// ready-made header for 4096 (0x1000) bytes.
						if (chunkLen == 4096)
							out.write(FULL_CHUNK_HEADER);
						else
							out.write(String.format("%x\r\n", chunkLen).getBytes());
						out.write(buf, base, chunkLen);
						out.write(CRLF);
                        sendDelayTime = System.currentTimeMillis() + delta;
                        // Held-back bytes move to the front so the next read continues after them.
                        bufLen -= processLen;

                        for (int i = 0; i < bufLen; ++i) {
                            buf[i] = buf[processLen + i];
                        }

                        base = 0;
                    }
                } else if (contentLength >= 0) {
                    long delta = sendDelayTime - System.currentTimeMillis();

                    // Known-length plain data is written raw, matching the Content-Length set
                    // earlier.
                    sink.writeBody(out, buf, readed);

                    long stop = System.currentTimeMillis();

                    sendDelayTime = delta + stop;
                    bufLen = 0;
                } else {
                    long delta = sendDelayTime - System.currentTimeMillis();

                    sink.writeChunk(out, buf, 0, readed, false);

                    long stop = System.currentTimeMillis();

                    sendDelayTime = delta + stop;
                    bufLen = 0;
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            MediaProxyErrorInfoCollector.instance().onError(streamId, url, MediaProxyErrorInfoCollector.ERROR_FETCH_TS, "Socket timeout.");
        } catch (SocketException e) {
            e.printStackTrace();

            // A socket error still records speed and a log line marked socket exception, but no
            // bandwidth sample and no onPrepared call.
            long delayMs = Math.max(1, System.currentTimeMillis() - start);
            long delay = 1000 * total / delayMs;

            session.setDownloadSpeed(delay);

            String record = String.format("%s %s %.3f %.3f %d %d %d %d %s",
                    PlayerHelper.getCurrentTime(),
                    url,
                    delayMs / 1000.0f,
                    segmentDuration,
                    total,
                    bandwidth,
                    0,
                    0,
                    "socket exception");
            session.logInfo(record);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return true;
    }

    private static volatile List senderPool = new ArrayList();

    private final static int SEND_QUEUE_LIMIT = 70;
    private static byte[] CRLF = "\r\n".getBytes();
    private static byte[] FULL_CHUNK_HEADER = "1000\r\n".getBytes();
}
