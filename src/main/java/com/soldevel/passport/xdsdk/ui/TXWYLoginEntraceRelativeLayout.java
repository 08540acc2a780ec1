/*
 * Builds, entirely in code, a full-screen login entry screen: a centered panel with a close box, a
 * logo, social sign-in buttons and a bottom bar holding guest and account entries, plus an empty
 * full-size FrameLayout on top. The constructor applies the shared background and size, then runs
 * one of two builders chosen by Utils.isHorizontal. The builders only create and place views and
 * set no click handlers. Every view given an id takes it from a named id resource through
 * XDHelper.getIdentifier, and both builders use the same names, so an id marks the same role in
 * either orientation. Only the landscape builder reads configuration values, and they change which
 * buttons appear.
 */
package com.soldevel.passport.xdsdk.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.utils.TxwyLayout;
import com.soldevel.passport.xdsdk.utils.Utils;

@Deprecated
public class TXWYLoginEntraceRelativeLayout extends RelativeLayout {
    /**
     * The Activity passed to the constructor. Every view creation and resource lookup in the
     * builders uses it, so it must be assigned before initBase runs.
     */
    private Activity context;

    /**
     * Order matters here: the field is set first because initBase and both builders read it.
     * Orientation is checked only at construction, and just one of the two builders runs.
     */
    public TXWYLoginEntraceRelativeLayout(Activity context) {
        super(context);
        this.context = context;
        initBase();
        if (Utils.isHorizontal(context)) {
            // 横屏
            initHorizontalView();
        } else {
            // 竖屏
            initPortraitView();
        }
    }

    private void initBase() {
        // Sets MATCH_PARENT on both axes as the root's own params, which a parent uses when it
        // adds this view without supplying params.
        setBackgroundResource(XDHelper.getIdentifier(context, "txwy_main_activity_bg", "drawable"));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(lp);
    }

