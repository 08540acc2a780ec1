/*
 * Builds the shared panel in code. The constructor makes a transparent, full-screen root holding a
 * centred panel, two 76-unit corner tap areas with the ids btn_back and btn_close, and the logo
 * with id iv_logo. Subclasses then add rows with addRow or addInput, and each row is placed below
 * the one before it through the last field, so rows must be added from the top down. Views get
 * their ids by resource name, so other code can find them with findViewById. button and label only
 * create views; callers place them with below and addRow.
 */
package com.soldevel.passport.xdsdk.ui;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.utils.TxwyLayout;
import com.soldevel.passport.xdsdk.wight.ClearableEditText;

/**
 * The panel that the v3 account screen, the register screen and the phone screen share, laid
 * out like TxwyLoginAcountLayout: transparent and full-screen, a centred 1000 x 670 panel with
 * back and close at its top corners and the logo, then rows added from the top down.
 */
abstract class TxwyFormLayout extends RelativeLayout {
    protected final Activity context;
    protected final RelativeLayout panel;
    /** The view that the next row hangs below. */
    private View last;

    TxwyFormLayout(Activity context, String background, String logo) {
        super(context);
        this.context = context;
        setBackgroundColor(Color.TRANSPARENT);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        panel = new RelativeLayout(context);
        panel.setBackgroundResource(XDHelper.getIdentifier(context, background, "drawable"));
        // Sizes are design units that TxwyLayout.L1080P's w and h convert, for width and height
        // respectively.
        LayoutParams panelParams = new LayoutParams(TxwyLayout.L1080P.w(1000), TxwyLayout.L1080P.h(670));
        panelParams.addRule(CENTER_IN_PARENT);
        addView(panel, panelParams);

        // The 76-unit corner containers carry the ids; the icons centred inside them have
        // different sizes, 21x39 for back and 36x36 for close.
        addCorner("btn_back", "v4_txwy_xd_btn_back", ALIGN_PARENT_LEFT, 21, 39);
        addCorner("btn_close", "txwy_xd_btn_close", ALIGN_PARENT_RIGHT, 36, 36);

        ImageView logoView = new ImageView(context);
        logoView.setId(XDHelper.getIdentifier(context, "iv_logo", "id"));
        logoView.setImageResource(XDHelper.getIdentifier(context, logo, "drawable"));
        LayoutParams logoParams = new LayoutParams(TxwyLayout.L1080P.w(600), TxwyLayout.L1080P.h(120));
        logoParams.addRule(ALIGN_PARENT_TOP);
        logoParams.addRule(CENTER_HORIZONTAL);
        logoParams.topMargin = TxwyLayout.L1080P.h(30);
        panel.addView(logoView, logoParams);
        // The logo starts the chain of rows, so the first row added sits below it.
        last = logoView;
    }

    /**
     * side is a RelativeLayout rule such as ALIGN_PARENT_LEFT or ALIGN_PARENT_RIGHT.
     */
    private void addCorner(String id, String icon, int side, int iconWidth, int iconHeight) {
        RelativeLayout corner = new RelativeLayout(context);
        corner.setId(XDHelper.getIdentifier(context, id, "id"));
        LayoutParams cornerParams = new LayoutParams(TxwyLayout.L1080P.w(76), TxwyLayout.L1080P.h(76));
        cornerParams.addRule(ALIGN_PARENT_TOP);
        cornerParams.addRule(side);
        panel.addView(corner, cornerParams);
        ImageView iconView = new ImageView(context);
        iconView.setImageResource(XDHelper.getIdentifier(context, icon, "drawable"));
        LayoutParams iconParams = new LayoutParams(TxwyLayout.L1080P.w(iconWidth), TxwyLayout.L1080P.h(iconHeight));
        iconParams.addRule(CENTER_IN_PARENT);
        corner.addView(iconView, iconParams);
    }

