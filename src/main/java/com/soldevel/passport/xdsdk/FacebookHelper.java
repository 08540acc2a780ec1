/*
 * A lazily created singleton starts a share activity for a link or an image through SocialPlatform
 * and remembers the listener in the instance. The host activity must forward its onActivityResult
 * here, so that a successful result for request 9200 hands the post id to the listener. The
 * Instagram path is static and reports nothing back: it sends the image to the app if it is
 * installed, and otherwise shows a toast.
 */
package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.xdsdk.utils.Utils;

import socialplatform.SocialPlatform;

public class FacebookHelper {
    /**
     * This code lets onActivityResult pick out its own result, so it must not match another
     * request code the host activity uses.
     */
    private static final int REQUEST_SHARE = 9200;
    private static FacebookHelper instance;
    /**
     * Only the latest feed's listener is kept; a second feed started before the first result
     * arrives replaces it.
     */
    private SDKTxwyPassport.feedDelegete delegete;

    public static synchronized FacebookHelper model() {
        if (instance == null) {
            instance = new FacebookHelper();
        }
        return instance;
    }

    public void feedWithLink(Activity ctx, String link, SDKTxwyPassport.feedDelegete delegete) {
        feed(ctx, link, null, delegete);
    }

    public void feedWithImage(Activity ctx, Bitmap image, SDKTxwyPassport.feedDelegete delegete) {
        feed(ctx, null, image, delegete);
    }

    private void feed(Activity ctx, String link, Bitmap image, SDKTxwyPassport.feedDelegete delegete) {
        this.delegete = delegete;
        ctx.startActivityForResult(SocialPlatform.shareIntent(ctx, "facebook", link, image), REQUEST_SHARE);
    }

    public static void instagramFeed(Activity ctx, Bitmap image) {
        if (Utils.isInstalled(ctx, "com.instagram.android")) {
            ctx.startActivity(Utils.shareImage(ctx, "com.instagram.android", image));
        } else {
            XDHelper.showToast(ctx, XDHelper.string(ctx, "MSG_SHARED_ERROR"));
        }
    }

    /**
     * Returns true for this helper's request code even when the share was cancelled, so the host
     * stops handling that result; only RESULT_OK reaches the listener.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SHARE) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            delegete.txwyDidFeed(data.getStringExtra(SocialPlatform.EXTRA_POST_ID));
        }
        return true;
    }
}
