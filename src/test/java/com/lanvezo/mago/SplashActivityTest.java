/*
 * Tests SplashActivity, launched as VenusActivity launches it after a Lua call to "clutter"
 * "setListen" with the callback id "splash-cb". The test drives the ad object through
 * AdsMogoSplash.latest(). LuaEngine.take returns the Lua callbacks recorded so far, and setUp
 * calls it once to drain any from the launch. The tests cover finishing when no ad arrives, and
 * the progress bar, back key and callback when an ad loads and is closed.
 */
package com.lanvezo.mago;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.adsmogo.splash.AdsMogoSplash;
import com.calnolor.video.VenusActivity;
import com.calnolor.video.luatojava.LuaEngine;
import com.calnolor.video.luatojava.LuaManager;
import com.zenterex.app.R;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private SplashActivity splash;
    private ProgressBar progress;

    @Before
    public void openFromTheStart() {
        VenusActivity venus = Robolectric.buildActivity(VenusActivity.class).setup().get();
        // The last argument is the callback id that shows up later in LuaEngine.take.
        LuaManager.getInstance().exec("clutter", "setListen", "[]", "splash-cb");
        splash = Robolectric.buildActivity(SplashActivity.class,
                shadowOf(venus).getNextStartedActivity()).setup().get();
        progress = (ProgressBar) splash.findViewById(R.id.mainView);
        LuaEngine.take();
    }

    @Test
    public void showsTheProgressBarUntilTheAdServiceHasNoAdThenFinishesQuietly() {
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertFalse(splash.isFinishing());
        // One second with no ad loaded finishes the activity without any Lua callback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(splash.isFinishing());
        assertTrue(LuaEngine.take().isEmpty());
    }

    @Test
    public void aClosedAdTellsLuaAndFinishesALoadedOneHidesTheProgressAndBackIsConsumed() {
        AdsMogoSplash ad = AdsMogoSplash.latest();
        ad.showAd();
        assertEquals(View.INVISIBLE, progress.getVisibility());
        // While the ad is shown, back is consumed and the activity keeps running.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(splash.isFinishing());

        ad.closeAd();
        assertTrue(splash.isFinishing());
        List<String[]> returned = LuaEngine.take();
        assertEquals(1, returned.size());
        assertEquals("splash-cb", returned.get(0)[0]);
        // Closing the ad returns one callback: id "splash-cb" with the value "1".
        assertEquals("1", returned.get(0)[1]);
    }
}
