package com.lanvezo.player.vlc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.lanvezo.aplayer.Origin;
import com.lanvezo.player.vlc.tools.CipherHelper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class VLCPreparationTest {

    /**
     * This is a shared media playlist header, and each test appends its own segment lines.
     */
    private static final String MEDIA = "#EXTM3U\n#EXT-X-TARGETDURATION:10\n";

    private final Context ctx = RuntimeEnvironment.getApplication();
    private Origin server;
    private String origin;

    @Before
    public void setUp() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 100000 free blocks leave room for every write unless a test lowers the count.
        freeBlocks(100000);
        server = new Origin();
        // url("") gives the server root, and tests append paths to it.
        origin = server.url("");
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void prepareCachesMasterKeysAndFirstSegments() throws Exception {
        String media = MEDIA + "#EXT-X-KEY:METHOD=AES-128,URI=\"key.bin\"\n#EXTINF:10,\na.ts\n#EXTINF:10,\nb.ts\n#EXT-X-ENDLIST\n";
        serve("/master.m3u8", "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=800000\nlow.m3u8\n"
                + "#EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=1600000\nhigh.m3u8\n");
        serve("/low.m3u8", media);
        serve("/high.m3u8", media);
        serve("/key.bin", "0123456789abcdef");
        serve("/a.ts", "segment-a");
        String url = origin + "/master.m3u8";
        String base = base(url);
        VLCPreparation preparation = VLCService.instance().getVLCPreparation(ctx, url);

        // For a master playlist, prepare returns the index playlist path, and the argument 1 makes
        // only the first segment local.
        assertEquals(base + "/index.m3u8", preparation.prepare(1));
        String index = read(base + "/index.m3u8");
        // Variants become sub_1, sub_2 in listing order, so low maps to sub_1 and high to sub_2,
        // each keeping its bandwidth line.
        assertTrue(index.contains("BANDWIDTH=800000\n" + base + "/sub_1.m3u8\n"));
        assertTrue(index.contains("BANDWIDTH=1600000\n" + base + "/sub_2.m3u8\n"));
        // Keys are stored under key/, named by the MD5 of the key's absolute address resolved
        // against the origin.
        String key = base + "/key/" + CipherHelper.encryptMD5(origin + "/key.bin");
        assertEquals("0123456789abcdef", read(key));
        String sub = read(base + "/sub_1.m3u8");
        assertTrue(sub.contains("#EXT-X-KEY:METHOD=AES-128,URI=\"" + key + "\"\n"));
        // Only a.ts is local, and b.ts keeps its absolute origin address. Durations are rewritten
        // with one decimal, so "10," becomes "10.0".
        assertTrue(sub.contains("\n" + base + "/ts/1.ts\n" + "#EXTINF:10.0\n" + origin + "/b.ts\n"));
        assertEquals("segment-a", read(base + "/ts/1.ts"));
        // "null" means a.ts was fetched with no Range header.
        assertTrue(server.requests.contains("/a.ts null"));

        int count = server.requests.size();
        // A second prepare on the same instance returns the same path without new requests.
        assertEquals(base + "/index.m3u8", preparation.prepare(1));
        assertEquals(count, server.requests.size());

        String missing = origin + "/missing.m3u8";
        VLCPreparation failed = VLCService.instance().getVLCPreparation(ctx, missing);
        // A playlist that cannot be fetched yields null, but its cache directory stays until
        // close.
        assertNull(failed.prepare(1));
        assertTrue(cacheDir(missing).isDirectory());
        failed.close();
        // Close deletes the directory and removes the address from the service.
        assertFalse(cacheDir(missing).exists());
        assertFalse(VLCService.instance().contain(missing));

        // a load-balancer address redirects; the media playlist names its segment from the root
        serve("/cdn/live.m3u8", MEDIA + "#EXTINF:10,\n/c.ts\n#EXT-X-ENDLIST\n");
        serve("/c.ts", "segment-c");
        // /lb.m3u8 answers with a redirect to /cdn/live.m3u8, so the cache is keyed by the final
        // address rather than the requested one.
        server.redirects.put("/lb.m3u8", "/cdn/live.m3u8");
        String redirected = base(origin + "/cdn/live.m3u8");
        assertEquals(redirected + "/sub_1.m3u8", prepare(origin + "/lb.m3u8", 1));
        assertEquals("segment-c", read(redirected + "/ts/1.ts"));
        // Removing by the requested address still deletes the cache stored under the redirected
        // one.
        VLCService.instance().remove(origin + "/lb.m3u8");
        assertFalse(cacheDir(origin + "/cdn/live.m3u8").exists());
    }

    @Test
    public void discontinuitiesSplitIntoMainPlaylists() throws Exception {
        // The marker before s3 splits the playlist into two sections: s1 to s2, and s3.
        serve("/d.m3u8", MEDIA + "#EXTINF:10,\ns1.ts\n#EXTINF:10,\ns2.ts\n#EXT-X-DISCONTINUITY\n#EXTINF:10,\ns3.ts\n");
        String url = origin + "/d.m3u8";
        String base = base(url);

        // With 0 segments, prepare returns index.m3u, which lists one main_N playlist per section.
        assertEquals(base + "/index.m3u", prepare(url, 0));
        assertEquals(base + "/main_1.m3u8\n" + base + "/main_2.m3u8\n", read(base + "/index.m3u"));
        // Every main playlist points at the same sub_1 with bandwidth 577536.
        String variant = "#EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=577536\n" + base + "/sub_1.m3u8\n";
        // DISSTART holds the 1-based position of the section's first segment: 1 for s1 and 3 for
        // s3.
        assertEquals("#EXTM3U\n#EXT-X-DISSTART:1\n" + variant, read(base + "/main_1.m3u8"));
        assertEquals("#EXTM3U\n#EXT-X-DISSTART:3\n" + variant, read(base + "/main_2.m3u8"));
        // sub_1 keeps the discontinuity marker in front of s3.
        assertTrue(read(base + "/sub_1.m3u8").contains("#EXT-X-DISCONTINUITY\n#EXTINF:10.0\n" + origin + "/s3.ts\n"));

        // a marker on the first segment starts the first section only once
        serve("/d0.m3u8", MEDIA + "#EXT-X-DISCONTINUITY\n#EXTINF:10,\ns1.ts\n#EXT-X-DISCONTINUITY\n#EXTINF:10,\ns2.ts\n");
        // Here markers precede both s1 and s2. The first does not open an extra empty section, so
        // there are still two mains, and the second starts at segment 2.
        base = base(origin + "/d0.m3u8");
        assertEquals(base + "/index.m3u", prepare(origin + "/d0.m3u8", 0));
        assertEquals(base + "/main_1.m3u8\n" + base + "/main_2.m3u8\n", read(base + "/index.m3u"));
        assertTrue(read(base + "/main_2.m3u8").contains("#EXT-X-DISSTART:2\n"));
    }

    @Test
    public void byteRangesAreRequestedAndDroppedForLocalSegments() throws Exception {
        // Each byte holds its own index, so every slice can be compared exactly.
        byte[] ts = new byte[300];
        for (int i = 0; i < ts.length; i++) {
            ts[i] = (byte) i;
        }
        server.files.put("/r.ts", ts);
        String range = "#EXTINF:10,\n#EXT-X-BYTERANGE:100\nr.ts\n";
        // The first range is 100@0. The next two give only a length, so each starts where the
        // previous one ended: at 100, then at 200.
        serve("/r.m3u8", MEDIA + "#EXTINF:10,\n#EXT-X-BYTERANGE:100@0\nr.ts\n" + range + range + "#EXT-X-ENDLIST\n");
        String url = origin + "/r.m3u8";
        String base = base(url);

        assertEquals(base + "/sub_1.m3u8", prepare(url, 2));
        // Entries 2 and 3 are the two segment fetches, with ranges turned into inclusive Range
        // headers: 100@0 becomes bytes=0-99, and the next becomes bytes=100-199.
        assertEquals(Arrays.asList("/r.ts bytes=0-99", "/r.ts bytes=100-199"), server.requests.subList(2, 4));
        assertArrayEquals(Arrays.copyOfRange(ts, 0, 100), Files.readAllBytes(Paths.get(base.substring(7), "ts", "1.ts")));
        assertArrayEquals(Arrays.copyOfRange(ts, 100, 200), Files.readAllBytes(Paths.get(base.substring(7), "ts", "2.ts")));
        String sub = read(base + "/sub_1.m3u8");
        // The third range stays remote with its offset written out as 100@200. A single BYTERANGE
        // in the file shows the two local segments lost their tags.
        assertTrue(sub.contains(base + "/ts/2.ts\n#EXTINF:10.0\n#EXT-X-BYTERANGE:100@200\n" + origin + "/r.ts\n"));
        assertEquals(sub.indexOf("BYTERANGE"), sub.lastIndexOf("BYTERANGE"));
    }

    @Test
    public void writesNeedTwiceTheirSizeFree() throws Exception {
        // With one free block, the 3000-byte segment, which needs 6000 bytes free, does not fit.
        freeBlocks(1);
        server.files.put("/big.ts", new byte[3000]);
        serve("/f.m3u8", MEDIA + "#EXTINF:10,\nbig.ts\n#EXT-X-ENDLIST\n");

        // Asking for one segment therefore returns null.
        assertNull(prepare(origin + "/f.m3u8", 1));
        // The query string makes a distinct address, so a new preparation and cache are used
        // instead of the failed one.
        String url = origin + "/f.m3u8?n=0";
        // With zero segments, only the small playlists are written, and they fit.
        assertEquals(base(url) + "/sub_1.m3u8", prepare(url, 0));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // With storage unmounted, even a playlist-only preparation returns null.
        assertNull(prepare(origin + "/f.m3u8?n=1", 0));
    }

    /**
     * Going through the service means a repeated address reuses its existing preparation.
     */
    private String prepare(String url, int segments) {
        return VLCService.instance().getVLCPreparation(ctx, url).prepare(segments);
    }

    private void serve(String path, String body) {
        server.files.put(path, body.getBytes());
    }

    private void freeBlocks(int blocks) {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks, blocks, blocks);
    }

    private File cacheDir(String url) {
        // This mirrors the MD5-named folder under the external "Cache" directory.
        return new File(ctx.getExternalFilesDir("Cache"), CipherHelper.encryptMD5(url));
    }

    private String base(String url) {
        return "file://" + cacheDir(url).getPath();
    }

    private static String read(String fileUri) throws IOException {
        return new String(Files.readAllBytes(Paths.get(fileUri.substring("file://".length()))));
    }
}
