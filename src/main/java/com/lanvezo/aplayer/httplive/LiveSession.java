/*
 * Serves one HLS stream to a local proxy. It fetches the master playlist, recording where the
 * first request was redirected, keeps parsed media playlists per variant index, rewrites them into
 * playlist text through M3UCreator, and turns playlist entries into DataSender objects while
 * resolving AES-128 keys. getMasterPlaylist must succeed first, since it sets mRedirectedUrl and
 * the variant list that getPlaylist and loadMediaPlaylist read. A preload thread can store
 * downloaded segments through downloadSegment, and getSegment hands those out before fetching
 * anything itself. Failures go to MediaProxyErrorInfoCollector and to the session's access log.
 */
package com.lanvezo.aplayer.httplive;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.lanvezo.aplayer.httplive.log.LiveAccessLog;
import com.lanvezo.aplayer.httplive.log.SessionInfo;
import com.lanvezo.aplayer.net.CryptoUtils;
import com.lanvezo.aplayer.net.HttpManager;
import com.lanvezo.aplayer.net.PlayerHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveSession {
    /**
     * Number of fetch attempts loadPlaylist makes before it gives up on a playlist.
     */
    protected static final int MAX_FETCH_ATTEMPTS = 3;
    protected static final int INITIAL_RETRY_COUNT = 1;
    private static final String LOG_TAG = "MyLiveSession";
    /**
     * Set by the first successful fetch of mMasterUrl; fetches for a single-playlist stream later
     * go to this URL.
     */
    protected String mRedirectedUrl;
    protected SessionInfo mSessionStats;
    protected LiveAccessLog mSessionLogger;
    protected SegmentPreloader mPreloadThread;
    /**
     * UrlIndex entries from the master playlist, addressed by variant index; the list stays empty
     * when the stream is a single media playlist.
     */
    protected List mBandwidthVariants = new ArrayList();
    /**
     * Parsed playlists keyed by variant index; a single media playlist sits at key 0.
     */
    protected SparseArray mPlaylistCache = new SparseArray();
    protected Map mKeyUrls = new HashMap();
    /**
     * resolveAesKey stores key bytes under CryptoUtils.hashUrl of the key URL and reuses them for
     * later segments.
     */
    protected Map mCipherKeys = new HashMap();
    /**
     * Segments the preload path has already downloaded, keyed by media sequence number;
     * SparseArray keeps keys in ascending order, which markDiscontinuities relies on.
     */
    protected SparseArray mPendingSegments = new SparseArray();
    protected TsSegmentDownloader mSegmentFetcher = new TsSegmentDownloader(this);
    protected boolean mStarted = false;
    /**
     * Stays -1 until a variant is chosen; getBandwidthAt maps -1 to 0.
     */
    protected int mCurrentBandwidthIndex = -1;
    protected long mDownloadSpeed = 0;
    protected MediaProxyErrorInfoCollector mErrorCollector = MediaProxyErrorInfoCollector.instance();
    protected LiveInfoItem mLiveInfo = new LiveInfoItem();
    /**
     * Start time of getMasterPlaylist, which onPrepared uses to measure start-up delay.
     */
    protected long mRequestStartMs = 0;
    protected String mMasterUrl;
    protected String mUrlKey;
    protected Map mRequestHeaders;
    private M3UPlaylist mMasterPlaylist;

    public LiveSession(String url, Map headers, Context ctx) {
        mMasterUrl = url;
        // The hashed master URL identifies this session to M3UCreator and to the error collector,
        // which uses it to find the session in the registry.
        mUrlKey = CryptoUtils.hashUrl(mMasterUrl);
        mRequestHeaders = headers;
        initSessionLogging(ctx);
    }

    /**
     * Plays the given variant without adaptation: it records bandwidthIndex and reads that
     * variant's playlist through the cache.
     */
    public synchronized DataSender getSegment(int bandwidthIndex, int seqNumber) throws HttpLiveException {
        mCurrentBandwidthIndex = bandwidthIndex;

        DataSender segment;
        if (mPendingSegments.indexOfKey(seqNumber) >= 0) {
            segment = (DataSender) mPendingSegments.get(seqNumber);
            // Once sequence n is requested, the prefetched sequence n-1 is no longer needed.
            mPendingSegments.remove(seqNumber - 1);
        } else {
            M3UPlaylist playlist = getPlaylist(bandwidthIndex, false);

            Bundle tags = playlist.getTags();
            int firstSeqNumberInPlaylist = 0;
            if (tags != null) {
                firstSeqNumberInPlaylist = tags.getInt("media-sequence", 0);
            }

            // Entries count upward from media-sequence. Example: media-sequence 40 with 3 entries
            // accepts 40 to 42.
            int lastSeqNumberInPlaylist = firstSeqNumberInPlaylist + playlist.getEntryCount() - 1;
            if (seqNumber < firstSeqNumberInPlaylist || seqNumber > lastSeqNumberInPlaylist) {
                throw new HttpLiveException(String.format("seqNumber: %d, firstSeqNumberInPlaylist: %d, lastSeqNumberInPlaylist: %d.", new Object[]{seqNumber, firstSeqNumberInPlaylist, lastSeqNumberInPlaylist}));
            }

            int entryIndex = seqNumber - firstSeqNumberInPlaylist;
            PlaylistEntry entry = playlist.getEntry(entryIndex);
            Bundle attributes = entry.attributes;
            String segmentUrl = entry.uri;
            // loadPlaylist stamps this tag from the variant list; it is 0 for a single playlist.
            int bandwidth = tags.getInt("bandwidth", 0);
            double segmentDurationSec = attributes.getDouble("durationUs");

            TsSegmentSender sender = new TsSegmentSender(this, mUrlKey, segmentUrl, segmentDurationSec, bandwidth);

            segment = sender;
            KeyIvPair keyIv = this.resolveAesKey(playlist, entryIndex, seqNumber);
            if (keyIv != null) {
                sender.setEncryption(keyIv.key, keyIv.iv);
            }

            // Without a byte range the whole resource is requested, with offset 0 and length -1.
            long rangeOffset = attributes.getLong("range-offset", 0L);
            long rangeLength = attributes.getLong("range-length", -1L);
            sender.setHeaders(mRequestHeaders).setRange(rangeOffset, rangeLength);
        }

        return segment;
    }

    /**
     * The base session returns null; AdaptiveLiveSession provides the real lookup.
     */
    public synchronized DataSender getSegment(int seqNumber, boolean update) throws HttpLiveException {
        return null;
    }

    /**
     * Returns the key and IV for a segment. It returns null for clear segments or when the key
     * cannot be fetched, and throws when the cipher tag cannot be used.
     */
    protected KeyIvPair resolveAesKey(M3UPlaylist playlist, int entryIndex, int seqNumber) throws HttpLiveException {
        String cipherMethod = null;
        int i = entryIndex;

        Bundle attributes = null;
        boolean cipherInherited;
        // A cipher tag applies to every later entry until the next tag, so the nearest tagged
        // entry at or before entryIndex decides; attributes stays pointed at that entry for the
        // URI and IV lookups below.
        for (cipherInherited = false; i >= 0; --i) {
            attributes = playlist.getEntry(i).attributes;
            if (attributes != null && attributes.containsKey("cipher-method")) {
                cipherMethod = attributes.getString("cipher-method");
                cipherInherited = true;
                break;
            }
        }

        if (!cipherInherited) {
            cipherMethod = "NONE";
        }

        if ("NONE".equals(cipherMethod)) {
            return null;
        } else if ("AES-128".equals(cipherMethod)) {
            // The key URI must be on the same entry as the cipher method.
            if (attributes != null && attributes.containsKey("cipher-uri")) {
                String keyUrl = attributes.getString("cipher-uri");
                if (TextUtils.isEmpty(keyUrl)) {
                    throw new HttpLiveException();
                } else {
                    byte[] key;
                    String keyId = CryptoUtils.hashUrl(keyUrl);
                    if (mCipherKeys.containsKey(keyId)) {
                        key = (byte[]) mCipherKeys.get(keyId);
                    } else {
                        DrmKeyManager keyMgr = DrmKeyManager.getInstance();
                        String keyUrlPrefix = keyMgr.getKeyUrlPrefix();
                        String requestMethod = "GET";
                        // URLs that start with the DrmKeyManager prefix go to its callback instead
                        // of HTTP; an empty prefix turns this route off.
                        if (!TextUtils.isEmpty(keyUrlPrefix) && keyUrl.startsWith(keyUrlPrefix)) {
                            key = keyMgr.queryDrmKey(keyUrl);
                        } else {
                            key = HttpManager.requestBytes(keyUrl, requestMethod, mRequestHeaders, null);
                        }

                        // A failed fetch is not cached, so the next segment tries again; returning
                        // null sends this segment without a key.
                        if (key == null) {
                            this.mErrorCollector.onError(this.mUrlKey, keyUrl, MediaProxyErrorInfoCollector.ERROR_FETCH_DRM_KEY, String.format("failed to fetch cipher key from \'%s\'.", keyUrl));
                            Log.i("MyLiveSession", String.format("failed to fetch cipher key from \'%s\'.", keyUrl));
                            return null;
                        }

                        mCipherKeys.put(keyId, key);
                    }

                    byte[] iv;
                    if (attributes != null && attributes.containsKey("cipher-iv")) {
                        String ivStr = attributes.getString("cipher-iv");
                        if (!ivStr.startsWith("0x") && !ivStr.startsWith("0X")) {
                            Log.d("MyLiveSession", String.format("malformed cipher IV \'%s\'.", ivStr));
                            return null;
                        }

                        // Requires 0x followed by exactly 32 hex digits, which hexToBytes turns
                        // into the 16-byte IV.
                        if (ivStr.length() != 34) {
                            Log.d("MyLiveSession", String.format("malformed cipher IV \'%s\'.", ivStr));
                            return null;
                        }

                        iv = CryptoUtils.hexToBytes(ivStr.substring(2));
                    } else {
                        // 没有IV时，用序列号（大端）填充IV的最后4个字节
                        iv = new byte[16];

                        int shift;
                        for (shift = 0; shift < 16; ++shift) {
                            iv[shift] = 0;
                        }

                        // Example: sequence 300 is 0x0000012C, so bytes 12 to 15 become 00 00 01
                        // 2C.
                        shift = seqNumber;

                        for (int ix = 15; ix >= 12; --ix) {
                            iv[ix] = (byte) (shift & 255);
                            shift >>>= 8;
                        }
                    }

                    return new KeyIvPair(key, iv);
                }
            } else {
                Log.d("MyLiveSession", "Missing key uri");
                throw new HttpLiveException();
            }
        } else {
            Log.d("MyLiveSession", String.format("Unsupported cipher method \'%s\'", cipherMethod));
            throw new HttpLiveException();
        }
    }

    protected M3UPlaylist loadPlaylist(String url) {
        return loadPlaylist(url, -1);
    }

    /**
     * Fetches and parses one playlist, trying up to MAX_FETCH_ATTEMPTS times. It returns null and
     * reports the error when every attempt fails or the text does not parse. bandwidthIndex only
     * selects the bandwidth stamped on the result, and -1 stamps 0.
     */
    protected M3UPlaylist loadPlaylist(String presetPlaylistUrl, int bandwidthIndex) {
        int retry = 0;
        long startTimeMs = System.currentTimeMillis();
        String playlistStr = null;
        String playlistUrl = presetPlaylistUrl;
        while (true) {
            // The loop exits when text has arrived or the attempts have run out.
            if (playlistStr != null || retry >= MAX_FETCH_ATTEMPTS) {
                M3UPlaylist playlist;
                if (playlistStr == null) {
                    mErrorCollector.onError(mUrlKey, playlistUrl, MediaProxyErrorInfoCollector.ERROR_FETCH_M3U8);
                    playlist = null;
                } else {
                    long downloadTimeMs = System.currentTimeMillis() - startTimeMs;
                    int averageBandwidth = getBandwidthAt(bandwidthIndex);
                    // The access log line holds the time, URL, download seconds, a zero, the text
                    // length, the variant bandwidth and two zeros.
                    logInfo(String.format("%s %s %.3f %.3f %d %d %d %d", PlayerHelper.getCurrentTime(), playlistUrl, downloadTimeMs / 1000.0F, 0.0F, playlistStr.length(), averageBandwidth, 0, 0));
                    playlist = new M3UPlaylist(playlistUrl, playlistStr);
                    if (playlist.isValid()) {
                        // getSegment and downloadSegment later read this as the segment's
                        // bandwidth.
                        playlist.getTags().putInt("bandwidth", averageBandwidth);
                        if (!playlist.isMaster()) {
                            // onPlaylistLoaded is a hook that runs only for media playlists and
                            // does nothing in this class.
                            onPlaylistLoaded(playlist);
                        }
                    } else {
                        mErrorCollector.onError(mUrlKey, playlistUrl, MediaProxyErrorInfoCollector.ERROR_PARSE_M3U8);
                        playlist = null;
                    }
                }

                return playlist;
            }

            // Only the master fetch made while no redirect is recorded uses fetchText, which
            // reports the final URL after redirects; once mRedirectedUrl is set, requests use
            // requestText.
            if (mMasterUrl.equals(playlistUrl) && TextUtils.isEmpty(mRedirectedUrl)) {
                StringBuffer redirectedUrl = new StringBuffer();
                playlistStr = HttpManager.fetchText(playlistUrl, mRequestHeaders, redirectedUrl);
                if (playlistStr != null) {
                    if (!TextUtils.isEmpty(redirectedUrl)) {
                        mRedirectedUrl = redirectedUrl.toString();
                    } else {
                        // When no redirect is reported, the master URL itself counts as the
                        // redirected URL, so this branch does not run again.
                        mRedirectedUrl = mMasterUrl;
                    }

                    // From here the playlist is parsed and logged under the redirected URL.
                    playlistUrl = mRedirectedUrl;
                    Log.i("MyLiveSession", "mRedirectedMasterURL: " + mRedirectedUrl);
                    mLiveInfo.setRedirectedPlayUrl(mRedirectedUrl);
                    if (mSessionStats != null) {
                        mSessionStats.parseUrl(mRedirectedUrl);
                    }

                    long redirectedDelayMs = System.currentTimeMillis() - startTimeMs;
                    // Time from the start of loadPlaylist to the first successful response,
                    // counting every attempt.
                    mLiveInfo.mRedirectedDelayMs = (int) redirectedDelayMs;
                }
            } else {
                playlistStr = HttpManager.requestText(playlistUrl, "GET", mRequestHeaders, null);
            }

            ++retry;
        }
    }

    /**
     * Must run before the playlist and segment calls. Variants stay in master order here, unlike
     * the adaptive subclass, which sorts them.
     */
    public synchronized String getMasterPlaylist() throws HttpLiveException {
        mRequestStartMs = System.currentTimeMillis();
        M3UPlaylist playlist;

        if (TextUtils.isEmpty(mMasterUrl)) {
            throw new HttpLiveException("mMasterURL is empty.");
        } else {
            playlist = this.loadPlaylist(mMasterUrl);
            if (playlist == null) {
                Log.w("MyLiveSession", String.format("unable to fetch master playlist \'%s\'.", mMasterUrl));
                throw new HttpLiveException();
            } else {
                mMasterPlaylist = playlist;

                // 是否是多清晰度的
                if (playlist.isMaster()) {
                    for (int i = 0; i < playlist.getEntryCount(); ++i) {
                        PlaylistEntry entry = playlist.getEntry(i);
                        int bandWidth = entry.attributes.getInt("bandwidth");
                        String url = entry.uri;
                        UrlIndex urlIndex = new UrlIndex(url, bandWidth);
                        this.mBandwidthVariants.add(urlIndex);
                    }
                } else {
                    // A single media playlist is tagged and cached as variant 0, so getPlaylist(0,
                    // ...) finds it.
                    playlist.getTags().putInt("bw-index", 0);
                    this.mPlaylistCache.append(0, playlist);
                }

                this.mStarted = true;
                // Returns the rewritten playlist text; an HttpLiveException from serializing
                // propagates to the caller.
                return serializePlaylist(playlist);
            }
        }
    }

    /**
     * Returns null instead of throwing when the variant cannot be loaded or serialized. Entries
     * covered by prefetched segments are marked as discontinuities before serializing.
     */
    public synchronized String getVariantPlaylist(int variantIndex) {
        Log.i("MyLiveSession", String.format("bandwidthIndex[%d]", new Object[]{variantIndex}));

        try {
            // true forces a fresh fetch unless the cached copy has ended or is under a second old.
            M3UPlaylist playlist = getPlaylist(variantIndex, true);
            playlist.getTags().putInt("bw-index", variantIndex);
            markDiscontinuities(playlist);
            return serializePlaylist(playlist);
        } catch (HttpLiveException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Does nothing here; AdaptiveLiveSession feeds the samples into its estimator.
     */
    public void onBandwidthSample(int numBytes, long elapsedMillis) {
    }

    public void setDownloadSpeed(long speed) {
        mDownloadSpeed = speed;
    }

    protected void initSessionLogging(Context ctx) {
        mSessionStats = new SessionInfo();
        String guid = PlayerHelper.generateDeviceId(ctx);
        mSessionStats.setGuid(guid);
        mSessionLogger = new LiveAccessLog(mSessionStats);
    }

    /**
     * Flags playlist entries as discontinuities, starting at the first prefetched sequence number
     * and running count positions beyond it, within the playlist. Example: media-sequence 100 with
     * pending 103 and 104 gives diff 3 and count 2, so entries 3, 4 and 5 are flagged where they
     * exist. Nothing happens when no segment is pending.
     */
    protected void markDiscontinuities(M3UPlaylist playlist) {
        if (mPendingSegments.size() != 0) {
            Bundle tags = playlist.getTags();
            int startNumber;
            if (tags == null) {
                startNumber = 0;
            } else {
                startNumber = tags.getInt("media-sequence", 0);
            }

            // keyAt(0) is the smallest pending sequence number.
            int firstPending = mPendingSegments.keyAt(0);
            int diff = firstPending - startNumber;
            // A pending segment older than the playlist window gives a negative diff, so flagging
            // starts at entry 0.
            int idx = Math.max(0, diff);

            for (int count = mPendingSegments.size(); idx <= diff + count && idx < playlist.getEntryCount(); ++idx) {
                PlaylistEntry entry = playlist.getEntry(idx);
                Bundle attrs = entry.attributes;
                attrs.putBoolean("discontinuity", true);
            }
        }

    }

    /**
     * Returns 0 for an empty variant list or an index out of range, including -1.
     */
    protected int getBandwidthAt(int index) {
        int averageBandwidth;
        if (this.mBandwidthVariants.size() == 0 || index < 0 || index >= this.mBandwidthVariants.size()) {
            averageBandwidth = 0;
        } else {
            UrlIndex variant = (UrlIndex) this.mBandwidthVariants.get(index);
            averageBandwidth = variant.bandwidth;
        }

        return averageBandwidth;
    }

    /**
     * Returns a cached playlist at once if it has ended or is under 1000 ms old. An older cached
     * copy is still returned when ignoreCached is false and is fetched again only when
     * ignoreCached is true. With nothing cached, the playlist is fetched from the variant URL, or
     * from mRedirectedUrl when there are no variants, and then cached; a failed fetch throws.
     */
    protected M3UPlaylist getPlaylist(int bandwidthIndex, boolean ignoreCached) throws HttpLiveException {
        M3UPlaylist playlist = (M3UPlaylist) mPlaylistCache.get(bandwidthIndex);
        if (playlist != null) {
            long age = System.currentTimeMillis() - playlist.getLoadedAt();
            if (playlist.isEnded()) {
                return playlist;
            }

            if (age < 1000L) {
                return playlist;
            }
        }

        if (playlist == null || ignoreCached) {
            String url;
            if (this.mBandwidthVariants.size() > 0) {
                // An index outside the list makes ArrayList.get throw IndexOutOfBoundsException.
                UrlIndex variant = (UrlIndex) this.mBandwidthVariants.get(bandwidthIndex);
                url = variant.url;
            } else {
                url = mRedirectedUrl;
            }

            playlist = this.loadPlaylist(url, bandwidthIndex);
            if (playlist == null) {
                Log.e("MyLiveSession", String.format("failed to load playlist at url \'%s\'", url));
                throw new HttpLiveException();
            }

            // append replaces any existing playlist for the same variant index.
            this.mPlaylistCache.append(bandwidthIndex, playlist);
            if (this.mSessionStats != null) {
                // An ended playlist marks the session as not live in the stats.
                this.mSessionStats.setLive(!playlist.isEnded());
            }
        }

        return playlist;
    }

    /**
     * The preload thread is stopped and awaited before the playlist is refetched, so the two do
     * not update the cache concurrently. The wait does not hold the session's lock, which the
     * preload thread needs to finish.
     */
    public String getMediaPlaylist() {
        if (this.mPreloadThread != null && this.mPreloadThread.isRunning()) {
            this.mPreloadThread.interrupt();

            // 等待mPreloadThread结束后再继续。
            synchronized(this.mPreloadThread) {
                while(this.mPreloadThread.isRunning()) {
                    try {
                        this.mPreloadThread.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return loadMediaPlaylist();
    }

    /**
     * A master playlist or an ended media playlist is served from the stored copy without a new
     * fetch. A live media playlist is fetched again from mRedirectedUrl, stored, cached as variant
     * 0 and marked for prefetched segments. Returns null on failure.
     */
    private synchronized String loadMediaPlaylist() {
        String playlistStr;
        try {
            if (mMasterPlaylist != null && (mMasterPlaylist.isMaster() || mMasterPlaylist.isEnded())) {
                return serializePlaylist(mMasterPlaylist);
            }

            M3UPlaylist playlist = this.loadPlaylist(mRedirectedUrl);
            if (playlist == null) {
                Log.e("MyLiveSession", String.format("failed to load playlist at url \'%s\'", mRedirectedUrl));
                throw new HttpLiveException();
            }

            mMasterPlaylist = playlist;
            if (!playlist.isMaster()) {
                playlist.getTags().putInt("bw-index", 0);
                this.mPlaylistCache.append(0, playlist);
                this.markDiscontinuities(playlist);
            }

            playlistStr = this.serializePlaylist(this.mMasterPlaylist);
        } catch (HttpLiveException e) {
            e.printStackTrace();
            playlistStr = null;
        }

        return playlistStr;
    }

    protected void onPlaylistLoaded(M3UPlaylist playlist) {
    }

    /**
     * Downloads a whole segment into memory, attaches its key and IV through applyKey, and stores
     * it in mPendingSegments under seqNumber, where getSegment finds it. A failed download is
     * reported as ERROR_FETCH_TS and stores nothing; a cipher error from resolveAesKey propagates.
     */
    protected void downloadSegment(M3UPlaylist playlist, int entryIndex, int seqNumber) throws HttpLiveException {
        PlaylistEntry entry = playlist.getEntry(entryIndex);
        Bundle attributes = entry.attributes;
        String segmentUrl = entry.uri;
        long rangeOffset = attributes.getLong("range-offset", 0L);
        long rangeLength = attributes.getLong("range-length", -1L);
        Bundle tags = playlist.getTags();
        int averageBandwidth = tags.getInt("bandwidth", 0);
        double durationSec = attributes.getDouble("durationUs");
        byte[] segment = this.mSegmentFetcher.downloadSegment(segmentUrl, mRequestHeaders, rangeOffset, rangeLength, durationSec, averageBandwidth);
        if (segment == null) {
            this.mErrorCollector.onError(mUrlKey, segmentUrl, MediaProxyErrorInfoCollector.ERROR_FETCH_TS);
        } else {
            TSCachedDataSender cached = new TSCachedDataSender(segment);
            KeyIvPair keyIv = this.resolveAesKey(playlist, entryIndex, seqNumber);
            if (keyIv != null) {
                cached.applyKey(keyIv.key, keyIv.iv);
            }

            this.mPendingSegments.append(seqNumber, cached);
        }

    }

    /**
     * Returns the cached key for urlKey; otherwise it looks up the key URL in mKeyUrls and fetches
     * it, through the DrmKeyManager callback when the URL has its prefix and by HTTP GET
     * otherwise. Returns null when no URL is known or the fetch fails. Only successful keys are
     * cached, so a failure is tried again on the next call.
     */
    public synchronized byte[] getCipherKey(String urlKey) {
        byte[] key;
        if (mCipherKeys.containsKey(urlKey)) {
            key = (byte[]) mCipherKeys.get(urlKey);
        } else {
            String keyUrl = (String) mKeyUrls.get(urlKey);
            if (TextUtils.isEmpty(keyUrl)) {
                key = null;
            } else {
                DrmKeyManager keyMgr = DrmKeyManager.getInstance();
                String keyUrlPrefix = keyMgr.getKeyUrlPrefix();
                if (!TextUtils.isEmpty(keyUrlPrefix) && keyUrl.startsWith(keyUrlPrefix)) {
                    key = keyMgr.queryDrmKey(keyUrl);
                } else {
                    key = HttpManager.requestBytes(keyUrl, "GET", null);
                }

                if (key == null) {
                    Log.i("MyLiveSession", String.format("failed to fetch cipher key from \'%s\'.", keyUrl));
                    key = null;
                } else {
                    mCipherKeys.put(urlKey, key);
                }
            }
        }

        return key;
    }

    /**
     * Builds the playlist text with M3UCreator, passing this session's hashed URL key.
     */
    protected String serializePlaylist(M3UPlaylist playlist) throws HttpLiveException {
        return (new M3UCreator(mUrlKey, playlist)).create();
    }

    void logInfo(String info) {
        if (mSessionLogger != null) {
            mSessionLogger.logSegment(info);
        }

    }

    public synchronized boolean isStarted() {
        return mStarted;
    }

    /**
     * Bandwidth of the last chosen variant; it is 0 before any choice or for a single playlist.
     */
    public int getCurrentBandwidth() {
        return getBandwidthAt(mCurrentBandwidthIndex);
    }

    void logError(String error) {
        if (mSessionLogger != null) {
            mSessionLogger.logError(error);
        }

    }

    public long getDownloadSpeed() {
        return mDownloadSpeed;
    }

    public void onBufferingStart() {
        if (mSessionStats != null) {
            mSessionStats.incrementPauseCount(true);
        }

    }

    public void onBufferingEnd() {
        if (mSessionStats != null) {
            mSessionStats.incrementSeekCount(true);
        }

    }

    public String getLogText() {
        return mSessionLogger == null ? "" : mSessionLogger.toString();
    }

    /**
     * Each call starts a new SegmentPreloader and replaces the reference that getMediaPlaylist
     * waits on.
     */
    public void startPreloadThread() {
        mPreloadThread = new SegmentPreloader(this);
        mPreloadThread.start();
    }

    public void startCleanup() {
        SessionCleaner cleaner = new SessionCleaner(this);
        cleaner.start();
    }

    public LiveInfoItem getLiveInfo() {
        return mLiveInfo;
    }

    /**
     * Records the start-up delay once, only while mStartPlayDelayMs is 0 and after
     * getMasterPlaylist has set mRequestStartMs.
     */
    public void onPrepared() {
        if (mRequestStartMs > 0L && mLiveInfo.mStartPlayDelayMs == 0) {
            Log.i("MyLiveSession", "onPrepared");
            mLiveInfo.mStartPlayDelayMs = (int) (System.currentTimeMillis() - mRequestStartMs);
        }

    }

    /**
     * Start-up figures for the session: the redirect host, the time to the first master response
     * and the time to playback.
     */
    public static class LiveInfoItem
    {
        public String mRedirectedIP = null;
        public int mRedirectedDelayMs = 0;
        public int mStartPlayDelayMs = 0;

        public LiveInfoItem()
        {
        }

        public synchronized void setRedirectedPlayUrl(String redirectedUrl)
        {
            if (!TextUtils.isEmpty(redirectedUrl) && (redirectedUrl.startsWith("http://") || redirectedUrl.startsWith("https")))
            {
                String temp = redirectedUrl;
                if (redirectedUrl.startsWith("http://"))
                {
                    temp = redirectedUrl.substring("http://".length());
                }
                else if (redirectedUrl.startsWith("https://"))
                {
                    temp = redirectedUrl.substring("https://".length());
                }
                int finalIndex = temp.indexOf("/");
                if (finalIndex >= 0)
                {
                    mRedirectedIP = temp.substring(0, finalIndex);
                }
                else
                {
                    mRedirectedIP = temp;
                }
            }
        }
    }
}
