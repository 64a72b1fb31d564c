/*
 * Covers the main screen's history list and the ad counters under Robolectric. History entries are
 * read and written through Saver, the screen is expected to reread them on resume, and removal
 * goes through a confirm dialog. The ad tests call the App instance directly, set its static
 * count, isValid and max_count fields, seed the "ad" shared preferences to move click windows in
 * time, and reach the private lastLoaded field by reflection. Because the App fields are static, a
 * test resets them before relying on them.
 */
package com.ixrotor.clanmanager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistoryAdsTest {
    /**
     * The Robolectric application is the app's App class, so its ad methods can be called straight
     * from the tests.
     */
    private final App app = (App) RuntimeEnvironment.getApplication();

    private static String rowText(ActivityMain main, int row) {
        // A null convertView and parent build a fresh row view for the given position.
        View view = main.adapter.getView(row, null, null);
        return ((TextView) view.findViewById(R.id.list_history_tag)).getText() + " "
                + ((TextView) view.findViewById(R.id.list_history_name)).getText() + " "
                + ((TextView) view.findViewById(R.id.list_history_time)).getText();
    }

    /**
     * Reads from storage rather than from the adapter, so the count shows what Saver actually
     * kept.
     */
    private static int historySize(Context context) {
        ArrayList<String[]> history = new ArrayList<>();
        Saver.getHistory(context, history);
        return history.size();
    }

    @Test
    public void historyListsSavedClansReloadsOnResumeAndOpensThem() {
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        ActivityMain main = controller.get();
        // With no history saved, the guide is expected to be visible.
        assertEquals(View.VISIBLE, main.findViewById(R.id.guide).getVisibility());
        Saver.setHistory(main, "ABC09", "Red Rooks");
        // An entry saved after setup only shows once pause and resume make the screen reload the
        // list, which also hides the guide.
        controller.pause().resume();
        assertEquals(View.VISIBLE, main.findViewById(R.id.listViewHistory).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.guide).getVisibility());
        // The tag is shown with a leading #, and a just-saved entry's time reads Now.
        assertEquals("#ABC09 Red Rooks Now", rowText(main, 0));
        // Tapping a row opens the clan with the saved name, unlike a search, which passes the tag
        // as the name.
        main.adapter.getView(0, null, null).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityClan.class.getName(), intent.getComponent().getClassName());
        assertEquals("ABC09", intent.getStringExtra("tag"));
        assertEquals("Red Rooks", intent.getStringExtra("name"));
    }

    @Test
    public void removeAsksFirstAndDeletesOnlyOnConfirm() {
        Saver.setHistory(app, "ABC09", "Red Rooks");
        Saver.setHistory(app, "QV20Y", "Blue Owls");
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // The newer save lists first, so row 1 is ABC09; after its removal QV20Y is left at row 0.
        main.adapter.getView(1, null, null).findViewById(R.id.btnRemove).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs the work the button click posted to the main looper before the checks.
        shadowOf(getMainLooper()).idle();
        assertFalse(confirm.isShowing());
        // Cancelling keeps both the adapter and storage at two entries.
        assertEquals(2, main.adapter.getCount());
        assertEquals(2, historySize(main));

        main.adapter.getView(1, null, null).findViewById(R.id.btnRemove).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // Confirming removes the entry from the list and from storage alike.
        assertEquals(1, main.adapter.getCount());
        assertEquals(1, historySize(main));
        assertEquals("#QV20Y Blue Owls Now", rowText(main, 0));
    }

    @Test
    public void everyThirdOpenPassesInterstitialAndThreeBannerTapsStopAds() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        LinearLayout slot = main.findViewById(R.id.adView);
        // Setup is expected to place a banner AdView as the slot's first child.
        assertTrue(slot.getChildAt(0) instanceof AdView);
        // Reset because earlier opens may leave App.count nonzero.
        App.count = 0;
        for (int open = 1; open <= 3; open++) {
            main.findViewById(R.id.btnSearch).performClick();
            assertEquals(ActivityClan.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            // Each search still opens the clan screen while count runs 1, 2, then 0 on the third
            // open, that is open % 3.
            assertEquals(open % 3, App.count);
        }

        // Each tap reports leaving the app through the banner's listener; three taps are expected
        // to reach the click limit.
        for (int tap = 0; tap < 3; tap++)
            slot.getChildAt(0).performClick();
        ActivityMain next = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // A main screen created after the limit is expected to hide the ad slot.
        assertEquals(View.GONE, next.findViewById(R.id.adView).getVisibility());
        app.showAd();
        // After the limit showAd is expected to leave no interstitial loaded.
        assertFalse(app.isLoaded());
    }

    @Test
    public void adClickWindowStartsCountsExpiresAndSurvivesClockMovedBack() {
        // Key suffix for this window's preferences, used as "time" + name and "rate" + name.
        String name = "gg";
        SharedPreferences ad = app.getSharedPreferences("ad", Context.MODE_PRIVATE);
        Saver.setAdClick(app);
        Saver.setAdClick(app);
        // Two clicks still allow ads; the third brings the count to 3 and stops them.
        assertTrue(Saver.isShowAd(app));
        Saver.setAdClick(app);
        assertEquals(3, Saver.getAdClickCount(app, name));
        assertFalse(Saver.isShowAd(app));

        // Moving the window start back by 1,200,001 ms, one millisecond past 20 minutes, is
        // expected to end the window, so ads show again and the next click starts over at count 1.
        ad.edit().putLong("time" + name, System.currentTimeMillis() - 1200001).commit();
        assertTrue(Saver.isShowAd(app));
        Saver.setAdClick(app);
        assertEquals(1, Saver.getAdClickCount(app, name));

        // A start one minute in the future, as after the clock is moved back, with count 3 is
        // expected to count as a fresh window: ads show, the click resets the count to 1 and the
        // stored time returns to now or earlier.
        ad.edit().putLong("time" + name, System.currentTimeMillis() + 60000).putInt("rate" + name, 3).commit();
        assertTrue(Saver.isShowAd(app));
        Saver.setAdClick(app);
        assertEquals(1, Saver.getAdClickCount(app, name));
        assertTrue(Saver.getAdTime(app, name) <= System.currentTimeMillis());
    }

    @Test
    public void checkReloadReloadsInterstitialTenMinutesOldOrFromTheFutureAndAfterAFailedLoad() throws Exception {
        // lastLoaded is private, so reflection is used to age it or push it into the future.
        Field lastLoaded = App.class.getDeclaredField("lastLoaded");
        lastLoaded.setAccessible(true);
        // With isValid false and count 1, this first checkReload is expected to leave no
        // interstitial loaded.
        App.isValid = false;
        App.count = 1;
        app.checkReload();
        assertFalse(app.isLoaded());

        // A load time one minute ahead is expected to force a reload while leaving count at 1.
        lastLoaded.setLong(app, System.currentTimeMillis() + 60000);
        app.checkReload();
        assertTrue(app.isLoaded());
        assertEquals(1, App.count);

        App.isValid = false;
        // A load ten minutes old also reloads, and this time count is expected to become
        // App.max_count.
        lastLoaded.setLong(app, System.currentTimeMillis() - 600000);
        app.checkReload();
        assertTrue(app.isLoaded());
        assertEquals(App.max_count, App.count);

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Without an active network the load fails, so isLoaded stays false even with lastLoaded
        // at 0; once the network is restored the next check loads, covering a reload after a
        // failed load.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        lastLoaded.setLong(app, 0);
        app.checkReload();
        assertFalse(app.isLoaded());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        app.checkReload();
        assertTrue(app.isLoaded());
    }
}
