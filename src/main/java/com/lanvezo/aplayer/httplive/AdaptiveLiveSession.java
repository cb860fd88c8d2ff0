/*
 * Picks among the variant streams of an HLS master playlist by measured throughput.
 * getMasterPlaylist fills mBandwidthVariants, sorts it by ascending bandwidth, remembers where the
 * first-listed variant landed and creates the limiter. onBandwidthSample feeds the
 * BandwidthCollector. Segment and media playlist requests then pick a variant index through
 * selectBandwidthIndex and fetch that playlist through the inherited cache. getMasterPlaylist has
 * to run first, because selection indexes into the sorted list and uses the limiter it creates.
 */
package com.lanvezo.aplayer.httplive;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public class AdaptiveLiveSession extends LiveSession {
    private static final String LOG_TAG = "ABSLiveSession";
    private static Comparator bandwidthComparator = new BandwidthComparator();
    /**
     * Position, in the sorted list, of the variant the master playlist lists first; it is used
     * until a throughput estimate exists.
     */
    private int mInitialIndex = 0;
    private BandwidthCollector mBandwidthCollector = new BandwidthCollector();
    private BandwidthLimiter bitrateLimiter;

    public AdaptiveLiveSession(String url, Map headers, Context ctx) {
        super(url, headers, ctx);
    }

    private M3UPlaylist loadSelectedPlaylist(boolean forceFetch) throws HttpLiveException {
        // Stored so that getSegment with fetchPlaylist true, getCurrentBandwidth and the limiter
        // history all see the variant actually chosen.
        mCurrentBandwidthIndex = selectBandwidthIndex();
        return this.getPlaylist(mCurrentBandwidthIndex, forceFetch);
    }

    private int selectBandwidthIndex() {
        int index = 0;
        if (mBandwidthVariants.size() == 0) {
            index = 0;
        } else {
            int estimatedBandwidth = mBandwidthCollector.estimateBandwidth();
            if (estimatedBandwidth > 0) {
                Log.v("ABSLiveSession", String.format("bandwidth estimated at %.2f kbps", new Object[]{(float) estimatedBandwidth / 1024.0F}));
                // Keeps 20% headroom. Example with variants sorted at 500000, 1000000 and 2000000
                // and an estimate of 1600000: the target is 1280000, index 2 is too high, index 1
                // fits, so i ends at 1.
                int target = estimatedBandwidth * 8 / 10;
                int i;
                // Walks down from the highest variant; stopping at i > 0 means index 0 is chosen
                // when no variant fits the target.
                for (i = mBandwidthVariants.size() - 1; i > 0; --i) {
                    UrlIndex it = (UrlIndex) mBandwidthVariants.get(i);
                    if (it.bandwidth <= target) {
                        break;
                    }
                }

                // The limiter's nextIndex can only lower the throughput choice, never raise it.
                index = Math.min(i, bitrateLimiter.nextIndex());
            } else {
                Log.v("ABSLiveSession", "no bandwidth estimate.");
                // estimateBandwidth returns -1 with fewer than two samples, which lands here.
                index = mInitialIndex;
            }
        }

        return index;
    }

    /**
     * The caller's variant index is ignored; passing false makes the other overload choose the
     * variant again from current throughput.
     */
    @Override
    public synchronized DataSender getSegment(int bandwidthIndex, int seqNumber) throws HttpLiveException {
        return getSegment(seqNumber, false);
    }

    @Override
    public synchronized DataSender getSegment(int seqNumber, boolean fetchPlaylist) throws HttpLiveException {
        DataSender segment;
        // A segment already prefetched into mPendingSegments is served as it is, and the entry one
        // sequence number earlier is dropped because playback has moved past it.
        if (this.mPendingSegments.indexOfKey(seqNumber) >= 0) {
            segment = (DataSender) mPendingSegments.get(seqNumber);
            mPendingSegments.remove(seqNumber - 1);
        } else {
            M3UPlaylist playlist;
            // true keeps the current variant; false chooses again, so quality can change between
            // consecutive segments.
            if (fetchPlaylist) {
                playlist = getPlaylist(mCurrentBandwidthIndex, false);
            } else {
                playlist = loadSelectedPlaylist(false);
            }

            // Records each variant served so the limiter can use the history; the limiter stays
            // null until getMasterPlaylist has parsed a master playlist.
            if (bitrateLimiter != null) {
                bitrateLimiter.addToHistory(mCurrentBandwidthIndex);
            }

            Bundle tags = playlist.getTags();
            int firstSeqNumberInPlaylist = 0;
            if (tags != null) {
                firstSeqNumberInPlaylist = tags.getInt("media-sequence", 0);
            }

            // Example: media-sequence 100 with 5 entries covers 100 to 104, so sequence 102 maps
            // to entry index 2, and 99 or 105 throws.
            int lastSeqNumberInPlaylist = firstSeqNumberInPlaylist + playlist.getEntryCount() - 1;
            if (seqNumber < firstSeqNumberInPlaylist || seqNumber > lastSeqNumberInPlaylist) {
                throw new HttpLiveException(String.format("seqNumber: %d, firstSeqNumberInPlaylist: %d, lastSeqNumberInPlaylist: %d.", new Object[]{seqNumber, firstSeqNumberInPlaylist, lastSeqNumberInPlaylist}));
            }

            int entryIndex = seqNumber - firstSeqNumberInPlaylist;
            PlaylistEntry entry = playlist.getEntry(entryIndex);
            Bundle attributes = entry.attributes;
            String segmentUrl = entry.uri;
            int bandwidth = tags.getInt("bandwidth", 0);
            double segmentDurationSec = attributes.getDouble("durationUs");

            TsSegmentSender sender = new TsSegmentSender(this, mUrlKey, segmentUrl, segmentDurationSec, bandwidth);

            segment = sender;
            // Looks back from this entry for the nearest cipher tag; a null result leaves the
            // sender without a key.
            KeyIvPair keyIv = resolveAesKey(playlist, entryIndex, seqNumber);
            if (keyIv != null) {
                sender.setEncryption(keyIv.key, keyIv.iv);
            }

            long rangeOffset = attributes.getLong("range-offset", 0L);
            long rangeLength = attributes.getLong("range-length", -1L);
            sender.setHeaders(mRequestHeaders).setRange(rangeOffset, rangeLength);
        }

        return segment;
    }

    @Override
    public synchronized String getMasterPlaylist() throws HttpLiveException {
        mRequestStartMs = System.currentTimeMillis();

        if (TextUtils.isEmpty(mMasterUrl)) {
            throw new HttpLiveException("mMasterURL is empty.");
        } else {
            M3UPlaylist playlist = loadPlaylist(mMasterUrl);
            if (playlist == null) {
                Log.w("ABSLiveSession", String.format("unable to fetch master playlist \'%s\'.", mMasterUrl));
                throw new HttpLiveException();
            } else {
                if (playlist.isMaster()) {
                    for (int i = 0; i < playlist.getEntryCount(); ++i) {
                        PlaylistEntry entry = playlist.getEntry(i);
                        int bandWidth = entry.attributes.getInt("bandwidth");
                        String url = entry.uri;
                        UrlIndex urlIndex = new UrlIndex(url, bandWidth);
                        mBandwidthVariants.add(urlIndex);
                    }

                    // Read before sorting, because the first-listed variant is the default and the
                    // loop below finds where sorting moved it. Example: variants listed as
                    // 1000000, 500000, 2000000 sort to 500000, 1000000, 2000000, giving
                    // mInitialIndex 1.
                    int defaultBandwidth = ((UrlIndex) mBandwidthVariants.get(0)).bandwidth;
                    Collections.sort(mBandwidthVariants, bandwidthComparator);
                    for (int j = 0; j < mBandwidthVariants.size(); ++j) {
                        UrlIndex it = (UrlIndex) mBandwidthVariants.get(j);
                        if (defaultBandwidth == it.bandwidth) {
                            mInitialIndex = j;
                            break;
                        }
                    }

                    bitrateLimiter = new BandwidthLimiter(mBandwidthVariants.size());
                } else {
                    // A single media playlist is cached as variant 0.
                    mPlaylistCache.append(0, playlist);
                }

                mStarted = true;
                // Unlike the base class, this returns no playlist text.
                return null;
            }
        }
    }

    @Override
    public void onBandwidthSample(int numBytes, long elapsedMillis) {
        mBandwidthCollector.addMeasurement(numBytes, elapsedMillis);
    }

    @Override
    public synchronized String getMediaPlaylist() {
        // Interrupts the preloader and waits on its monitor until it stops, so it does not fill
        // the cache while the playlist is fetched again.
        if (mPreloadThread != null && mPreloadThread.isRunning()) {
            mPreloadThread.interrupt();

            synchronized (mPreloadThread) {
                while (mPreloadThread.isRunning()) {
                    try {
                        mPreloadThread.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        String playlistStr;
        try {
            // true bypasses the cache, except where getPlaylist still returns a cached copy that
            // has ended or is under a second old.
            M3UPlaylist playlist = loadSelectedPlaylist(true);
            playlistStr = serializePlaylist(playlist);
        } catch (HttpLiveException e) {
            e.printStackTrace();
            playlistStr = null;
        }

        return playlistStr;
    }
}
