package com.soldevel.passport.sdk.billing;

// TODO(issue 5): the billing answers.
public class IabResult {
    public boolean isFailure() {
        return true;
    }
}
