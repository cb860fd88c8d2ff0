/*
 * Drives BesTVideoView through Robolectric's shadow MediaPlayer, which is told the test URL lasts
 * 60000 ms. Surfaces come from calling the view's own SurfaceHolder callbacks, and idling the main
 * looper lets the asynchronous prepare finish. The tests cover requests made before preparing,
 * release when the surface goes, reuse of a player preloaded by MediaPlayerPrepareManager, the
 * error dialog, media keys and aspect-ratio measuring.
 */
package com.lanvezo.aplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View.MeasureSpec;
import android.widget.MediaController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class BesTVideoViewTest {
    static final String URL = "http://127.0.0.1/video.mp4";

    Activity activity;
    BesTVideoView view;

    /** The view's surface callback sees the surface appear, as the window would report it. */
    public static void createSurface(BesTVideoView v) {
        // Iterates over a copy, so callbacks added or removed during surfaceCreated do not alter
        // the list being walked.
        for (SurfaceHolder.Callback c : new ArrayList<>(shadowOf(v).getFakeSurfaceHolder().getCallbacks())) {
            c.surfaceCreated(v.getHolder());
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() {
        // MediaInfo gives the URL a 60000 ms duration and a preparation delay of 0, so prepare
        // completes on the next looper idle.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(60000, 0));
        activity = Robolectric.setupActivity(Activity.class);
        view = new BesTVideoView(activity);
        activity.setContentView(view);
    }

    @Test
    public void requestsMadeBeforePreparingAreAppliedWhenPrepared() {
        view.setVideoPath(URL);
        view.start();
        view.seekTo(5000);
        // With no surface yet, no MediaPlayer exists; start and seekTo are only recorded.
        assertNull(view.mediaPlayer);
        createSurface(view);
        assertFalse(view.isPlaying());
        // While preparing, the view reports duration -1 and is not playing.
        assertEquals(-1, view.getDuration());
        idle();
        assertTrue(view.isPlaying());
        assertEquals(60000, view.getDuration());
        // Preparation applied both recorded requests: playback started and the position is the
        // requested 5000 ms.
        assertEquals(5000, view.getCurrentPosition());
    }

    @Test
    public void stateRulesBeforeAndAfterPrepare() {
        // a pause asked for after start keeps the prepared player still
        view.setVideoURI(android.net.Uri.parse(URL));
        view.start();
        view.pause();
        createSurface(view);
        idle();
        assertFalse(view.isPlaying());
        // Once prepared the view can pause, and a later start plays straight away.
        assertTrue(view.canPause());
        view.start();
        assertTrue(view.isPlaying());
        // the surface going away releases the player and forgets the request
        for (SurfaceHolder.Callback c : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceDestroyed(view.getHolder());
        }
        assertNull(view.mediaPlayer);
        assertEquals(0, view.targetState);
        // a video larger than the surface starts once the surface takes its size
        view.start();
        createSurface(view);
        // The shadow's private size fields are set by reflection, so the prepared player reports a
        // 320 by 240 video.
        ReflectionHelpers.setField(shadowOf(view.mediaPlayer), "videoWidth", 320);
        ReflectionHelpers.setField(shadowOf(view.mediaPlayer), "videoHeight", 240);
        idle();
        assertFalse(view.isPlaying());
        // A surfaceChanged carrying the same 320 by 240 size is what lets the waiting start go
        // ahead.
        for (SurfaceHolder.Callback c : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceChanged(view.getHolder(), 0, 320, 240);
        }
        assertTrue(view.isPlaying());
    }

    @Test
    public void takesOverPlayerPreloadedForSameAddress() {
        // the player dropped for a later address does not make that address prepared
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL + "?slow"), new ShadowMediaPlayer.MediaInfo(60000, -1));
        // The slow URL was given a negative preparation delay, under which the shadow player never
        // finishes preparing.
        MediaPlayerPrepareManager.instance().prepare(URL);
        MediaPlayerPrepareManager.instance().prepare(URL + "?slow");
        idle();
        assertFalse(MediaPlayerPrepareManager.instance().isPrepared(URL + "?slow"));
        MediaPlayerPrepareManager.instance().prepare(URL);
        // Keeps the player the manager holds for URL, so the test can compare it with the one the
        // view ends up using.
        android.media.MediaPlayer preloaded = MediaPlayerPrepareManager.instance().fetchMediaPlayer(URL);
        idle();
        view.setVideoPath(URL);
        view.start();
        createSurface(view);
        // The view adopts that same preloaded player instead of making its own, and the manager
        // has none left for the URL afterwards.
        assertSame(preloaded, view.mediaPlayer);
        assertTrue(view.isPlaying());
        assertNull(MediaPlayerPrepareManager.instance().fetchMediaPlayer(URL));
    }

    @Test
    public void errorWithoutListenerShowsDialogWhoseButtonReportsCompletion() {
        final boolean[] completed = {false};
        // Completion is recorded in an array slot because a lambda can only capture effectively
        // final variables.
        view.setOnCompletionListener(mp -> completed[0] = true);
        view.setVideoPath(URL);
        createSurface(view);
        idle();
        // An error raised through the shadow, with no error listener set, brings up an alert
        // dialog.
        shadowOf(view.mediaPlayer).invokeErrorListener(1, 0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Clicking the positive button reports completion to the completion listener once the
        // looper has run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(completed[0]);
        // a listener that handles the error keeps the dialog away
        ShadowAlertDialog.reset();
        view.setOnErrorListener((mp, what, extra) -> true);
        // The surface still exists, so setting the path again prepares a new player at once.
        view.setVideoPath(URL);
        idle();
        shadowOf(view.mediaPlayer).invokeErrorListener(1, 0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void mediaKeysPlayAndPauseWithController() {
        // With a MediaController attached, the view handles each media key and returns true.
        view.setMediaController(new MediaController(activity));
        view.setVideoPath(URL);
        view.start();
        createSurface(view);
        idle();
        assertTrue(view.onKeyDown(KeyEvent.KEYCODE_MEDIA_PAUSE, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE)));
        assertFalse(view.isPlaying());
        assertTrue(view.onKeyDown(KeyEvent.KEYCODE_MEDIA_PLAY, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY)));
        assertTrue(view.isPlaying());
        // HEADSETHOOK toggles, so while playing it pauses.
        assertTrue(view.onKeyDown(KeyEvent.KEYCODE_HEADSETHOOK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK)));
        assertFalse(view.isPlaying());
    }

    @Test
    public void measureKeepsVideoAspectRatio() {
        // The video size fields are set directly; measuring needs no player.
        view.videoWidth = 1280;
        view.videoHeight = 720;
        view.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY));
        assertEquals(1000, view.getMeasuredWidth());
        // In an exact 1000 by 1000 box the width is kept and the height scaled: 1000 * 720 / 1280
        // = 562.5, cut to 562.
        assertEquals(562, view.getMeasuredHeight());
        view.measure(MeasureSpec.makeMeasureSpec(640, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(300, MeasureSpec.AT_MOST));
        assertEquals(640, view.getMeasuredWidth());
        // Width is exactly 640 and height at most 300: the aspect height 640 * 720 / 1280 = 360
        // exceeds the bound, so the height measures 300.
        assertEquals(300, view.getMeasuredHeight());
    }
}
