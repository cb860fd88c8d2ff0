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
import com.lanvezo.aplayer.httpservice.MyHTTPService;
import com.lanvezo.aplayer.httpservice.UrlBuilder;
import com.lanvezo.aplayer.net.CryptoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
        MyHTTPService service = Robolectric.setupService(MyHTTPService.class);
        await(service::isRunning);
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, MyHTTPService.class), service.onBind(null));

        String src = "http://127.0.0.1:1/live/index.m3u8";
        String session = CryptoUtils.hashUrl(src);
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
        idle();
        assertTrue(player.isPlaying());
        assertTrue(local.contains("/requestM3U8.m3u8?sessionID=" + session));
        assertEquals(DataSource.toDataSource(local), shadowOf(playerOf(view)).getDataSource());
        assertTrue(LiveSessionRegistry.getInstance().hasSession(session));

        player.setDataSource("");
        assertEquals(List.of("prepared", "error"), events);

        player.release();
        assertFalse(player.isPlaying());
        assertFalse(LiveSessionRegistry.getInstance().hasSession(session));
        assertEquals(1, shadowOf(activity.getApplication()).getUnboundServiceConnections().size());
        service.onDestroy();
    }
}
