/*
 * Tests of the HLS layer: playlist parsing and validity rules, rewriting a playlist into local or
 * remote form, choosing the AES key and IV for a segment, mapping client byte ranges onto origin
 * requests through the running media proxy, and bandwidth estimation and level stepping. The range
 * test goes through the proxy end to end against an Origin, while the other tests call the classes
 * directly. Robolectric supplies the application context that the session constructors take.
 */
package com.lanvezo.aplayer.httplive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.lanvezo.aplayer.MediaProxyService;
import com.lanvezo.aplayer.MediaProxyServiceTest;
import com.lanvezo.aplayer.Origin;
import com.lanvezo.aplayer.httpservice.RemoteUrlBuilder;
import com.lanvezo.aplayer.httpservice.UrlBuilder;
import com.lanvezo.aplayer.net.CryptoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HlsRulesTest {
    private static final String BASE = "http://o/dir/live.m3u8?t=a/b";

    @Test
    public void playlistParsing() {
        M3UPlaylist media = new M3UPlaylist(BASE, "#EXTM3U\n#EXT-X-MEDIA-SEQUENCE:3\n"
                + "#EXT-X-KEY:METHOD=AES-128,URI=\"k?a=1,b=2\",IV=0x01\n#EXTINF:4.5,title\n#EXT-X-BYTERANGE:500@1000\na.ts\n"
                + "#EXT-X-DISCONTINUITY\n#EXTINF:4,\n#EXT-X-BYTERANGE:300\nhttp://cdn/b.ts\n");
        assertTrue(media.isValid());
        assertFalse(media.isMaster() || media.isEnded());
        assertEquals(3, media.getTags().getInt("media-sequence"));
        PlaylistEntry a = media.getEntry(0);
        assertEquals("http://o/dir/a.ts", a.uri);
        assertEquals(4.5, a.attributes.getDouble("durationUs"), 0);
        // The comma inside the quoted URI must not split the attribute list, and the URI resolves
        // against BASE like any segment.
        assertEquals("http://o/dir/k?a=1,b=2", a.attributes.getString("cipher-uri"));
        assertEquals("0x01", a.attributes.getString("cipher-iv"));
        assertEquals(1000, a.attributes.getLong("range-offset"));
        PlaylistEntry b = media.getEntry(1);
        assertEquals("http://cdn/b.ts", b.uri);
        // A BYTERANGE without "@" continues from the previous range's end: 1000 + 500 = 1500.
        assertEquals(1500, b.attributes.getLong("range-offset"));
        assertTrue(b.attributes.getBoolean("discontinuity"));
        assertNull(media.getEntry(2));

        M3UPlaylist master = new M3UPlaylist(BASE, "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=5,PROGRAM-ID=2\nv.m3u8\nnobw.m3u8\n");
        assertTrue(master.isValid() && master.isMaster());
        // "nobw.m3u8" has no STREAM-INF before it, so it does not count as an entry.
        assertEquals(1, master.getEntryCount());
        assertEquals(2, master.getEntry(0).attributes.getInt("program-id"));

        // Three invalid cases: variant and segment tags mixed in one playlist, a segment URI with
        // no EXTINF, and a non-numeric media sequence.
        assertFalse(new M3UPlaylist(BASE, "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=5\nv.m3u8\n#EXTINF:4,\na.ts\n").isValid());
        assertFalse(new M3UPlaylist(BASE, "#EXTM3U\n#EXT-X-TARGETDURATION:4\na.ts\n").isValid());
        assertFalse(new M3UPlaylist(BASE, "#EXTM3U\n#EXT-X-MEDIA-SEQUENCE:x\n").isValid());
    }

    @Test
    public void playlistRewriting() throws Exception {
        M3UPlaylist media = new M3UPlaylist(BASE, "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-MEDIA-SEQUENCE:7\n"
                + "#EXT-X-KEY:METHOD=AES-128,URI=\"k.bin\"\n#EXTINF:4,\na.ts\n#EXT-X-DISCONTINUITY\n#EXTINF:5,\nb.ts\n#EXT-X-ENDLIST\n");
        String local = new M3UCreator("sid", media).create();
        // Local output uses CRLF, prints durations as doubles, drops the KEY tag, and numbers
        // segments from media sequence 7, giving 7 and 8.
        assertEquals("#EXTM3U\r\n#EXT-X-VERSION:3\r\n#EXT-X-MEDIA-SEQUENCE:7\r\n#EXTINF:4.0\r\n" + UrlBuilder.buildTsUrl("sid", 7)
                + "\r\n#EXT-X-DISCONTINUITY\r\n#EXTINF:5.0\r\n" + UrlBuilder.buildTsUrl("sid", 8) + "\r\n#EXT-X-ENDLIST\r\n", local);
        // Once bw-index is set, segment URLs take the bandwidth form, here level 2 with sequence
        // 8.
        media.getTags().putInt("bw-index", 2);
        assertTrue(new M3UCreator("sid", media).create().contains(UrlBuilder.buildBandwidthTsUrl("sid", 2, 8)));

        String remote = new M3UCreator("sid", media).create(true);
        String keyUrl = RemoteUrlBuilder.buildRemoteDrmKeyUrl("sid", CryptoUtils.hashUrl("http://o/dir/k.bin"));
        // The remote form keeps absolute origin segment URLs and points the key at the proxy's key
        // URL, which is built from the hash of the resolved key URI.
        assertTrue(remote, remote.contains("#EXT-X-KEY:METHOD=AES-128,URI=\"" + keyUrl + "\"\r\n#EXTINF:4.0\r\nhttp://o/dir/a.ts\r\n"));

        // A segment without EXTINF makes create() throw instead of writing a playlist.
        assertThrows(HttpLiveException.class, () -> new M3UCreator("sid", new M3UPlaylist(BASE, "#EXTM3U\na.ts\n")).create());
    }

    @Test
    public void ivFromSequenceNumber() throws Exception {
        LiveSession session = new LiveSession(BASE, null, RuntimeEnvironment.getApplication());
        byte[] key = new byte[16];
        // Pre-filling the cache under the hash of the resolved key URI lets resolveAesKey find the
        // key without any network.
        session.mCipherKeys.put(CryptoUtils.hashUrl("http://o/dir/k"), key);
        M3UPlaylist pl = new M3UPlaylist(BASE, "#EXTM3U\n#EXTINF:4,\nclear.ts\n#EXT-X-KEY:METHOD=AES-128,URI=\"k\"\n#EXTINF:4,\na.ts\n"
                + "#EXTINF:4,\nb.ts\n#EXT-X-KEY:METHOD=AES-128,URI=\"k\",IV=0x000102030405060708090A0B0C0D0E0F\n#EXTINF:4,\nc.ts\n"
                + "#EXT-X-KEY:METHOD=AES-128,URI=\"k\",IV=0x0102\n#EXTINF:4,\nd.ts\n#EXT-X-KEY:METHOD=SAMPLE-AES,URI=\"k\"\n#EXTINF:4,\ne.ts\n");
        // Entry 0 comes before any KEY tag, so it has no key.
        assertNull(session.resolveAesKey(pl, 0, 10));
        KeyIvPair inherited = session.resolveAesKey(pl, 2, 258);
        assertArrayEquals(key, inherited.key);
        // Entry 2 has no IV of its own, so the IV comes from the sequence number: 258 = 0x0102,
        // written big-endian in the last two of 16 bytes.
        assertArrayEquals(new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 2}, inherited.iv);
        // An explicit 16-byte IV is used as given; its last byte 0x0F is 15.
        assertEquals(15, session.resolveAesKey(pl, 3, 258).iv[15]);
        // Entry 4's tag carries the two-byte IV 0x0102, and the expected result is null.
        assertNull(session.resolveAesKey(pl, 4, 1));
        // A SAMPLE-AES key tag raises an exception instead of returning a key.
        assertThrows(HttpLiveException.class, () -> session.resolveAesKey(pl, 5, 1));
    }

    @Test
    public void rangeMapping() throws Exception {
        MediaProxyService proxy = MediaProxyService.instance();
        // The proxy is a shared singleton, so its DRM prefix is saved here and restored in
        // finally.
        String drmScheme = DrmKeyManager.getInstance().getKeyUrlPrefix();
        try (Origin origin = new Origin()) {
            byte[] big = new byte[2000];
            for (int i = 0; i < big.length; i++) {
                // i / 7 gives each byte value a run of seven, so slices at different offsets
                // compare differently.
                big[i] = (byte) (i / 7);
            }
            origin.files.put("/big.ts", big);
            // e.ts holds the first 1000 bytes of big, encrypted, and its proxied output is
            // expected to equal that plaintext.
            origin.files.put("/e.ts", MediaProxyServiceTest.encrypt(Arrays.copyOf(big, 1000), new byte[16]));
            origin.put("/r.m3u8", "#EXTM3U\n#EXTINF:4,\n#EXT-X-BYTERANGE:500@1000\nbig.ts\n"
                    + "#EXT-X-KEY:METHOD=AES-128,URI=\"drm:k\",IV=0x00000000000000000000000000000000\n#EXTINF:4,\ne.ts\n");
            proxy.setDrmScheme("drm:");
            proxy.setQueryDrmKeyCallback((url, key) -> {
                System.arraycopy("0123456789abcdef".getBytes(), 0, key, 0, 16);
                return true;
            });
            proxy.start();
            // Polls for up to 200 × 50 ms = 10 s for the proxy thread to report that it is
            // running.
            for (int i = 0; i < 200 && !proxy.isRunning(); i++) {
                Thread.sleep(50);
            }
            String key = proxy.registerLiveSession(origin.url("/r.m3u8"), null, RuntimeEnvironment.getApplication());
            // The playlist is requested through the proxy before any segment; its response is not
            // checked.
            Origin.get(proxy.createLocalPlayurl(key), null);
            String seg = UrlBuilder.buildBandwidthTsUrl(key, 0, 0);
            assertEquals("200\n" + new String(big, 1000, 500, "ISO-8859-1"), Origin.get(seg, null));
            // Segment 0 is bytes 1000 to 1499 of big.ts, so a client range of "100-" must become
            // origin range 1100-1499 and return 206 with 400 bytes.
            assertEquals("206\n" + new String(big, 1100, 400, "ISO-8859-1"), Origin.get(seg, "bytes=100-"));
            assertEquals("206\n" + new String(big, 1010, 20, "ISO-8859-1"), Origin.get(seg, "bytes=10-29"));
            // The last three origin requests show the mapping: the whole segment, then each client
            // range shifted by the 1000-byte offset.
            assertEquals(Arrays.asList("/big.ts bytes=1000-1499", "/big.ts bytes=1100-1499", "/big.ts bytes=1010-1029"),
                    origin.requests.subList(origin.requests.size() - 3, origin.requests.size()));
            String enc = UrlBuilder.buildBandwidthTsUrl(key, 0, 1);
            // In CBC each block is decrypted with the previous ciphertext block, so a read at 40
            // (the block starting at 32) fetches from 16, and the 24 leading decrypted bytes are
            // dropped.
            assertEquals("206\n" + new String(big, 40, 960, "ISO-8859-1"), Origin.get(enc, "bytes=40-"));
            assertEquals("/e.ts bytes=16-", origin.requests.get(origin.requests.size() - 1));
            // Offset 10 lies in the first block, which is chained from the playlist IV instead of
            // a preceding ciphertext block.
            assertEquals("206\n" + new String(big, 10, 990, "ISO-8859-1"), Origin.get(enc, "bytes=10-"));
            HttpURLConnection c = (HttpURLConnection) new URL(enc).openConnection();
            c.setRequestProperty("Range", "bytes=20-99");
            // The proxy answers a closed range with an unknown total length, written as "*".
            assertEquals("bytes 20-99/*", c.getHeaderField("Content-Range"));
            assertEquals(new String(big, 20, 80, "ISO-8859-1"), new String(c.getInputStream().readAllBytes(), "ISO-8859-1"));
        } finally {
            proxy.stop();
            proxy.setQueryDrmKeyCallback(null);
            proxy.setDrmScheme(drmScheme);
        }
    }

    @Test
    public void bandwidthSelection() throws Exception {
        BandwidthCollector collector = new BandwidthCollector();
        collector.addMeasurement(1000, 1000);
        // One sample is not enough, and the collector reports -1.
        assertEquals(-1, collector.estimateBandwidth());
        for (int i = 0; i < 5; i++) {
            collector.addMeasurement(1000, 1000);
        }
        collector.addMeasurement(7000, 1000);
        assertEquals(16000, collector.estimateBandwidth());

        BandwidthLimiter limiter = new BandwidthLimiter(2);
        // With two levels the limiter stays at 0 until index 0 has been recorded three times, then
        // steps up to 1 and stays there while 1 is recorded.
        assertEquals(0, limiter.nextIndex());
        limiter.addToHistory(0);
        limiter.addToHistory(0);
        assertEquals(0, limiter.nextIndex());
        limiter.addToHistory(0);
        assertEquals(1, limiter.nextIndex());
        for (int i = 0; i < 3; i++) {
            limiter.addToHistory(1);
        }
        assertEquals(1, limiter.nextIndex());

        try (Origin origin = new Origin()) {
            // The master lists the higher bandwidth first, so index 0 is hi.m3u8 and index 1 is
            // lo.m3u8.
            origin.put("/m.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=2000\nhi.m3u8\n#EXT-X-STREAM-INF:BANDWIDTH=1000\nlo.m3u8\n");
            origin.put("/lo.m3u8", "#EXTM3U\n#EXTINF:4,\nlo.ts\n").put("/hi.m3u8", "#EXTM3U\n#EXTINF:4,\nhi.ts\n");
            AdaptiveLiveSession session = new AdaptiveLiveSession(origin.url("/m.m3u8"), null, RuntimeEnvironment.getApplication());
            session.getMasterPlaylist();
            session.getSegment(0, false);
            // Before any bandwidth sample, the first segment is loaded at index 1.
            assertEquals(1, session.mCurrentBandwidthIndex);
            session.onBandwidthSample(200, 1000);
            session.onBandwidthSample(200, 1000);
            session.getSegment(0, false);
            // After two samples the next segment load moves to index 0.
            assertEquals(0, session.mCurrentBandwidthIndex);
        }
    }
}
