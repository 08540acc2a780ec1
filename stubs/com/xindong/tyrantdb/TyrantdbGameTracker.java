/*
 * Stand-in for the TyrantDB analytics tracker, which can't be had here: it only records what the
 * SDK hands it, one line an event, in `events`.
 */
package com.xindong.tyrantdb;

import android.app.Activity;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TyrantdbGameTracker {
    public static final List<String> events = new CopyOnWriteArrayList<>();

    public static void init(Activity activity, String appId) {
        events.add("init " + appId);
    }

    public static void setUser(String userId) {
        events.add("setUser " + userId);
    }

    public static void setServer(String server) {
        events.add("setServer " + server);
    }

    public static void setLevel(int level) {
        events.add("setLevel " + level);
    }

    public static void onEvent(String name) {
        events.add("onEvent " + name);
    }

    public static void onResume(Activity activity) {
        events.add("onResume");
    }

    public static void onStop(Activity activity) {
        events.add("onStop");
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        events.add("onRequestPermissionsResult " + requestCode + " " + Arrays.toString(permissions));
    }
}
