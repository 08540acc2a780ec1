/*
 * Sends an image share intent to com.twitter.android, with the text set to msg, a space, then the
 * URL's string form.
 */
package com.soldevel.passport.xdsdk.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.soldevel.passport.xdsdk.utils.Utils;

import java.net.URL;

public class ShareHelper {
    public static void shareToTwitter(Activity act, String msg, URL url, Bitmap bitmap) {
        act.startActivity(Utils.shareImage(act, "com.twitter.android", bitmap).putExtra(Intent.EXTRA_TEXT, msg + " " + url));
    }
}
