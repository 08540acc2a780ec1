/*
 * Static entry points through which a game reaches the passport SDK: sign-in, payment, product
 * lookup, web pages, analytics, permission requests and social sharing. Most methods log and then
 * forward to CometPassport, CometUtility, FacebookHelper, ThirdParty or IabPayment. Web features
 * start MainActivity for result with request code 1, and a type extra names the page. Values
 * stored through SP decide several routes, above all THIRD_PAY, which picks between Google
 * billing, web payment and a payment-options screen. Shared static state is lastClick, the
 * throttle for share buttons, and the payment listener that web payment stores in CometOptions.
 */
package com.soldevel.passport.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.soldevel.passport.model.MainActivity;
import com.soldevel.passport.sdk.billing.SkuDetails;
import com.soldevel.passport.xdsdk.CometOptions;
import com.soldevel.passport.xdsdk.CometPassport;
import com.soldevel.passport.xdsdk.CometUtility;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.CustomDeviceIdHelper;
import com.soldevel.passport.xdsdk.FacebookHelper;
import com.soldevel.passport.xdsdk.ThirdParty;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.permission.PermissionsActivity;
import com.soldevel.passport.xdsdk.permission.PermissionsChecker;
import com.soldevel.passport.xdsdk.share.ShareHelper;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;
import com.soldevel.passport.xdsdk.utils.Utils;
import com.xindong.tyrantdb.TyrantdbGameTracker;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SDKTxwyPassport {

    final public static String TAG = "SDK";
    /**
     * Whole seconds since the epoch of the last accepted share click. feedWithLink, both
     * feedWithImage overloads and shareWithInstagram all use it, so a click on any one blocks all
     * of them for about 3 seconds; the starting value 0 lets the first click through.
     */
    public static long lastClick = 0;

    /**
     * Same as the five-argument overload except that no language is set.
     */
    @Deprecated
    final public static void setAppInfo(Activity ctx, String appId, String AppKey, String fuid) {
        LogUtil.d(TAG, String.format("setAppInfo(%s, %s, %s)", appId, AppKey, fuid));
        CometPassport.model().setAppInfo(ctx, appId, AppKey, fuid);
    }

    /**
     * Applies the language first, then passes the app info to CometPassport.
     */
    final public static void setAppInfo(Activity ctx, @NonNull String appId, @NonNull String AppKey, @NonNull String fuid, @NonNull String lan) {
        LogUtil.d(TAG, String.format("setAppInfo(%s, %s, %s)", appId, AppKey, fuid));
        setLanguage(ctx, lan);
        CometPassport.model().setAppInfo(ctx, appId, AppKey, fuid);
    }

    /**
     * Saves the custom device ID on every permission result, whatever the request code; forwards
     * to TyrantdbGameTracker only when a Tyrantdb ID is configured.
     */
    final public static void onRequestPermissionsResult(Activity ctx, int requestCode, String[] permissions, int[] grantResults) {
        LogUtil.d(TAG, "权限回调！onRequestPermissionsResult ");
        CustomDeviceIdHelper.saveCustomDeviceId(ctx);
        if (ThirdParty.hasTyrantdbID(ctx)) {
            TyrantdbGameTracker.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * No-op unless a Tyrantdb ID is configured; onStop follows the same rule.
     */
    final public static void onResume(Activity ctx) {
        if (ThirdParty.hasTyrantdbID(ctx)) {
            TyrantdbGameTracker.onResume(ctx);
        }
    }

    final public static void onStop(Activity ctx) {
        if (ThirdParty.hasTyrantdbID(ctx)) {
            TyrantdbGameTracker.onStop(ctx);
        }
    }
    final public static void signIn(Activity ctx, SignInDelegete delegete) {
        LogUtil.d(TAG, "signIn");
        CometPassport.model().showSignIn(ctx, delegete, false);
    }

    /**
     * Differs from signIn only by passing true as the review-mode flag to showSignIn.
     */
    final public static void signInWithReviewMode(Activity ctx, SignInDelegete delegete) {
        LogUtil.d(TAG, "signIn");
        CometPassport.model().showSignIn(ctx, delegete, true);
    }

    final public static void signOut(Activity ctx) {
        LogUtil.d(TAG, "signOut");
        CometPassport.model().signOut(ctx);
    }

    final public static SDKTxwyPassportInfo getPassportInfo(Activity ctx) {
        LogUtil.d(TAG, "getPassportInfo");
        return CometPassport.model().getPassportInfo(ctx);
    }

    /**
     * Facebook gets the result first, and the || short-circuits, so IabPayment is consulted only
     * when Facebook does not consume it and an IabPayment instance exists. Returns true when
     * either one handled the result.
     */
    final public static boolean handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogUtil.d(TAG, "handleActivityResult");
        return FacebookHelper.model().onActivityResult(activity, requestCode, resultCode, data) || (IabPayment.getInstance()!=null && IabPayment.getInstance().onActivityResult(requestCode, resultCode, data));
    }

    public interface storeReviewListener {
        void onClickReview();

        void onClickRefuse();

        void onClickWait();
    }

    /**
     * Runs on the UI thread. STORE_REVIEW equal to 2 always suppresses the alert. When
     * STORE_REVIEW_SDK is true, the alert shows only if STORE_REVIEW is 3. Examples: SDK flag true
     * and STORE_REVIEW 0 shows nothing; SDK flag true and 3 shows it; SDK flag false and 0 shows
     * it. The listener is stored in XDHelper before the alert opens.
     */
    public static void storeReview(final Activity activity, storeReviewListener listener) {
        LogUtil.d(TAG, "storeReview");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG, "ui_storeReview");

                if (SP.getInt(activity, Constants.STORE_REVIEW, 0) == 2) {
                    LogUtil.d(TAG, "Don't open!!!");
                    return;
                }

                if (SP.getBoolean(activity, Constants.STORE_REVIEW_SDK, false) && SP.getInt(activity, Constants.STORE_REVIEW, 0)!=3) {
                    LogUtil.d(TAG, "SDK Don't open!!!");
                    return;
                }
                XDHelper.setStoreReviewListener(listener);
                XDHelper.showReviewAlert(activity, true);
            }
        });
    }

    /**
     * Routes by the THIRD_PAY setting on the UI thread. A value of 2 always pays on the web. A
     * value of 1 shows payment options and 3 uses payWithWeb, but only when level is above
     * THIRD_PAY_LEVEL. Everything else goes to Google billing. Example: THIRD_PAY 1, threshold 10,
     * level 10 falls through to Google billing, because 10 is not greater than 10.
     */
    final public static void payWithProductID(final Activity ctx, final String productid, final String svrId, final String mark, final int level, final PaymentListener delegete) {
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG, String.format(Locale.CHINESE, "payWithProductID(%s, %s, %s, %d) With Google", productid, svrId, mark, level));
                if (SP.getInt(ctx, Constants.THIRD_PAY, 0) == 2) {
                    CometUtility.payOnWeb(ctx, productid, svrId, mark, level, delegete);
                } else if (SP.getInt(ctx, Constants.THIRD_PAY, 0) == 1 && level > SP.getInt(ctx, Constants.THIRD_PAY_LEVEL, 0)) {
                    CometUtility.passportShowPayOptions(ctx, productid, svrId, mark, level, delegete);
                } else if (SP.getInt(ctx, Constants.THIRD_PAY, 0) == 3 && level > SP.getInt(ctx, Constants.THIRD_PAY_LEVEL, 0)) {
                    payWithWeb(ctx, svrId, mark, level, new PassportPayDelegete() {
                        @Override
                        public void txwyWillPay(String productID, Number amount, String cur, Number productAmount) {
                        }

                        @Override
                        public void txwyDidPay(String productID, Number amount, String Currency, Number productAmount, String mark) {
                            // The web path reports success with a SkuDetails from the no-argument
                            // constructor; the will-pay and ad-exchange callbacks do nothing here.
                            delegete.onPayment(new SkuDetails());
                        }

                        @Override
                        public void txwyPayCancelled(String mark) {
                            delegete.onCancel();
                        }

                        @Override
                        public void txwyDidBindAdExchange(String productID, Number productname, String Currency, Number productAmount) {
                        }
                    });
                } else {
                    // Google billing starts only when IabPayment.getInstance() returns null.
                    if (IabPayment.getInstance() == null) {
                        IabPayment.payWithProductID(ctx, productid, svrId, mark, level, delegete);
                    }
                }
            }
        });

    }

    /**
     * With THIRD_PAY equal to 2, the inventory comes from the server JSON file keyed by the stored
     * APPID, and the products argument is not used. Otherwise Google Play is queried and a null
     * result is replaced by an empty list, so on either path the delegate receives a list, not
     * null.
     */
    final public static void queryWithProducts(final Activity context, final List<String> products, final ProductQueringListener delegete) {
        LogUtil.d(TAG, String.format("queryWithProducts(%s)",products));

        if (SP.getInt(context, Constants.THIRD_PAY, 0) == 2) {
            LogUtil.d(TAG, "getThirdInventory");
            String appid = SP.getString(context, Constants.APPID, "");
            ProductQuery.getThirdInventory(context, appid, delegete);
        } else {
            ProductQuery.queryProducts(context, products, new ProductQuery.ProductQueryListener() {
                @Override
                public void onQuery(List<SkuDetails> details) {
                    if (details == null) {
                        details = new ArrayList<SkuDetails>();
                    }

                    delegete.onQuery(details);
                }
            });
        }
    }

    /**
     * Opens the web payment page with an empty mark and level 1.
     */
    final public static void payWithWeb(Activity activity, String svrID) {
        LogUtil.d(TAG, String.format("payWithWeb(%s)", svrID));
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("type", "thirdPay");
        intent.putExtra("svrId", svrID);
        intent.putExtra("mark", "");
        intent.putExtra("level", 1);
        activity.startActivityForResult(intent, 1);
    }

    /**
     * True when level is at least the stored WEB_PAYMENT_LEVEL, which defaults to 0.
     */
    final public static boolean isSupportWebPayment(Activity context, Integer level) {
        LogUtil.d(TAG, String.format("isSupportWebPayment(%d)", level));
        return level >= SP.getInt(context, Constants.WEB_PAYMENT_LEVEL, 0);
    }

    public static void evtCreateRole(Activity ctx) {
    }

    /**
     * Stores the fixed value 1 under ROLE_LEVEL, then forwards the server ID and the given level
     * to ThirdParty.
     */
    public static void trackAccount(Activity ctx, String svrId, Integer level) {
        LogUtil.d(TAG, String.format("trackAccount(%s, %s)", svrId, level));
        SP.putInt(ctx, Constants.ROLE_LEVEL, 1);
        ThirdParty.trackAccount(ctx, svrId, level);
    }

    public static void evtCompletedTutorial(Activity ctx) {
        LogUtil.d(TAG, "evtCompletedTutorial");
        ThirdParty.eventCompletedTutorial(ctx);
    }
    public static void evtUnlockedAchievement(Activity ctx) {
        LogUtil.d(TAG, "evtUnlockedAchievement");
        ThirdParty.eventUnlockedAchievement(ctx);
    }
    public static void evtTrack(Activity ctx, String evtName) {
        LogUtil.d(TAG, "evtTrack -- evtName : " + evtName);
        ThirdParty.evtTrack(ctx, evtName);
    }

    public static void setLanguage(Activity ctx, String langID) {
        LogUtil.d(TAG, String.format("setLanguage(%s)", langID));
        CometUtility.setLanguage(ctx, langID);
    }

    /**
     * Opens the bug-report page; userCenter passes the same extras under a different type.
     */
    final public static void bugReport(Activity ctx, String svrId, String nickname, String version) {
        LogUtil.d(TAG, String.format("bugReport(%s, %s, %s)", svrId, nickname, version));
        {
            Intent intent = new Intent(ctx, MainActivity.class);
            intent.putExtra("type", "bugReport");
            intent.putExtra("svrId", svrId);
            intent.putExtra("nickname", nickname);
            intent.putExtra("version", version);
            ctx.startActivityForResult(intent, 1);
        }
    }

    final public static void userCenter(Activity ctx, String svrId, String nickname, String version) {
        LogUtil.d(TAG, String.format("userCenter(%s, %s, %s)", svrId, nickname, version));
        {
            Intent intent = new Intent(ctx, MainActivity.class);
            intent.putExtra("type", "userCenter");
            intent.putExtra("svrId", svrId);
            intent.putExtra("nickname", nickname);
            intent.putExtra("version", version);
            ctx.startActivityForResult(intent, 1);
        }
    }

    public static void iLikeWithSvrID(Activity ctx, String svrId, String nickname) {
        LogUtil.d(TAG, String.format("iLikeWithSvrID(%s, %s)", svrId, nickname));
        CometPassport.model().iLikeWithSvrID(ctx, svrId, nickname);
    }

    /**
     * Throttle example: lastClick 100 and now 102 give a gap of 2, so the click is dropped without
     * calling the delegate; now 103 is accepted. Both times are truncated to whole seconds, so
     * clicks at 100.9 s and 103.0 s pass after only 2.1 s.
     */
    final public static void feedWithLink(Activity ctx, String link, final feedDelegete delegete) {
        LogUtil.d(TAG, "feedWithImage-onclick");
        long now = System.currentTimeMillis() / 1000;
        if ((now - lastClick) >= 3) {     // 3s内只响应一次点击
            lastClick = now;
            FacebookHelper.model().feedWithLink(ctx, link, delegete);
        }
    }
    /**
     * Shares only the bitmap through FacebookHelper, exactly as the three-argument overload does,
     * under the same throttle.
     */
    @Deprecated
    final public static void feedWithImage(Activity ctx, URL link, String message, Bitmap image, final feedDelegete delegete) {
        LogUtil.d(TAG, "feedWithImage-onclick");
        long now = System.currentTimeMillis() / 1000;
        if ((now - lastClick) >= 3) {     // 3s内只响应一次点击
            lastClick = now;
            FacebookHelper.model().feedWithImage(ctx, image, delegete);
        }
    }
    final public static void feedWithImage(Activity ctx, Bitmap image, final feedDelegete delegete) {
        LogUtil.d(TAG, "feedWithImage-onclick");
        long now = System.currentTimeMillis() / 1000;
        if ((now - lastClick) >= 3) {     // 3s内只响应一次点击
            lastClick = now;
            FacebookHelper.model().feedWithImage(ctx, image, delegete);
        }
    }

    /**
     * Shares the bitmap to Instagram under the same 3-second throttle; no callback reports the
     * outcome.
     */
    final public static void shareWithInstagram(Activity ctx, Bitmap image) {
        LogUtil.d(TAG, "shareWithInstagram-onclick");
        long now = System.currentTimeMillis() / 1000;
        if ((now - lastClick) >= 3) {     // 3s内只响应一次点击
            lastClick = now;
            FacebookHelper.instagramFeed(ctx, image);
        }
    }

    /**
     * Adapts PaymentListener to PassportPayDelegete. The SKU, amount and currency come from the
     * returned SkuDetails, productAmount is always 1, and the caller's mark is passed back
     * unchanged.
     */
    final public static void payWithProductIDv2(final Activity ctx, final String productid, final String svrId, final String mark, final int level, final PassportPayDelegete delegete) {
        LogUtil.d(TAG, String.format(Locale.CHINESE, "payWithProductIDv2(%s, %s, %s, %d) With Google", productid, svrId, mark, level));
        payWithProductID(ctx, productid, svrId, mark, level,new PaymentListener() {
            @Override
            public void onPayment(SkuDetails skuDetail) {
                delegete.txwyDidPay(skuDetail.getSku(), skuDetail.getAmount(), skuDetail.getCur(), 1, mark);
            }

            @Override
            public void onCancel() {
                delegete.txwyPayCancelled(mark);
            }
        });

    }

    /**
     * An empty list goes to the no-argument txwyDidInventory. queryWithProducts never delivers
     * null here, so isEmpty cannot fail on a null list.
     */
    final public static void googleInventory(Activity ctx, String svrId, List<String> sku, String mark, final InventoryDelegete delegete) {
        LogUtil.d(TAG, String.format(Locale.CHINESE, "googleInventory(%s, %s, %s) With Google", svrId, sku, mark));
        queryWithProducts(ctx,sku, new ProductQueringListener() {
            @Override
            public void onQuery(List<SkuDetails> details) {
                if (details.isEmpty()) {
                    delegete.txwyDidInventory();
                } else {
                    delegete.txwyDidInventory(details);
                }
            }
        });
    }

    /**
     * Stores the listener in the static CometOptions.m_payment_delegete, replacing any previous
     * one, before launching the page. Success reports an empty product ID, amount 0, an empty
     * currency and productAmount 1, whatever the SkuDetails holds.
     */
    final public static void payWithWeb(Activity ctx, String svrID, final String mark, final Integer level, final PassportPayDelegete delegete) {
        LogUtil.d(TAG, "payWithWeb");
        CometOptions.m_payment_delegete = new PaymentListener() {
            @Override
            public void onPayment(SkuDetails skuDetail) {
                delegete.txwyDidPay("", 0, "", 1, mark);
            }

            @Override
            public void onCancel() {
                delegete.txwyPayCancelled(mark);
            }
        };
        payWithWeb(ctx, svrID);
    }

    public static void shareToLine(Activity context, String content, URL link) {
    }

    /**
     * Acts only when the third-party setting twitter_need_open equals "true"; TextUtils.equals
     * also returns false for null. Without the Twitter app installed, it shows the
     * MSG_SHARED_ERROR string, looked up by name, as a toast. Not throttled by lastClick.
     */
    public static void twitterFeed(Activity act, String msg, URL url,
                                   Bitmap bitmap) {
        LogUtil.d(TAG, "twitterFeed-onclick");
        String open = XDHelper.getThirdParty(act, "twitter_need_open");
        if(TextUtils.equals("true",open)){
            if (Utils.isInstalled(act, "com.twitter.android")) {
                LogUtil.d(TAG, "twitterFeed");
                ShareHelper.shareToTwitter(act, msg, url, bitmap);
            } else {
                LogUtil.d(TAG, "twitter no installed");
                int twitterInstallError = act.getApplicationContext().getResources().getIdentifier("MSG_SHARED_ERROR", "string", act.getPackageName());
                String message = act.getString(twitterInstallError);
                XDHelper.showToast(act, message);
            }
        }
    }

    public static void kakaoFeed(Activity act, String content, Bitmap bitmap) {
    }

    public static void chatroom(Activity activity) {

    }

    /**
     * 弹出一次权限申请提示框
     */
    @Deprecated
    public static void startPermissionsAlert(Activity activity, int requestCode, boolean necessaryPermisson) {
        // Runtime permissions only apply from API 23. The prompt opens only when
        // HAS_SHOW_PERMISSIONS_ALERT is still false and at least one permission from the checker's
        // list is missing; true as the second argument marks it as the multi-permission prompt.
        if (Build.VERSION.SDK_INT >= 23) {
            PermissionsChecker checker = new PermissionsChecker(activity);
            // 是否展示过弹出框
            boolean hasShowPermissionAler = SP.getBoolean(activity, Constants.HAS_SHOW_PERMISSIONS_ALERT, false);
            String[] permissions = checker.GetPermissionsList();
            if (!hasShowPermissionAler && checker.lacksPermissions(permissions)) {
                PermissionsActivity.startActivityForResult(activity, true, necessaryPermisson, requestCode, permissions);
            }
        }

    }

    /**
     * 请求单个权限
     */
    public static void requstPermissionForResult(Activity activity, String permission, int requestCode, boolean necessaryPermisson) {
        // Opens the prompt only when this permission is missing; false as the second argument
        // marks it as the single-permission request.
        if (Build.VERSION.SDK_INT >= 23) {
            PermissionsChecker checker = new PermissionsChecker(activity);
            String[] permissions = {permission};
            if (checker.lacksPermissions(permissions)) {
                PermissionsActivity.startActivityForResult(activity, false, necessaryPermisson, requestCode, permissions);
            }
        }
    }

    /**
     * Only stores the switch value in SP.
     */
    public static void firebaseMessageSwitch(Activity activity, boolean isOpen) {
        SP.putBoolean(activity, Constants.FIREBASE_MESSAGE_SWITCH, isOpen);
    }

    public interface SignInDelegete {
        public void txwyDidPassport();
    }

    /**
     * Used by the Google billing route, by the web-payment route, and by the adapter in
     * payWithProductIDv2.
     */
    public interface PaymentListener {
        public void onPayment(SkuDetails skuDetail);
        public void onCancel();
    }

    public interface ProductQueringListener {
        public void onQuery(List<SkuDetails> details);
    }

    /**
     * The no-argument overload signals an empty result; the other carries a non-empty list.
     */
    public interface InventoryDelegete {
        void txwyDidInventory();

        void txwyDidInventory(List<SkuDetails> details);
    }
    
    /**
     * The will-pay and ad-exchange callbacks are never invoked anywhere in this class.
     */
    public interface PassportPayDelegete {
        public void txwyWillPay(String productID, Number amount, String cur, Number productAmount);
        public void txwyDidPay(String productID, Number amount, String Currency, Number productAmount, String mark);
        public void txwyDidBindAdExchange(String productID, Number productname, String Currency, Number productAmount);
        public void txwyPayCancelled(String mark);
    }

    public interface feedDelegete {
        public void txwyDidFeed(String postID);
    }
}
