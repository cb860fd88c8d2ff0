/*
 * Checks how LuaManager reports failures and how long a plug-in instance lives. Before each test
 * VenusActivity is launched and LuaEngine's callback queue is drained, so only this test's
 * callbacks are counted.
 */
package com.calnolor.video.luatojava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.calnolor.video.VenusActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LuaManagerTest {

    private final LuaManager lua = LuaManager.getInstance();

    @Before
    public void start() {
        Robolectric.buildActivity(VenusActivity.class).setup();
        LuaEngine.take();
    }

    private static String status(String json) throws Exception {
        return new JSONObject(json).getString("status");
    }

    @Test
    public void unknownNamesAndBadArgumentsAreReportedWhereTheCallWaits() throws Exception {
        // An unknown service name is answered in the synchronous reply with
        // CLASS_NOT_FOUND_EXCEPTION.
        assertEquals("CLASS_NOT_FOUND_EXCEPTION", status(lua.exec("nothing", "init", "[]", "c1")));
        // synchronous: straight back to the caller
        assertEquals("JSON_EXCEPTION", status(lua.exec("clutter", "setListen", "{", "c2")));
        // asynchronous: back through nativeAsyncRet
        assertNull(lua.exec("unipay", "pay", "{", "c3"));
        // exec returned null for pay, and the JSON error arrives as exactly one queued callback
        // keyed by the call's own id c3.
        List<String[]> returned = LuaEngine.take();
        assertEquals(1, returned.size());
        assertEquals("c3", returned.get(0)[0]);
        assertEquals("JSON_EXCEPTION", status(returned.get(0)[1]));
    }

    @Test
    public void aPlugInIsMadeOncePerStart() {
        Object first = lua.getPlugin("qqshare");
        assertSame(first, lua.getPlugin("qqshare"));
        // A fresh launch of the activity starts a new set of plug-ins, so the same name now yields
        // a different object.
        Robolectric.buildActivity(VenusActivity.class).setup();
        assertNotSame(first, lua.getPlugin("qqshare"));
    }
}
