package com.soldevel.passport.sdk.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details, from the store or from the server's inventory.
 */
public class SkuDetails {
    private final String mJson;
    private final String mSku;
    private final long mPriceAmountMicros;
    private final String mCurrencyCode;

    /**
     * An empty product, for a payment that carries no product details.
     */
    public SkuDetails() {
        // "{}" so that toString shows an empty object.
        mJson = "{}";
        mSku = "";
        mPriceAmountMicros = 0;
        mCurrencyCode = "";
    }

    public SkuDetails(String json) throws JSONException {
        mJson = json;
        JSONObject o = new JSONObject(json);
        mSku = o.optString("productId");
        // Missing fields give "" and 0.
        mPriceAmountMicros = o.optLong("price_amount_micros");
        mCurrencyCode = o.optString("price_currency_code");
    }

    public String getSku() {
        return mSku;
    }

    /**
     * The price in the currency's units.
     */
    public Number getAmount() {
        // For example, 990000 micros give 0.99.
        return mPriceAmountMicros / 1000000.0;
    }

    public String getCur() {
        return mCurrencyCode;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + mJson;
    }
}
