/*
 * Wraps StoreBilling for setup, product lookup, one purchase at a time and consumption.
 * launchPurchaseFlow stores a request code and listener; handleActivityResult answers only a
 * result with that code while the listener is set, and clears it first so each purchase is
 * reported once. A purchase is reported OK only when its signature verifies against the public key
 * given at construction. queryInventoryAsync posts its work to the main looper, so both the store
 * lookup and the callback run on the UI thread.
 */
package com.soldevel.passport.sdk.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.soldevel.passport.xdsdk.utils.LogUtil;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

import storebilling.StoreBilling;

/**
 * The store's billing service (stubs/storebilling stands in for it): setup, product details and
 * purchases. A purchase counts only when its signature verifies with the app's public key.
 */
public class IabHelper {
    private static final String TAG = "SDK IabHelper";
    /**
     * Response codes carried by IabResult; only OK counts as success.
     */
    static final int OK = 0;
    static final int USER_CANCELED = 1;
    static final int BILLING_UNAVAILABLE = 3;
    static final int ERROR = 6;
    static final int VERIFICATION_FAILED = -1003;

    private final String mPublicKey;
    /**
     * The open purchase: its request code, and the listener still waiting for its answer, which is
     * null once answered.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    /**
     * The context is not kept; only the key is.
     */
    public IabHelper(Context context, String base64PublicKey) {
        mPublicKey = base64PublicKey;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        // Answers at once on the caller's thread, with no background work.
        listener.onIabSetupFinished(new IabResult(StoreBilling.isAvailable() ? OK : BILLING_UNAVAILABLE));
    }

    /**
     * The details of these products (at most 20), answered on the UI thread.
     */
    public void queryInventoryAsync(boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener) {
        // Posted rather than run in place, so the answer always comes later on the UI thread, even
        // when called from it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Inventory inv = new Inventory();
                List<String> found = StoreBilling.getSkuDetails(moreSkus);
                // A null list from the store makes the whole answer ERROR, with an empty
                // inventory.
                int response = found == null ? ERROR : OK;
                try {
                    for (int i = 0; found != null && i < found.size(); i++) {
                        SkuDetails details = new SkuDetails(found.get(i));
                        inv.mSkuMap.put(details.getSku(), details);
                    }
                } catch (JSONException e) {
                    // A product whose JSON fails to parse makes the answer ERROR; products parsed
                    // before it stay in the inventory.
                    response = ERROR;
                }
                listener.onQueryInventoryFinished(new IabResult(response), inv);
            }
        });
    }

    /**
     * Opens the store's purchase screen; its answer comes back through handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        act.startActivityForResult(StoreBilling.purchaseIntent(act, sku, extraData), requestCode);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before the callback, so a repeated result with the same code returns false.
        mPurchaseListener = null;
        Purchase purchase = null;
        // A result other than OK, or no data, means the store screen was left: USER_CANCELED with
        // a null purchase.
        int response = USER_CANCELED;
        if (resultCode == Activity.RESULT_OK && data != null) {
            String json = data.getStringExtra(StoreBilling.EXTRA_PURCHASE_DATA);
            String signature = data.getStringExtra(StoreBilling.EXTRA_SIGNATURE);
            // Once data is back, the answer stays VERIFICATION_FAILED unless the signature checks,
            // and becomes ERROR when the verified JSON has no purchaseToken or does not parse.
            response = VERIFICATION_FAILED;
            if (verify(json, signature)) {
                try {
                    purchase = new Purchase(json, signature);
                    response = OK;
                } catch (JSONException e) {
                    response = ERROR;
                }
            }
        }
        listener.onIabPurchaseFinished(new IabResult(response), purchase);
        return true;
    }

    public void consume(Purchase purchase) {
        StoreBilling.consume(purchase.getToken());
    }

    /**
     * Whether the store signed the data ("SHA1withRSA" with the app's public key); an empty or
     * bad key or signature never verifies.
     */
    private boolean verify(String data, String signature) {
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mPublicKey, Base64.DEFAULT))));
            sig.update(data.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            LogUtil.d(TAG, "signature not verified: " + e);
            return false;
        }
    }
}
