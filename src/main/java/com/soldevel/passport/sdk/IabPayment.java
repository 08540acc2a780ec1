package com.soldevel.passport.sdk;

import android.app.Activity;
import android.content.Intent;

// TODO(issue 5): a purchase in the store.
public class IabPayment {
    public static IabPayment getInstance() {
        return null;
    }

    public static void payWithProductID(Activity ctx, String productid, String svrId, String mark, int level, SDKTxwyPassport.PaymentListener listener) {
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
