/*
 * Checks that two buttons on the test screen launch the system player and the new player. Both use
 * the address typed in the text field, or a fixed default when the field is empty. Each case sets
 * the field, clicks both buttons, and takes each started intent off the queue in click order.
 */
package com.lanvezo.player.vlc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.zenterex.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerTestTest {

    @Test
    public void buttonsOpenThePlayersWithTheTypedOrDefaultAddress() {
        Activity a = Robolectric.buildActivity(PlayerTest.class).setup().get();
        // The text field is found under the id video_control_bar_layout as it stands.
        EditText field = a.findViewById(R.id.video_control_bar_layout);
        // Each case pairs typed text with the address expected in both intents. The empty-string
        // case checks the default address.
        String[][] cases = {
            {"http://127.0.0.1:8080/a.m3u8", "http://127.0.0.1:8080/a.m3u8"},
            {"", "http://10.49.14.5/live/gdwshd/workflow5/mnf.m3u8"},
        };
        for (String[] c : cases) {
            field.setText(c[0]);
            a.findViewById(R.id.controlbar_seek).performClick();
            Intent sys = shadowOf(a).getNextStartedActivity();
            assertEquals("com.lanvezo.player.SysPlayer", sys.getComponent().getClassName());
            assertEquals(c[1], sys.getStringExtra("url"));
            a.findViewById(R.id.controlbar_playtime).performClick();
            Intent other = shadowOf(a).getNextStartedActivity();
            assertEquals("com.lanvezo.player.VPlayerNewActivity", other.getComponent().getClassName());
            assertEquals(c[1], other.getStringExtra("url"));
        }
    }
}
