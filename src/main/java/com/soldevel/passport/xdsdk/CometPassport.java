/*
 * Keeps process-wide passport state in a lazily created singleton: the sign-in delegate, review
 * mode, the last sign-in request for retries and a pending platform binding. Settings and the
 * passport persist through SP, and getPassportInfo parses the saved passport JSON on each call.
 * Every server call goes through request, which merges the app parameters with the form, posts on
 * a new thread and returns to the UI thread, where only an answer without an error reaches the
 * callback. signIn leads to loginCallback and loginSuccess, or to MainActivity.showPage for notice
 * and queue pages; platform sign-ins come back through onPlatformResult.
 */
package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.soldevel.passport.model.MainActivity;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.sdk.SDKTxwyPassportInfo;
import com.soldevel.passport.xdsdk.pull.JobSchedulerManager;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import cafewidget.CafeWidget;
import socialplatform.SocialPlatform;

/**
 * The passport: the app's settings, sign-in with the passport server, the signed-in player.
 */
public class CometPassport {
    private static final String TAG = "SDK CometPassport";
    public static final String[] PLATFORMS = {"facebook", "google", "twitter"};
    /** Request codes of the platforms' sign-in, one a platform in PLATFORMS' order. */
    public static final int REQUEST_PLATFORM = 9100;

    private static CometPassport instance;
    private SDKTxwyPassport.SignInDelegete signInDelegete;
    /**
     * Set by showSignIn; MainActivity reads it to decide whether the account entry may lead to the
     * server's login page.
     */
    private boolean reviewMode;
    /**
     * Kept by signIn so signInAgain can resend the same request after the queue.
     */
    private String lastPath;
    private Map<String, String> lastParams;
    /**
     * Set by guestbinding, then read and cleared by the next platform result, whatever its
     * outcome.
     */
    private boolean binding;

    public interface Answer {
        void onAnswer(JSONObject answer);
    }

    /**
     * Synchronized so that threads calling it together get the same instance.
     */
    public static synchronized CometPassport model() {
        if (instance == null) {
            instance = new CometPassport();
        }
        return instance;
    }

