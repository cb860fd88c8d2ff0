/*
 * Estimates throughput from the most recent transfer samples. addMeasurement keeps a window of at
 * most six samples with running byte and millisecond totals, and estimateBandwidth divides those
 * totals.
 */
package com.lanvezo.aplayer.httplive;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BandwidthCollector {
    private static final String TAG = "BandwidthCollector";
    private List mSamples = new ArrayList();
    private long mTotalDurationMs = 0L;
    private int mTotalBytes = 0;

    public BandwidthCollector() {
    }

    public synchronized int estimateBandwidth() {
        int bandwidth;
        if (mSamples.size() < 2) {
            bandwidth = -1;
        } else {
            // Gives bits per second from the window totals. Example: 300000 bytes in 1500 ms give
            // 1600000.
            bandwidth = (int) (mTotalBytes * 8000.0D / mTotalDurationMs);
        }

        return bandwidth;
    }

    public synchronized void addMeasurement(int numBytes, long elapsedMillis) {
        Log.i(TAG, String.format("addBandwidthMeasurement(%d, %d)", new Object[]{numBytes, elapsedMillis}));

        BandwidthSample sample = new BandwidthSample();
        sample.durationMs = elapsedMillis;
        sample.byteCount = numBytes;
        mTotalDurationMs += elapsedMillis;
        mTotalBytes += numBytes;
        this.mSamples.add(sample);
        if (this.mSamples.size() > 6) {
            BandwidthSample head = (BandwidthSample) this.mSamples.get(0);
            mTotalDurationMs -= head.durationMs;
            mTotalBytes -= head.byteCount;
            this.mSamples.remove(0);
        }
    }
}
