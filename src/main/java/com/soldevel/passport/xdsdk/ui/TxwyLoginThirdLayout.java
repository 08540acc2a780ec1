/*
 * Builds a full-screen login chooser view entirely in code for the given Activity. The constructor
 * runs initBase to style the root, then initView to fill a centered panel. The panel holds a close
 * button, a logo, one social login image (Twitter or Facebook, picked by a config value), a Google
 * image, a captioned divider, and a bottom row with guest and account entries. Sizes come from the
 * TxwyLayout.L1080P scaling helpers, and resources and ids are looked up by name through
 * XDHelper.getIdentifier. No click listeners are set here, so other code must find the views by
 * those named ids.
 */
package com.soldevel.passport.xdsdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.utils.ConfigInfoUtil;
import com.soldevel.passport.xdsdk.utils.TxwyLayout;

public class TxwyLoginThirdLayout extends RelativeLayout {

    /**
     * Used as the context for every child view and as the argument to each XDHelper lookup and
     * getResources call.
     */
    private Activity context;

    /**
     * initBase must run before initView so the root is styled and sized before the panel children
     * are added to it.
     */
    public TxwyLoginThirdLayout(Activity context) {
        super(context);
        this.context = context;
        initBase();
        initView();
    }

    private void initBase() {
        // The drawable is resolved by name at runtime rather than through a generated R constant.
        setBackgroundResource(XDHelper.getIdentifier(context,"txwy_main_activity_bg","drawable"));

        // FILL_PARENT is the older name for MATCH_PARENT. These params take effect if the parent
        // adds this view without supplying its own.
        LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        setLayoutParams(lp);
    }

