package com.soldevel.passport.sdk.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The products the store knows, by SKU.
 */
public class Inventory {
    final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();

    public SkuDetails getSkuDetails(String sku) {
        // Null for a SKU the store didn't return.
        return mSkuMap.get(sku);
    }
}
