/*
 * Stacks a phone input, a code input and a submit button through the inherited form helpers. The
 * get-code button goes inside the phone row that addInput returns, not into a row of its own.
 */
package com.soldevel.passport.xdsdk.ui;

import android.app.Activity;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.soldevel.passport.xdsdk.utils.TxwyLayout;

/**
 * The v4 phone sign-in screen: the phone with its "get code" button, the SMS code, submit.
 */
public class TxwyVerifyCodeLayout extends TxwyFormLayout {
    public TxwyVerifyCodeLayout(Activity context) {
        super(context, "v4_txwy_xd_login_main_bg", "v4_txwy_xd_login_icon");
        RelativeLayout phoneRow = addInput("et_input_phone", "TXWY_XD_INPUT_PHONE", "v4_txwy_login_phonenumber");
        Button getCode = button("btn_get_code", "TXWY_XD_GET_CODE", "v4_txwy_xd_round_register_button");
        // Full row height, with the width scaled by the long side: 240 px on a 1920 px screen, 160
        // px on a 1280 px one.
        LayoutParams getCodeParams = new LayoutParams(TxwyLayout.L1080P.w(240), LayoutParams.MATCH_PARENT);
        getCodeParams.addRule(ALIGN_PARENT_RIGHT);
        phoneRow.addView(getCode, getCodeParams);
        addInput("et_input_code", "TXWY_XD_INPUT_CODE", "v4_txwy_login_account_ico_pwd");
        addRow(button("btn_phone_submit", "TXWY_XD_LOGIN", "v4_txwy_xd_round_button"),
                below(LayoutParams.MATCH_PARENT, 96, 30));
    }
}
