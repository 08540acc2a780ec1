package com.soldevel.passport.xdsdk.utils;

import android.util.Log;

public class LogUtil {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * For messages that carry user ids, phone numbers or codes: logged only when the tag is
     * set to VERBOSE.
     */
    public static void d_permission(String tag, String msg) {
        // isLoggable is false for VERBOSE unless the tag's level has been raised on the device, so
        // these lines are silent by default.
        if (Log.isLoggable(tag, Log.VERBOSE)) {
            Log.d(tag, msg);
        }
    }
}
