/*
 * Stacks a username input, a password input and a register button through the inherited form
 * helpers. The inputs reuse the ids and icons of the sign-in forms, while the button gets its own
 * id.
 */
package com.soldevel.passport.xdsdk.ui;

import android.app.Activity;

/**
 * The v4 register screen: name, password and submit.
 */
public class TxwyRegisterLayout extends TxwyFormLayout {
    public TxwyRegisterLayout(Activity context) {
        super(context, "v4_txwy_xd_login_main_bg", "v4_txwy_xd_login_icon");
        addInput("et_input_username", "TXWY_XD_INPUT_USERNAME", "v4_txwy_login_account_ico_user");
        addInput("et_input_password", "TXWY_XD_INPUT_PASSWORD", "v4_txwy_login_account_ico_pwd");
        addRow(button("btn_register_submit", "TXWY_XD_REGISTER", "v4_txwy_xd_round_register_button"),
                below(LayoutParams.MATCH_PARENT, 96, 30));
    }
}
