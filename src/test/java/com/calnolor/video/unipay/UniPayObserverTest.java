/*
 * Drives the unipay plug-in through LuaManager and inspects the Utils singleton from
 * com.unicom.dcLoader. Before each test the activity is launched, setListen stores the pay-listen
 * callback id and the queue is drained. Payment results come through the main looper, so
 * returned() idles it before taking the queued callbacks. init, setBaseInfo and exitUnipay are
 * checked by the fields they leave on the Utils instance.
 */
package com.calnolor.video.unipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calnolor.video.VenusActivity;
import com.calnolor.video.luatojava.LuaEngine;
import com.calnolor.video.luatojava.LuaManager;
import com.unicom.dcLoader.Utils;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UniPayObserverTest {

    private final LuaManager lua = LuaManager.getInstance();

    @Before
    public void listen() {
        Robolectric.buildActivity(VenusActivity.class).setup();
        assertNull(lua.exec("unipay", "setListen", "[]", "pay-listen"));
        LuaEngine.take();
    }

    /** What Lua's callbacks received, after the main looper has run. */
    private static List<String[]> returned() {
        shadowOf(Looper.getMainLooper()).idle();
        return LuaEngine.take();
    }

    @Test
    public void aPaymentIsAnsweredUnpaidToTheListener() throws Exception {
        // With last argument 1, pay-cb is answered first and the listener second; the listener's
        // message is V01, a semicolon, Utils.PAY_UNPAID, then 1unpaid.
        assertNull(lua.exec("unipay", "pay", "[\"V01\",\"C01\",\"gold\",\"1.00\",\"o1\",\"u1\",1]", "pay-cb"));
        List<String[]> returned = returned();
        assertEquals(2, returned.size());
        assertEquals("pay-cb", returned.get(0)[0]);
        assertEquals("pay-listen", returned.get(1)[0]);
        JSONObject result = new JSONObject(returned.get(1)[1]);
        assertEquals("OK", result.getString("status"));
        assertEquals("V01;" + Utils.PAY_UNPAID + "1unpaid", result.getString("message"));
    }

    @Test
    public void unknownModeAndMissingArgumentsMakeNoPayment() throws Exception {
        // With last argument 7, only pay-cb is answered, with OK, and no payment result reaches
        // the listener.
        lua.exec("unipay", "pay", "[\"V01\",\"C01\",\"gold\",\"1.00\",\"o1\",\"u1\",7]", "pay-cb");
        List<String[]> returned = returned();
        assertEquals(1, returned.size());
        assertEquals("OK", new JSONObject(returned.get(0)[1]).getString("status"));

        // Without the seventh argument the array read fails, so pay-cb gets JSON_EXCEPTION and the
        // listener again hears nothing.
        lua.exec("unipay", "pay", "[\"V01\",\"C01\",\"gold\",\"1.00\",\"o1\",\"u1\"]", "pay-cb");
        returned = returned();
        assertEquals(1, returned.size());
        assertEquals("JSON_EXCEPTION", new JSONObject(returned.get(0)[1]).getString("status"));
    }

    @Test
    public void initBaseInfoAndExitReachTheSdk() {
        Utils sdk = Utils.getInstances();
        lua.exec("unipay", "init", "[\"app7\",\"cp\",\"cpid\",\"co\",\"tel\",\"game\"]", "c1");
        assertTrue(sdk.initialized);
        assertEquals("app7", sdk.appid);

        // Observed cases: "0" then "" leaves vacPay off and otherPay on, while "1" then "0" turns
        // vacPay on and otherPay off; the third argument becomes the URL.
        lua.exec("unipay", "setBaseInfo", "[\"0\",\"\",\"http://127.0.0.1/\"]", "c2");
        assertFalse(sdk.vacPay);
        assertTrue(sdk.otherPay);
        assertEquals("http://127.0.0.1/", sdk.url);
        lua.exec("unipay", "setBaseInfo", "[\"1\",\"0\",\"\"]", "c3");
        assertTrue(sdk.vacPay);
        assertFalse(sdk.otherPay);

        // exitUnipay clears the initialized flag that init set.
        lua.exec("unipay", "exitUnipay", "[]", "c4");
        assertFalse(sdk.initialized);
    }
}
