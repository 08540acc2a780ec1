/*
 * Checks the SDK's sharing calls. A Facebook share is started for a result and answered by a
 * SocialPlatform activity. Image sends to Instagram and Twitter depend on the app being installed,
 * and for Twitter also on a meta-data setting. Results reach the SDK the way a game passes them,
 * through Game.onActivityResult, which stores the SDK's answer in the static handled flag for the
 * test to check.
 */
package com.soldevel.passport.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.soldevel.passport.TestSupport;
import com.soldevel.passport.xdsdk.XDHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import socialplatform.SocialPlatform;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Static because Game, a separate activity instance, writes it and the test reads it.
     */
    private static boolean handled;
    private final List<String> posts = new ArrayList<>();
    /**
     * 4 by 3 pixels, so a decoded width of 4 identifies this image at the far end of a share URI.
     */
    private final Bitmap image = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
    private Game game;

    /** A game that hands its activity results to the SDK. */
    public static class Game extends Activity {
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            handled = SDKTxwyPassport.handleActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Before
    public void setUp() throws Exception {
        // lastClick is SDK static state that lives on between tests, so each test starts from
        // zero.
        SDKTxwyPassport.lastClick = 0;
        // FileProvider keeps the cache folder of the sandbox's first test.
        TestSupport.resetStatic(FileProvider.class, "sCache", new HashMap<>());
        game = Robolectric.buildActivity(Game.class).setup().get();
    }

    private final SDKTxwyPassport.feedDelegete delegete = new SDKTxwyPassport.feedDelegete() {
        @Override
        public void txwyDidFeed(String postID) {
            posts.add(postID);
        }
    };

    /** Answers the Facebook share with the button; returns the stand-in's answer. */
    private Intent answer(int button) {
        Intent started = shadowOf(game).getNextStartedActivityForResult().intent;
        SocialPlatform sp = Robolectric.buildActivity(SocialPlatform.class, started).setup().get();
        sp.findViewById(button).performClick();
        // Cleared first, so the assertion below proves this particular result went through Game to
        // the SDK.
        handled = false;
        // receiveResult calls Game.onActivityResult with the request code of the started intent.
        shadowOf(game).receiveResult(started, shadowOf(sp).getResultCode(), shadowOf(sp).getResultIntent());
        assertTrue(handled);
        return shadowOf(sp).getResultIntent();
    }

    private void assertImage(Intent sent, String pkg) throws Exception {
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(pkg, sent.getPackage());
        Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // Reads the image back through the content resolver, proving the URI in EXTRA_STREAM
        // resolves to a PNG of the shared bitmap.
        assertEquals(4, BitmapFactory.decodeStream(game.getContentResolver().openInputStream(uri)).getWidth());
    }

    @Test
    public void facebookShareReachesTxwyDidFeedAndBackingOutCallsNothing() {
        SDKTxwyPassport.feedWithLink(game, "https://game.example/event", delegete);
        // button1 is the positive button: it returns a post id, which must be the one passed to
        // txwyDidFeed.
        String post = answer(android.R.id.button1).getStringExtra(SocialPlatform.EXTRA_POST_ID);
        assertEquals(1, posts.size());
        assertEquals(post, posts.get(0));

        // Zeroed again before a second share in the same test.
        SDKTxwyPassport.lastClick = 0;
        SDKTxwyPassport.feedWithImage(game, image, delegete);
        // button2, the negative answer, is still claimed by the SDK but adds no post.
        answer(android.R.id.button2);
        assertEquals(1, posts.size());

        // An unknown request code is not the SDK's, so handleActivityResult returns false.
        assertFalse(SDKTxwyPassport.handleActivityResult(game, 1, Activity.RESULT_OK, new Intent()));
    }

    @Test
    public void instagramNeedsTheAppThenGetsTheImage() throws Exception {
        SDKTxwyPassport.shareWithInstagram(game, image);
        // Without the app installed, the share shows the localized error toast and starts nothing.
        assertEquals(XDHelper.string(game, "MSG_SHARED_ERROR"), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());

        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        shadowOf(game.getPackageManager()).installPackage(instagram);
        SDKTxwyPassport.lastClick = 0;
        SDKTxwyPassport.shareWithInstagram(game, image);
        assertImage(shadowOf(game).getNextStartedActivity(), "com.instagram.android");
    }

    @Test
    public void twitterNeedsTheSettingAndTheApp() throws Exception {
        URL url = new URL("https://game.example/event");
        SDKTxwyPassport.twitterFeed(game, "Join me", url, image);
        // Without the twitter_need_open setting, the call does nothing at all, not even a toast.
        assertNull(shadowOf(game).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());

        TestSupport.setSetting("twitter_need_open", "true");
        SDKTxwyPassport.twitterFeed(game, "Join me", url, image);
        assertEquals(XDHelper.string(game, "MSG_SHARED_ERROR"), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());

        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        shadowOf(game.getPackageManager()).installPackage(twitter);
        SDKTxwyPassport.twitterFeed(game, "Join me", url, image);
        Intent sent = shadowOf(game).getNextStartedActivity();
        assertImage(sent, "com.twitter.android");
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        // The sent text must carry both the message and the link.
        assertTrue(text, text.contains("Join me") && text.contains(url.toString()));
    }
}
