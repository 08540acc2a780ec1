/*
 * Fills its parent with a white page holding one dark-grey line of localized text, centred both
 * ways and sized for the device from the 1080p design.
 */
package com.soldevel.passport.xdsdk.ui;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.utils.TxwyLayout;

/**
 * The full-screen "no network" notice that a page shows when it can't load.
 */
public class TxwyNoNetworkLayout extends RelativeLayout {
    public TxwyNoNetworkLayout(Activity context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        TextView text = new TextView(context);
        text.setText(XDHelper.string(context, "NO_NETWORK"));
        text.setTextColor(Color.DKGRAY);
        text.setGravity(Gravity.CENTER);
        // getFontSize returns pixels, so the unit must be PX: with a short side of 720 px, 45
        // becomes 45*720/1080 = 30 px.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(45));
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(text, params);
    }
}
