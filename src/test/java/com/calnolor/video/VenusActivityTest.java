/*
 * Checks the launcher start path under Robolectric. The package's launch intent must resolve to
 * VenusActivity, and creating that activity must store it in VenusActivity.appActivity, let
 * LuaManager hand out the unipay, munion, clutter, qqshare and dlna plug-ins, and start
 * SplashActivity. A second launch must reuse the one UPnP binding.
 */
package com.calnolor.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.calnolor.video.dlna.DlnaObserver;
import com.calnolor.video.luatojava.ClutterLuaContent;
import com.calnolor.video.luatojava.LuaManager;
import com.calnolor.video.munion.MunionObserver;
import com.calnolor.video.unipay.UniPayObserver;
import com.lanvezo.mago.SplashActivity;
import com.lanvezo.qqShare.QQShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.teleal.cling.android.AndroidUpnpServiceImpl;

@RunWith(RobolectricTestRunner.class)
public class VenusActivityTest {

    @Test
    public void launcherSetsTheContextRegistersThePlugInsAndOpensTheSplash() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(VenusActivity.class.getName(), launch.getComponent().getClassName());

        // Clears DlnaObserver's static instance so this launch creates a fresh observer; otherwise
        // one left over from an earlier test could be returned for dlna.
        ReflectionHelpers.setStaticField(DlnaObserver.class, "instance", null);
        VenusActivity activity = Robolectric.buildActivity(VenusActivity.class, launch).setup().get();

        assertSame(activity, VenusActivity.appActivity);
        LuaManager lua = LuaManager.getInstance();
        assertSame(UniPayObserver.getInstance(), lua.getPlugin("unipay"));
        assertSame(MunionObserver.getInstance(), lua.getPlugin("munion"));
        assertSame(ClutterLuaContent.getInstance(), lua.getPlugin("clutter"));
        assertTrue(lua.getPlugin("qqshare") instanceof QQShare);
        // Robolectric's bindService only delivers a binder registered for the component, so the
        // binder of a set-up AndroidUpnpServiceImpl is attached before the dlna plug-in is first
        // fetched.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AndroidUpnpServiceImpl.class),
                Robolectric.setupService(AndroidUpnpServiceImpl.class).onBind(null));
        assertSame(DlnaObserver.getInstance(), lua.getPlugin("dlna"));
        // Launches a second time; the dlna lookup after it must not add a binding, so the
        // bound-connection count stays at one.
        Robolectric.buildActivity(VenusActivity.class, launch).setup();
        lua.getPlugin("dlna");
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size()); // one UPnP binding for two launches
        assertEquals(SplashActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
