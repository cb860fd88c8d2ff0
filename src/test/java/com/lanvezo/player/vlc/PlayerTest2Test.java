/*
 * Checks that each of four buttons on the test screen starts the system player with its own fixed
 * stream address in the "url" extra. Ids and expected addresses are paired by index. The intent
 * started by each click is taken off the shadow's queue before the next click.
 */
package com.lanvezo.player.vlc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zenterex.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest2Test {

    @Test
    public void eachButtonOpensSysPlayerWithItsStream() {
        Activity a = Robolectric.buildActivity(PlayerTest2.class).setup().get();
        // These ids are the buttons' ids as they stand, and their order must match the urls array.
        int[] ids = {R.id.controlbar_seek, R.id.controlbar_playtime, R.id.umeng_common_app, R.id.umeng_common_appIcon};
        String[] urls = {
            "http://hls.live.example/live/sdwshd/workflow2/mnf.m3u8",
            "http://hls.live.example/live/sdwshd/workflow3/mnf.m3u8",
            "http://gslb.cdn.example/gslb/url/Vendor/live/live/sdwshd/workflow2/mnf.m3u8",
            "http://gslb.cdn.example/gslb/url/Vendor/live/live/sdwshd/workflow3/mnf.m3u8",
        };
        for (int i = 0; i < ids.length; i++) {
            a.findViewById(ids[i]).performClick();
            Intent started = shadowOf(a).getNextStartedActivity();
            // The target is compared by class name string.
            assertEquals("com.lanvezo.player.SysPlayer", started.getComponent().getClassName());
            assertEquals(urls[i], started.getStringExtra("url"));
        }
    }
}