    @SuppressLint("ResourceType")
    private void initView() {
        //登录主要画面RelativeLayout
        RelativeLayout rlMainYSDK = new RelativeLayout(context);
        // The panel is 1000 by 670 units of the 1080p design, scaled separately for width and
        // height.
        LayoutParams paramsMainYSDK = new LayoutParams(
                TxwyLayout.L1080P.w(1000),
                TxwyLayout.L1080P.h(670));
        paramsMainYSDK.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Gives the panel a named resource id so it can be located later with findViewById.
        rlMainYSDK.setId(XDHelper.getIdentifier(context,"rl_main","id"));
        //设置背景图
        rlMainYSDK.setBackgroundResource(XDHelper.getIdentifier(context,"v4_txwy_xd_login_main_bg","drawable"));
        addView(rlMainYSDK, paramsMainYSDK);

        //右上角关闭按钮RelativeLayout
        RelativeLayout rl_close =new RelativeLayout(context);
        // The 76-unit square container is the close button's touch area and carries the btn_close
        // id, while the 36-unit icon inside it is only the picture. A click handler therefore
        // belongs on the container id.
        LayoutParams params_rl_close = new LayoutParams(TxwyLayout.L1080P.w(76),TxwyLayout.L1080P.h(76));
        params_rl_close.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params_rl_close.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rl_close.setId(XDHelper.getIdentifier(context,"btn_close","id"));
        rlMainYSDK.addView(rl_close,params_rl_close);
        //关闭按钮
        LayoutParams params_iv_close = new LayoutParams(TxwyLayout.L1080P.w(36),TxwyLayout.L1080P.h(36));
        params_iv_close.addRule(RelativeLayout.CENTER_IN_PARENT);
        ImageView ivClose = new ImageView(context);
        ivClose.setImageResource(XDHelper.getIdentifier(context,"txwy_xd_btn_close","drawable"));
        rl_close.addView(ivClose,params_iv_close);


        ImageView ivLogno = new ImageView(context);
        LayoutParams params_iv_logo = new LayoutParams(TxwyLayout.L1080P.w(600),TxwyLayout.L1080P.h(120));
        params_iv_logo.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params_iv_logo.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params_iv_logo.topMargin=TxwyLayout.L1080P.h(30);
        // This id is needed because both social images below use a BELOW rule anchored to the
        // logo.
        ivLogno.setId(XDHelper.getIdentifier(context,"iv_logo","id"));
        ivLogno.setImageResource(XDHelper.getIdentifier(context,"v4_txwy_xd_login_icon","drawable"));
        rlMainYSDK.addView(ivLogno,params_iv_logo);


        // TextUtils.equals treats null safely, so a missing value or anything other than exactly
        // "twitter" falls through to the Facebook branch.
        String facebook_or_twitter = XDHelper.getFacebookOrTwitter(context,"txwy_login_facebook_or_twitter");
        if(TextUtils.equals(facebook_or_twitter,"twitter")) {
            //Twitter登录
            ImageView ivTwitterLogin = new ImageView(context);
            LayoutParams paramsTwitterLogin = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    TxwyLayout.L1080P.h(100));
            paramsTwitterLogin.addRule(RelativeLayout.BELOW, ivLogno.getId());
            paramsTwitterLogin.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // The Twitter image sits 34 units below the logo, while the Facebook branch uses 45.
            // The horizontal margins are scaled with h(), not w().
            paramsTwitterLogin.topMargin=TxwyLayout.L1080P.h(34);
            paramsTwitterLogin.leftMargin=TxwyLayout.L1080P.h(150);
            paramsTwitterLogin.rightMargin=TxwyLayout.L1080P.h(150);
            ivTwitterLogin.setId(XDHelper.getIdentifier(context,"iv_twitter_login","id"));
            ivTwitterLogin.setImageResource(XDHelper.getIdentifier(context,"v4_txwy_btn_twitter","drawable"));
            rlMainYSDK.addView(ivTwitterLogin, paramsTwitterLogin);

        }else{
            //Facebook登录
            ImageView ivFBLogin = new ImageView(context);
            LayoutParams paramsFBLogin = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    TxwyLayout.L1080P.h(100));
            paramsFBLogin.addRule(RelativeLayout.BELOW, ivLogno.getId());
            paramsFBLogin.addRule(RelativeLayout.CENTER_HORIZONTAL);
            paramsFBLogin.topMargin=TxwyLayout.L1080P.h(45);
            paramsFBLogin.rightMargin=TxwyLayout.L1080P.h(150);
            paramsFBLogin.leftMargin=TxwyLayout.L1080P.h(150);
            ivFBLogin.setId(XDHelper.getIdentifier(context,"iv_fb_login","id"));
            ivFBLogin.setImageResource(XDHelper.getIdentifier(context,"v4_txwy_btn_facebook","drawable"));
            rlMainYSDK.addView(ivFBLogin, paramsFBLogin);
        }

        //Google+登录
        ImageView ivGooglePLusLogin = new ImageView(context);
        LayoutParams paramsGooglePLsuLogin = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                TxwyLayout.L1080P.h(100));
        // The Google image is also placed BELOW the logo, not below the social image. Its vertical
        // position comes only from topMargin: with Facebook (45 + 100 = 145) the gap before 175 is
        // 30 units, and with Twitter (34 + 100 = 134) it is 41.
        paramsGooglePLsuLogin.addRule(RelativeLayout.BELOW, ivLogno.getId());
        paramsGooglePLsuLogin.addRule(RelativeLayout.CENTER_HORIZONTAL);
        paramsGooglePLsuLogin.topMargin=TxwyLayout.L1080P.h(175);
        paramsGooglePLsuLogin.leftMargin=TxwyLayout.L1080P.h(150);
        paramsGooglePLsuLogin.rightMargin=TxwyLayout.L1080P.h(150);
        ivGooglePLusLogin.setId(XDHelper.getIdentifier(context,"iv_gg_login","id"));
        ivGooglePLusLogin.setImageResource(XDHelper.getIdentifier(context,"v4_txwy_btn_google","drawable"));
        rlMainYSDK.addView(ivGooglePLusLogin, paramsGooglePLsuLogin);

        //分隔线和中间文本
        RelativeLayout dividingLineRelativeLayout = new RelativeLayout(context);
        // A literal id is enough here because RelativeLayout rules only need ids that are unique
        // among siblings. The bottom row refers to this id through its BELOW rule.
        dividingLineRelativeLayout.setId(102102);
        LayoutParams paramsDividingLineRelativeLayout = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        paramsDividingLineRelativeLayout.addRule(RelativeLayout.BELOW, ivGooglePLusLogin.getId());
        paramsDividingLineRelativeLayout.topMargin=TxwyLayout.L1080P.h(65);
        paramsDividingLineRelativeLayout.leftMargin=TxwyLayout.L1080P.h(150);
        paramsDividingLineRelativeLayout.rightMargin=TxwyLayout.L1080P.h(150);
        rlMainYSDK.addView(dividingLineRelativeLayout, paramsDividingLineRelativeLayout);

        //中间分隔文本
        TextView tvDividLine = new TextView(context);
        LayoutParams paramstvDividLine = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        paramstvDividLine.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The two horizontal lines anchor to this literal id with LEFT_OF and RIGHT_OF, so it must
        // be set before those rules are built.
        tvDividLine.setId(101010);
        tvDividLine.setText(context.getResources().getString(XDHelper.getIdentifier(context,"LOGIN_THIRD_VIEW_OTHER_TYPE_ALERT","string")));
        // Opaque light gray in ARGB form. The same color is used for the guest and account labels.
        tvDividLine.setTextColor(0xffb5b3b4);
        // The size is given in raw pixels because the scaling helper already returns a
        // device-adjusted value.
        tvDividLine.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(35f));
        dividingLineRelativeLayout.addView(tvDividLine, paramstvDividLine);

        //左侧横线
        View lineview1 = new View(context);
        // Width MATCH_PARENT combined with LEFT_OF makes the line span from the container's left
        // edge to the caption's left edge. The height is 1 raw pixel and is not scaled.
        LayoutParams paramslineview1 = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                1);
        paramslineview1.addRule(RelativeLayout.CENTER_VERTICAL);
        paramslineview1.addRule(RelativeLayout.LEFT_OF, tvDividLine.getId());
        paramslineview1.rightMargin=TxwyLayout.L1080P.h(25);
        lineview1.setBackgroundResource(XDHelper.getIdentifier(context,"v4_txwy_line","drawable"));
        dividingLineRelativeLayout.addView(lineview1, paramslineview1);

        //右侧横线
        View lineview2 = new View(context);
        // Mirrors the left line: RIGHT_OF the caption, running to the container's right edge, with
        // a 25-unit gap.
        LayoutParams paramslineview2 = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                1);
        paramslineview2.addRule(RelativeLayout.CENTER_VERTICAL);
        paramslineview2.addRule(RelativeLayout.RIGHT_OF, tvDividLine.getId());
        paramslineview2.leftMargin=TxwyLayout.L1080P.h(25);
        lineview2.setBackgroundResource(XDHelper.getIdentifier(context,"v4_txwy_line","drawable"));
        dividingLineRelativeLayout.addView(lineview2, paramslineview2);

        //底部游客登录和账号登录按钮
        RelativeLayout bottomView =new RelativeLayout(context);
        LayoutParams params_bottomView=new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The row is anchored both below the divider and to the panel bottom. RelativeLayout
        // stretches it between those two edges, which gives the MATCH_PARENT vertical line below a
        // real height.
        params_bottomView.addRule(RelativeLayout.BELOW, dividingLineRelativeLayout.getId());
        params_bottomView.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params_bottomView.topMargin=TxwyLayout.L1080P.h(40);
        params_bottomView.bottomMargin=TxwyLayout.L1080P.h(45);
        rlMainYSDK.addView(bottomView, params_bottomView);

        // Only the exact string "false" hides the account entry. Null or any other value keeps it
        // shown.
        String isShowAccountEntry = XDHelper.getThirdParty(context,"txwy_show_account_entry");
        boolean isShowEntry = true;
        if(TextUtils.equals(isShowAccountEntry,"false")){
            isShowEntry = false;
        }
        //竖线
        View viewLine = new View(context);
        viewLine.setId(103103);
        viewLine.setBackgroundResource(XDHelper.getIdentifier(context,"v4_txwy_line","drawable"));
        LayoutParams paramsViewLine_oo =new LayoutParams(
                1, LayoutParams.MATCH_PARENT);
        paramsViewLine_oo.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The vertical separator is attached only when both entries show. The LEFT_OF and RIGHT_OF
        // rules below refer to it only in that same case, so they never point at a view that is
        // not a sibling.
        if(isShowEntry){
            bottomView.addView(viewLine, paramsViewLine_oo);
        }

        // The helper returns an unattached container. Its id and layout params are assigned here
        // by the caller.
        RelativeLayout rlHasBtn = getBtnGuesttLayout();
        rlHasBtn.setId(XDHelper.getIdentifier(context, "login_guest_btn_layout_id", "id"));
        LayoutParams rlhasbutton=new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // With the account entry shown, the guest entry sits 65 units left of the separator.
        // Otherwise it is centered in the row on its own.
        if(isShowEntry){
            rlhasbutton.addRule(RelativeLayout.LEFT_OF, viewLine.getId());
            rlhasbutton.rightMargin=TxwyLayout.L1080P.w(65);
        }else{
            rlhasbutton.addRule(RelativeLayout.CENTER_IN_PARENT);
        }

        bottomView.addView(rlHasBtn,rlhasbutton);

        RelativeLayout xdbutton = getBtnAccountLayout();

        xdbutton.setId(XDHelper.getIdentifier(context,"login_account_btn_layout_id","id"));
        LayoutParams loginLayoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The account entry is still added when hidden, but as GONE. It then takes no space and
        // can still be found by its id.
        if(!isShowEntry) {
            xdbutton.setVisibility(View.GONE);
        }else{
            loginLayoutParams.addRule(RelativeLayout.RIGHT_OF, viewLine.getId());
            loginLayoutParams.leftMargin=TxwyLayout.L1080P.w(65);
        }
        bottomView.addView(xdbutton, loginLayoutParams);

        // Added last to the root with full-size params, so it spans the whole view and is drawn
        // above the panel. Other code can find it through the fl_content id.
        FrameLayout content_layout = new FrameLayout(context);
        LayoutParams content_layout_lp = new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);// 父界面宽度
        content_layout_lp.addRule(ALIGN_PARENT_TOP);
        content_layout_lp.addRule(ALIGN_PARENT_LEFT);
        // ALIGN_PARENT_START mirrors ALIGN_PARENT_LEFT for right-to-left layouts.
        content_layout_lp.addRule(ALIGN_PARENT_START);
        content_layout.setId(XDHelper.getIdentifier(context, "fl_content", "id"));
        addView(content_layout, content_layout_lp);

    }

    @SuppressLint("ResourceType")
    private RelativeLayout getBtnGuesttLayout() {
        RelativeLayout relativeLayout =new RelativeLayout(context);
        LayoutParams params_iv_guest_login = new LayoutParams(TxwyLayout.L1080P.w(60),TxwyLayout.L1080P.h(42));
        params_iv_guest_login.addRule(RelativeLayout.CENTER_VERTICAL);
        // Because the label is placed RIGHT_OF the icon, this 15-unit right margin is the gap
        // between icon and text.
        params_iv_guest_login.rightMargin=TxwyLayout.L1080P.w(15);

        ImageView ivGuestLogin = new ImageView(context);
        ivGuestLogin.setId(XDHelper.getIdentifier(context,"iv_guest_login","id"));
        ivGuestLogin.setImageResource(XDHelper.getIdentifier(context,"v4_txwy_login_guest","drawable"));
        relativeLayout.addView(ivGuestLogin,params_iv_guest_login);

        TextView textViewGuest = new TextView(context);
        LayoutParams params_guest_login = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params_guest_login.addRule(RelativeLayout.RIGHT_OF,ivGuestLogin.getId());
        params_guest_login.addRule(RelativeLayout.CENTER_VERTICAL);
        // This literal id is set but no rule in this class refers to it.
        textViewGuest.setId(104104);
        textViewGuest.setText(context.getResources().getString(XDHelper.getIdentifier(context,"GUEST_LOGIN_TEXT","string")));

        textViewGuest.setTextColor(0xffb5b3b4);
        textViewGuest.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(35f));
        relativeLayout.addView(textViewGuest,params_guest_login);
        return relativeLayout;
    }


    /**
     * Builds the account entry row. Its icon and label switch together on
     * ConfigInfoUtil.isOpenLoginHtml, which is called twice, so both calls must return the same
     * value for the picture and text to match.
     */
    private RelativeLayout getBtnAccountLayout() {
        RelativeLayout relativeLayout =new RelativeLayout(context);

        LayoutParams params_iv_guest_login = new LayoutParams(TxwyLayout.L1080P.w(60),TxwyLayout.L1080P.h(42));
        // Pinning the icon to the left edge fixes the start of the row, and the label follows it
        // through the RIGHT_OF rule on the iv_login id.
        params_iv_guest_login.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params_iv_guest_login.addRule(RelativeLayout.CENTER_VERTICAL);
        params_iv_guest_login.rightMargin=TxwyLayout.L1080P.w(15);
        ImageView guestLoginImg = new ImageView(context);
        guestLoginImg.setId(XDHelper.getIdentifier(context,"iv_login","id"));
        // When true, a phone-number login icon is shown. Otherwise an account login icon is used.
        if(ConfigInfoUtil.isOpenLoginHtml(context)){
            guestLoginImg.setImageResource(XDHelper.getIdentifier(context,"v4_txwy_login_phonenumber","drawable"));
        }else{
            guestLoginImg.setImageResource(XDHelper.getIdentifier(context,"v4_txwy_login_xd","drawable"));
        }

        relativeLayout.addView(guestLoginImg,params_iv_guest_login);

        TextView textViewXD = new TextView(context);
        LayoutParams params_guest_login = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params_guest_login.addRule(RelativeLayout.CENTER_VERTICAL);
        params_guest_login.addRule(RelativeLayout.RIGHT_OF,guestLoginImg.getId());

        if(ConfigInfoUtil.isOpenLoginHtml(context)){
            // Picks the label that matches the icon chosen above.
            textViewXD.setText(context.getResources().getString(XDHelper.getIdentifier(context,"LOGIN_THIRD_VIEW_PHONE_NUMBER_LOGIN","string")));
        }else{
            textViewXD.setText(context.getResources().getString(XDHelper.getIdentifier(context,"LOGIN_THIRD_VIEW_OTHER_TYPE_ACCOUNT","string")));
        }

        textViewXD.setTextColor(0xffb5b3b4);
        textViewXD.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(35f));
        relativeLayout.addView(textViewXD,params_guest_login);
        return relativeLayout;
    }

}
