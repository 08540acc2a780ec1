package com.soldevel.passport.sdk.billing;

// TODO(issue 5): the products the store knows.
public class Inventory {
    public SkuDetails getSkuDetails(String sku) {
        return null;
    }
}
