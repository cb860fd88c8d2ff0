/*
 * Runs the MediaProxyService singleton against Origin, which serves the paths put into it over
 * HTTP and records each request as path and range. setUp builds three trees: a plain media
 * playlist, a master with three variants, and an AES-128 playlist. Its two segments are encrypted
 * with KEY, one under an explicit IV and one under an IV from its sequence number. Each test
 * registers a session for an origin URL, fetches the proxy's playlist, then fetches segments or
 * keys at UrlBuilder addresses; Origin.get returns the status code, a newline and the body.
 * tearDown stops and clears the proxy, resets its listeners, callback and DRM scheme, empties the
 * session registry and closes the origin, so no state crosses tests.
 */
package com.lanvezo.aplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.lanvezo.aplayer.httplive.AdaptiveLiveSession;
import com.lanvezo.aplayer.httplive.DrmKeyManager;
import com.lanvezo.aplayer.httplive.LiveSession;
import com.lanvezo.aplayer.httplive.MediaProxyErrorInfoCollector;
import com.lanvezo.aplayer.httpservice.LocalBinder;
import com.lanvezo.aplayer.httpservice.MyHTTPService;
import com.lanvezo.aplayer.httpservice.UrlBuilder;
import com.lanvezo.aplayer.monitor.CpuUsageMonitor;
import com.lanvezo.aplayer.monitor.MemoryMonitor;
import com.lanvezo.aplayer.net.AesHelper;
import com.lanvezo.aplayer.net.CryptoUtils;
import com.lanvezo.web.server.ServerStateListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class MediaProxyServiceTest {
    /**
     * The 16-byte AES key used to encrypt the test segments, and also the answer given by the DRM
     * key callback.
     */
    static final byte[] KEY = "0123456789abcdef".getBytes();
    static final String IV = "0x000102030405060708090a0b0c0d0e0f";
    /**
     * Two segments numbered 5 and 6 from the media sequence, lasting 10 and 9.5 seconds.
     */
    static final String MEDIA = "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:5\n"
            + "#EXTINF:10,\ns5.ts\n#EXTINF:9.5,\ns6.ts\n#EXT-X-ENDLIST\n";
    /**
     * Three variants listed as hi, lo, top with bandwidths 2000, 1000 and 3000; the proxy keeps
     * this order as bandwidth indexes 0, 1 and 2.
     */
    static final String MASTER = "#EXTM3U\n#EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=2000\nhi.m3u8\n"
            + "#EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=1000\nlo.m3u8\n#EXT-X-STREAM-INF:BANDWIDTH=3000\ntop.m3u8\n";

    private final MediaProxyService proxy = MediaProxyService.instance();
    private final Context ctx = RuntimeEnvironment.getApplication();
    private Origin origin;
    private byte[] plain5;
    private byte[] plain6;
    /**
     * The DRM scheme in force before any test, restored in tearDown because drmKeyFromCallback
     * changes it.
     */
    private final String drmScheme = DrmKeyManager.getInstance().getKeyUrlPrefix();

    @Before
    public void setUp() throws Exception {
        origin = new Origin().put("/v/media.m3u8", MEDIA).put("/v/s5.ts", "segment-five-bytes").put("/v/s6.ts", "six")
                .put("/m/master.m3u8", MASTER);
        // Each variant gets a media playlist whose segment bodies start with the variant's name
        // and number, followed by 4096 x characters, so served bytes show which variant answered.
        for (String v : new String[] {"lo", "hi", "top"}) {
            origin.put("/m/" + v + ".m3u8", MEDIA.replace("s5", v + "5").replace("s6", v + "6"))
                    .put("/m/" + v + "5.ts", v + "5" + "x".repeat(4096)).put("/m/" + v + "6.ts", v + "6" + "x".repeat(4096));
        }
        // With PKCS5 padding, plain5 (5000 bytes) encrypts to 5008 bytes and plain6 (4096 bytes)
        // gains a whole padding block, making 4112.
        plain5 = new byte[5000];
        plain6 = new byte[4096];
        for (int i = 0; i < plain5.length; i++) {
            plain5[i] = (byte) i;
            // The loop runs to 4999, so plain6 slots 0 to 903 end up holding the values written
            // for i = 4096 to 4999.
            plain6[i % 4096] = (byte) (i * 7);
        }
        // The second key tag has no IV attribute, so by the HLS rule its IV is the media sequence
        // number, 6, as a 16-byte big-endian value.
        byte[] seqIv = new byte[16];
        seqIv[15] = 6;
        origin.files.put("/e/k.bin", KEY);
        // The explicit IV is written as hex after a 0x prefix, so the prefix is cut off before
        // converting.
        origin.files.put("/e/e5.ts", encrypt(plain5, CryptoUtils.hexToBytes(IV.substring(2))));
        origin.files.put("/e/e6.ts", encrypt(plain6, seqIv));
        // The first key URI is relative and the second absolute, both naming the same key file,
        // which lets a test check the key is fetched only once.
        origin.put("/e/media.m3u8", "#EXTM3U\n#EXT-X-MEDIA-SEQUENCE:5\n#EXT-X-KEY:METHOD=AES-128,URI=\"k.bin\",IV=" + IV
                + "\n#EXTINF:10,\ne5.ts\n#EXT-X-KEY:METHOD=AES-128,URI=\"/e/k.bin\"\n#EXTINF:10,\n/e/e6.ts\n#EXT-X-ENDLIST\n");
    }

    @After
    public void tearDown() {
        proxy.stop();
        proxy.clear();
        proxy.setOnMediaProxyServiceListener(null);
        proxy.setOnErrorListener(null);
        proxy.setQueryDrmKeyCallback(null);
        proxy.setDrmScheme(drmScheme);
        LiveSessionRegistry.getInstance(true).clearSessions();
        origin.close();
    }

    /**
     * AES in CBC mode with PKCS5 padding under KEY, matching the METHOD=AES-128 key tags.
     */
    public static byte[] encrypt(byte[] data, byte[] iv) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
        return c.doFinal(data);
    }

    /**
     * start returns before the server is up, so this polls isRunning every 50 ms for up to 200
     * tries, about 10 seconds, then fails if it is still down.
     */
    private void startProxy() throws InterruptedException {
        proxy.start();
        for (int i = 0; i < 200 && !proxy.isRunning(); i++) {
            Thread.sleep(50);
        }
        assertTrue(proxy.isRunning());
    }

    private String register(String path) {
        return proxy.registerLiveSession(origin.url(path), null, ctx);
    }

    /**
     * Origin.fetch returns raw bytes; this checks the leading code and newline, with Math.min
     * guarding short replies, and returns the rest so binary data can be compared.
     */
    private static byte[] body(byte[] response, int code) {
        String head = code + "\n";
        assertEquals(head, new String(response, 0, Math.min(head.length(), response.length)));
        return Arrays.copyOfRange(response, head.length(), response.length);
    }

    /**
     * One object serves both listener interfaces, so it can watch the proxy or MyHTTPService; the
     * latches let a test wait for the start and stop callbacks.
     */
    static class Listener implements MediaProxyService.OnMediaProxyServiceListener, ServerStateListener {
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch stopped = new CountDownLatch(1);

        public void onError() {
        }

        public void onStarted() {
            started.countDown();
        }

        public void onStopped() {
            stopped.countDown();
        }
    }

    @Test
    public void startAndStop() throws Exception {
        Listener listener = new Listener();
        proxy.setOnMediaProxyServiceListener(listener);
        proxy.start();
        assertTrue(listener.started.await(10, TimeUnit.SECONDS));
        assertTrue(proxy.isRunning());
        Object server = proxy.httpServer;
        // A second start while running keeps the same server object.
        proxy.start();
        assertSame(server, proxy.httpServer);
        String key = register("/v/media.m3u8");
        String url = proxy.createLocalPlayurl(key);
        // stop has fired onStopped by the time it returns, and it drops the registered session;
        // the local play URL then refuses connections.
        proxy.stop();
        assertEquals(0, listener.stopped.getCount());
        assertFalse(proxy.isRunning());
        assertNull(LiveSessionRegistry.getInstance().getSession(key));
        assertThrows(IOException.class, () -> Origin.get(url, null));
    }

    @Test
    public void localPlaylistAddresses() throws Exception {
        // Asking for a local play URL before the proxy runs throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> proxy.createLocalPlayurl("x"));
        startProxy();
        String key = register("/v/media.m3u8");
        String media = Origin.get(proxy.createLocalPlayurl(key), null);
        // The rewritten playlist uses CRLF line ends and decimal durations such as 10.0, and
        // points each segment at the proxy by bandwidth index 0 and sequence number.
        assertTrue(media, media.startsWith("200\n#EXTM3U\r\n#EXT-X-TARGETDURATION:10\r\n#EXT-X-MEDIA-SEQUENCE:5\r\n#EXTINF:10.0\r\n"
                + UrlBuilder.buildBandwidthTsUrl(key, 0, 5) + "\r\n#EXTINF:9.5\r\n" + UrlBuilder.buildBandwidthTsUrl(key, 0, 6)));
        assertTrue(media.endsWith("#EXT-X-ENDLIST\r\n"));

        String mkey = register("/m/master.m3u8");
        String master = Origin.get(proxy.createLocalPlayurl(mkey), null);
        // Master entries become per-variant proxy addresses indexed 0, 1, 2 in listed order, with
        // their attribute lines kept as given.
        assertEquals("200\n#EXTM3U\r\n#EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=2000\r\n" + UrlBuilder.buildBandwidthM3u8Url(mkey, 0)
                + "\r\n#EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=1000\r\n" + UrlBuilder.buildBandwidthM3u8Url(mkey, 1)
                + "\r\n#EXT-X-STREAM-INF:BANDWIDTH=3000\r\n" + UrlBuilder.buildBandwidthM3u8Url(mkey, 2) + "\r\n", master);
        // Fetching variant 1 makes the proxy load lo.m3u8 from the origin with no range header and
        // rewrite its segments under index 1.
        String lo = Origin.get(UrlBuilder.buildBandwidthM3u8Url(mkey, 1), null);
        assertTrue(lo, lo.contains(UrlBuilder.buildBandwidthTsUrl(mkey, 1, 6) + "\r\n"));
        assertTrue(origin.requests.contains("/m/lo.m3u8 null"));
    }

    @Test
    public void segmentsPlainRangedAndDecrypted() throws Exception {
        startProxy();
        String key = register("/v/media.m3u8");
        Origin.get(proxy.createLocalPlayurl(key), null);
        assertEquals("200\nsegment-five-bytes", Origin.get(UrlBuilder.buildBandwidthTsUrl(key, 0, 5), null));
        // Bytes 3 to 8 inclusive are six bytes, answered with 206: from segment-five-bytes, offset
        // 3 gives ment-f.
        assertEquals("206\nment-f", Origin.get(UrlBuilder.buildBandwidthTsUrl(key, 0, 5), "bytes=3-8"));
        // Sequence 7 is not in the playlist, so the answer is 404 with an empty body.
        assertEquals("404\n", Origin.get(UrlBuilder.buildBandwidthTsUrl(key, 0, 7), null));
        // prepared again, as M3UPlayer does when an item comes round, and asked for at once
        proxy.prepare(key);
        // The playlist requested right after prepare still lists segment 6.
        assertTrue(Origin.get(proxy.createLocalPlayurl(key), null).contains(UrlBuilder.buildBandwidthTsUrl(key, 0, 6)));

        String ekey = register("/e/media.m3u8");
        proxy.prepare(ekey);
        // Waits up to 10 seconds for the key request, a sign that the preload has reached the
        // first encrypted segment.
        for (int i = 0; i < 200 && !origin.requests.contains("/e/k.bin null"); i++) {
            Thread.sleep(50); // the preload has the first segment and fetches its key
        }
        Origin.get(proxy.createLocalPlayurl(ekey), null); // waits for the preload to end
        // Comparing origin request counts shows segment 5 is served from the preload without
        // another origin fetch.
        int fetched = origin.requests.size();
        assertArrayEquals(plain5, body(Origin.fetch(UrlBuilder.buildBandwidthTsUrl(ekey, 0, 5), null), 200));
        assertEquals(fetched, origin.requests.size());
        // Segment 6 decrypts with its sequence-number IV; the count below shows both key tags,
        // relative and absolute, share one key fetch.
        assertArrayEquals(plain6, body(Origin.fetch(UrlBuilder.buildBandwidthTsUrl(ekey, 0, 6), null), 200));
        assertEquals(1, origin.requests.stream().filter(r -> r.startsWith("/e/k.bin")).count());
    }

    /** A slow key fetch holds the session while it is prepared again and its playlist is asked for. */
    @Test
    public void drmKeyFromCallback() throws Exception {
        List<String> asked = new ArrayList<>();
        CountDownLatch asking = new CountDownLatch(1);
        CountDownLatch answer = new CountDownLatch(1);
        proxy.setDrmScheme("drm:");
        // Records each key URL and signals that it was asked, then blocks until the test releases
        // it, and finally writes KEY into the 16-byte buffer; an interrupt returns false, meaning
        // no key.
        proxy.setQueryDrmKeyCallback((url, key) -> {
            asked.add(url);
            asking.countDown();
            try {
                answer.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                return false;
            }
            System.arraycopy(KEY, 0, key, 0, 16);
            return true;
        });
        // The key URI uses the drm: scheme set above, so the proxy asks the callback instead of
        // the origin.
        origin.put("/d/media.m3u8", "#EXTM3U\n#EXT-X-KEY:METHOD=AES-128,URI=\"drm:k1\",IV=" + IV + "\n#EXTINF:10,\ne5.ts\n");
        origin.files.put("/d/e5.ts", origin.files.get("/e/e5.ts"));
        startProxy();
        String key = register("/d/media.m3u8");
        // With no media-sequence tag, the first segment is number 0.
        String seg = UrlBuilder.buildBandwidthTsUrl(key, 0, 0);
        Origin.get(proxy.createLocalPlayurl(key), null);
        // The segment is fetched on its own thread because the fetch blocks inside the key
        // callback.
        FutureTask<byte[]> segment = new FutureTask<>(() -> Origin.fetch(seg, null));
        new Thread(segment).start();
        assertTrue(asking.await(10, TimeUnit.SECONDS));
        // While the key fetch is held, the session is prepared again and its playlist requested
        // from another thread; the 300 ms sleep gives that request time to reach the proxy before
        // the key is released.
        proxy.prepare(key);
        FutureTask<String> playlist = new FutureTask<>(() -> Origin.get(proxy.createLocalPlayurl(key), null));
        new Thread(playlist).start();
        Thread.sleep(300);
        answer.countDown();
        assertTrue(playlist.get(10, TimeUnit.SECONDS).contains(seg));
        assertArrayEquals(plain5, body(segment.get(10, TimeUnit.SECONDS), 200));
        // The callback was asked only once across the segment fetch, the second prepare and the
        // playlist request.
        assertEquals(Arrays.asList("drm:k1"), asked);

        // a bounded range decrypts from the block before it, across two read buffers
        assertArrayEquals(Arrays.copyOfRange(plain5, 20, 4900), body(Origin.fetch(seg, "bytes=20-4899"), 206));
    }

    @Test
    public void remoteClientsGetKeyTagsAndKeys() throws Exception {
        startProxy();
        // The extra true registers the session for remote clients, whose playlist URL carries
        // isRemote=true.
        String key = proxy.registerLiveSession(origin.url("/e/media.m3u8"), null, ctx, true);
        String remote = proxy.createRemotePlayurl(key);
        assertTrue(remote, remote.endsWith("/requestM3U8.m3u8?sessionID=" + key + "&isRemote=true"));
        String playlist = Origin.get(remote.replaceFirst("//[^/]+:", "//127.0.0.1:"), null);
        String keyId = CryptoUtils.hashUrl(origin.url("/e/k.bin"));
        // For remote clients the key tag points at the proxy's requestDRMKey handler with a key id
        // hashed from the origin key URL, while segment lines keep the origin's own URLs.
        int at = playlist.indexOf("#EXT-X-KEY:METHOD=AES-128,URI=\"http://");
        assertTrue(playlist, at > 0 && playlist.contains("/requestDRMKey?sessionID=" + key + "&drmKeyID=" + keyId
                + "&isRemote=true\",IV=" + IV + "\r\n#EXTINF:10.0\r\n" + origin.url("/e/e5.ts") + "\r\n"));
        // 31 is the length of the prefix #EXT-X-KEY:METHOD=AES-128,URI=" including the quote; the
        // key URL runs from there to the next quote.
        String keyUrl = playlist.substring(at + 31, playlist.indexOf('"', at + 31));
        assertArrayEquals(KEY, body(Origin.fetch(keyUrl.replaceFirst("//[^/]+:", "//127.0.0.1:"), null), 200));
        // The segment handler sits on the same path as requestTS; bandwidth index 0 and sequence 5
        // return plain5, decrypted.
        String ts = remote.replaceFirst("//[^/]+:", "//127.0.0.1:").replace("M3U8.m3u8", "TS") + "&bandwidthIndex=0&sequence=5";
        assertArrayEquals(plain5, body(Origin.fetch(ts, null), 200));
        // After serving the remote client, the session is no longer in the registry.
        assertNull(LiveSessionRegistry.getInstance().getSession(key));
    }

    @Test
    public void reportsErrorsLogAndFigures() throws Exception {
        List<String> errors = new ArrayList<>();
        // Collects each reported error as session key, URL and code.
        proxy.setOnErrorListener((urlKey, url, code, info) -> errors.add(urlKey + " " + url + " " + code));
        startProxy();
        String missing = register("/none.m3u8");
        // A playlist the origin cannot supply is answered with 200 and the body error, and
        // reported once as ERROR_FETCH_M3U8.
        assertEquals("200\nerror", Origin.get(proxy.createLocalPlayurl(missing), null));
        assertEquals(Arrays.asList(missing + " " + origin.url("/none.m3u8") + " " + MediaProxyErrorInfoCollector.ERROR_FETCH_M3U8), errors);

        // The origin redirects this path to the master playlist, so the proxy can record where it
        // was sent.
        origin.redirects.put("/r/live.m3u8", "/m/master.m3u8");
        String url = origin.url("/r/live.m3u8");
        String key = register("/r/live.m3u8");
        // Bandwidth reads 0 until a variant segment has been served.
        assertEquals(0, proxy.getCurrentBandwidth(key));
        Origin.get(proxy.createLocalPlayurl(key), null);
        Origin.get(UrlBuilder.buildBandwidthM3u8Url(key, 2), null);
        // Index 2 is the top variant, listed at 3000, so its segment starts with top5x and the
        // current bandwidth becomes 3000.
        assertTrue(Origin.get(UrlBuilder.buildBandwidthTsUrl(key, 2, 5), null).startsWith("200\ntop5x"));
        assertEquals(3000, proxy.getCurrentBandwidth(key));
        assertTrue(proxy.getCurrentDownloadSpeed(key) > 0);
        assertEquals(origin.url("").substring(7), proxy.getLiveInfoItem(key).mRedirectedIP);
        String log = proxy.getAccessLog(key);
        // The access log carries a cs-guid line with the device id, plus a line naming the served
        // segment's origin URL.
        assertTrue(log, log.contains("#cs-guid:" + com.lanvezo.aplayer.net.PlayerHelper.generateDeviceId(ctx)));
        assertTrue(log, log.contains(" " + origin.url("/m/top5.ts") + " "));

        // clearCacheData for the redirecting URL empties that session's log but leaves other
        // sessions registered; clear then removes them all.
        proxy.clearCacheData(url);
        assertEquals("", proxy.getAccessLog(key));
        assertTrue(LiveSessionRegistry.getInstance().hasSession(missing));
        proxy.clear();
        assertTrue(LiveSessionRegistry.getInstance().getSessionIds().isEmpty());
    }

    @Test
    public void myHttpServiceServesBoundClients() throws Exception {
        // The service is only created and bound, not started; its LocalBinder hands out the
        // service, and the listener set there sees the server start within 10 seconds.
        ServiceController<MyHTTPService> service = Robolectric.buildService(MyHTTPService.class).create();
        LocalBinder binder = (LocalBinder) service.get().onBind(new Intent());
        Listener listener = new Listener();
        binder.getService().setListener(listener);
        assertTrue(listener.started.await(10, TimeUnit.SECONDS));
        String url = origin.url("/v/media.m3u8");
        String id = CryptoUtils.hashUrl(url);
        // The session goes into the registry under the hash of its URL, the id UrlBuilder's
        // addresses use, without going through registerLiveSession.
        LiveSessionRegistry.getInstance().putSession(id, new LiveSession(url, null, ctx));
        assertTrue(Origin.get(UrlBuilder.buildM3u8Url(id), null).contains(UrlBuilder.buildBandwidthTsUrl(id, 0, 6)));
        assertEquals("200\nsix", Origin.get(UrlBuilder.buildBandwidthTsUrl(id, 0, 6), null));
        // Destroying the service stops its server and fires onStopped.
        service.destroy();
        assertEquals(0, listener.stopped.getCount());
    }

    @Test
    public void adaptiveSessionStepsUpWithBandwidth() throws Exception {
        startProxy();
        String url = origin.url("/m/master.m3u8");
        String key = CryptoUtils.hashUrl(url);
        // An AdaptiveLiveSession serves plain sequence URLs with no bandwidth index and picks the
        // variant itself.
        LiveSessionRegistry.getInstance().putSession(key, new AdaptiveLiveSession(url, null, ctx));
        String playlist = Origin.get(proxy.createLocalPlayurl(key), null);
        assertTrue(playlist, playlist.contains(UrlBuilder.buildTsUrl(key, 5) + "\r\n"));
        StringBuilder served = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            // Fetches sequences 5, 6, 5, 6, 5 and keeps characters 4 to 6 of each reply, just
            // after the 200 status line, which name the variant served.
            served.append(Origin.get(UrlBuilder.buildTsUrl(key, 5 + i % 2), null).substring(4, 7)).append(' ');
        }
        // starts on the first listed variant (hi), steps up once the limiter has seen it three times
        assertEquals("hi5 hi6 hi5 top top ", served.toString());
    }

    @Test
    public void aesHelperAndMonitors() throws Exception {
        // The 7-byte text fits in one 16-byte block, so the hex is 32 digits, and it decrypts back
        // to the same text.
        String hex = AesHelper.encryptToHex("play me", KEY);
        assertTrue(hex.matches("[0-9a-f]{32}"));
        assertEquals("play me", AesHelper.decryptHex(hex, KEY));
        // CPU usage comes as a percentage, above 0 and at most 100.
        double cpu = new CpuUsageMonitor().getCpuUsage();
        assertTrue(cpu > 0 && cpu <= 100);
        // The first /proc/meminfo line is MemTotal; its digits, in kB, must equal getTotalMemory.
        String memTotal = Files.readAllLines(Paths.get("/proc/meminfo")).get(0);
        assertEquals(Long.parseLong(memTotal.replaceAll("\\D", "")), MemoryMonitor.getTotalMemory());
    }
}