    /**
     * 横屏界面
     */
    private void initHorizontalView() {
        // 最外层布局
        RelativeLayout contentLayout = new RelativeLayout(context);
        // Panel sizes go through TxwyLayout.L1080P.w and h: 1000 by 670 units in landscape and 960
        // by 764 in portrait. CENTER_IN_PARENT centers the panel in the root.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(TxwyLayout.L1080P.w(1000), TxwyLayout.L1080P.h(670));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentLayout.setId(XDHelper.getIdentifier(context, "rl_main", "id"));
        contentLayout.setBackgroundResource(XDHelper.getIdentifier(context, "txwy_xd_round_mainbg", "drawable"));
        // Makes the panel slightly translucent, so the root background shows through at 3%.
        contentLayout.setAlpha(0.97f);
        addView(contentLayout, layoutParams);

        // 关闭按钮
        RelativeLayout closeLayout = new RelativeLayout(context);
        // The close box is 76 by 76 units, pinned to the panel's top-right corner. The 36-unit
        // icon is centered inside it, which leaves 20 units on each side. The id goes on the box,
        // not on the icon.
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(TxwyLayout.L1080P.w(76), TxwyLayout.L1080P.h(76));
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeLayout.setId(XDHelper.getIdentifier(context, "btn_close", "id"));
        contentLayout.addView(closeLayout, layoutParams1);

        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(TxwyLayout.L1080P.w(36), TxwyLayout.L1080P.h(36));
        layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
        ImageView closeImg = new ImageView(context);
        closeImg.setImageResource(XDHelper.getIdentifier(context, "txwy_xd_btn_close", "drawable"));
        closeLayout.addView(closeImg, layoutParams2);


        // 图片logo
        ImageView logoImg = new ImageView(context);
        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(TxwyLayout.L1080P.w(528), TxwyLayout.L1080P.h(120));
        layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams3.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The buttons below are placed BELOW this logo by its id, so the id must be set before
        // layout. The top margin is 45 here and 60 in portrait.
        layoutParams3.topMargin = TxwyLayout.L1080P.h(45);
        logoImg.setId(XDHelper.getIdentifier(context, "iv_logo", "id"));
        logoImg.setImageResource(XDHelper.getIdentifier(context, "v3_txwy_main_logo", "drawable"));
        contentLayout.addView(logoImg, layoutParams3);


        // Any value other than exactly "twitter" builds the Facebook button instead, including
        // null, because TextUtils.equals accepts nulls. Only one of the two buttons is ever
        // created, and each has its own id.
        String loginTypeEntry = XDHelper.getFacebookOrTwitter(context, "txwy_login_facebook_or_twitter");
        // Declared without values because each branch assigns only one of them. layoutParams4 is
        // later reassigned to a new object for the guest entry, which leaves the params already
        // handed to the button unchanged.
        RelativeLayout.LayoutParams layoutParams4;
        RelativeLayout.LayoutParams layoutParams5;
        if (TextUtils.equals(loginTypeEntry, "twitter")) {
            // twitter登录
            ImageView twitterImg = new ImageView(context);
            layoutParams5 = new RelativeLayout.LayoutParams(TxwyLayout.L1080P.w(660), TxwyLayout.L1080P.h(110));
            layoutParams5.addRule(RelativeLayout.BELOW, logoImg.getId());
            layoutParams5.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams5.topMargin = TxwyLayout.L1080P.h(34);
            twitterImg.setId(XDHelper.getIdentifier(context, "iv_twitter_login", "id"));
            twitterImg.setImageResource(XDHelper.getIdentifier(context, "txwy_xd_btn_twitter", "drawable"));
            contentLayout.addView(twitterImg, layoutParams5);
        } else {
            // facebook登录
            ImageView facebookImg = new ImageView(context);
            layoutParams4 = new RelativeLayout.LayoutParams(TxwyLayout.L1080P.w(660), TxwyLayout.L1080P.h(110));
            layoutParams4.addRule(RelativeLayout.BELOW, logoImg.getId());
            layoutParams4.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams4.topMargin = TxwyLayout.L1080P.h(34);
            facebookImg.setId(XDHelper.getIdentifier(context, "iv_fb_login", "id"));
            facebookImg.setImageResource(XDHelper.getIdentifier(context, "txwy_xd_btn_facebook", "drawable"));
            contentLayout.addView(facebookImg, layoutParams4);
        }

        // google登录
        ImageView googleImg = new ImageView(context);
        // Anchored to the logo rather than to the first button, because that button's id differs
        // by branch. Both buttons sit BELOW the logo with margins of 34 and 179. With a 110-unit
        // button height, that leaves a 35-unit gap between them (179 - 34 - 110).
        RelativeLayout.LayoutParams layoutParams7 = new RelativeLayout.LayoutParams(TxwyLayout.L1080P.w(660), TxwyLayout.L1080P.h(110));
        layoutParams7.addRule(RelativeLayout.BELOW, logoImg.getId());
        layoutParams7.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams7.topMargin = TxwyLayout.L1080P.h(179);
        googleImg.setId(XDHelper.getIdentifier(context, "iv_gg_login", "id"));
        googleImg.setImageResource(XDHelper.getIdentifier(context, "txwy_xd_btn_google", "drawable"));
        contentLayout.addView(googleImg, layoutParams7);

        //最底部的横条
        RelativeLayout bottomLayout = new RelativeLayout(context);
        // Spans the panel width and is 120 units tall at the panel bottom. In landscape it starts
        // at 550 of the 670-unit panel, after the Google button ends at 454 (45 + 120 + 179 +
        // 110).
        RelativeLayout.LayoutParams layoutParams6 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, TxwyLayout.L1080P.h(120));
        layoutParams6.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        bottomLayout.setBackgroundResource(XDHelper.getIdentifier(context, "txwy_xd_round_mainbg_bottom", "drawable"));
        contentLayout.addView(bottomLayout, layoutParams6);

        // Only the exact string "false" hides the account entry. Null or any other value keeps it
        // shown.
        String showAccountEntry = XDHelper.getThirdParty(context, "txwy_show_account_entry");
        boolean isShowEntry = true;
        if (TextUtils.equals(showAccountEntry, "false")) {
            isShowEntry = false;
        }

