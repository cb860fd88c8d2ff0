/*
 * Downloads one media segment over HTTP into memory, retries on failure, and feeds each successful
 * download into bandwidth measurement. downloadSegment calls fetchSegment in a loop; fetchSegment
 * builds an optional byte Range request, rejects non-2xx replies and reads the body through
 * readBody. A non-null body is timed and passed to addMeasurement, which calls the superclass
 * version and then notifies the session, before a log line is handed to the session.
 */
package com.lanvezo.aplayer.httplive;

import android.text.TextUtils;
import android.util.Log;

import com.lanvezo.aplayer.net.HttpManager;
import com.lanvezo.aplayer.net.PlayerHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class TsSegmentDownloader extends BandwidthCollector {
    private static final String TAG = "TSDownloader";
    private LiveSession session;
    /**
     * Counts total attempts, not extra ones: with 2, downloadSegment calls fetchSegment at most
     * twice.
     */
    private static final int MAX_RETRIES = 2;

    public TsSegmentDownloader(final LiveSession session) {
        this.session = session;
    }

    /**
     * Buffers the whole entity in memory 512 bytes at a time and returns null when reading fails
     * with IllegalStateException or IOException; the stream is closed whenever it was opened.
     */
    private byte[] readBody(HttpResponse res) {
        long totalSize = 0;
        InputStream in = null;
        HttpEntity entity = res.getEntity();
        long contentLen = entity.getContentLength();

        try {
            in = entity.getContent();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[512];
            int count;

            long lastLogTime = 0;
            while((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
                totalSize += count;
                double progress = 1.0 * totalSize / contentLen;
                long now = System.currentTimeMillis();
                // Limits the progress log to at most one line per second, however many reads
                // arrive.
                if (now - lastLogTime > 1000) {
                    Log.v(TAG, "[" + progress + "]");
                    lastLogTime = now;
                }
            }

            return bytes.toByteArray();
        } catch (IllegalStateException e) {
            e.printStackTrace();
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

        return null;
    }

    private byte[] fetchSegment(final String url, Map hdrs,
            final long off, final long size,
            final double segDuration, final int bandwidth) {
        byte[] result = null;

        try {
            long start = System.currentTimeMillis();
            final HttpClient httpClient = HttpManager.createHttpClient();
            Log.i(TAG, url);
            HttpUriRequest request = new HttpGet(url);

            // off and size form the Range header, and a negative size leaves the end open:
            // off=500,size=-1 gives bytes=500-, off=0,size=1000 gives bytes=0-999, and off 0 with
            // a negative size sends no header, so the whole resource is fetched.
            if (off > 0 || size >= 0)
                request.setHeader("Range", "bytes=" + off + "-" + (size < 0 ? "" : off + size - 1));
            if (hdrs != null) {
                Iterator it = hdrs.keySet().iterator();

                while(it.hasNext()) {
                    String key = (String) it.next();

                    request.setHeader(key, (String) hdrs.get(key));
                }
            }

            HttpResponse res = httpClient.execute(request);
            int code = res.getStatusLine().getStatusCode();

            // Any non-2xx status counts as a failed attempt; returning null lets downloadSegment
            // try again.
            if (code < 200 || code >= 300) {
                Log.i(TAG, "response statusCode = " + code);
                httpClient.getConnectionManager().shutdown();
                return null;
            }

            result = readBody(res);
            if (result != null) {
                // The elapsed time covers client creation, the request and the full body read.
                long delay = System.currentTimeMillis() - start;

                addMeasurement(result.length, delay);
                // Space-separated fields: current time, URL, seconds taken, segment duration,
                // bytes received, bandwidth and two zeros, the same layout TsSegmentSender writes.
                String record = String.format("%s %s %.3f %.3f %d %d %d %d",
                        PlayerHelper.getCurrentTime(),
                        url,
                        delay / 1000.0f,
                        segDuration,
                        result.length,
                        bandwidth,
                        0,
                        0);
                session.logInfo(record);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public synchronized void addMeasurement(int numBytes, long delay) {
        super.addMeasurement(numBytes, delay);
        session.onBandwidthSample(numBytes, delay);
    }

    public byte[] downloadSegment(final String url, Map hdrs,
            final long off, final long size,
            final double segDuration, final int bandwidth)
    		throws HttpLiveException {
        // An empty or null URL fails at once, without any network attempt.
        if (TextUtils.isEmpty(url))
            throw new HttpLiveException();

        int retries = 0;
        byte[] result = null;

        while (result == null && retries < MAX_RETRIES) {
            result = fetchSegment(url, hdrs, off, size, segDuration, bandwidth);
            ++retries;
        }

        // Thrown only after every attempt returned null; errors inside attempts are printed, not
        // propagated.
        if (result == null)
            throw new HttpLiveException();

        return result;
    }
}
