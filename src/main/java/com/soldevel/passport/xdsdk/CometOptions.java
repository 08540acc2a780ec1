package com.soldevel.passport.xdsdk;

import com.soldevel.passport.sdk.SDKTxwyPassport;

/**
 * Holds only static state shared between the game and MainActivity.
 */
public class CometOptions {
    /**
     * The game's listener of the running web payment; MainActivity's pages report to it.
     */
    public static SDKTxwyPassport.PaymentListener m_payment_delegete;
}