        //游客登录
        ImageView guestLoginImg = new ImageView(context);
        // A fresh params object for the guest entry. When the account entry is shown, the guest
        // entry sits at the bar's left with a 50-unit margin. When it is hidden, the guest entry
        // is centered horizontally on its own.
        layoutParams4 = new RelativeLayout.LayoutParams(TxwyLayout.L1080P.w(340), TxwyLayout.L1080P.h(42));
        layoutParams4.addRule(RelativeLayout.CENTER_VERTICAL);
        if (isShowEntry) {
            layoutParams4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams4.leftMargin = TxwyLayout.L1080P.h(50);
        } else {
            layoutParams4.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        guestLoginImg.setId(XDHelper.getIdentifier(context, "iv_guest_login", "id"));
        guestLoginImg.setImageResource(XDHelper.getIdentifier(context, "v2_txwy_retrieve_guest", "drawable"));
        bottomLayout.addView(guestLoginImg, layoutParams4);


        //账号登录
        ImageView accountLoginImg = new ImageView(context);
        // When hidden, the view is still added with its id but set to GONE, so it takes no space
        // and the centered guest entry stays centered.
        if (!isShowEntry) {
            accountLoginImg.setVisibility(GONE);
        }
        RelativeLayout.LayoutParams layoutParams5_1 = new RelativeLayout.LayoutParams(TxwyLayout.L1080P.w(340), TxwyLayout.L1080P.h(42));
        layoutParams5_1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams5_1.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams5_1.rightMargin = TxwyLayout.L1080P.h(50);
        accountLoginImg.setId(XDHelper.getIdentifier(context, "iv_login", "id"));
        accountLoginImg.setImageResource(XDHelper.getIdentifier(context, "v2_txwy_retrieve_txwy", "drawable"));
        bottomLayout.addView(accountLoginImg, layoutParams5_1);

        // Added last to the root, so it is drawn above the panel and covers the whole root. It
        // stays empty here and carries the fl_content id.
        FrameLayout frameLayout = new FrameLayout(context);
        RelativeLayout.LayoutParams frameLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        frameLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        frameLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        frameLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        frameLayout.setId(XDHelper.getIdentifier(context, "fl_content", "id"));
        addView(frameLayout, frameLayoutParams);

    }

