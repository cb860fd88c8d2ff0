/*
 * Checks that the service hands out one preparation per address. It also checks that remove and
 * clear drop preparations together with their cache directories. Each address first gets a stub
 * index file in its MD5-named cache folder, so deletion can be seen on disk.
 */
package com.lanvezo.player.vlc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.lanvezo.aplayer.net.ExternalStorageHelper;
import com.lanvezo.player.vlc.tools.CipherHelper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VLCServiceTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void keepsOnePreparationPerAddressAndDropsCaches() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        VLCService service = VLCService.instance();
        String a = "http://127.0.0.1/a.m3u8";
        String b = "http://127.0.0.1/b.m3u8";
        VLCPreparation first = service.getVLCPreparation(ctx, a);
        // The same address returns the same instance, and a different address gets its own.
        assertSame(first, service.getVLCPreparation(ctx, a));
        assertNotSame(first, service.getVLCPreparation(ctx, b));

        File cacheA = cache(a);
        File cacheB = cache(b);
        // Removing a leaves b's entry and folder in place.
        service.remove(a);
        assertFalse(service.contain(a));
        assertFalse(cacheA.exists());
        assertTrue(service.contain(b) && cacheB.exists());
        // After removal, asking again builds a fresh preparation.
        assertNotSame(first, service.getVLCPreparation(ctx, a));

        // Clear drops every entry and leaves the external "Cache" directory empty, not just the
        // two known folders.
        service.clear(ctx);
        assertFalse(service.contain(a) || service.contain(b));
        assertFalse(cacheB.exists() || ctx.getExternalFilesDir("Cache").list().length > 0);
    }

    private File cache(String url) throws Exception {
        File dir = ExternalStorageHelper.getCacheDir(ctx, CipherHelper.encryptMD5(url));
        // createNewFile returns false when the file already exists, so a leftover file also fails
        // this assertion.
        assertTrue(new File(dir, "index.m3u8").createNewFile());
        return dir;
    }
}
