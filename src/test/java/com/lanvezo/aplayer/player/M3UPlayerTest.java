/*
 * Drives M3UPlayer on a Robolectric activity's video view against an Origin serving a playlist of
 * two ads followed by an HLS main item. Listener callbacks are appended to a shared events list in
 * order, and each test compares that list with the expected sequence. PlayersTest and
 * BesTVideoViewTest helpers register playable media, create the surface, wait for conditions and
 * idle the looper; the proxy is stopped and the origin closed after each test.
 */
package com.lanvezo.aplayer.player;

import static com.lanvezo.aplayer.BesTVideoViewTest.createSurface;
import static com.lanvezo.aplayer.BesTVideoViewTest.idle;
import static com.lanvezo.aplayer.player.PlayersTest.addMedia;
import static com.lanvezo.aplayer.player.PlayersTest.await;
import static com.lanvezo.aplayer.player.PlayersTest.playerOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.lanvezo.aplayer.BesTVideoView;
import com.lanvezo.aplayer.MediaProxyService;
import com.lanvezo.aplayer.Origin;
import com.lanvezo.aplayer.net.CryptoUtils;
import com.lanvezo.aplayer.parser.M3uParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class M3UPlayerTest {
    BesTVideoView view;
    Origin origin;
    String base;
    final List<String> events = new ArrayList<>();

    final IPlayer.PlayerEventListner eventListener = new IPlayer.PlayerEventListner() {
        public void onCompletion(IPlayer p) { events.add("completion"); }
        public boolean onError(IPlayer p) { events.add("error"); return true; }
        public boolean onInfo(IPlayer p, int what, int extra) { return false; }
        public void onPrepared(IPlayer p) { events.add("prepared"); }
    };
    final IPlayer.OnAdvertisementListner adListener = new IPlayer.OnAdvertisementListner() {
        public void onAdvertisementFinish(IPlayer p) { events.add("adFinish"); }
        public void onAdvertisementStart(IPlayer p) { events.add("adStart"); }
    };

    /**
     * Two ad items of 15 s and 10 s, then a main item pointing to the HLS playlist; URLs are built
     * from base, so the origin must exist first.
     */
    String playlist() {
        return "#EXTM3U\n#BESTV_TAG:TYPE=AD,DURATION=15\n" + base + "/ad1.mp4\n"
                + "#BESTV_TAG:TYPE=AD,DURATION=10\n" + base + "/ad2.mp4\n"
                + "#BESTV_TAG:TYPE=MV\n" + base + "/live.m3u8\n";
    }

    M3UPlayer newPlayer() {
        M3UPlayer player = new M3UPlayer(view);
        player.setPlayerEventListner(eventListener);
        player.setOnAdvertisementListner(adListener);
        return player;
    }

    @Before
    public void setUp() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        view = new BesTVideoView(activity);
        activity.setContentView(view);
        origin = new Origin();
        base = origin.url("");
        origin.put("/list.m3u", playlist()).put("/live.m3u8", PlayersTest.MEDIA_PLAYLIST)
                .put("/plain.m3u", "#EXTM3U\n" + base + "/ad1.mp4\n");
    }

    @After
    public void tearDown() throws Exception {
        PlayersTest.stopProxy();
        origin.close();
    }

    @Test
    public void playsPlaylistItemsInOrderWithAdvertisementEvents() throws Exception {
        addMedia(base + "/ad1.mp4");
        addMedia(base + "/ad2.mp4");
        createSurface(view);
        M3UPlayer player = newPlayer();
        // The header map travels with later fetches: the origin logs t1 on the live playlist
        // request.
        player.setDataSource(base + "/list.m3u", Map.of("CDNtoken", "t1"));
        await(() -> player.isPlaying());
        assertEquals(List.of("adStart", "prepared"), events);
        assertEquals(DataSource.toDataSource(base + "/ad1.mp4"), shadowOf(playerOf(view)).getDataSource());
        // The ad duration covers the whole run of consecutive ads, 15000 + 10000.
        assertEquals(25000, player.getAdDuration());

        shadowOf(playerOf(view)).invokeCompletionListener();
        idle();
        assertTrue(player.isPlaying());
        // During the second ad, the ad position is the first ad's 15000 plus the position within
        // the current item.
        assertEquals(15000 + player.getCurrentPosition(), player.getAdCurrentPosition());
        // While the last ad plays, the main item's HLS playlist is fetched without Range and with
        // the token.
        await(() -> origin.requests.contains("/live.m3u8 null t1")); // the next item, prepared

        // The proxy names the session by the hash of the live playlist URL, so the local play URL
        // can be derived here.
        String local = MediaProxyService.instance().createLocalPlayurl(CryptoUtils.hashUrl(base + "/live.m3u8"));
        addMedia(local);
        shadowOf(playerOf(view)).invokeCompletionListener();
        idle();
        assertTrue(player.isPlaying());
        assertFalse(player.isAdvertising());
        assertEquals(DataSource.toDataSource(local), shadowOf(playerOf(view)).getDataSource());

        shadowOf(playerOf(view)).invokeCompletionListener();
        idle();
        // adFinish fires on the move into the main item, and completion only after the last item.
        assertEquals(List.of("adStart", "prepared", "adFinish", "completion"), events);
        player.release();
    }

    @Test
    public void unreadablePlaylistReportsError() throws Exception {
        M3UPlayer missing = newPlayer();
        missing.setDataSource(base + "/missing.m3u");
        // The loader is cleared once loading finishes; a 404 playlist and an untagged one each
        // report one error.
        await(() -> missing.loader == null);
        M3UPlayer untagged = newPlayer();
        untagged.setDataSource(base + "/plain.m3u");
        await(() -> untagged.loader == null);
        assertEquals(List.of("error", "error"), events);
    }

    @Test
    public void stopCancelsLoader() throws Exception {
        M3UPlayer player = newPlayer();
        player.setDataSource(base + "/list.m3u");
        // stop() runs before the load can finish, so it must cancel the loader and clear the
        // field.
        PlaylistLoader loader = player.loader;
        player.stop();
        assertNull(player.loader);
        assertTrue(loader.isCancelled());
        // Gives a late load result time to arrive; none may raise an event or set a URI on the
        // view.
        Thread.sleep(300);
        idle();
        assertTrue(events.isEmpty());
        assertNull(ReflectionHelpers.getField(view, "videoUri"));
    }

    @Test
    public void adDurationsAddUpTheRunOfTheCurrentItem() {
        M3UPlayer player = newPlayer();
        // Assigning the parsed playlist directly skips the network, so only the ad bookkeeping is
        // exercised.
        player.playlist = new M3uParser("#EXTM3U\n#BESTV_TAG:TYPE=AD,DURATION=15\nhttp://h/1.mp4\n"
                + "#BESTV_TAG:TYPE=AD,DURATION=10\nhttp://h/2.mp4\n#BESTV_TAG:TYPE=MV,DURATION=99\nhttp://h/3.mp4\n"
                + "#BESTV_TAG:TYPE=AD,DURATION=5\nhttp://h/4.mp4\n#BESTV_TAG:TYPE=AD,DURATION=7\nhttp://h/5.mp4\n");
        // Index 1 is the second ad of the first run: the run lasts 25000, and the 15000 before it
        // is the position.
        player.playSegment(1);
        assertEquals(25000, player.getAdDuration());
        assertEquals(15000, player.getAdCurrentPosition());
        player.playSegment(2);
        assertEquals(0, player.getAdDuration());
        assertEquals(0, player.getAdCurrentPosition());
        // On the main item the ad values are 0, and the duration comes from its tag, 99 s.
        assertEquals(99000, player.getDuration());
        player.playSegment(4);
        // Index 4 is the second ad of the later run, 5 + 7 = 12 s, with 5000 before it.
        assertEquals(12000, player.getAdDuration());
        assertEquals(5000, player.getAdCurrentPosition());
        // No "prepared" event is expected, because playSegment is not taken through playback here.
        assertEquals(List.of("adStart", "adFinish", "adStart"), events);
    }

    @Test
    public void seekAndPauseBeforePlaybackWaitForTheSegment() throws Exception {
        addMedia(base + "/ad1.mp4");
        createSurface(view);
        M3UPlayer player = newPlayer();
        // open() loads the playlist without starting playback: state becomes 2 and the view gets
        // no URI.
        player.open(base + "/list.m3u", null);
        await(() -> player.loader == null);
        assertEquals(2, player.state);
        assertNull(ReflectionHelpers.getField(view, "videoUri"));
        player.seekTo(6000);
        player.setDataSource(base + "/list.m3u");
        player.pause();
        idle();
        assertFalse(player.isPlaying());
        // A seek and pause made before playback starts are kept, so once the segment opens it
        // holds at 6000 and paused until start().
        assertEquals(6000, player.getCurrentPosition());
        player.start();
        assertTrue(player.isPlaying());
        player.release();
    }
}