    /**
     * 竖屏界面
     */
    private void initPortraitView() {

        // 最外层布局
        RelativeLayout contentLayout = new RelativeLayout(context);
        // Portrait reads neither configuration value. It always builds the Facebook and Google
        // buttons and always shows both bottom entries.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(TxwyLayout.L1080P.w(960), TxwyLayout.L1080P.h(764));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentLayout.setId(XDHelper.getIdentifier(context, "rl_main", "id"));
        contentLayout.setBackgroundResource(XDHelper.getIdentifier(context, "txwy_xd_round_mainbg", "drawable"));
        contentLayout.setAlpha(0.97f);
        addView(contentLayout, layoutParams);

        // 关闭按钮
        RelativeLayout closeLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(TxwyLayout.L1080P.w(76), TxwyLayout.L1080P.h(76));
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeLayout.setId(XDHelper.getIdentifier(context, "btn_close", "id"));
        contentLayout.addView(closeLayout, layoutParams1);

        ImageView closeImg = new ImageView(context);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(TxwyLayout.L1080P.w(36), TxwyLayout.L1080P.h(36));
        layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
        closeImg.setImageResource(XDHelper.getIdentifier(context, "txwy_xd_btn_close", "drawable"));
        closeLayout.addView(closeImg, layoutParams2);

        // 图片logo
        ImageView logoImg = new ImageView(context);
        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(TxwyLayout.L1080P.w(528), TxwyLayout.L1080P.h(120));
        layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams3.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams3.topMargin = TxwyLayout.L1080P.h(60);
        logoImg.setId(XDHelper.getIdentifier(context, "iv_logo", "id"));
        logoImg.setImageResource(XDHelper.getIdentifier(context, "v3_txwy_main_logo", "drawable"));
        contentLayout.addView(logoImg, layoutParams3);

        // facebook登录
        ImageView facebookImg = new ImageView(context);
        // Buttons are 680 by 115 units here, and the Facebook button sits 80 units below the logo.
        RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(TxwyLayout.L1080P.w(680), TxwyLayout.L1080P.h(115));
        layoutParams4.addRule(RelativeLayout.BELOW, logoImg.getId());
        layoutParams4.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams4.topMargin = TxwyLayout.L1080P.h(80);
        facebookImg.setId(XDHelper.getIdentifier(context, "iv_fb_login", "id"));
        facebookImg.setImageResource(XDHelper.getIdentifier(context, "txwy_xd_btn_facebook", "drawable"));
        contentLayout.addView(facebookImg, layoutParams4);

        // google登录
        ImageView googleImg = new ImageView(context);
        RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(TxwyLayout.L1080P.w(680), TxwyLayout.L1080P.h(115));
        // Anchored BELOW the Facebook button, unlike in landscape. The 40-unit gap therefore holds
        // even if the Facebook button's height changes.
        layoutParams5.addRule(RelativeLayout.BELOW, facebookImg.getId());
        layoutParams5.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams5.topMargin = TxwyLayout.L1080P.h(40);
        googleImg.setId(XDHelper.getIdentifier(context, "iv_gg_login", "id"));
        googleImg.setImageResource(XDHelper.getIdentifier(context, "txwy_xd_btn_google", "drawable"));
        contentLayout.addView(googleImg, layoutParams5);

        //最底部的横条
        RelativeLayout bottomLayout = new RelativeLayout(context);
        // Starts at 644 of the 764-unit panel. The Google button ends at 530 (60 + 120 + 80 + 115
        // + 40 + 115), so the two do not overlap.
        RelativeLayout.LayoutParams layoutParams6 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, TxwyLayout.L1080P.h(120));
        layoutParams6.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomLayout.setBackgroundResource(XDHelper.getIdentifier(context, "txwy_xd_round_mainbg_bottom", "drawable"));
        contentLayout.addView(bottomLayout, layoutParams6);

        //游客登录
        ImageView guestLoginImg = new ImageView(context);
        RelativeLayout.LayoutParams layoutParams7 = new RelativeLayout.LayoutParams(TxwyLayout.L1080P.w(340), TxwyLayout.L1080P.h(42));
        layoutParams7.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams7.addRule(RelativeLayout.CENTER_VERTICAL);
        // Guest and account entries sit at opposite ends of the bar with 80-unit margins, against
        // 50 in landscape.
        layoutParams7.leftMargin = TxwyLayout.L1080P.h(80);
        guestLoginImg.setId(XDHelper.getIdentifier(context, "iv_guest_login", "id"));
        guestLoginImg.setImageResource(XDHelper.getIdentifier(context, "v2_txwy_retrieve_guest", "drawable"));
        bottomLayout.addView(guestLoginImg, layoutParams7);

        //账号登录
        ImageView accountLoginImg = new ImageView(context);
        RelativeLayout.LayoutParams layoutParams8 = new RelativeLayout.LayoutParams(TxwyLayout.L1080P.w(340), TxwyLayout.L1080P.h(42));
        layoutParams8.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams8.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams8.rightMargin = TxwyLayout.L1080P.h(80);
        accountLoginImg.setId(XDHelper.getIdentifier(context, "iv_login", "id"));
        accountLoginImg.setImageResource(XDHelper.getIdentifier(context, "v2_txwy_retrieve_txwy", "drawable"));
        bottomLayout.addView(accountLoginImg, layoutParams8);

        // The same full-size overlay as in landscape, with the same fl_content id. It is added
        // after the panel so it draws on top.
        FrameLayout frameLayout = new FrameLayout(context);
        RelativeLayout.LayoutParams frameLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        frameLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        frameLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        frameLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        frameLayout.setId(XDHelper.getIdentifier(context, "fl_content", "id"));
        addView(frameLayout, frameLayoutParams);
    }

}
