/*
 * Runs the app once for a person to watch instead of asserting anything: it starts the local clan
 * server, launches the launcher activity, lets the splash run for four seconds of looper time,
 * then builds the main screen from the splash's next started intent. show() prints each screen's
 * visible text tree and writes a 480 by 800 PNG under target/. If the tag property is set, it
 * types that tag into the search box, opens the clan screen and waits until its sort button is
 * enabled before showing it. The server is stopped in finally whatever happens.
 */
package com.ixrotor.clanmanager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import clanserver.ClanServer;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): the host's part only. Starts the clan server stand-in, launches
 * the manifest's launcher activity, follows each activity it starts, prints what each screen shows
 * and saves its screenshot under target/. With -Dtag=TAG it searches that clan from the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void run() throws Exception {
        // The port property fixes the server's port; without it port 0 takes a free one.
        HttpServer server = ClanServer.start(Integer.getInteger("port", 0));
        System.setProperty("clanmanager.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/clanmanager/");
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity splash = show(start(launch));
            // Four seconds of looper time covers the splash delay; StartTest expects the handoff
            // after three.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
            Activity main = show(start(shadowOf(splash).getNextStartedActivity()));
            String tag = System.getProperty("tag");
            if (tag == null)
                return;
            ((EditText) main.findViewById(R.id.editClanTag)).setText(tag);
            main.findViewById(R.id.btnSearch).performClick();
            Activity activity = start(shadowOf(main).getNextStartedActivity());
            // A 20-second wall-clock deadline; an enabled sort button marks the load as done, and
            // if the deadline passes the screen is shown in whatever state it reached.
            long deadline = System.currentTimeMillis() + 20000;
            while (!activity.findViewById(R.id.btnSort).isEnabled() && System.currentTimeMillis() < deadline) {
                shadowOf(getMainLooper()).idle();
                Thread.sleep(10);
            }
            show(activity);
        } finally {
            server.stop(0);
        }
    }

    private Activity start(Intent intent) throws Exception {
        // The class comes from the intent's component, so any screen the app starts can be built,
        // not only a fixed list.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Idling runs work posted during creation, such as a dialog shown on start, before the
        // caller inspects the screen.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private Activity show(Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        System.out.println("== " + name);
        View root = activity.getWindow().getDecorView();
        print(root, "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog can return a dialog that has already closed, so only one still showing
        // is printed and then closed through its dialog_ok button.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog (the runner taps its OK):");
            print(dialog.getWindow().getDecorView(), "    ");
            dialog.findViewById(R.id.dialog_ok).performClick();
        }
        // An exact 480 by 800 measure and layout give every screenshot the same size, whatever
        // display the runner reports; drawing real pixels relies on the class's NATIVE graphics
        // mode.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so a target directory must exist there.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot: target/" + name + ".png");
        return activity;
    }

    private void print(View view, String indent) {
        // Buttons and edit texts are TextViews too, so they print with their hint and a [hidden]
        // mark when not visible; a hidden ViewGroup is skipped along with its children, and an
        // AdView prints a fixed placeholder line.
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String hint = text.getHint() == null ? "" : " (hint: " + text.getHint() + ")";
            String gone = view.getVisibility() == View.VISIBLE ? "" : " [hidden]";
            System.out.println(indent + view.getClass().getSimpleName() + ": " + text.getText() + hint + gone);
        } else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent);
        } else if (view instanceof AdView) {
            System.out.println(indent + "AdView: banner");
        }
    }
}
