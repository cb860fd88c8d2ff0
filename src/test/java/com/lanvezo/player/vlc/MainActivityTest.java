/*
 * Checks that starting the main activity logs a session id in UUID form under the "HLS" tag. It
 * also checks that clicking its text view drops the preparation for the url_news address along
 * with that address's cache directory. The preparation and a cache file are made before the
 * activity starts, so the click has something to remove.
 */
package com.lanvezo.player.vlc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.lanvezo.aplayer.net.ExternalStorageHelper;
import com.lanvezo.player.vlc.tools.CipherHelper;
import com.zenterex.app.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void logsSessionIdAndClickClosesThePreparation() throws Exception {
        // Storage is marked mounted before any cache directory is requested.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context ctx = RuntimeEnvironment.getApplication();
        // The address is read by reflection from MainActivity's static field, so the test follows
        // whatever value it holds.
        String url = ReflectionHelpers.getStaticField(MainActivity.class, "url_news");
        VLCService.instance().getVLCPreparation(ctx, url);
        // The cache folder is named by the MD5 of the address.
        File cache = ExternalStorageHelper.getCacheDir(ctx, CipherHelper.encryptMD5(url));
        assertTrue(new File(cache, "sub_1.m3u8").createNewFile());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first HLS log line carries the id, and the pattern expects lowercase hex in
        // 8-4-4-4-12 groups.
        String id = ShadowLog.getLogsForTag("HLS").get(0).msg;
        assertTrue(id, id.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));

        assertTrue(activity.findViewById(R.id.text).performClick());
        assertFalse(VLCService.instance().contain(url));
        assertFalse(cache.exists());
    }
}
