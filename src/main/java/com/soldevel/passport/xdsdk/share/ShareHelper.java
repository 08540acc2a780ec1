package com.soldevel.passport.xdsdk.share;

import android.app.Activity;
import android.graphics.Bitmap;

import java.net.URL;

// TODO(issue 8): sharing to Twitter.
public class ShareHelper {
    public static void shareToTwitter(Activity act, String msg, URL url, Bitmap bitmap) {
    }
}