    public void setAppInfo(final Activity ctx, String appId, String appKey, String fuid) {
        SP.putString(ctx, Constants.APPID, appId);
        SP.putString(ctx, Constants.APPKEY, appKey);
        SP.putString(ctx, Constants.FUID, fuid);
        ThirdParty.init(ctx);
        // Built before the thread starts, so the app id, key and fuid just saved are in the query.
        final String url = CometUtility.getServer(ctx, CometUtility.PASSPORT_SERVER) + "/app/settings?" + HttpHelper.query(params(ctx));
        new Thread() {
            public void run() {
                final String result = HttpHelper.getWithString(url, ctx);
                // A failed fetch leaves the previously saved settings as they were.
                if (result != null) {
                    ctx.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Posted back to the UI thread, where the settings are saved and the
                            // push job is built.
                            saveSettings(ctx, result);
                        }
                    });
                }
            }
        }.start();
    }

    private void saveSettings(Activity ctx, String result) {
        try {
            JSONObject o = new JSONObject(result);
            SP.putInt(ctx, Constants.THIRD_PAY, o.optInt("third_pay"));
            SP.putInt(ctx, Constants.THIRD_PAY_LEVEL, o.optInt("third_pay_level"));
            SP.putInt(ctx, Constants.WEB_PAYMENT_LEVEL, o.optInt("web_payment_level"));
            SP.putBoolean(ctx, Constants.STORE_REVIEW_SDK, o.optBoolean("store_review_sdk"));
            // The player's own answer (2: reviewed or refused) is never asked again.
            if (SP.getInt(ctx, Constants.STORE_REVIEW, 0) != 2) {
                // Otherwise the server's value replaces the stored one on every fetch.
                SP.putInt(ctx, Constants.STORE_REVIEW, o.optInt("store_review"));
            }
            SP.putBoolean(ctx, Constants.LOGIN_HTML, o.optBoolean("login_html"));
            JSONObject push = o.optJSONObject("push_content");
            // Saved as text, and as an empty string when the settings carry none; the background
            // job is built only when push content is present.
            SP.putString(ctx, Constants.PUSH_CONTENT, push == null ? "" : push.toString());
            if (push != null) {
                JobSchedulerManager.getInstance(ctx.getApplicationContext()).buildJob();
            }
        } catch (JSONException e) {
            LogUtil.d(TAG, "settings: " + e);
        }
    }

    /**
     * The form every server call carries: the app and the language.
     */
    public static Map<String, String> params(Activity ctx) {
        Map<String, String> params = new LinkedHashMap<>();
        // Values default to empty strings until setAppInfo has saved them.
        params.put("app_id", SP.getString(ctx, Constants.APPID, ""));
        params.put("app_key", SP.getString(ctx, Constants.APPKEY, ""));
        params.put("fuid", SP.getString(ctx, Constants.FUID, ""));
        params.put("lang", CometUtility.getLanguage(ctx));
        return params;
    }

    /**
     * The server's page of that name, with the app, the language, the passport and the extras.
     */
    public static String pageUrl(Activity ctx, String page, Map<String, String> extras) {
        // Carries app_id but not app_key or fuid, adding userid and token only when a passport is
        // saved. The extras come last and replace any key they repeat.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("app_id", SP.getString(ctx, Constants.APPID, ""));
        params.put("lang", CometUtility.getLanguage(ctx));
        SDKTxwyPassportInfo info = model().getPassportInfo(ctx);
        if (info != null) {
            params.put("userid", String.valueOf(info.userid));
            params.put("token", info.token);
        }
        params.putAll(extras);
        return CometUtility.getServer(ctx, CometUtility.PASSPORT_SERVER) + "/page/" + page + "?" + HttpHelper.query(params);
    }

    /**
     * Posts to the server off the UI thread; a good answer reaches the callback on it, a refusal
     * is shown as a toast.
     */
    public void request(final Activity activity, String path, Map<String, String> form, final Answer callback) {
        final Map<String, String> params = params(activity);
        // params builds a new map, so adding the form leaves the caller's map untouched; a form
        // key equal to an app key overrides it.
        params.putAll(form);
        final String url = CometUtility.getServer(activity, CometUtility.PASSPORT_SERVER) + path;
        new Thread() {
            public void run() {
                final String result = HttpHelper.postWithString(url, params, activity);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject answer;
                        try {
                            // A null or non-JSON result ends in a toast with code 02, and the
                            // callback is not called.
                            answer = new JSONObject(result);
                        } catch (Exception e) {
                            XDHelper.showToast(activity, String.format(XDHelper.string(activity, "ERROR_INFO"), "02"));
                            return;
                        }
                        // Any answer with an error key counts as a refusal, whatever else it
                        // carries.
                        if (answer.has("error")) {
                            XDHelper.showToast(activity, answer.optString("error"));
                        } else {
                            callback.onAnswer(answer);
                        }
                    }
                });
            }
        }.start();
    }

    public void showSignIn(Activity ctx, SDKTxwyPassport.SignInDelegete delegete, boolean reviewMode) {
        this.signInDelegete = delegete;
        this.reviewMode = reviewMode;
        // Starts MainActivity without a type extra, so it shows the sign-in screens.
        ctx.startActivity(new Intent(ctx, MainActivity.class));
    }

    public boolean isReviewMode() {
        return reviewMode;
    }

    /**
     * Sends a sign-in; the answer signs the player in, or first shows the server's notice or
     * queue page.
     */
    public void signIn(final MainActivity activity, String path, Map<String, String> form) {
        // Saved before sending, so a queue broadcast can resend the same form through signInAgain.
        lastPath = path;
        lastParams = form;
        request(activity, path, form, new Answer() {
            @Override
            public void onAnswer(JSONObject answer) {
                // notice_url takes precedence over queue_url. The whole answer stays in LOGIN_MSG
                // while the notice shows, and loginCallback empties it.
                if (answer.has("notice_url")) {
                    SP.putString(activity, Constants.LOGIN_MSG, answer.toString());
                    activity.showPage(answer.optString("notice_url"));
                } else if (answer.has("queue_url")) {
                    activity.showPage(answer.optString("queue_url"));
                } else {
                    // loginCallback finishes the activity before loginSuccess saves the passport
                    // and tells the game.
                    loginCallback(activity);
                    loginSuccess(activity, answer.toString());
                }
            }
        });
    }

    /**
     * Sends the last sign-in again, when the queue page lets the player in.
     */
    public void signInAgain(MainActivity activity) {
        // Nothing is resent until the first signIn has run.
        if (lastPath != null) {
            signIn(activity, lastPath, lastParams);
        }
    }

    public void loginCallback(Activity activity) {
        SP.putString(activity, Constants.LOGIN_MSG, "");
        activity.finish();
    }

    public void loginSuccess(Activity activity, String msg) {
        // The raw answer is saved as the passport, which getPassportInfo parses afterwards.
        SP.putString(activity, Constants.PASSPORT, msg);
        SDKTxwyPassportInfo info = getPassportInfo(activity);
        if (info != null) {
            ThirdParty.setUser(activity, String.valueOf(info.userid));
        }
        if (signInDelegete != null) {
            signInDelegete.txwyDidPassport();
        }
    }

    public SDKTxwyPassportInfo getPassportInfo(Activity ctx) {
        String passport = SP.getString(ctx, Constants.PASSPORT, "");
        // Returns null when no passport is saved, or when the saved one lacks userid or token;
        // type and name default to empty strings.
        if (TextUtils.isEmpty(passport)) {
            return null;
        }
        try {
            JSONObject o = new JSONObject(passport);
            return new SDKTxwyPassportInfo(o.getInt("userid"), o.getString("token"), o.optString("type"),
                    o.optString("name"), SP.getString(ctx, Constants.WEGAMES_PLATFORM_UID, ""));
        } catch (JSONException e) {
            return null;
        }
    }

    public void signOut(Activity ctx) {
        // Clearing both values makes getPassportInfo return null afterwards.
        SP.putString(ctx, Constants.PASSPORT, "");
        SP.putString(ctx, Constants.WEGAMES_PLATFORM_UID, "");
    }

    public void iLikeWithSvrID(Activity ctx, String svrId, String nickname) {
        Intent intent = new Intent(ctx, MainActivity.class);
        // The other extras become parameters of the iLike page.
        intent.putExtra("type", "iLike");
        intent.putExtra("svrId", svrId);
        intent.putExtra("nickname", nickname);
        ctx.startActivityForResult(intent, 1);
    }

    /**
     * Shows or hides the community widget.
     */
    public void userControllerGlink() {
        CafeWidget.setShowing(!CafeWidget.isShowing());
    }

    /**
     * Quits the game.
     */
    public static void exist() {
        // Ends the process at once, without finishing activities.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Starts the platform's sign-in; its answer comes to the activity's onActivityResult.
     */
    public static void platformSignIn(Activity activity, String platform) {
        // A platform not in PLATFORMS starts nothing.
        for (int i = 0; i < PLATFORMS.length; i++) {
            if (PLATFORMS[i].equals(platform)) {
                activity.startActivityForResult(SocialPlatform.signInIntent(activity, platform), REQUEST_PLATFORM + i);
            }
        }
    }

    /**
     * Binds the signed-in guest to the platform: the player signs in there, then the server
     * moves the passport to it.
     */
    public static void guestbinding(Activity activity, String platform) {
        model().binding = true;
        platformSignIn(activity, platform);
    }

    /**
     * Takes a platform's sign-in answer: signs in with it, or binds the guest to it. False for
     * other requests.
     */
    public boolean onPlatformResult(final MainActivity activity, int requestCode, int resultCode, Intent data) {
        // Maps the code back to a platform; codes outside 9100 to 9102 are left to the caller.
        int index = requestCode - REQUEST_PLATFORM;
        if (index < 0 || index >= PLATFORMS.length) {
            return false;
        }
        // The flag is taken and cleared before the result check, so a cancelled binding does not
        // turn the next sign-in into a binding.
        boolean bind = binding;
        binding = false;
        if (resultCode != Activity.RESULT_OK || data == null) {
            // Returns true because the result belonged to a platform sign-in, even though nothing
            // follows.
            return true;
        }
        Map<String, String> form = new LinkedHashMap<>();
        form.put("platform", PLATFORMS[index]);
        form.put("platform_token", data.getStringExtra(SocialPlatform.EXTRA_TOKEN));
        SDKTxwyPassportInfo info = getPassportInfo(activity);
        // Binding needs a saved passport; without one, the platform token is dropped.
        if (!bind) {
            signIn(activity, "/user/platform", form);
        } else if (info != null) {
            form.put("userid", String.valueOf(info.userid));
            form.put("token", info.token);
            request(activity, "/user/bind", form, new Answer() {
                @Override
                public void onAnswer(JSONObject answer) {
                    // The bind answer replaces the saved passport and is announced by broadcast;
                    // the activity stays open and the game's delegate is not called.
                    SP.putString(activity, Constants.PASSPORT, answer.toString());
                    activity.sendBroadcast(new Intent("PASSPORT_UPDATED"));
                }
            });
        }
        return true;
    }
}
