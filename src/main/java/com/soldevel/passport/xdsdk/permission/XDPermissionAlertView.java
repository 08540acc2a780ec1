/*
 * Builds a full-screen alert layout in code: a logo at the top left, a bold title to its right, a
 * rounded OK button pinned to the bottom centre, and a content text stretched between the title
 * and the button. The constructor lays out every child at once, so the setters can be called right
 * after construction to fill in the texts and attach the button's click handling. All sizes,
 * margins and font sizes come from TxwyLayout.L1080P, and both drawables are looked up by resource
 * name through XDHelper.getIdentifier.
 */
package com.soldevel.passport.xdsdk.permission;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.utils.TxwyLayout;

/**
 * Describe: 权限申请对话框
 */
public class XDPermissionAlertView extends RelativeLayout {
    /**
     * These fixed ids are what the RIGHT_OF, ALIGN_TOP, ABOVE and BELOW rules refer to, so the
     * four values must stay distinct within this layout.
     */
    private final int IMAGE_ID = 100000001;
    private final int TITLE_ID = 100000002;
    private final int CONTENT_ID = 100000003;
    private final int OK_ID = 100000004;
    private TextView titleTextView;
    private TextView contentView;
    private TextView okTextView;

    public XDPermissionAlertView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // MATCH_PARENT on both axes lets the ALIGN_PARENT_BOTTOM rule put the OK button at the
        // bottom edge of whatever container holds this view.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.setLayoutParams(layoutParams);

        ImageView xdLogoImg = new ImageView(getContext());
        // The drawable is found by name and type at runtime rather than through a generated
        // resource constant.
        xdLogoImg.setBackgroundResource(XDHelper.getIdentifier(getContext(), "txwy_xd_logo", "drawable"));
        xdLogoImg.setId(IMAGE_ID);
        LayoutParams leftParams = new LayoutParams(TxwyLayout.L1080P.w(334), TxwyLayout.L1080P.h(226));
        leftParams.leftMargin = TxwyLayout.L1080P.h(138);
        leftParams.topMargin = TxwyLayout.L1080P.h(160);
        addView(xdLogoImg, leftParams);

        titleTextView = new TextView(getContext());
        titleTextView.setId(TITLE_ID);
        titleTextView.getPaint().setFakeBoldText(true);
        titleTextView.setTextColor(Color.BLACK);
        titleTextView.setGravity(Gravity.CENTER_VERTICAL);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(50));
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The title sits to the right of the logo with its top edge level with the logo's top
        // edge.
        titleParams.addRule(RelativeLayout.RIGHT_OF, xdLogoImg.getId());
        titleParams.addRule(RelativeLayout.ALIGN_TOP, xdLogoImg.getId());
        titleParams.leftMargin = TxwyLayout.L1080P.h(80);
        titleParams.rightMargin = TxwyLayout.L1080P.h(158);
        addView(titleTextView, titleParams);

        okTextView = new TextView(getContext());
        okTextView.setId(OK_ID);
        okTextView.setTextColor(Color.WHITE);
        okTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(55));
        okTextView.setGravity(Gravity.CENTER);
        okTextView.setBackgroundResource(XDHelper.getIdentifier(getContext(), "txwy_xd_round_button", "drawable"));
        LayoutParams tParams = new LayoutParams(TxwyLayout.L1080P.w(415), TxwyLayout.L1080P.h(115));
        // The OK button is anchored to the parent's bottom edge and centred horizontally, no
        // matter how long the other texts are.
        tParams.addRule(ALIGN_PARENT_BOTTOM);
        tParams.addRule(CENTER_HORIZONTAL);
        tParams.bottomMargin = TxwyLayout.L1080P.h(70);
        addView(okTextView, tParams);

        contentView = new TextView(getContext());
        contentView.setId(CONTENT_ID);
        contentView.setTextColor(Color.BLACK);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(40));
        LayoutParams contentParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // With ABOVE the button and BELOW the title, the content text fills the space between
        // them, so long text is bounded by the button and cannot run underneath it.
        contentParams.addRule(RelativeLayout.ABOVE, okTextView.getId());
        contentParams.addRule(RelativeLayout.BELOW, titleTextView.getId());
        contentParams.addRule(RelativeLayout.RIGHT_OF, xdLogoImg.getId());
        contentParams.topMargin = TxwyLayout.L1080P.h(20);
        contentParams.leftMargin = TxwyLayout.L1080P.h(80);
        contentParams.rightMargin = TxwyLayout.L1080P.h(158);
        addView(contentView, contentParams);
    }

    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    public void setOkBtnTextView(String text) {
        okTextView.setText(text);
    }

    /**
     * The listener is set on the OK text view, so a tap anywhere on its rounded background
     * triggers it. This class adds no other click handling, so anything that should happen on OK,
     * including closing, is up to the caller's listener.
     */
    public void setOkOnClickListener(View.OnClickListener listener) {
        okTextView.setOnClickListener(listener);
    }
}
