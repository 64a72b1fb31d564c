/*
 * Builds one clan member from a JSON object and estimates when they were last active by comparing
 * the object with a snapshot saved in SharedPreferences, in the file named by the caller and keyed
 * by the member's tag. The snapshot is the string "lastTime level trophies donations
 * donationsReceived", read through Saver.getMember and written back through Saver.setMember on
 * every construction. A change in level or trophies, or in a nonzero donation count, moves
 * lastTime to now, and active is formatted from lastTime's age. The second constructor builds a
 * member from plain values with no snapshot.
 */
package com.ixrotor.clanmanager;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class Member {
    private int position = 0;
    private int color = 0;
    private long lastTime = 0;
    private String tag = "";
    private String name = "";
    private String role = "";
    private int level = 0;
    private int trophies = 0;
    private int donations = 0;
    private int donationsReceived = 0;
    private String active = "";

    public Member(Context context, String file_name, JSONObject object, int pos) {
        try {
            position = pos;
            int old_trophies = 0;
            int old_donations = 0;
            int old_level = 0;
            if (object.has("tag")) {
                // The tag is stored without "#" and also serves as the snapshot key.
                tag = object.getString("tag").replace("#", "");
                String value = Saver.getMember(context, file_name, tag);
                if (!value.isEmpty()) {
                    // The fifth field is parsed and discarded. A value with fewer than five parts,
                    // or a non-numeric one, throws an exception that the JSONException handler
                    // below does not catch, so it reaches the caller.
                    String[] data = value.split(" ");
                    lastTime = Long.parseLong(data[0]);
                    old_level = Integer.parseInt(data[1]);
                    old_trophies = Integer.parseInt(data[2]);
                    old_donations = Integer.parseInt(data[3]);
                    Integer.parseInt(data[4]);
                }
            }
            if (object.has("name"))
                name = object.getString("name");
            if (object.has("role"))
                role = object.getString("role");
            if (object.has("level"))
                level = object.getInt("level");
            if (object.has("trophies"))
                trophies = object.getInt("trophies");
            if (object.has("donations"))
                donations = object.getInt("donations");
            if (object.has("donationsReceived"))
                donationsReceived = object.getInt("donationsReceived");
            // With no saved snapshot the old values are 0, so any nonzero level or trophies counts
            // as a change and sets lastTime to now.
            if(level != old_level || trophies != old_trophies)
               lastTime = System.currentTimeMillis();
            // A drop to 0 donations is not counted as activity, since the current value must be
            // nonzero.
            if(donations != 0 && old_donations != donations)
                lastTime = System.currentTimeMillis();
            Saver.setMember(context, file_name, tag, lastTime + " " + level + " " + trophies + " " + donations + " " + donationsReceived);
            // Example: 7,500 seconds is 125 minutes, which is not under 60, and 125/60 = 2 hours,
            // which is under 24, giving "2h ago".
            int seconds = (int) ((System.currentTimeMillis() - lastTime) / 1000);
            if (seconds < 5) {
                active = "Now";
            } else
            if (seconds < 60) {
                active = seconds + "s ago";
            } else
            if(seconds/60 < 60) {
                active = seconds/60 + "m ago";
            } else
            if(seconds/60/60 < 24) {
                active = seconds/60/60 + "h ago";
            } else {
                active = seconds/60/60/24 + "D ago";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * position, color, lastTime and active keep their defaults here.
     */
    public Member(String tag, String name, String role, int level, int trophies, int donations, int donationsReceived) {
        this.tag = tag;
        this.name = name;
        this.role = role;
        this.level = level;
        this.trophies = trophies;
        this.donations = donations;
        this.donationsReceived = donationsReceived;
    }

    public int getPosition() { return position; }
    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }

    public long getLastTime() { return lastTime; }
    public int getDonations() {
        return donations;
    }
    public int getDonationsReceived() {
        return donationsReceived;
    }
    public int getLevel() {
        return level;
    }
    public int getTrophies() {
        return trophies;
    }
    public String getName() {
        return name;
    }
    public String getRole() {
        return role;
    }
    public String getTag() {
        return tag;
    }
    public String getActive() {
        return active;
    }
}
