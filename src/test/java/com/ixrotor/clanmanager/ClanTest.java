/*
 * Drives the clan screen under Robolectric against a local HTTP clan server that each test starts
 * on a free port and stops afterwards, pointing the app at it through the clanmanager.server
 * system property. A screen is opened with an intent carrying the tag as both tag and name, then
 * the main looper is pumped until the list's loading footer is gone. Rows are read back by
 * building each adapter view, so assertions see names, active labels and rank colours as a user
 * would. Some tests first seed earlier member snapshots through Saver, so the active labels come
 * from changes between loads.
 */
package com.ixrotor.clanmanager;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import clanserver.ClanServer;

import java.net.ServerSocket;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClanTest {
    /**
     * ARGB rank badge colours, both with alpha 0x88, that the tests expect: RED on Ada's row after
     * earlierLoad, BLUE on recently active rows.
     */
    private static final int BLUE = 0x880000FF, RED = 0x88FF0000;
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS pick a free port, so repeated runs don't collide; base is then built
        // from the port actually bound.
        server = ClanServer.start(0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // The app reads its server address from this property; errorsShowErrorDialog overwrites it
        // per case, and setUp sets it again before each test.
        System.setProperty("clanmanager.server", base + "clanmanager/");
    }

    @After
    public void tearDown() {
        // A stop delay of 0 closes the server at once, so the next test's server can start
        // cleanly.
        server.stop(0);
    }

    private static ActivityController<ActivityClan> open(String tag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityClan.class);
        // The tag doubles as the display name, the same way a search from the main screen passes
        // it.
        intent.putExtra("tag", tag).putExtra("name", tag);
        // setup() runs create, start and resume, but the load finishes later, so the controller is
        // handed to waitForLoad before use.
        return waitForLoad(Robolectric.buildActivity(ActivityClan.class, intent).setup());
    }

    private static ActivityController<ActivityClan> waitForLoad(ActivityController<ActivityClan> controller) {
        ListView list = controller.get().findViewById(R.id.listviewClan);
        // A footer on the list means loading is still in progress; the loop polls up to 1500 times
        // at 10 ms, about 15 seconds, idling the main looper each time so posted results get
        // delivered. A load that never ends fails the assertion below instead of hanging.
        for (int i = 0; i < 1500 && list.getFooterViewsCount() > 0; i++) {
            shadowOf(getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        assertEquals(0, list.getFooterViewsCount());
        return controller;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Each row's name, or with id tv_member_active its last active label. */
    private static String rows(ActivityClan clan, int id) {
        StringBuilder out = new StringBuilder();
        // A null convertView forces a fresh row view for each position, so no reused view carries
        // text from another row; the result reads like "Ada,Bram,Cleo,Dov".
        for (int i = 0; i < clan.adapter.getCount(); i++)
            out.append(i == 0 ? "" : ",").append(text(clan.adapter.getView(i, null, clan.listViewClan), id));
        return out.toString();
    }

    private static int rankColor(ActivityClan clan, int row) {
        View rank = clan.adapter.getView(row, null, clan.listViewClan).findViewById(R.id.tv_member_postion);
        // Assumes the rank badge background is a GradientDrawable with a colour list; its default
        // colour is what gets compared with BLUE or RED.
        return ((GradientDrawable) rank.getBackground()).getColor().getDefaultColor();
    }

    /** Snapshots of clan ABC09 from an earlier load: Ada 3 days ago, Bram 2 hours ago with his
     * donations since reset to 0, Cleo an hour ago before she donated more, Dov 5 minutes ago. */
    private static void earlierLoad() {
        Context context = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        // Each value begins with a time relative to now: 3 days (3 × 86,400,000 ms), 2 hours
        // (7,200,000 ms), 1 hour (3,600,000 ms) and 5 minutes (300,000 ms) back. These match the
        // labels 3D ago, 2h ago and 5m ago expected later; Cleo shows Now instead because her
        // numbers changed since her snapshot.
        Saver.setMember(context, "ABC09", "P2Q8", (now - 3 * 86400000L) + " 13 5120 240 120");
        Saver.setMember(context, "ABC09", "R9L0", (now - 7200000L) + " 12 4870 30 80");
        Saver.setMember(context, "ABC09", "Y2V8", (now - 3600000L) + " 11 4410 90 40");
        Saver.setMember(context, "ABC09", "J8C2", (now - 300000L) + " 9 3300 12 0");
    }

    @Test
    public void searchNormalisesTagAndOpensClan() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ((EditText) main.findViewById(R.id.editClanTag)).setText("#abco9");
        // The typed "#abco9" is expected to arrive as "ABC09": leading # dropped, upper-cased, and
        // the letter O read as the digit 0.
        main.findViewById(R.id.btnSearch).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityClan.class.getName(), intent.getComponent().getClassName());
        assertEquals("ABC09", intent.getStringExtra("tag"));
        assertEquals("ABC09", intent.getStringExtra("name"));
    }

    @Test
    public void clanScreenShowsMembersAndRecordsHistory() {
        ActivityClan clan = open("ABC09").get();
        // Name and members come from the server's answer for ABC09, in the server's order.
        assertEquals("Red Rooks", text(clan.getWindow().getDecorView(), R.id.tv_clan_name));
        assertEquals("Ada,Bram,Cleo,Dov", rows(clan, R.id.tv_member_name));
        View first = clan.adapter.getView(0, null, clan.listViewClan);
        // Four fields of row 0 in one assertion: rank 1, role, trophies, and Now, since no earlier
        // snapshot exists on a first load.
        assertEquals("1 leader 5120 Now", text(first, R.id.tv_member_postion) + " " + text(first, R.id.tv_member_role)
                + " " + text(first, R.id.tv_member_trophy) + " " + text(first, R.id.tv_member_active));
        assertEquals(BLUE, rankColor(clan, 3));
        // An enabled sort button marks a finished load; StartApp waits on the same signal.
        assertTrue(clan.findViewById(R.id.btnSort).isEnabled());
        ArrayList<String[]> history = new ArrayList<>();
        Saver.getHistory(clan, history);
        // Opening a clan records it at the head of the history as tag, name and time label.
        assertArrayEquals(new String[]{"ABC09", "Red Rooks", "Now"}, history.get(0));
    }

    @Test
    public void memberActivityComesFromChangesSinceLastLoad() {
        earlierLoad();
        ActivityClan clan = open("ABC09").get();
        // Ada and Bram keep their stored times, so a drop to 0 donations after a reset does not
        // count as activity for Bram; Cleo's higher donations make her Now.
        assertEquals("3D ago,2h ago,Now,5m ago", rows(clan, R.id.tv_member_active));
        // Row 0 is Ada, idle 3 days, and gets RED; row 2 is Cleo, active now, and gets BLUE.
        assertEquals(RED, rankColor(clan, 0));
        assertEquals(BLUE, rankColor(clan, 2));
    }

    @Test
    public void errorsShowErrorDialog() throws Exception {
        // Three failures: an unknown tag answered with an error object, a path with no handler
        // that answers Not Found, and a port with nothing listening, filled in just below.
        String[][] cases = {{base + "clanmanager/", "No clan with tag #ZZZ"}, {base + "missing/", "Not Found"}, {null, "Connection refused"}};
        // Binding port 0 and closing the socket right away leaves a port that was just free, so a
        // connection to it is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            cases[2][0] = "http://127.0.0.1:" + closed.getLocalPort() + "/clanmanager/";
        }
        for (String[] c : cases) {
            System.setProperty("clanmanager.server", c[0]);
            // open still waits for the footer to disappear, so each failure must also end the
            // loading state.
            open("ZZZ");
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals("ERROR", text(dialog.getWindow().getDecorView(), R.id.dialog_title));
            String m = text(dialog.getWindow().getDecorView(), R.id.dialog_message); assertTrue(m, m.contains(c[1]));
            // Each error dialog must close through its OK, so the next case's getLatestDialog sees
            // a new dialog.
            dialog.findViewById(R.id.dialog_ok).performClick();
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void sortCyclesNewestOldestServerOrder() {
        earlierLoad();
        ActivityClan clan = open("ABC09").get();
        View sort = clan.findViewById(R.id.btnSort);
        // Reset so the final check shows that sort taps are not counted as clan opens.
        App.count = 0;
        sort.performClick();
        // First tap sorts newest activity first: Cleo Now, Dov 5m, Bram 2h, Ada 3D.
        assertEquals("Cleo,Dov,Bram,Ada", rows(clan, R.id.tv_member_name));
        sort.performClick();
        // Second tap puts oldest first, and the third restores the server's order.
        assertEquals("Ada,Bram,Dov,Cleo", rows(clan, R.id.tv_member_name));
        sort.performClick();
        assertEquals(0, App.count);
        assertEquals("Ada,Bram,Cleo,Dov", rows(clan, R.id.tv_member_name));
    }

    @Test
    public void cancelClosesClanScreen() {
        ActivityClan clan = open("ABC09").get();
        clan.findViewById(R.id.btnCancel).performClick();
        // btnCancel is expected to finish the clan activity.
        assertTrue(clan.isFinishing());
    }

    @Test
    public void recreatedClanScreenLoadsSameClan() {
        ActivityController<ActivityClan> controller = open("QV20Y");
        // recreate() destroys and rebuilds the activity as on a configuration change; the new
        // instance is expected to load QV20Y again from its intent, so the test waits for loading
        // again.
        ActivityClan clan = waitForLoad(controller.recreate()).get();
        assertEquals("Blue Owls", text(clan.getWindow().getDecorView(), R.id.tv_clan_name));
        assertEquals("Eli,Fay,Gus", rows(clan, R.id.tv_member_name));
    }
}
