/*
 * Static helpers over several SharedPreferences files. They hold member snapshots in a file named
 * by the caller, a history of keyed values with a parallel file of timestamps, disclaimer and
 * privacy flags, and an ad-click throttle. Writes use apply(), which makes a value visible to
 * later reads in the process while the disk write finishes in the background. The throttle keeps a
 * window start time and a click count; isShowAd turns ads off once three clicks fall within twenty
 * minutes of that start.
 */
package com.ixrotor.clanmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

import static android.content.Context.MODE_PRIVATE;

public class Saver {
    private static String fileData = "save";
    private static String fileHistory = "history";
    private static String fileHistoryTime = "history_time";
    private static String filead = "ad";
    private static String name = "gg";
    private static int maxAdTime = 1200000; //20 minute

    public static void setMember(Context context, String fileName, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static String getMember(Context context, String fileName, String key) {
        SharedPreferences prefs = context.getSharedPreferences(fileName, MODE_PRIVATE);
        return prefs.getString(key, "");
    }

    /**
     * The value and its save time go to two separate files under the same key, and getHistory
     * joins them back by key.
     */
    public static void setHistory(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(fileHistory, MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
        SharedPreferences.Editor editorTime = context.getSharedPreferences(fileHistoryTime, MODE_PRIVATE).edit();
        editorTime.putLong(key, System.currentTimeMillis());
        editorTime.apply();
    }

    /**
     * Adds to arr without clearing it, then sorts the whole list by the stored value string,
     * compared lexicographically rather than by time. A key with no saved time reads as 0, so its
     * age is the whole current time and it shows in days.
     */
    public static void getHistory(Context context, ArrayList<String[]> arr) {
        SharedPreferences prefsTime = context.getSharedPreferences(fileHistoryTime, MODE_PRIVATE);
        SharedPreferences prefs = context.getSharedPreferences(fileHistory, MODE_PRIVATE);
        for(Map.Entry<String,?> s : prefs.getAll().entrySet()) {
            String key = s.getKey();
            long time = prefsTime.getLong(key, 0);
            String active = activeString(System.currentTimeMillis() - time);
            arr.add(new String[]{key, s.getValue().toString(), active});
        }
        Collections.sort(arr, new Comparator<String[]>() {
            @Override
            public int compare(String[] lhs, String[] rhs) {
                return lhs[1].compareTo(rhs[1]);
            }
        });
    }

    /**
     * Removes only the value; the timestamp remains, but getHistory lists only keys in the history
     * file, and a later setHistory under the same key overwrites the timestamp.
     */
    public static void removeHistory(Context context, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences(fileHistory, MODE_PRIVATE).edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * Examples: 7,260,000 ms is 7,260 s, or 121 minutes, giving "2h ago"; 90,000,000 ms is 25
     * hours, giving "1D ago".
     */
    private static String activeString(long time) {
        long seconds = time/1000;
        Log.v("time", seconds + "");
        if (seconds < 5) {
            return "Now";
        } else
        if (seconds < 60) {
            return seconds + "s ago";
        } else
        if(seconds/60 < 60) {
            return seconds/60 + "m ago";
        } else
        if(seconds/60/60 < 24) {
            return seconds/60/60 + "h ago";
        } else {
            return seconds/60/60/24 + "D ago";
        }
    }

    public static void setDisclaimer(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(fileData, MODE_PRIVATE).edit();
        editor.putBoolean("disclaimer", true);
        editor.apply();
    }

    public static boolean getDisclaimer(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(fileData, MODE_PRIVATE);
        return prefs.getBoolean("disclaimer", false);
    }

    public static void setPrivacy(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(fileData, MODE_PRIVATE).edit();
        editor.putBoolean("privacy", true);
        editor.apply();
    }

    public static boolean getPrivacy(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(fileData, MODE_PRIVATE);
        return prefs.getBoolean("privacy", false);
    }

    /**
     * Ads show when no window has started (time 0), fewer than three clicks are recorded, the
     * window began more than twenty minutes ago, or the window start lies in the future because
     * the clock moved back. Example: three clicks in a window started at T hide ads at T+10 min
     * and show them again after T+20 min.
     */
    public static boolean isShowAd(Context context) {
        Log.v("getAdTime", String.valueOf(getAdTime(context, name)));
        Log.v("getAdClickCount", String.valueOf(getAdClickCount(context, name)));
        Log.v("currentTimeMillis", String.valueOf(System.currentTimeMillis()));
        Log.v("maxAdTime", String.valueOf(getAdTime(context,name) + maxAdTime));
        return getAdTime(context, name) == 0 || getAdClickCount(context, name) < 3 || System.currentTimeMillis() > getAdTime(context, name) + maxAdTime || System.currentTimeMillis() < getAdTime(context, name);
    }

    /**
     * Starts a new window with a count of 1 when none exists, when its start lies in the future,
     * or when it has expired; otherwise adds one to the count. Example: clicks at T, T+5 min and
     * T+8 min reach a count of 3 within one window.
     */
    public static void setAdClick(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(filead, MODE_PRIVATE).edit();
        long current = System.currentTimeMillis();
        long time = getAdTime(context, name);
        int rate = getAdClickCount(context, name) + 1;
        if(time == 0 || time > current || (time > 0 && current > time + maxAdTime)) {
            editor.putLong("time" + name, current);
            editor.putInt("rate" + name, 1);
        } else {
            editor.putInt("rate" + name, rate);
        }
        editor.apply();
    }

    /**
     * Preference keys are built by prefixing "time" or "rate" to the given name; the callers in
     * this class pass the static name field.
     */
    public static long getAdTime(Context context, String name) {
        SharedPreferences prefs = context.getSharedPreferences(filead, MODE_PRIVATE);
        return prefs.getLong("time"+name, 0);
    }

    public static int getAdClickCount(Context context, String name) {
        SharedPreferences prefs = context.getSharedPreferences(filead, MODE_PRIVATE);
        return prefs.getInt("rate"+name, 0);
    }
}
