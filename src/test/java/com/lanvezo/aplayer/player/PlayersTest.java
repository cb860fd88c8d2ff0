/*
 * Robolectric tests for the player layer: how PlayerFactory picks a player by address or type and
 * caches prepared M3U players, OriginalPlayer playing an address directly, and HlsPlayer playing
 * through the local MediaProxyService and a LiveSessionRegistry session. Each test gets a new
 * BesTVideoView attached to an activity and a loopback Origin that serves a two-segment HLS
 * playlist at /live.m3u8. tearDown clears the factory's prepared player, stops the shared proxy
 * and closes the origin, so neither state nor server threads carry into the next test.
 * ShellPlayerTest reuses the static helpers await, addMedia and playerOf.
 */
package com.lanvezo.aplayer.player;

import static com.lanvezo.aplayer.BesTVideoViewTest.createSurface;
import static com.lanvezo.aplayer.BesTVideoViewTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;

import com.lanvezo.aplayer.BesTVideoView;
import com.lanvezo.aplayer.LiveSessionRegistry;
import com.lanvezo.aplayer.MediaProxyService;
import com.lanvezo.aplayer.Origin;
import com.lanvezo.aplayer.net.CryptoUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PlayersTest {
    BesTVideoView view;
    Origin origin;
    String base;

    /** Waits for work on other threads, running what they post to the main looper. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times, 20 ms apart, which is about 10 seconds. Each round idles the main
        // looper so callbacks posted from worker threads can run. The final assert fails the test
        // on timeout.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Stops the shared proxy once it has started, so that no start thread outlives the test. */
    static void stopProxy() throws InterruptedException {
        MediaProxyService proxy = MediaProxyService.instance();
        // The private httpServer field is read by reflection. If it is set, a start has begun, so
        // the method first waits until the proxy reports running and only then stops it. If it is
        // not set, stop is called straight away.
        if (ReflectionHelpers.getField(proxy, "httpServer") != null) {
            await(proxy::isRunning);
        }
        proxy.stop();
    }

    static void addMedia(String url) {
        // Gives ShadowMediaPlayer media info for this exact source: a 30000 ms duration and no
        // preparation delay. A MediaPlayer handed this address can then prepare and play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(30000, 0));
    }

    static MediaPlayer playerOf(BesTVideoView v) {
        // Reads the view's private mediaPlayer field, so tests can check the data source recorded
        // by its shadow.
        return ReflectionHelpers.getField(v, "mediaPlayer");
    }

    /**
     * A finished playlist (it ends with ENDLIST) holding two 10 s segments, starting at sequence
     * 1. Later asserts look for its #EXTINF lines in what the proxy serves.
     */
    static final String MEDIA_PLAYLIST = "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:1\n"
            + "#EXTINF:10,\nseg1.ts\n#EXTINF:10,\nseg2.ts\n#EXT-X-ENDLIST\n";

    @Before
    public void setUp() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        view = new BesTVideoView(activity);
        activity.setContentView(view);
        origin = new Origin().put("/live.m3u8", MEDIA_PLAYLIST);
        // origin.url("") is the base address; each test appends its own path to it.
        base = origin.url("");
    }

    @After
    public void tearDown() throws Exception {
        PlayerFactory.instance().clearPreparedPlayer();
        stopProxy();
        origin.close();
    }

    @Test
    public void factoryChoosesPlayerByAddressAndType() {
        PlayerFactory factory = PlayerFactory.instance();
        // A query after .m3u8 still selects HLS. .m3u selects M3U. Any other path, the empty
        // string and null all fall back to OriginalPlayer, and the type constants map the same
        // way.
        assertTrue(factory.createPlayer(view, base + "/live.m3u8?x=1") instanceof HlsPlayer);
        assertTrue(factory.createPlayer(view, base + "/list.m3u") instanceof M3UPlayer);
        assertTrue(factory.createPlayer(view, base + "/movie.mp4") instanceof OriginalPlayer);
        assertTrue(factory.createPlayer(view, "") instanceof OriginalPlayer);
        assertTrue(factory.createPlayer(view, (String) null) instanceof OriginalPlayer);
        assertTrue(factory.createPlayer(view, PlayerFactory.VIDEO_TYPE_HLS) instanceof HlsPlayer);
        assertTrue(factory.createPlayer(view, PlayerFactory.VIDEO_TYPE_M3U) instanceof M3UPlayer);
        assertTrue(factory.createPlayer(view, PlayerFactory.VIDEO_TYPE_OTHERS) instanceof OriginalPlayer);
        assertTrue(factory.createPlayer(view) instanceof OriginalPlayer);
    }

    @Test
    public void factoryHandsPreparedM3UPlayerOnceBoundToView() {
        PlayerFactory factory = PlayerFactory.instance();
        String url = base + "/list.m3u";
        factory.prepareM3UPlayer(base + "/other.m3u");
        // Reaches into the private preparedPlayers map, which is keyed by address, to get the
        // loader of the player prepared first.
        PlaylistLoader earlier = ((M3UPlayer) ((Map) ReflectionHelpers.getField(factory, "preparedPlayers")).get(base + "/other.m3u")).loader;
        factory.prepareM3UPlayer(url);
        // the player prepared before is stopped, not left loading
        assertTrue(earlier.isCancelled());
        Object prepared = ((Map) ReflectionHelpers.getField(factory, "preparedPlayers")).get(url);
        // An address other than the one prepared last gets a new player, not the cached one.
        assertTrue(factory.createPlayer(view, base + "/other.m3u") != prepared);
        IPlayer player = factory.createPlayer(view, url);
        // The matching address returns the cached instance, and that instance is registered as the
        // view's preparedListener.
        assertSame(prepared, player);
        assertSame(player, ReflectionHelpers.getField(view, "preparedListener"));
        // Asking again for the same address yields a different player, so a prepared player is
        // handed out only once.
        assertNotSame(player, factory.createPlayer(view, url));
    }

    @Test
    public void originalPlayerPlaysAddressAtOnce() {
        String url = base + "/movie.mp4";
        addMedia(url);
        createSurface(view);
        OriginalPlayer player = new OriginalPlayer(view);
        player.setDataSource(url);
        // Running the main looper delivers the prepare callback, after which the player is
        // expected to be playing.
        idle();
        assertTrue(player.isPlaying());
        assertEquals(DataSource.toDataSource(url), shadowOf(playerOf(view)).getDataSource());
    }

    @Test
    public void hlsPlayerPlaysThroughProxySession() throws Exception {
        String src = base + "/live.m3u8";
        HlsPlayer player = new HlsPlayer(view);
        // The seek is made before any source is set; the assert on 4000 further down checks that
        // this position survives into playback.
        player.seekTo(4000);
        MediaProxyService proxy = MediaProxyService.instance();
        // once isRunning answers true, onStarted has posted its start task; idle runs it before the source is set
        await(proxy::isRunning);
        idle();
        player.setDataSource(src);
        // The registry keys sessions on the hash of the origin address.
        String session = CryptoUtils.hashUrl(src);
        assertTrue(LiveSessionRegistry.getInstance().hasSession(session));
        String local = proxy.createLocalPlayurl(session);
        assertTrue(local.startsWith("http://127.0.0.1:"));
        // Media info is registered for the proxy's local address, not the origin's, because the
        // MediaPlayer is handed the local one.
        addMedia(local);
        createSurface(view);
        idle();
        assertTrue(player.isPlaying());
        assertEquals(4000, player.getCurrentPosition());
        assertEquals(DataSource.toDataSource(local), shadowOf(playerOf(view)).getDataSource());
        // the local address serves the origin's playlist through the session
        try (InputStream in = new URL(local).openStream()) {
            // The \A delimiter makes Scanner return the whole response as one token.
            assertTrue(new Scanner(in).useDelimiter("\\A").next().contains("#EXTINF"));
        }
        assertEquals(LiveSessionRegistry.getInstance().getSession(session).getLogText(), player.getAccessLog());
        assertEquals(LiveSessionRegistry.getInstance().getSession(session).getCurrentBandwidth(), player.getCurrentBandwidth());
        // Releasing the player stops the proxy and removes the session.
        player.release();
        assertFalse(proxy.isRunning());
        assertFalse(LiveSessionRegistry.getInstance().hasSession(session));
    }
}
