/*
 * Every call first checks the tyrantdb_id meta-data, so when the game leaves it unset each method
 * does nothing and TyrantdbGameTracker is never touched. hasTyrantdbID reads the meta-data again
 * on each call.
 */
package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.text.TextUtils;

import com.xindong.tyrantdb.TyrantdbGameTracker;

/**
 * The analytics tracker, reached only when the game sets tyrantdb_id.
 */
public class ThirdParty {
    public static boolean hasTyrantdbID(Activity ctx) {
        return !TextUtils.isEmpty(XDHelper.getThirdParty(ctx, "tyrantdb_id"));
    }

    public static void init(Activity ctx) {
        if (hasTyrantdbID(ctx)) {
            // Passes the same meta-data value that hasTyrantdbID just checked as the tracker's id.
            TyrantdbGameTracker.init(ctx, XDHelper.getThirdParty(ctx, "tyrantdb_id"));
        }
    }

    public static void setUser(Activity ctx, String userId) {
        if (hasTyrantdbID(ctx)) {
            TyrantdbGameTracker.setUser(userId);
        }
    }

    public static void trackAccount(Activity ctx, String svrId, Integer level) {
        if (hasTyrantdbID(ctx)) {
            // Server and level are always set together, in this order.
            TyrantdbGameTracker.setServer(svrId);
            TyrantdbGameTracker.setLevel(level);
        }
    }

    public static void eventCompletedTutorial(Activity ctx) {
        evtTrack(ctx, "completedTutorial");
    }

    public static void eventUnlockedAchievement(Activity ctx) {
        evtTrack(ctx, "unlockedAchievement");
    }

    /**
     * Public, so callers can send event names other than the two fixed ones above.
     */
    public static void evtTrack(Activity ctx, String name) {
        if (hasTyrantdbID(ctx)) {
            TyrantdbGameTracker.onEvent(name);
        }
    }
}
