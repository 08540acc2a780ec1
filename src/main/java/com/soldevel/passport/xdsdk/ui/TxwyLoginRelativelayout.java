/*
 * Builds a deprecated sign-in form entirely in code. The inherited form helpers stack the inputs,
 * the submit button and the forgotten-password label as rows. The last row is a nested
 * RelativeLayout assembled by hand. In it the label hugs the left edge, Google is pinned to the
 * right, and a second small button sits left of Google. Which network that second button belongs
 * to is read from a stored setting in the constructor, so the choice is fixed for the life of the
 * view.
 */
package com.soldevel.passport.xdsdk.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.utils.TxwyLayout;

/**
 * The v3 account screen, like the v4 one (same ids) but without a register button: name,
 * password, sign-in, forgotten password, and the small social buttons.
 */
@Deprecated
public class TxwyLoginRelativelayout extends TxwyFormLayout {
    public TxwyLoginRelativelayout(Activity context) {
        super(context, "txwy_xd_round_mainbg", "v3_txwy_main_logo");
        addInput("et_input_username", "TXWY_XD_INPUT_USERNAME", "v4_txwy_login_account_ico_user");
        addInput("et_input_password", "TXWY_XD_INPUT_PASSWORD", "v4_txwy_login_account_ico_pwd");
        addRow(button("btn_submit", "TXWY_XD_LOGIN", "txwy_xd_round_button"), below(LayoutParams.MATCH_PARENT, 96, 30));
        addRow(label("tv_forget_password", "TXWY_XD_FORGET_PASSWORD"), below(LayoutParams.WRAP_CONTENT, 45, 20));

        // As on the v4 screen: Google at the right, Facebook or Twitter left of it.
        RelativeLayout social = new RelativeLayout(context);
        addRow(social, below(LayoutParams.MATCH_PARENT, 64, 20));
        LayoutParams thirdParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // With no horizontal rule the label stays at the row's left edge; CENTER_VERTICAL only
        // lines it up with the buttons.
        thirdParams.addRule(CENTER_VERTICAL);
        social.addView(label(null, "TXWY_XD_THIRD_LOGIN"), thirdParams);

        Button google = smallButton("btn_gg_login", "v4_txwy_xd_btn_small_google");
        // Sizes scale from a 1920x1080 design: on a 2400x1080 screen w(66) is 66*2400/1920 = 82 px
        // wide, and h(64) stays 64 px.
        LayoutParams googleParams = new LayoutParams(TxwyLayout.L1080P.w(66), TxwyLayout.L1080P.h(64));
        googleParams.addRule(ALIGN_PARENT_RIGHT);
        social.addView(google, googleParams);

        // TextUtils.equals handles null, so a missing value or any value other than "twitter"
        // shows the Facebook button.
        boolean twitter = TextUtils.equals(XDHelper.getFacebookOrTwitter(context, "txwy_login_facebook_or_twitter"), "twitter");
        LayoutParams otherParams = new LayoutParams(TxwyLayout.L1080P.w(66), TxwyLayout.L1080P.h(64));
        // LEFT_OF can refer to google only because smallButton gave it an id; rightMargin keeps a
        // scaled gap between the two icons.
        otherParams.addRule(LEFT_OF, google.getId());
        otherParams.rightMargin = TxwyLayout.L1080P.w(39);
        social.addView(twitter ? smallButton("btn_twitter_login", "v4_txwy_xd_btn_small_twitter")
                : smallButton("btn_fb_login", "v4_txwy_xd_btn_small_facebook"), otherParams);
    }

    private Button smallButton(String id, String icon) {
        Button button = new Button(context);
        // The id is resolved from the resource name at runtime, so both small buttons get ids that
        // depend on the names passed in.
        button.setId(XDHelper.getIdentifier(context, id, "id"));
        button.setBackgroundResource(XDHelper.getIdentifier(context, icon, "drawable"));
        return button;
    }
}
