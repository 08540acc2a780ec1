/*
 * Reads the game's settings from its application meta-data through XDHelper, keeps the chosen
 * language in SP, and applies that language to the app's Resources. The payment chooser sends the
 * store button to IabPayment and the web button to payOnWeb. payOnWeb parks the listener in
 * CometOptions' static field before it starts MainActivity for a result with request code 1, so
 * the listener is already in place when that activity reports. startBrower hands a URI to whatever
 * app handles ACTION_VIEW.
 */
package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import com.soldevel.passport.model.MainActivity;
import com.soldevel.passport.sdk.IabPayment;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.xdsdk.utils.SP;

import java.util.Locale;

public class CometUtility {
    public static final String PASSPORT_SERVER = "https://passport.example";

    /**
     * The base URL of the passport server: the game's txwy_server setting, else the given one.
     */
    public static String getServer(Context context, String defaultServer) {
        String server = XDHelper.getThirdParty(context, "txwy_server");
        // TextUtils.isEmpty treats null and "" alike, so an empty meta-data value also falls back
        // to defaultServer.
        return TextUtils.isEmpty(server) ? defaultServer : server;
    }

    /**
     * The store's public key from the game's txwy_iab_pubkey setting; empty when unset.
     */
    public static String getIABPubkey(Context context) {
        String key = XDHelper.getThirdParty(context, "txwy_iab_pubkey");
        return key == null ? "" : key;
    }

    public static String getLanguage(Context context) {
        // Until setLanguage has stored a value, this returns the device's default locale string,
        // for example "en_US".
        return SP.getString(context, Constants.LANGUAGE, Locale.getDefault().toString());
    }

    /**
     * Stores the language ("en", "zh_TW", "zh-TW") and gives the SDK's resources its locale.
     */
    public static void setLanguage(Context context, String lang) {
        SP.putString(context, Constants.LANGUAGE, lang);
        // "zh_TW" and "zh-TW" both split to ["zh", "TW"] and become Locale("zh", "TW"); "en"
        // becomes Locale("en"). Any part after the second is ignored.
        String[] parts = lang.split("[_-]");
        Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        // Updates the application context's Resources, not those of the context passed in.
        Resources res = context.getApplicationContext().getResources();
        Configuration config = res.getConfiguration();
        config.setLocale(locale);
        // Only strings looked up after this call get the new locale; views that already show text
        // keep it.
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /**
     * Lets the player pay in the store or on the web page; dismissing the choice cancels.
     */
    public static void passportShowPayOptions(final Activity ctx, final String productid, final String svrId, final String mark, final int level, final SDKTxwyPassport.PaymentListener delegete) {
        // Picking a button dismisses the dialog without cancelling it, so onCancel fires only when
        // the dialog is cancelled, for example with the back key.
        new AlertDialog.Builder(ctx)
                .setTitle(XDHelper.string(ctx, "PAY_OPTIONS_TITLE"))
                .setPositiveButton(XDHelper.string(ctx, "PAY_OPTIONS_STORE"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        IabPayment.payWithProductID(ctx, productid, svrId, mark, level, delegete);
                    }
                })
                .setNegativeButton(XDHelper.string(ctx, "PAY_OPTIONS_WEB"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        payOnWeb(ctx, productid, svrId, mark, level, delegete);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        delegete.onCancel();
                    }
                })
                .show();
    }

    /**
     * Opens the web pay page for the product; the page's answer reaches the delegate.
     */
    public static void payOnWeb(Activity ctx, String productid, String svrId, String mark, int level, SDKTxwyPassport.PaymentListener delegete) {
        // A later call replaces this listener, so only the most recent web payment's listener gets
        // the answer.
        CometOptions.m_payment_delegete = delegete;
        Intent intent = new Intent(ctx, MainActivity.class);
        intent.putExtra("type", "thirdPay");
        intent.putExtra("productid", productid);
        intent.putExtra("svrId", svrId);
        intent.putExtra("mark", mark);
        intent.putExtra("level", level);
        // Because of request code 1, the result arrives in ctx's onActivityResult.
        ctx.startActivityForResult(intent, 1);
    }

    public static void startBrower(Activity activity, Uri uri) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
