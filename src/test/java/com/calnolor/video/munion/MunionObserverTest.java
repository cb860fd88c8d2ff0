/*
 * Checks that MunionObserver.munionClicked forwards a click to Lua only after setListen has stored
 * a callback id. Before that the click is dropped and nothing is queued; setListen itself replies
 * null.
 */
package com.calnolor.video.munion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calnolor.video.VenusActivity;
import com.calnolor.video.luatojava.LuaEngine;
import com.calnolor.video.luatojava.LuaManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MunionObserverTest {

    @Test
    public void aClickReachesLuaOnlyAfterItListens() {
        Robolectric.buildActivity(VenusActivity.class).setup();
        LuaEngine.take();
        MunionObserver.munionClicked();
        assertTrue(LuaEngine.take().isEmpty());

        assertNull(LuaManager.getInstance().exec("munion", "setListen", "[]", "ad-cb"));
        MunionObserver.munionClicked();
        // The listener's callback receives its own id both as the target and as the returned text.
        List<String[]> returned = LuaEngine.take();
        assertEquals(1, returned.size());
        assertEquals("ad-cb", returned.get(0)[0]);
        assertEquals("ad-cb", returned.get(0)[1]);
    }
}
