/*
 * Drives the dlna plug-in through LuaManager against a real Cling registry. Each test starts with
 * a fresh DlnaObserver, a launched VenusActivity and a UPnP binder registered for
 * AndroidUpnpServiceImpl, with one TV renderer already on the network. It then calls init and
 * idles so the service connection arrives. The tests cover listing only renderers in discovery
 * order, play and stop by list index, JSON_EXCEPTION for missing arguments, and clear unbinding
 * once while a later init binds again.
 */
package com.calnolor.video.dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.IBinder;
import android.os.Looper;

import com.calnolor.video.VenusActivity;
import com.calnolor.video.luatojava.LuaManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.android.AndroidUpnpServiceImpl;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UDAServiceType;
import org.teleal.cling.registry.Registry;

@RunWith(RobolectricTestRunner.class)
public class DlnaObserverTest {

    private final LuaManager lua = LuaManager.getInstance();
    private ShadowApplication app;
    private Registry network;
    private RemoteDevice tv = renderer("Living room TV");

    /**
     * A remote MediaRenderer offering an AVTransport service, the kind of device getDevices lists.
     */
    private static RemoteDevice renderer(String name) {
        return new RemoteDevice(name, "MediaRenderer", new Service(new UDAServiceType("AVTransport")));
    }

    @Before
    public void setUp() throws Exception {
        ReflectionHelpers.setStaticField(DlnaObserver.class, "instance", null); // a new app each test
        Robolectric.buildActivity(VenusActivity.class).setup();
        Application application = RuntimeEnvironment.getApplication();
        app = shadowOf(application);
        IBinder binder = Robolectric.setupService(AndroidUpnpServiceImpl.class).onBind(null);
        app.setComponentNameAndServiceForBindService(
                new ComponentName(application, AndroidUpnpServiceImpl.class), binder);
        network = ((AndroidUpnpService) binder).getRegistry();
        network.addDevice(tv);
        // init answers OK at once, but the binding completes only when the main looper runs, hence
        // the idle that follows.
        assertEquals("OK", call("init", "[]").getString("status"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Every call uses one callback id and parses the synchronous reply, which carries a status
     * field and a message field.
     */
    private JSONObject call(String action, String args) throws Exception {
        return new JSONObject(lua.exec("dlna", action, args, "dlna-cb"));
    }

    @Test
    public void listsRenderersThenPlaysAndStopsOnTheChosenOne() throws Exception {
        assertEquals(1, app.getBoundServiceConnections().size());
        // A local MediaServer is added to show that non-renderer devices stay out of the list,
        // which still counts two.
        network.addDevice(new LocalDevice("Media store", "MediaServer"));
        RemoteDevice radio = renderer("Kitchen radio");
        network.addDevice(radio);

        JSONArray devices = call("getDevices", "[]").getJSONArray("message");
        assertEquals(2, devices.length());
        assertEquals("Living room TV", devices.getJSONObject(0).getString("name"));
        assertEquals("Kitchen radio", devices.getJSONObject(1).getString("name"));

        // Index 1 picks the second listed renderer, the radio; the TV is left without a transport
        // URI.
        call("play", "[\"http://127.0.0.1/v.m3u8\", 1]");
        assertEquals("http://127.0.0.1/v.m3u8", radio.getAVTransportURI());
        assertEquals("PLAYING", radio.getTransportState());
        assertNull(tv.getAVTransportURI());

        call("stop", "[1]");
        assertEquals("STOPPED", radio.getTransportState());
    }

    @Test
    public void indexPastTheListMissingArgumentsAndClear() throws Exception {
        // Only the TV is listed here, so index 1 is past the end; play still answers OK, and
        // neither play nor stop changes the TV.
        assertEquals("OK", call("play", "[\"http://127.0.0.1/v.m3u8\", 1]").getString("status"));
        call("stop", "[1]");
        assertNull(tv.getAVTransportURI());
        assertEquals("NO_MEDIA_PRESENT", tv.getTransportState());

        // A play without its index, or a stop without any argument, fails reading the JSON array
        // and reports JSON_EXCEPTION.
        assertEquals("JSON_EXCEPTION", call("play", "[\"http://127.0.0.1/v.m3u8\"]").getString("status"));
        assertEquals("JSON_EXCEPTION", call("stop", "[]").getString("status"));

        // clear unbinds the service and empties the device list; renderers that appear afterwards
        // are not listed until init runs again.
        call("clear", "[]");
        assertEquals(1, app.getUnboundServiceConnections().size());
        assertEquals(0, call("getDevices", "[]").getJSONArray("message").length());
        network.addDevice(renderer("Late TV"));
        assertEquals(0, call("getDevices", "[]").getJSONArray("message").length());
        // a second clear lets nothing go twice, and init binds again
        assertEquals("OK", call("clear", "[]").getString("status"));
        assertEquals(1, app.getUnboundServiceConnections().size());
        // init after clear binds anew, and after idling both the TV and the late TV are listed.
        call("init", "[]");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, call("getDevices", "[]").getJSONArray("message").length());
    }
}
