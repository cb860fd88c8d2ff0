/*
 * Prints what each step yields instead of asserting. It first registers a UPnP binder holding one
 * media renderer, then launches the manifest's launcher and follows its started intent into
 * SplashActivity. After that it issues calls to the clutter, dlna, unipay, munion and qqshare
 * plug-ins in turn. Idling the main looper between steps lets posted work run, and the callbacks
 * LuaEngine queued are drained and printed last.
 */
package com.calnolor.video;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;

import com.calnolor.video.luatojava.LuaEngine;
import com.calnolor.video.luatojava.LuaManager;
import com.lanvezo.mago.SplashActivity;
import com.zenterex.app.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.android.AndroidUpnpServiceImpl;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UDAServiceType;

/**
 * The program's start under Robolectric, its host here (see the README): launches the manifest's
 * launcher activity and the splash it opens, then does the Lua engine's part: calls plug-ins
 * through LuaManager as Lua would and prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class VenusStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The binder is wired up before anything launches, because dlna init later binds to this
        // component and Robolectric only returns a binder registered for it.
        IBinder upnp = Robolectric.setupService(AndroidUpnpServiceImpl.class).onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AndroidUpnpServiceImpl.class), upnp);
        ((AndroidUpnpService) upnp).getRegistry().addDevice(
                new RemoteDevice("Living room TV", "MediaRenderer", new Service(new UDAServiceType("AVTransport"))));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity class is loaded by name from the launch intent, so the run follows whatever
        // the manifest declares rather than a fixed class.
        Activity venus = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("launched " + venus.getClass().getName() + ", appActivity set: " + (VenusActivity.appActivity == venus));
        Intent next = shadowOf(venus).getNextStartedActivity();
        System.out.println("it opens " + next.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
        System.out.println("splash shows its progress bar: "
                + (splash.findViewById(R.id.mainView).getVisibility() == View.VISIBLE));
        lua("clutter", "setListen", "[]", "splash");
        // Moves the main looper's clock on by one second so delayed work the splash posted after
        // clutter.setListen gets to run before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("no ad to show, the splash has finished: " + splash.isFinishing());

        // init binds the UPnP service; the following idle delivers the connection, so getDevices
        // then sees the renderer added above.
        lua("dlna", "init", "[]", "d1");
        shadowOf(Looper.getMainLooper()).idle();
        lua("dlna", "getDevices", "[]", "d2");
        // Arguments are JSON array text: the play URL, then index 0 into the getDevices list.
        lua("dlna", "play", "[\"http://127.0.0.1/live.m3u8\", 0]", "d3");
        lua("unipay", "setListen", "[]", "paid");
        lua("unipay", "pay", "[\"V01\",\"C01\",\"gold\",\"1.00\",\"o1\",\"u1\",0]", "p1");
        lua("munion", "setListen", "[]", "click");
        lua("qqshare", "setQQShare", "[\"http://127.0.0.1/v/1\",\"a match\"]", "q1");
        shadowOf(Looper.getMainLooper()).idle();
        // take returns each queued callback as a pair of callback id and returned text and empties
        // the queue, as the other tests rely on when draining it.
        for (String[] ret : LuaEngine.take()) {
            System.out.println("callback " + ret[0] + " <- " + ret[1]);
        }
    }

    /**
     * Calls a plug-in as Lua would, by service, action, JSON argument text and callback id, and
     * prints the synchronous reply, which is null for actions that answer through LuaEngine.
     */
    private static void lua(String service, String action, String args, String callbackId) {
        System.out.println("lua " + service + "." + action + args + " -> "
                + LuaManager.getInstance().exec(service, action, args, callbackId));
    }
}
