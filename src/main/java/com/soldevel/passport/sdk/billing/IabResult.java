package com.soldevel.passport.sdk.billing;

/**
 * The store's answer to a billing call: its response code (0 is success).
 */
public class IabResult {
    private final int mResponse;

    public IabResult(int response) {
        mResponse = response;
    }

    public boolean isFailure() {
        // Every code but OK is a failure, the player's cancel included.
        return mResponse != IabHelper.OK;
    }

    @Override
    public String toString() {
        return "IabResult: " + mResponse;
    }
}
