package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.soldevel.passport.sdk.SDKTxwyPassport;

// TODO(issue 8): sharing.
public class FacebookHelper {
    private static FacebookHelper instance;

    public static synchronized FacebookHelper model() {
        if (instance == null) {
            instance = new FacebookHelper();
        }
        return instance;
    }

    public void feedWithLink(Activity ctx, String link, SDKTxwyPassport.feedDelegete delegete) {
    }

    public void feedWithImage(Activity ctx, Bitmap image, SDKTxwyPassport.feedDelegete delegete) {
    }

    public static void instagramFeed(Activity ctx, Bitmap image) {
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }
}
