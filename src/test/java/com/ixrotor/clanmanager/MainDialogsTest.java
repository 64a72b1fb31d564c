/*
 * Checks the main screen's dialogs under Robolectric: settings with its store, rating and privacy
 * buttons, share, and the exit prompt on back. Each test starts from a fresh main activity whose
 * first-start disclaimer is dismissed in setUp, so getLatestDialog then returns the dialog the
 * test opened. Started intents are read one at a time from the activity's shadow, in the order the
 * clicks fire them.
 */
package com.ixrotor.clanmanager;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainDialogsTest {
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=com.ixrotor.clanmanager";
    private ActivityMain main;

    @Before
    public void setUp() {
        main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // The disclaimer shows on a first start; dismissing it here keeps it from being taken for
        // a test's own dialog.
        ShadowDialog.getLatestDialog().dismiss();
    }

    private Intent next() {
        // Each call takes the next queued started intent, so calls must match the clicks one for
        // one and in order.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void settingsOpenStoreRatingAndPrivacy() {
        main.findViewById(R.id.btnSettings).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        settings.findViewById(R.id.btnMoreApps).performClick();
        Intent store = next();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // More apps is expected to target the store app's package directly.
        assertEquals("com.android.vending", store.getPackage());
        settings.findViewById(R.id.btnRateApp).performClick();
        // Rating is expected to use the market: scheme first.
        assertEquals("market://details?id=com.ixrotor.clanmanager", next().getDataString());

        settings.findViewById(R.id.btnPrivacy).performClick();
        Dialog privacy = ShadowDialog.getLatestDialog();
        WebView web = privacy.findViewById(R.id.webviewPrivacy);
        assertEquals("file:///android_asset/privacy.html", shadowOf(web).getLastLoadedUrl());
        privacy.findViewById(R.id.dialog_ok).performClick();
        // OK closes only the privacy dialog, leaving settings showing beneath it.
        assertFalse(privacy.isShowing());
        assertTrue(settings.isShowing());
    }

    @Test
    public void rateFallsBackToWebPageWithoutStoreApp() {
        // With checkActivities on, starting an intent that no activity resolves fails; only a
        // browser is registered, for the web page, so rating must fall back to STORE_PAGE.
        shadowOf(main.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE)), browser);
        main.findViewById(R.id.btnSettings).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRateApp).performClick();
        assertEquals(STORE_PAGE, next().getDataString());
    }

    @Test
    public void shareSendsStoreLink() {
        main.findViewById(R.id.btnShare).performClick();
        // Share shows a dialog first, and only its OK sends the intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        Intent share = next();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The shared text is expected to end with the store page link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(STORE_PAGE));
    }

    @Test
    public void backOnRootAsksBeforeExit() {
        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        // The exit prompt also offers rating, which opens the market link.
        exit.findViewById(R.id.btnRateApp).performClick();
        assertEquals("market://details?id=com.ixrotor.clanmanager", next().getDataString());
        exit.findViewById(R.id.dialog_cancel).performClick();
        assertFalse(exit.isShowing());
        // Cancel closes the prompt without finishing the activity; OK on a second prompt finishes
        // it.
        assertFalse(main.isFinishing());

        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        assertTrue(main.isFinishing());
    }
}
