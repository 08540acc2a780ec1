/*
 * Runs one in-app purchase from product lookup to the game's callback. payWithProductID keeps the
 * new payment in the static instance, asks ProductQuery for the product and opens the store's
 * purchase screen with the first detail found. The hosting activity must pass its results to
 * onActivityResult so IabHelper can answer. A verified purchase goes to the passport server's
 * /pay/google with the server id, mark and level, and only after the server's answer is it
 * consumed and onPayment called. An empty lookup or a failed purchase ends in onCancel.
 */
package com.soldevel.passport.sdk;

import android.app.Activity;
import android.content.Intent;

import com.soldevel.passport.sdk.billing.IabHelper;
import com.soldevel.passport.sdk.billing.IabResult;
import com.soldevel.passport.sdk.billing.Purchase;
import com.soldevel.passport.sdk.billing.SkuDetails;
import com.soldevel.passport.xdsdk.CometPassport;
import com.soldevel.passport.xdsdk.CometUtility;
import com.soldevel.passport.xdsdk.utils.LogUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A purchase in the store: the product's details, the store's purchase screen, the signature
 * check, the passport server's record of it and its consumption. Anything short of that cancels.
 */
public class IabPayment implements IabHelper.OnIabPurchaseFinishedListener {
    private static final String TAG = "SDK IabPayment";
    /**
     * The request code that the purchase screen is started with and that handleActivityResult
     * matches.
     */
    private static final int REQUEST_PURCHASE = 10001;
    /**
     * The purchase in progress; each payWithProductID replaces it, and finish clears it.
     */
    private static IabPayment instance;

    private final Activity mContext;
    private final IabHelper mHelper;
    private final String mSvrId;
    private final String mMark;
    private final int mLevel;
    private final SDKTxwyPassport.PaymentListener mListener;
    /**
     * Set when the product lookup answers; it is what onPayment reports.
     */
    private SkuDetails mSkuDetails;

    private IabPayment(Activity ctx, String svrId, String mark, int level, SDKTxwyPassport.PaymentListener listener) {
        mContext = ctx;
        mHelper = new IabHelper(ctx, CometUtility.getIABPubkey(ctx));
        mSvrId = svrId;
        mMark = mark;
        mLevel = level;
        mListener = listener;
    }

    /**
     * The running purchase, or null.
     */
    public static IabPayment getInstance() {
        return instance;
    }

    public static void payWithProductID(Activity ctx, String productid, String svrId, String mark, int level, SDKTxwyPassport.PaymentListener listener) {
        final IabPayment payment = new IabPayment(ctx, svrId, mark, level, listener);
        instance = payment;
        ProductQuery.queryProduct(ctx, productid, new ProductQuery.ProductQueryListener() {
            @Override
            public void onQuery(List<SkuDetails> details) {
                if (details == null || details.isEmpty()) {
                    payment.finish(null);
                } else {
                    payment.mSkuDetails = details.get(0);
                    // mMark also travels to the store as the purchase's extra data.
                    payment.mHelper.launchPurchaseFlow(payment.mContext, payment.mSkuDetails.getSku(), REQUEST_PURCHASE, payment, payment.mMark);
                }
            }
        });
    }

    /**
     * True when the result belonged to this purchase, in which case the caller should not handle
     * it further.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, final Purchase purchase) {
        LogUtil.d(TAG, "purchase finished: " + result);
        // A cancelled screen, a bad signature or unreadable data all end here.
        if (result.isFailure()) {
            finish(null);
            return;
        }
        Map<String, String> form = new HashMap<String, String>();
        form.put("svrId", mSvrId);
        form.put("mark", mMark);
        form.put("level", String.valueOf(mLevel));
        // The store's JSON and signature are sent as the store returned them.
        form.put("purchase_data", purchase.getOriginalJson());
        form.put("signature", purchase.getSignature());
        CometPassport.model().request(mContext, "/pay/google", form, new CometPassport.Answer() {
            @Override
            public void onAnswer(JSONObject answer) {
                // Consumed only once the server has answered without an error.
                mHelper.consume(purchase);
                finish(mSkuDetails);
            }
        });
    }

    private void finish(SkuDetails paid) {
        // Cleared before the listener runs, so a listener that starts a new payment keeps the new
        // instance.
        instance = null;
        if (paid == null) {
            mListener.onCancel();
        } else {
            mListener.onPayment(paid);
        }
    }
}
