/*
 * Checks that the player activity plays the address passed in its "url" extra and frees its media
 * player when the activity is closed. The test registers that address with the shadow media player
 * and builds the activity through its full lifecycle. It then creates a surface and drains queued
 * work, and reads the view's private player field by reflection before and after teardown.
 */
package com.lanvezo.player;

import static com.lanvezo.aplayer.BesTVideoViewTest.createSurface;
import static com.lanvezo.aplayer.BesTVideoViewTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.ViewGroup;

import com.lanvezo.aplayer.BesTVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VPlayerNewActivityTest {

    @Test
    public void playsUrlExtraAndReleasesOnClose() {
        String url = "http://127.0.0.1/movie.mp4";
        // Registering a 30000 duration for this exact data source gives the shadow player media it
        // can load for the address.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(30000, 0));
        ActivityController<VPlayerNewActivity> controller = Robolectric.buildActivity(VPlayerNewActivity.class,
                new Intent().putExtra("url", url)).setup();
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        // The view is reached as the first child of the first child of the content frame, so this
        // lookup depends on the activity's layout nesting.
        BesTVideoView view = (BesTVideoView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        // The surface is created and the looper idled before isPlaying is asserted, since the test
        // needs both before it can see playback.
        createSurface(view);
        idle();
        assertTrue(view.isPlaying());
        MediaPlayer player = ReflectionHelpers.getField(view, "mediaPlayer");
        assertEquals(DataSource.toDataSource(url), shadowOf(player).getDataSource());
        // After pause, stop and destroy run in lifecycle order, the player field must be null.
        controller.pause().stop().destroy();
        assertNull(ReflectionHelpers.getField(view, "mediaPlayer"));
    }
}
