/*
 * Drives the passport sign-in screens end to end under Robolectric against a local PassportServer,
 * covering guest, account, phone, Facebook and web-page sign-ins. Each test asks the SDK to sign
 * in from a plain host activity and builds the MainActivity that the SDK started from that intent.
 * It then clicks and types into that activity's views by resource name. Finally it waits until the
 * delegate's counter reaches the expected number of sign-ins before it checks the stored passport
 * info. setUp must see setAppInfo's settings stored first, which it detects by the LOGIN_HTML flag
 * that the app's server settings turn on. Web pages are driven by handing links straight to the
 * WebView's client.
 */
package com.soldevel.passport.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.soldevel.passport.TestSupport;
import com.soldevel.passport.model.MainActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import passportserver.PassportServer;
import socialplatform.SocialPlatform;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private PassportServer server;
    private Activity game;
    /**
     * Incremented by every delegate made in open and never reset within a test, so a test's second
     * sign-in waits for 2, not 1.
     */
    private int signIns;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetLayoutVersion();
        server = PassportServer.start();
        // login_html is true here so that the flag waited for below becomes true once the settings
        // arrive; without it setUp would wait for a value that never comes.
        server.addApp("app", "key", new JSONObject().put("login_html", true));
        TestSupport.setSetting("txwy_server", server.url());
        game = Robolectric.buildActivity(Activity.class).setup().get();
        SDKTxwyPassport.setAppInfo(game, "app", "key", "fuid");
        // Blocks until setAppInfo's answer has been stored, so every test starts from the server's
        // settings.
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return SP.getBoolean(game, Constants.LOGIN_HTML, false);
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private MainActivity signIn(boolean reviewMode) {
        return open(reviewMode).get();
    }

    /**
     * Returns the controller rather than the activity so a test can recreate the screen. The
     * intent the SDK started is taken off the host here, so each call needs its own sign-in
     * request.
     */
    private ActivityController<MainActivity> open(boolean reviewMode) {
        SDKTxwyPassport.SignInDelegete delegete = new SDKTxwyPassport.SignInDelegete() {
            @Override
            public void txwyDidPassport() {
                signIns++;
            }
        };
        if (reviewMode) {
            SDKTxwyPassport.signInWithReviewMode(game, delegete);
        } else {
            SDKTxwyPassport.signIn(game, delegete);
        }
        Intent started = shadowOf(game).getNextStartedActivity();
        // Pins that the started intent is a plain sign-in request, without a "type" extra.
        assertFalse(started.hasExtra("type"));
        return Robolectric.buildActivity(MainActivity.class, started).setup();
    }

    private int id(String name) {
        return XDHelper.getIdentifier(game, name, "id");
    }

    /** The view in the top screen over the entrance, else in the entrance. */
    private View view(MainActivity main, String name) {
        ViewGroup screens = (ViewGroup) main.findViewById(id("fl_content"));
        // Screens stacked in fl_content are searched from the last child, the one on top. If no
        // screen is stacked, or the top one has no view of that name, the lookup falls back to the
        // whole activity. For example, after btn_register is clicked, et_input_username is found
        // in the register screen rather than in the screen beneath it.
        View top = screens.getChildCount() > 0 ? screens.getChildAt(screens.getChildCount() - 1).findViewById(id(name)) : null;
        return top != null ? top : main.findViewById(id(name));
    }

    private void click(MainActivity main, String name) {
        view(main, name).performClick();
    }

    private void type(MainActivity main, String name, String text) {
        ((EditText) view(main, name)).setText(text);
    }

    /**
     * Compares for equality, so the wait ends only once exactly count sign-ins have been reported.
     */
    private void waitForSignIn(final int count) throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return signIns == count;
            }
        });
    }

    private void waitForToast(final String text) throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** The page's WebView, once it has asked for a URL holding the given path. */
    private WebView page(final MainActivity main, final String path) throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                WebView web = (WebView) main.findViewById(id("wv_webview_show"));
                // A null WebView means the page screen is not built yet. The URL check lets a test
                // wait for one page, such as /page/captcha.
                return web != null && shadowOf(web).getLastLoadedUrl().contains(path);
            }
        });
        return (WebView) main.findViewById(id("wv_webview_show"));
    }

    private void follow(WebView web, String url) {
        // Calls the client directly, as a link clicked in the page would, so comet links reach the
        // SDK without a real browser.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    @Test
    public void guestSignInReachesTheGameThenSignOut() throws Exception {
        // No passport is stored before the first sign-in.
        assertNull(SDKTxwyPassport.getPassportInfo(game));
        MainActivity main = signIn(false);
        click(main, "iv_guest_login");
        waitForSignIn(1);
        // A successful sign-in closes the sign-in screen.
        assertTrue(main.isFinishing());
        SDKTxwyPassportInfo info = SDKTxwyPassport.getPassportInfo(game);
        assertEquals("guest", info.type);
        assertTrue(info.userid >= 10000);

        // The same device signs in to the same guest.
        click(signIn(false), "iv_guest_login");
        waitForSignIn(2);
        assertEquals(info.userid, SDKTxwyPassport.getPassportInfo(game).userid);

        // Signing out removes the stored passport.
        SDKTxwyPassport.signOut(game);
        assertNull(SDKTxwyPassport.getPassportInfo(game));
    }

    @Test
    public void registerThenAccountSignInAndRefusals() throws Exception {
        TestSupport.setSetting("txwy_login_v4_view", "true");
        // Review mode ignores the server's login page: the entry leads to the account screen.
        MainActivity main = signIn(true);
        click(main, "login_account_btn_layout_id");
        click(main, "btn_submit");
        // The empty-input check answers at once, before any request, so the toast is read without
        // waiting.
        assertEquals(XDHelper.string(game, "TXWY_XD_EMPTY_INPUT"), ShadowToast.getTextOfLatestToast());

        click(main, "btn_register");
        type(main, "et_input_username", "alice");
        type(main, "et_input_password", "secret");
        click(main, "btn_register_submit");
        // Registering signs in directly. The new account's id is kept to compare with the password
        // sign-in below.
        waitForSignIn(1);
        int userid = SDKTxwyPassport.getPassportInfo(game).userid;

        main = signIn(true);
        click(main, "iv_login");
        type(main, "et_input_username", "alice");
        type(main, "et_input_password", "wrong");
        click(main, "btn_submit");
        // A wrong password is reported by toast, and the screen stays open for another try.
        waitForToast("wrong name or password");
        assertFalse(main.isFinishing());

        type(main, "et_input_password", "secret");
        click(main, "btn_submit");
        waitForSignIn(2);
        // The same id shows that the password sign-in reached the account registered above.
        assertEquals(userid, SDKTxwyPassport.getPassportInfo(game).userid);
        assertEquals("account", SDKTxwyPassport.getPassportInfo(game).type);

        // A taken name is refused.
        main = signIn(true);
        click(main, "iv_login");
        click(main, "btn_register");
        type(main, "et_input_username", "alice");
        type(main, "et_input_password", "other");
        click(main, "btn_register_submit");
        waitForToast("name is taken");
    }

    @Test
    public void phoneSignInWithTheSmsCode() throws Exception {
        TestSupport.setSetting("txwy_login_v4_view", "true");
        // open is used instead of signIn to keep the controller for the recreate below.
        ActivityController<MainActivity> controller = open(false);
        click(controller.get(), "iv_login");
        type(controller.get(), "et_input_phone", "5550100");
        click(controller.get(), "btn_get_code");
        // Waits for the captcha page to be requested before recreating, so the rebuild happens
        // with the page already showing.
        page(controller.get(), "/page/captcha");
        // Rebuilt by the system, as on a rotation, the screen and its page go on.
        controller.recreate();
        MainActivity main = controller.get();
        WebView captchaPage = page(main, "/page/captcha");
        // The captcha page is fetched from the test server with HttpHelper, and its body is
        // scanned for the comet link carrying a code. The pattern accepts any run of digits.
        Matcher link = Pattern.compile("comet://sdk_web_captcha\\?code=\\d+")
                .matcher(HttpHelper.getWithString(shadowOf(captchaPage).getLastLoadedUrl(), game));
        assertTrue(link.find());
        follow(captchaPage, link.group());
        waitForToast(XDHelper.string(game, "TXWY_XD_CODE_SENT"));
        // Picks a code that differs from the one sent: if the server sent 000000 the test types
        // 111111, otherwise it types 000000, so the submit must fail with "wrong code".
        type(main, "et_input_code", "000000".equals(server.smsCode("5550100")) ? "111111" : "000000");
        click(main, "btn_phone_submit");
        waitForToast("wrong code");

        type(main, "et_input_code", server.smsCode("5550100"));
        click(main, "btn_phone_submit");
        waitForSignIn(1);
        assertEquals("phone", SDKTxwyPassport.getPassportInfo(game).type);
    }

    @Test
    public void facebookSignInThroughThePlatformsAnswer() throws Exception {
        MainActivity main = signIn(false);
        click(main, "iv_fb_login");
        // Facebook sign-in goes through an activity started for result. The test builds that
        // SocialPlatform activity from the same intent, presses its button1 and feeds the result
        // back to MainActivity by hand.
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        SocialPlatform platform = Robolectric.buildActivity(SocialPlatform.class, started).setup().get();
        platform.findViewById(android.R.id.button1).performClick();
        shadowOf(main).receiveResult(started, shadowOf(platform).getResultCode(), shadowOf(platform).getResultIntent());
        waitForSignIn(1);
        assertEquals("facebook", SDKTxwyPassport.getPassportInfo(game).type);
    }

    @Test
    public void noticePageContinues() throws Exception {
        // The server's next sign-in answer asks for the notice page instead of signing in.
        server.answerNextSignInWith("notice");
        MainActivity main = signIn(false);
        click(main, "iv_guest_login");
        WebView notice = page(main, "/page/notice");
        // While the notice shows, the delegate has not been called, and the notice message is held
        // in LOGIN_MSG.
        assertEquals(0, signIns);
        assertNotNull(SP.getString(game, Constants.LOGIN_MSG, null));
        // Following the continue link completes the sign-in at once, with no wait, and clears
        // LOGIN_MSG to an empty string.
        follow(notice, "comet://sdk_webview_signin_continue");
        assertEquals(1, signIns);
        assertEquals("", SP.getString(game, Constants.LOGIN_MSG, null));
        assertTrue(main.isFinishing());
    }

    @Test
    public void queuePageSendsTheSignInAgain() throws Exception {
        server.answerNextSignInWith("queue");
        MainActivity main = signIn(false);
        click(main, "iv_guest_login");
        // The queue page's link sends the sign-in again, and this time the server signs in.
        follow(page(main, "/page/queue"), "cometid://signin_with_queue");
        waitForSignIn(1);
        assertTrue(main.isFinishing());
    }

    @Test
    public void v3LoginPageSignsInWithAToken() throws Exception {
        // A guest sign-in first supplies the userid and token used by the token link below.
        MainActivity main = signIn(false);
        click(main, "iv_guest_login");
        waitForSignIn(1);
        SDKTxwyPassportInfo guest = SDKTxwyPassport.getPassportInfo(game);

        ActivityController<MainActivity> controller = open(false);
        click(controller.get(), "iv_login");
        page(controller.get(), "/page/login");
        // Recreated after the login page was requested, the screen must still hand the page's link
        // to the sign-in.
        controller.recreate();
        follow(page(controller.get(), "/page/login"), "comet://sdk_web_login?type=token&userid=" + guest.userid + "&token=" + guest.token);
        waitForSignIn(2);
        assertEquals(guest.userid, SDKTxwyPassport.getPassportInfo(game).userid);
    }
}
