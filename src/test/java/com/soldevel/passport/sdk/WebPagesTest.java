/*
 * Covers the SDK's web page screens: the URL each page opens with, its loading dialog and
 * no-network notice, back navigation, the comet links that pages use to reach the SDK, binding a
 * guest to Facebook, and the store review dialog. setUp registers the app and applies zh_TW. It
 * also stores a guest passport, whose userid and token the pages must send, and registers a
 * receiver that records every PASSPORT_UPDATED broadcast. Each test calls an SDK page method on
 * the host activity and builds the MainActivity that call started. follow hands a URL to the
 * page's WebView client, then drains the main looper so work posted by the link has run before the
 * asserts.
 */
package com.soldevel.passport.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soldevel.passport.TestSupport;
import com.soldevel.passport.model.MainActivity;
import com.soldevel.passport.xdsdk.CometPassport;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.HttpHelper;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.utils.SP;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import cafewidget.CafeWidget;
import passportserver.PassportServer;
import socialplatform.SocialPlatform;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    private PassportServer server;
    private Activity game;
    /**
     * Actions seen by the receiver, in the order received.
     */
    private final List<String> broadcasts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = PassportServer.start();
        server.addApp("app", "key", new JSONObject());
        TestSupport.setSetting("txwy_server", server.url());
        game = Robolectric.buildActivity(Activity.class).setup().get();
        SDKTxwyPassport.setAppInfo(game, "app", "key", "fuid", "zh_TW");
        // 10007 and tok are the values that page URLs must carry as userid and token.
        SP.putString(game, Constants.PASSPORT, new JSONObject().put("userid", 10007).put("token", "tok").put("type", "guest").toString());
        game.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter("PASSPORT_UPDATED"), Activity.RECEIVER_NOT_EXPORTED);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private MainActivity open() {
        return controller().get();
    }

    private ActivityController<MainActivity> controller() {
        // Takes the next intent the host activity started, so each call must follow exactly one
        // SDK page call.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(game).getNextStartedActivity()).setup();
    }

    private WebView web(Activity main) {
        return (WebView) main.findViewById(XDHelper.getIdentifier(game, "wv_webview_show", "id"));
    }

    private void follow(Activity main, String url) {
        shadowOf(web(main)).getWebViewClient().shouldOverrideUrlLoading(web(main), url);
        // Links may do their work through posted tasks; idling runs those tasks before the test
        // checks results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pagesOpenWithTheirUrlLoadingDialogAndNoNetworkNotice() {
        SDKTxwyPassport.bugReport(game, "s1", "nick", "1.0");
        MainActivity main = open();
        String url = shadowOf(web(main)).getLastLoadedUrl();
        // The URL is the server's base, then /page/bugReport, then the query checked below.
        assertTrue(url, url.startsWith(server.url() + "/page/bugReport?"));
        Uri uri = Uri.parse(url);
        assertEquals("s1", uri.getQueryParameter("svrId"));
        assertEquals("nick", uri.getQueryParameter("nickname"));
        assertEquals("1.0", uri.getQueryParameter("version"));
        assertEquals("10007", uri.getQueryParameter("userid"));
        assertEquals("tok", uri.getQueryParameter("token"));
        assertEquals("zh_TW", uri.getQueryParameter("lang"));
        // A loading dialog is showing while the page loads.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The no-network view is the first child of the WebView's parent, and it starts hidden.
        View noNetwork = ((ViewGroup) web(main).getParent()).getChildAt(0);
        assertEquals(View.GONE, noNetwork.getVisibility());
        // A failed image of a loaded page isn't the page failing.
        shadowOf(web(main)).getWebViewClient().onReceivedError(web(main), new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(server.url() + "/logo.png");
            }

            public boolean isForMainFrame() {
                return false;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return new HashMap<>();
            }
        }, new WebResourceError() {
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            public CharSequence getDescription() {
                return "no network";
            }
        });
        assertEquals(View.GONE, noNetwork.getVisibility());
        // The older four-argument callback, given the page's own URL, does show the notice.
        shadowOf(web(main)).getWebViewClient().onReceivedError(web(main), -2, "no network", url);
        assertEquals(View.VISIBLE, noNetwork.getVisibility());

        SDKTxwyPassport.userCenter(game, "s2", "nick", "2.0");
        // Each page method starts its own screen, which is built here from its own intent.
        assertTrue(shadowOf(web(open())).getLastLoadedUrl().contains("/page/userCenter?"));
        SDKTxwyPassport.iLikeWithSvrID(game, "s3", "nick");
        assertTrue(shadowOf(web(open())).getLastLoadedUrl().contains("/page/iLike?"));
    }

    @Test
    public void backGoesBackInThePageThenCloses() {
        SDKTxwyPassport.userCenter(game, "s1", "nick", "1.0");
        ActivityController<MainActivity> controller = controller();
        // Rebuilt by the system, as on a rotation, the screen still holds the one page.
        controller.recreate();
        MainActivity main = controller.get();
        // Recreating must not add a second fragment.
        assertEquals(1, main.getSupportFragmentManager().getFragments().size());
        follow(main, server.url() + "/page/other");
        // Robolectric's WebView has no real history, so the test sets what canGoBack answers.
        shadowOf(web(main)).setCanGoBack(true);
        main.onBackPressed();
        // With history, back goes back in the page once and keeps the screen open; without
        // history, it closes the screen.
        assertEquals(1, shadowOf(web(main)).getGoBackInvocations());
        assertFalse(main.isFinishing());
        shadowOf(web(main)).setCanGoBack(false);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void cometLinksReachTheirParts() throws Exception {
        SDKTxwyPassport.userCenter(game, "s1", "nick", "1.0");
        MainActivity main = open();
        // The bind link stores platform_uid in the passport and broadcasts PASSPORT_UPDATED.
        follow(main, "comet://sdk_bind_phone?platform_uid=p-42");
        assertEquals("p-42", SDKTxwyPassport.getPassportInfo(game).platformUid);
        assertEquals("PASSPORT_UPDATED", broadcasts.get(0));

        // The widget state is read first, and the link must flip it whatever it was.
        boolean widget = CafeWidget.isShowing();
        follow(main, "comet://switch_cafe_widget");
        assertEquals(!widget, CafeWidget.isShowing());

        // The sdk_target_outside parameter sends the whole URL to an outside app as an ACTION_VIEW
        // intent.
        follow(main, "https://example.com/?sdk_target_outside=1");
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/?sdk_target_outside=1", browser.getDataString());

        follow(main, "comet://sdk_request_storereview");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        follow(main, "comet://sdk_request_photos");
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // The picked photo is a 40 by 30 PNG written to the cache directory.
        File photo = new File(main.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // FileProvider's static cache is replaced with an empty map before the URI is made.
        TestSupport.resetStatic(FileProvider.class, "sCache", new HashMap<>());
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(FileProvider.getUriForFile(main, "com.soldevel.passport.fileprovider", photo)));
        // The photo returns to the page as a JavaScript call. The substring drops the 25-character
        // prefix javascript:sdk_snapshot(' and three closing characters, which leaves the Base64
        // of the JPEG.
        String snapshot = shadowOf(web(main)).getLastLoadedUrl();
        assertTrue(snapshot.startsWith("javascript:sdk_snapshot('"));
        byte[] jpeg = Base64.decode(snapshot.substring(25, snapshot.length() - 3), Base64.NO_WRAP);
        Bitmap sent = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // Size is kept: 40 by 30 in, 40 by 30 out.
        assertEquals(40, sent.getWidth());
        assertEquals(30, sent.getHeight());

        // Another site's page can't use the SDK's links.
        follow(main, "https://elsewhere.example/page");
        // After leaving the server's pages, the payment callback link does not close the screen.
        follow(main, "comet://sdk_payment_callback");
        assertFalse(main.isFinishing());
        // Back on a server page, links are acted on again for the steps below.
        follow(main, server.url() + "/page/other");

        follow(main, "comet://sdk_question_callback");
        // The question callback finishes the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
        assertTrue(main.isFinishing());

        SDKTxwyPassport.bugReport(game, "s1", "nick", "1.0");
        main = open();
        follow(main, "comet://sdk_web_game_quit");
        // The quit link kills the process and clears the stored passport.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertEquals(null, SDKTxwyPassport.getPassportInfo(game));
    }

    @Test
    public void guestBoundToFacebook() throws Exception {
        // A real guest is made on the server with device d1, and its answer is stored as the
        // passport, so the bind has a server account whose id must be kept.
        Map<String, String> form = CometPassport.params(game);
        form.put("device_id", "d1");
        SP.putString(game, Constants.PASSPORT, HttpHelper.postWithString(server.url() + "/user/guest", form, game));
        int userid = SDKTxwyPassport.getPassportInfo(game).userid;

        SDKTxwyPassport.userCenter(game, "s1", "nick", "1.0");
        MainActivity main = open();
        follow(main, "comet://sdk_guest_bind_facebook");
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        SocialPlatform platform = Robolectric.buildActivity(SocialPlatform.class, started).setup().get();
        platform.findViewById(android.R.id.button1).performClick();
        shadowOf(main).receiveResult(started, shadowOf(platform).getResultCode(), shadowOf(platform).getResultIntent());
        // Waits until the bind has broadcast PASSPORT_UPDATED. The checks below then expect the
        // type changed to facebook with the userid unchanged.
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return broadcasts.contains("PASSPORT_UPDATED");
            }
        });
        assertEquals("facebook", SDKTxwyPassport.getPassportInfo(game).type);
        assertEquals(userid, SDKTxwyPassport.getPassportInfo(game).userid);
    }

    @Test
    public void storeReviewAnswers() {
        final List<String> answers = new ArrayList<>();
        SDKTxwyPassport.storeReviewListener listener = new SDKTxwyPassport.storeReviewListener() {
            public void onClickReview() {
                answers.add("review");
            }

            public void onClickRefuse() {
                answers.add("refuse");
            }

            public void onClickWait() {
                answers.add("wait");
            }
        };
        // Neutral is pressed first, then positive. The expected answers show that neutral maps to
        // wait and positive to review.
        int[] buttons = {DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_POSITIVE};
        for (int button : buttons) {
            SDKTxwyPassport.storeReview(game, listener);
            // The dialog is shown from the main looper, so idling comes before reading it.
            shadowOf(Looper.getMainLooper()).idle();
            ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[wait, review]", answers.toString());
        // Review stores 2 in STORE_REVIEW and opens the market page for the host's package.
        assertEquals(2, SP.getInt(game, Constants.STORE_REVIEW, 0));
        assertEquals("market://details?id=" + game.getPackageName(), shadowOf(game).getNextStartedActivity().getDataString());

        // Not asked again after a review.
        ShadowAlertDialog.reset();
        SDKTxwyPassport.storeReview(game, listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }
}
