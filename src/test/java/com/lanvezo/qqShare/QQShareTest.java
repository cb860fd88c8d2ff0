/*
 * Checks that the qqshare plugin, called through LuaManager inside a set-up VenusActivity, hands
 * Tencent.shareToQQ the URL and summary from its JSON argument array, and that sendhandler then
 * leads to the failure toast.
 */
package com.lanvezo.qqShare;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.calnolor.video.VenusActivity;
import com.calnolor.video.luatojava.LuaManager;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QQShareTest {

    @Test
    public void sharesTheUrlAndSummaryAndShowsTheAnswer() throws Exception {
        Robolectric.buildActivity(VenusActivity.class).setup();
        // lastShare is static, so it is cleared first; a value left by another test would end the
        // wait below at once.
        Tencent.lastShare = null;
        LuaManager lua = LuaManager.getInstance();
        String result = lua.exec("qqshare", "setQQShare", "[\"http://127.0.0.1/v/1\",\"a match\"]", "q1");
        assertEquals("OK", new JSONObject(result).getString("status"));

        // The share may land after exec returns, so this polls for up to five seconds for
        // shareToQQ to store its parameters.
        long end = System.currentTimeMillis() + 5000;
        while (Tencent.lastShare == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        Bundle shared = Tencent.lastShare;
        assertEquals("http://127.0.0.1/v/1", shared.getString("targetUrl"));
        assertEquals("a match", shared.getString("summary"));

        ((QQShare) lua.getPlugin("qqshare")).sendhandler();
        // Runs the tasks pending on the main looper, so the toast exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("QQ分享失败", ShadowToast.getTextOfLatestToast());
    }
}
