/*
 * Keeps a purchase's JSON and signature as received and reads its purchaseToken once at
 * construction; JSON without that key throws JSONException, so every Purchase has a token.
 */
package com.soldevel.passport.sdk.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase the store made, as it signed it.
 */
public class Purchase {
    private final String mOriginalJson;
    private final String mSignature;
    private final String mToken;

    public Purchase(String json, String signature) throws JSONException {
        mOriginalJson = json;
        mSignature = signature;
        mToken = new JSONObject(json).getString("purchaseToken");
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    public String getToken() {
        return mToken;
    }
}
