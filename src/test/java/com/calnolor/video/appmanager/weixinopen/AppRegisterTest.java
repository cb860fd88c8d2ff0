/*
 * Checks that the refresh broadcast, sent through the application and delivered by idling the main
 * looper, makes the app register exactly one app id with WXAPIFactory.
 */
package com.calnolor.video.appmanager.weixinopen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppRegisterTest {

    @Test
    public void theRefreshBroadcastRegistersTheAppWithWeChat() {
        // registeredApps is static, so it is emptied first; entries left by other tests would
        // break the exact list comparison.
        WXAPIFactory.registeredApps.clear();
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("YOUR_WX_APP_ID"), WXAPIFactory.registeredApps);
    }
}
