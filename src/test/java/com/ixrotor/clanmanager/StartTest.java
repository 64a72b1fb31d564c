/*
 * Checks start-up under Robolectric: the splash hands off to the main screen and finishes, and the
 * disclaimer dialog appears on the first main screen only.
 */
package com.ixrotor.clanmanager;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensMainAfterThreeTicksAndFinishes() {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        assertTrue(splash.getApplication() instanceof App);
        // An interstitial is expected to be loaded by the time the splash is set up.
        assertTrue(((App) splash.getApplication()).isLoaded());
        // Three seconds of looper time are enough for the handoff; no real time passes.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void disclaimerShowsOnFirstStartOnly() {
        Robolectric.buildActivity(ActivityMain.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Disclaimer", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        dialog.findViewById(R.id.dialog_ok).performClick();
        assertFalse(dialog.isShowing());

        Robolectric.buildActivity(ActivityMain.class).setup();
        // The second main screen opens no new dialog, so getLatestDialog still returns the first
        // one.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }
}
