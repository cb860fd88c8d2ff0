/*
 * Robolectric tests for SysPlayer, a player activity opened with an intent carrying "url" and the
 * optional extras "videotype" and "totaltime". open installs one ShadowMediaPlayer media info for
 * every source, creates the activity and fires the fake surface's created callbacks, after which
 * playback starts. Tests then read the activity's fields (mediaPlayer, mState, mScale, the video
 * view and buttons) directly. m3u8 addresses are played through the activity's MediaProxyService
 * from a loopback origin that records the CDNtoken header. The other tests cover the play and
 * scale buttons, errors, seeking by releasing or tapping the bar, replay address rewriting, live
 * mode, the time label, volume keys and the round volume bar, and pausing on a phone-state
 * broadcast.
 */
package com.lanvezo.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanvezo.player.controller.AudioSeekBar;
import com.sun.net.httpserver.HttpServer;
import com.zenterex.app.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SysPlayerTest {

    static final String MP4 = "http://127.0.0.1/v/a.mp4";

    /** Opens SysPlayer on url; every source plays for durationMs; the surface is then created. */
    static SysPlayer open(Intent extras, String url, int durationMs) {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(durationMs, 0);
        info.scheduleInfoAtOffset(3600000, 0, 0); // a stream of unknown length keeps playing
        // The provider answers for any data source, so rewritten and proxied addresses need no
        // registration of their own.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> info);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SysPlayer.class).putExtra("url", url);
        if (extras != null) i.putExtras(extras);
        SysPlayer a = Robolectric.buildActivity(SysPlayer.class, i).create().get();
        // The surface is created only after create(), once the activity has its holder; each
        // registered callback receives it.
        for (SurfaceHolder.Callback c : shadowOf(a.m_videoView).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(a.m_holder);
        }
        idle();
        return a;
    }

    static SysPlayer open(String type, String url, int durationMs) {
        return open(new Intent().putExtra("videotype", type), url, durationMs);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String source(SysPlayer a) {
        return shadowOf(a.mediaPlayer).getSourceUri().toString();
    }

    static int bg(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    static void click(SysPlayer a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static void videoSize(SysPlayer a, int w, int h) {
        MediaPlayer.OnVideoSizeChangedListener l =
                ReflectionHelpers.getField(a.mediaPlayer, "mOnVideoSizeChangedListener");
        l.onVideoSizeChanged(a.mediaPlayer, w, h);
    }

    /** Releases the seek bar at progress; returns the position the player is asked to seek to. */
    static int release(SysPlayer a, int progress) {
        // A negative seek delay leaves seeks pending, so getPendingSeek reports the position that
        // was requested.
        shadowOf(a.mediaPlayer).setSeekDelay(-1);
        SeekBar bar = a.findViewById(R.id.umeng_xp_dev);
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle();
        // Returns -1 when the activity has no player.
        return a.mediaPlayer == null ? -1 : shadowOf(a.mediaPlayer).getPendingSeek();
    }

    /** An origin on 127.0.0.1 serving a one-segment playlist; it records the CDNtoken headers. */
    static HttpServer origin(List<String> tokens) throws Exception {
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", ex -> {
            // String.valueOf records a missing header as "null", so there is one entry per
            // request.
            tokens.add(String.valueOf(ex.getRequestHeaders().getFirst("CDNtoken")));
            byte[] body = ex.getRequestURI().getPath().endsWith(".m3u8")
                    ? "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10,\nseg0.ts\n#EXT-X-ENDLIST\n".getBytes()
                    : new byte[188];
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        s.start();
        return s;
    }

    static String fetch(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes());
        }
    }

    static SysPlayer openThroughProxy(String url) throws Exception {
        SysPlayer a = open((Intent) null, url, 600000);
        // Polls for up to 10 s, idling every 20 ms, until the session id is set.
        for (long end = System.currentTimeMillis() + 10000; a.mCurrentSessionId == null
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
        }
        idle();
        return a;
    }

    @Test
    public void m3u8PlaysThroughTheProxyWithACdnToken() throws Exception {
        List<String> tokens = new CopyOnWriteArrayList<>();
        HttpServer o = origin(tokens);
        try {
            String url = "http://127.0.0.1:" + o.getAddress().getPort() + "/live/mnf.m3u8";
            SysPlayer a = openThroughProxy(url);
            // The player's source must be exactly the proxy's local address for this session.
            String local = a.mMediaProxyService.createLocalPlayurl(a.mCurrentSessionId);
            assertEquals(local, source(a));
            assertTrue(local.startsWith("http://127.0.0.1:"));
            assertTrue(fetch(local).contains("#EXTM3U"));
            // The first request to the origin carried a token of 32 hex digits.
            assertTrue(tokens.get(0).matches("[0-9a-f]{32}"));
            assertEquals(SysPlayer.STATE.STATE_STARTED, a.mState);
            assertTrue(a.mediaPlayer.isPlaying());
            assertEquals(View.GONE, a.findViewById(R.id.umeng_common_title).getVisibility());
            assertEquals(android.R.drawable.ic_media_pause, bg(a.m_buttonPlay));
            // the user leaves and comes back: the same session plays on from where it was
            shadowOf(a.mediaPlayer).setCurrentPosition(90000);
            // Destroying and recreating the surface acts as leaving and coming back.
            for (SurfaceHolder.Callback c : shadowOf(a.m_videoView).getFakeSurfaceHolder().getCallbacks()) {
                c.surfaceDestroyed(a.m_holder);
                c.surfaceCreated(a.m_holder);
            }
            idle();
            assertEquals(local, source(a));
            assertEquals(90000, a.mediaPlayer.getCurrentPosition());
            // This button closes the player: it finishes with RESULT_OK and the proxy stops.
            click(a, R.id.umeng_xp_panelHeight);
            assertTrue(a.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
            assertFalse(a.mMediaProxyService.isRunning());

            // the back key finishes without the close button; the proxy goes with the screen
            a = openThroughProxy(url);
            assertTrue(a.mMediaProxyService.isRunning());
            a.onBackPressed();
            // onBackPressed only finishes the activity; the destroy call is what stops the proxy.
            new Instrumentation().callActivityOnDestroy(a);
            assertFalse(a.mMediaProxyService.isRunning());
        } finally {
            o.stop(0);
        }
    }

    @Test
    public void playPauseAndScaleButtons() {
        SysPlayer a = open((Intent) null, MP4, 600000);
        assertEquals(MP4, source(a));
        MediaPlayer mp = a.mediaPlayer;
        // This button toggles play and pause and swaps the icon.
        click(a, R.id.umeng_xp_appname);
        assertFalse(mp.isPlaying());
        assertEquals(android.R.drawable.ic_media_play, bg(a.m_buttonPlay));
        click(a, R.id.umeng_xp_appname);
        assertTrue(mp.isPlaying());
        assertEquals(android.R.drawable.ic_media_pause, bg(a.m_buttonPlay));

        // On the default 320-wide portrait screen, a 160x120 video is scaled to the screen width,
        // keeping 4:3: 320x240.
        videoSize(a, 160, 120);
        ViewGroup.LayoutParams p = a.m_videoView.getLayoutParams();
        assertEquals(320, p.width);
        assertEquals(240, p.height);
        // The scale button switches to mode 5, which shows the video at 160x120, and a second
        // press returns to mode 4.
        click(a, R.id.umeng_xp_actionBar);
        assertEquals(5, a.mScale);
        assertEquals(R.drawable.btn_stop, bg(a.m_buttonScale));
        assertEquals(160, a.m_videoView.getLayoutParams().width);
        assertEquals(120, a.m_videoView.getLayoutParams().height);
        click(a, R.id.umeng_xp_actionBar);
        assertEquals(4, a.mScale);
        assertEquals(R.drawable.btn_vedio, bg(a.m_buttonScale));
        assertEquals(320, a.m_videoView.getLayoutParams().width);
    }

    @Test
    public void playerErrorFinishes() {
        SysPlayer a = open((Intent) null, MP4, 600000);
        // A player error ends the activity with RET_CONN_FAIL.
        shadowOf(a.mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertTrue(a.isFinishing());
        assertEquals(SysPlayer.RET_CONN_FAIL, shadowOf(a).getResultCode());
    }

    /** The player's duration, or else the "totaltime" extra in seconds, scales the release. */
    @Test
    public void seekBarReleaseSeeksInProportion() {
        SysPlayer a = open((Intent) null, MP4, 600000);
        // 25% of the 600000 ms duration is 150000. With the duration unknown (-1), "totaltime" 600
        // s gives the same 150000 and keeps the bar enabled.
        assertEquals(150000, release(a, 25));
        a = open(new Intent().putExtra("totaltime", 600), MP4, -1);
        assertTrue(a.findViewById(R.id.umeng_xp_dev).isEnabled());
        assertEquals(150000, release(a, 25));
    }

    /** On a 320dp portrait screen (Robolectric's default) the control row leaves the bar usable. */
    @Test
    public void tapOnTheSeekBarOfAPortraitPhoneSeeksThere() {
        SysPlayer a = open((Intent) null, MP4, 600000);
        click(a, R.id.umeng_common_progress_text);
        View root = a.findViewById(android.R.id.content);
        // The view is measured and laid out by hand at 320x470 px, because nothing draws in the
        // test.
        root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 320, 470);
        SeekBar bar = a.findViewById(R.id.umeng_xp_dev);
        // x lies at 40% of the track between the paddings, and 40% of 600000 is 240000. The 6000
        // ms tolerance allows for the touch landing slightly off that point.
        float x = bar.getPaddingLeft() + 0.4f * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        shadowOf(a.mediaPlayer).setSeekDelay(-1);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
        idle();
        assertEquals(240000, shadowOf(a.mediaPlayer).getPendingSeek(), 6000);
    }

    @Test
    public void replayWithoutDurationRestartsFromRewrittenAddress() {
        // The replay window runs from starttime 1000 to endtime 1600, 600 s long. Releasing at 50%
        // gives 1000 + 300 = 1300, so the address is rewritten and that new source plays.
        SysPlayer a = open("replay", "http://127.0.0.1/r.mp4?ch=7&starttime=1000&endtime=1600", -1);
        assertTrue(a.findViewById(R.id.umeng_xp_dev).isEnabled());
        release(a, 50);
        assertEquals("http://127.0.0.1/r.mp4?ch=7&starttime=1300&endtime=1600", source(a));
        assertTrue(a.mediaPlayer.isPlaying());
    }

    @Test
    public void liveTurnsOffPausingAndSeeking() {
        // In live mode the play button does not pause, the bar is disabled, and no seek is left
        // pending (-1).
        SysPlayer a = open("live", MP4, 600000);
        click(a, R.id.umeng_xp_appname);
        assertTrue(a.mediaPlayer.isPlaying());
        assertFalse(a.findViewById(R.id.umeng_xp_dev).isEnabled());
        assertEquals(-1, release(a, 50));
    }

    /** The time label previews the drag position against the replay window or "totaltime". */
    @Test
    public void replayWindowAndTotaltimeSetTheTimeline() {
        // A 600 s window at 50% gives 05:00/10:00. "totaltime" 120 takes over the window:
        // 01:00/02:00. No endtime and no "totaltime" give zeros.
        String[][] cases = {
            {"http://127.0.0.1/r.mp4?ch=7&starttime=1000&endtime=1600", null, "05:00/10:00"},
            {"http://127.0.0.1/r.mp4?ch=7&starttime=1000&endtime=1600", "120", "01:00/02:00"},
            {"http://127.0.0.1/r.mp4?ch=7&starttime=1000", null, "00:00/00:00"},
        };
        for (String[] c : cases) {
            Intent extras = new Intent().putExtra("videotype", "replay");
            if (c[1] != null) extras.putExtra("totaltime", Integer.parseInt(c[1]));
            SysPlayer a = open(extras, c[0], -1);
            click(a, R.id.umeng_common_progress_text);
            ((SeekBar) a.findViewById(R.id.umeng_xp_dev)).setProgress(50);
            idle();
            assertEquals(c[0], c[2], ((TextView) a.findViewById(R.id.umeng_xp_ok)).getText().toString());
        }
    }

    @Test
    @Config(qualifiers = "land")
    public void scaleFitsLandscapeAndOversizedVideo() {
        SysPlayer a = open((Intent) null, MP4, 600000);
        videoSize(a, 160, 120);
        assertEquals(470, a.m_videoView.getLayoutParams().width);
        assertEquals(320, a.m_videoView.getLayoutParams().height);
        click(a, R.id.umeng_xp_actionBar);
        assertEquals(426, a.m_videoView.getLayoutParams().width);
        assertEquals(320, a.m_videoView.getLayoutParams().height);
        videoSize(a, 1920, 1080);
        assertEquals(470, a.m_videoView.getLayoutParams().width);
        assertEquals(320, a.m_videoView.getLayoutParams().height);
    }

    @Test
    public void volumeKeysAndAudioBarSetTheStreamVolume() {
        SysPlayer a = open((Intent) null, MP4, 600000);
        AudioManager am = (AudioManager) a.getSystemService(AudioManager.class);
        int v = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(v + 1, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        TextView label = a.findViewById(R.id.layout_bottom);
        // The label is the volume times 100 divided by the maximum of 15, using integer division:
        // a volume of 8 gives 53%.
        assertEquals((v + 1) * 100 / 15 + "%", label.getText().toString());

        AudioSeekBar bar = a.findViewById(R.id.player_play);
        int r = a.getResources().getDimensionPixelSize(R.dimen.video_seekbar_radius);
        int h = a.getResources().getDimensionPixelSize(R.dimen.handler_volumn_controller_height);
        double angle = 0.034906585 + 1.5009832 * (v + 1) / 15;
        // (x, y) lies on the round bar's arc at the angle of the current level, measured from the
        // centre (r, r) at a radius of r minus half the handle height. Pressing there and lifting
        // at (r, 1) sets the maximum, 15.
        float x = (float) (r - (r - h / 2) * Math.cos(angle));
        float y = (float) (r - (r - h / 2) * Math.sin(angle));
        touch(bar, MotionEvent.ACTION_DOWN, x, y);
        touch(bar, MotionEvent.ACTION_UP, r, 1);
        assertEquals(15, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("100%", label.getText().toString());
        assertEquals(R.drawable.volumn_icon_max, bg(a.findViewById(R.id.soundbar_seek)));
    }

    static void touch(View v, int action, float x, float y) {
        // The down time and event time are the same.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** Thirds of the maximum (15): 0 none, 1..5 min, 6..10 mid, 11..15 max. */
    @Test
    public void volumeIconBuckets() {
        SysPlayer a = open((Intent) null, MP4, 600000);
        int[][] cases = {
            {5, R.drawable.volumn_icon_min}, {6, R.drawable.volumn_icon_mid},
            {10, R.drawable.volumn_icon_mid}, {11, R.drawable.volumn_icon_max},
            {0, R.drawable.volumn_icon_no}, {1, R.drawable.volumn_icon_min},
        };
        for (int[] c : cases) {
            // Setting the bar's progress alone changes the speaker icon.
            a.mAudioControlBar.setProgress(c[0]);
            assertEquals("level " + c[0], c[1], bg(a.findViewById(R.id.soundbar_seek)));
        }
    }

    @Test
    public void phoneStateBroadcastPausesPlayback() {
        SysPlayer a = open((Intent) null, MP4, 600000);
        // The PHONE_STATE broadcast reaches the activity, which pauses playback and moves to
        // STATE_PAUSED.
        a.sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
        idle();
        assertFalse(a.mediaPlayer.isPlaying());
        assertEquals(SysPlayer.STATE.STATE_PAUSED, a.mState);
    }
}
