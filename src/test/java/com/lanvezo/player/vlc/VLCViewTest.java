/*
 * Exercises the LibVLC-backed view end to end under Robolectric: data source and headers handed to
 * LibVLC, native event codes turned into listener calls, the access log saved and rendered,
 * surface sizing modes, the DRM key callback, and the error dialog shown with no listener. A
 * second test swaps in a shadow whose getLibVlcInstance throws. It checks that the surface
 * callbacks still run without a LibVLC instance. Listener calls are gathered in one string so
 * their order is asserted at once.
 */
package com.lanvezo.player.vlc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lanvezo.player.vlc.accesslog.AccessLog;
import com.lanvezo.player.vlc.accesslog.AccessLogDatabase;
import com.zenterex.app.R;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;
import org.videolan.vlc.Util;

@RunWith(RobolectricTestRunner.class)
public class VLCViewTest {

    /**
     * Each listener callback appends its name and a space.
     */
    private final StringBuilder events = new StringBuilder();

    @Test
    public void playsThroughLibVlcAndReportsEventsAndAccessLog() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The drmScheme attribute given to the view ends up in LibVLC's mDrmScheme field.
        VLCView view = new VLCView(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.drmScheme, "edef8ba9").build());
        FrameLayout parent = new FrameLayout(activity);
        parent.addView(view, new FrameLayout.LayoutParams(10, 10));
        LibVLC vlc = Util.getLibVlcInstance(activity);
        assertEquals("edef8ba9", ReflectionHelpers.getField(vlc, "mDrmScheme"));

        view.setPlayerEventListner(new IPlayer.PlayerEventListner() {
            public void onBuffering(IPlayer mp) { events.append("buffering "); }
            public void onCompletion(IPlayer mp) { events.append("completion "); }
            public boolean onError(IPlayer mp) { events.append("error "); return true; }
            public void onPrepared(IPlayer mp) { events.append("prepared "); }
            public void onHLSConnect(IPlayer mp) { events.append("hls "); }
        });
        Map<String, String> headers = Collections.singletonMap("CDNtoken", "t1");
        // getCurrentPosition reports the 5000 passed here right after play.
        view.setDataSource("http://127.0.0.1/v.m3u8", headers, 5000);
        view.play();
        assertEquals(headers, ReflectionHelpers.getField(vlc, "mHeaders"));
        assertEquals(5000, view.getCurrentPosition());
        // Read against the expected string, 1792 gives prepared, 1793 buffering, 1795 prepared and
        // 265 hls. The same code 266 gives completion the first time and error the second.
        for (int event : new int[] {1792, 1793, 1795, 265, 266, 266}) {
            EventHandler.getInstance().callback(event, new Bundle());
        }
        // Listener calls are only seen after the main looper is drained.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("prepared buffering prepared hls completion error ", events.toString());
        assertTrue(view.isPlaying());

        AccessLogDatabase.getDatabase(activity).deleteAllLogs();
        AccessLog log = new AccessLog();
        log.setVideoCode("OTT9");
        // After initAccessLog with a code, uploadSegmentInfo stores the segment text in that
        // code's database row.
        view.initAccessLog(log);
        view.uploadSegmentInfo("seg-1\n");
        assertEquals("seg-1\n", AccessLogDatabase.getDatabase(activity).queryLogList().get(0).getSegmentsInfo());
        String text = view.retrieveAccessLog();
        // The rendered log carries a uri line for the source and ends with the uploaded segment
        // text.
        assertTrue(text, text.contains("#uri:http://127.0.0.1/v.m3u8\n") && text.endsWith("\nseg-1\n"));

        // The parent is measured at exactly 1000 by 1000, so the view is sized against that box.
        parent.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        // A 1920x1080 video fitted to width 1000 gives height 1000*1080/1920 = 562.5, truncated to
        // 562.
        view.setSurfaceSize(1920, 1080, 1920, 1080, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertSize(view, 1000, 562);
        // The next mode fills the height instead: width 1000*1920/1080 = 1777.7, truncated to
        // 1777.
        view.changeSurfaceMode();
        assertSize(view, 1777, 1000);
        // The 4:3 mode keeps width 1000, so height is 750.
        view.setSurfaceMode(VLCView.SURFACE_4_3);
        assertSize(view, 1000, 750);

        // The callback writes into the output array and returns whether the id matched, and
        // fetchDrmKey hands both results through.
        view.setQueryDrmKeyCallback((drmId, out) -> {
            out[0] = 7;
            return "drm-1".equals(drmId);
        });
        byte[] key = new byte[16];
        assertTrue(view.fetchDrmKey("drm-1", key));
        assertEquals(7, key[0]);

        // The view is put in the activity's window, and with no listener a 266 event ends in a
        // showing alert dialog.
        activity.setContentView(parent);
        view.setPlayerEventListner(null);
        view.setDataSource("http://127.0.0.1/v.m3u8");
        EventHandler.getInstance().callback(266, new Bundle());
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog != null && dialog.isShowing());
        // After release, isPlaying reports false.
        view.release();
        assertFalse(view.isPlaying());
    }

    /** LibVLC fails to start: the view's surface can still be made, sized and taken away. */
    @Test
    @Config(shadows = NoLibVlc.class, instrumentedPackages = "org.videolan.vlc")
    public void surfaceComesAndGoesWithoutLibVlc() {
        VLCView view = new VLCView(Robolectric.buildActivity(Activity.class).setup().get());
        SurfaceHolder holder = view.getHolder();
        // Each registered surface callback runs create, a change to 10x10, then destroy, and none
        // of them may throw.
        for (SurfaceHolder.Callback c : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(holder);
            c.surfaceChanged(holder, 0, 10, 10);
            c.surfaceDestroyed(holder);
        }
        // Without a LibVLC instance, the download speed reads -1.
        assertEquals(-1, view.getCurrentDownloadSpeed());
    }

    /**
     * The shadow replaces Util.getLibVlcInstance so it always throws, and the Config's
     * instrumentedPackages lets it apply to org.videolan.vlc.
     */
    @Implements(Util.class)
    public static class NoLibVlc {
        @Implementation
        protected static LibVLC getLibVlcInstance(Context context) throws LibVlcException {
            throw new LibVlcException();
        }
    }

    /**
     * Width and height are compared as one "WxH" string so a failure shows both.
     */
    private static void assertSize(View view, int width, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        assertEquals(width + "x" + height, lp.width + "x" + lp.height);
    }
}
