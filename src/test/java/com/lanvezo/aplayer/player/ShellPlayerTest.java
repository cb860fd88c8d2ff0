/*
 * Tests ShellPlayer against MyHTTPService, with binding faked by Robolectric. The service's binder
 * is registered for its component, so the player's bindService reaches this instance; the
 * service's server then serves a session for the origin's playlist. The player binds before
 * controller.create starts the server, which reports back from its own thread, and the test waits
 * for playback. It then checks the view's MediaPlayer source, the events reported for a prepare
 * and for an empty source, and that release unbinds and removes the session.
 */
package com.lanvezo.aplayer.player;

import static com.lanvezo.aplayer.BesTVideoViewTest.createSurface;
import static com.lanvezo.aplayer.BesTVideoViewTest.idle;
import static com.lanvezo.aplayer.player.PlayersTest.addMedia;
import static com.lanvezo.aplayer.player.PlayersTest.await;
import static com.lanvezo.aplayer.player.PlayersTest.playerOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;

import com.lanvezo.aplayer.BesTVideoView;
import com.lanvezo.aplayer.LiveSessionRegistry;
import com.lanvezo.aplayer.Origin;
import com.lanvezo.aplayer.httpservice.MyHTTPService;
import com.lanvezo.aplayer.httpservice.UrlBuilder;
import com.lanvezo.aplayer.net.CryptoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShellPlayerTest {

    @Test
    public void playsSessionAddressOfBoundService() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        BesTVideoView view = new BesTVideoView(activity);
        activity.setContentView(view);
        ServiceController<MyHTTPService> controller = Robolectric.buildService(MyHTTPService.class);
        MyHTTPService service = controller.get();
        // Makes bindService through the application connect to this service's binder.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, MyHTTPService.class), service.onBind(null));

        Origin origin = new Origin().put("/live/index.m3u8", PlayersTest.MEDIA_PLAYLIST);
        String src = origin.url("/live/index.m3u8");
        String session = CryptoUtils.hashUrl(src);
        // The local address is derived from the session hash alone, so its media info can be
        // registered before playback.
        String local = UrlBuilder.buildM3u8Url(session);
        addMedia(local);
        createSurface(view);
        List<String> events = new ArrayList<>();
        ShellPlayer player = new ShellPlayer(activity, view);
        player.setPlayerEventListner(new IPlayer.PlayerEventListner() {
            public void onCompletion(IPlayer p) { events.add("completion"); }
            public boolean onError(IPlayer p) { events.add("error"); return true; }
            public boolean onInfo(IPlayer p, int what, int extra) { return false; }
            public void onPrepared(IPlayer p) { events.add("prepared"); }
        });
        player.setDataSource(src);
        idle(); // bound before the service has started its server, which then reports from its thread
        controller.create();
        await(player::isPlaying);
        // The playlist served at the local address refers to a segment address that UrlBuilder
        // builds for this session.
        assertTrue(Origin.get(local, null).contains(UrlBuilder.buildBandwidthTsUrl(session, 0, 2)));
        assertTrue(local.contains("/requestM3U8.m3u8?sessionID=" + session));
        assertEquals(DataSource.toDataSource(local), shadowOf(playerOf(view)).getDataSource());
        assertTrue(LiveSessionRegistry.getInstance().hasSession(session));

        // An empty source is reported as an error, so the listener has seen exactly one prepare
        // and then one error.
        player.setDataSource("");
        assertEquals(List.of("prepared", "error"), events);

        player.release();
        assertFalse(player.isPlaying());
        assertFalse(LiveSessionRegistry.getInstance().hasSession(session));
        // Release unbinds exactly one service connection.
        assertEquals(1, shadowOf(activity.getApplication()).getUnboundServiceConnections().size());
        service.onDestroy();
        origin.close();
    }
}