    /**
     * Places a view below the last row, 106 units in from the panel's sides.
     */
    protected LayoutParams below(int width, int height, int topMargin) {
        // width is used as given, so it is MATCH_PARENT or an already converted value; height and
        // the margins are design units converted here.
        LayoutParams params = new LayoutParams(width, TxwyLayout.L1080P.h(height));
        // The rule needs last to have an id; the logo has iv_logo, and addRow gives every row an
        // id.
        params.addRule(BELOW, last.getId());
        params.addRule(CENTER_HORIZONTAL);
        params.topMargin = TxwyLayout.L1080P.h(topMargin);
        // With MATCH_PARENT width, the two 106-unit margins leave the row 1000 - 212 = 788 units
        // wide.
        params.leftMargin = TxwyLayout.L1080P.w(106);
        params.rightMargin = TxwyLayout.L1080P.w(106);
        return params;
    }

    protected View addRow(View row, LayoutParams params) {
        // RelativeLayout's BELOW rule can only refer to a real id, so a row without one gets a
        // generated id for the next row to hang from.
        if (row.getId() == View.NO_ID) {
            row.setId(View.generateViewId());
        }
        panel.addView(row, params);
        last = row;
        return row;
    }

    /**
     * An input row: its icon, then the field that fills the rest of the row.
     */
    protected RelativeLayout addInput(String id, String hint, String icon) {
        RelativeLayout row = new RelativeLayout(context);
        row.setBackgroundResource(XDHelper.getIdentifier(context, "v4_txwy_xd_round_edittext", "drawable"));
        // below reads last at this point, the previous row, and addRow then makes this row the new
        // last.
        addRow(row, below(LayoutParams.MATCH_PARENT, 96, 20));

        View iconView = new View(context);
        // A generated id lets the field's RIGHT_OF rule refer to the icon.
        iconView.setId(View.generateViewId());
        iconView.setBackgroundResource(XDHelper.getIdentifier(context, icon, "drawable"));
        LayoutParams iconParams = new LayoutParams(TxwyLayout.L1080P.w(47), TxwyLayout.L1080P.h(50));
        iconParams.addRule(ALIGN_PARENT_LEFT);
        iconParams.addRule(CENTER_VERTICAL);
        iconParams.leftMargin = TxwyLayout.L1080P.w(40);
        row.addView(iconView, iconParams);

        ClearableEditText field = new ClearableEditText(context);
        field.setId(XDHelper.getIdentifier(context, id, "id"));
        field.setHint(XDHelper.string(context, hint));
        field.setSingleLine();
        field.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        field.setTextColor(0xffbebebe);
        field.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(40));
        field.setBackgroundColor(Color.TRANSPARENT);
        // MATCH_PARENT together with RIGHT_OF makes the field run from the icon's right edge to
        // the row's right edge.
        LayoutParams fieldParams = new LayoutParams(LayoutParams.MATCH_PARENT, TxwyLayout.L1080P.h(96));
        fieldParams.addRule(RIGHT_OF, iconView.getId());
        fieldParams.addRule(CENTER_VERTICAL);
        fieldParams.leftMargin = TxwyLayout.L1080P.w(40);
        row.addView(field, fieldParams);
        // Returns the row, not the field; code reaches the field by its id name.
        return row;
    }

    protected Button button(String id, String text, String background) {
        Button button = new Button(context);
        button.setId(XDHelper.getIdentifier(context, id, "id"));
        button.setBackgroundResource(XDHelper.getIdentifier(context, background, "drawable"));
        button.setTextColor(Color.WHITE);
        button.setText(XDHelper.string(context, text));
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(40));
        button.setGravity(Gravity.CENTER);
        button.setPadding(1, 1, 1, 1);
        return button;
    }

    protected TextView label(String id, String text) {
        TextView label = new TextView(context);
        // With a null id the label keeps NO_ID, and addRow generates one if the label is placed as
        // a row.
        if (id != null) {
            label.setId(XDHelper.getIdentifier(context, id, "id"));
        }
        label.setText(XDHelper.string(context, text));
        label.setTextColor(0xffb5b3b4);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(30));
        return label;
    }
}
