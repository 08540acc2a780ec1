/*
 * Builds, entirely in code, a landscape account login panel: a transparent full-size root holding
 * a centred card with back and close targets, a logo, username and password rows, register and
 * login buttons, a forgot-password caption and a social-login row. The constructor runs initBase
 * before initView, so the root's own params and background are set before any child is added.
 * Every size passes through TxwyLayout.L1080P. Drawables, strings and most view IDs are resolved
 * by name at runtime through XDHelper.getIdentifier, so the panel takes its look and text from the
 * host's resources. No listeners are attached here, and no child is kept in a field, so code using
 * the panel reaches its views through those IDs.
 */
package com.soldevel.passport.xdsdk.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.TxwyLayout;
import com.soldevel.passport.xdsdk.wight.ClearableEditText;

/********************************
 * <br><br><br>
 * <p>
 * Description  :注册/登陆面板
 * <br><br>
 * ********************************/

public class TxwyLoginAcountLayout extends RelativeLayout {

    /**
     * The Activity supplies resources and strings and is the context for every child view; it is
     * kept as a field because initView reads it throughout.
     */
    private Activity context;
    private final String TAG = "TxwyLoginAcountLayout";
    /**
     * RelativeLayout's BELOW and RIGHT_OF rules find siblings by these fixed numbers, so each
     * input row and each icon must carry its own ID before the layout pass runs.
     */
    private final int ID_ACCOUNT_LAYOUT = 1111;
    private final int ID_ACCOUNT_LAYOUT_ICON = 2222;
    private final int ID_PASSWORD_LAYOUT = 3333;
    private final int ID_PASSWORD_LAYOUT_ICON = 4444;


    /**
     * Order matters: initBase gives the root its layout params and background first, then initView
     * builds the whole view tree under it in a single pass.
     */
    public TxwyLoginAcountLayout(Activity context) {
        super(context);
        this.context = context;

        initBase();
        initView();
    }

    private void initBase() {


        // The root is transparent, so whatever lies behind it shows around the card.
        setBackgroundColor(Color.TRANSPARENT);
        // This only writes the orientation field on a copy of the resources' Configuration, so the
        // resources keep the device's own.
        Configuration config = new Configuration(getResources().getConfiguration());
        //横屏
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The root fills its parent in both directions, which is what lets CENTER_IN_PARENT in
        // initView centre the card within whatever the root is attached to.
        RelativeLayout.LayoutParams txwy_params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(txwy_params);
    }

    private void initView() {
        LogUtil.d(TAG, "横屏");
        int i;

        // The card is the parent of every other view, sized from the design numbers 1000 × 670.
        // The local i is reused for every lookup, so each value must be read right after it is
        // fetched and before the next lookup overwrites it.
        RelativeLayout login_Layout = new RelativeLayout(context);  //主布局
        i = XDHelper.getIdentifier(context, "v4_txwy_xd_login_main_bg", "drawable");
        RelativeLayout.LayoutParams mTxwymainLoginParams = new RelativeLayout.LayoutParams(
                TxwyLayout.L1080P.w(1000), TxwyLayout.L1080P.h(670));
        mTxwymainLoginParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        login_Layout.setBackgroundResource(i);
        addView(login_Layout,mTxwymainLoginParams);

        //返回
        i= XDHelper.getIdentifier(context, "btn_back", "id");
        // The back and close controls are containers with the icon centred inside, so the touch
        // area (71 × 79 here) is larger than the 21 × 39 image. The container, not the image,
        // carries the btn_back ID.
        RelativeLayout llv_back = new RelativeLayout(context); //返回容器
        RelativeLayout.LayoutParams llv_backParams = new RelativeLayout.LayoutParams(
                TxwyLayout.L1080P.w(71), TxwyLayout.L1080P.h(79));
        llv_backParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        llv_backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        llv_back.setId(i);
        login_Layout.addView(llv_back,llv_backParams);

        RelativeLayout.LayoutParams  back_gmgParams = new RelativeLayout.LayoutParams(
                TxwyLayout.L1080P.w(21), TxwyLayout.L1080P.h(39));
        back_gmgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        ImageView back_img = new ImageView(context);
        i = XDHelper.getIdentifier(context, "v4_txwy_xd_btn_back", "drawable");
        back_img.setImageResource(i);
        llv_back.addView(back_img, back_gmgParams);

        //关闭
        i= XDHelper.getIdentifier(context, "btn_close", "id");
        // Same container pattern: a 76 × 76 target around a 36 × 36 image, pinned to the card's
        // top-right corner.
        RelativeLayout llv_close =new RelativeLayout(context); //关闭容器
        RelativeLayout.LayoutParams llv_closeParams = new RelativeLayout.LayoutParams(
                TxwyLayout.L1080P.w(76), TxwyLayout.L1080P.h(76));
        llv_closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        llv_closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        llv_close.setId(i);
        login_Layout.addView(llv_close,llv_closeParams);

        RelativeLayout.LayoutParams  close_imgParams = new RelativeLayout.LayoutParams(
                TxwyLayout.L1080P.w(36), TxwyLayout.L1080P.h(36));
        close_imgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        ImageView close_img = new ImageView(context);
        i = XDHelper.getIdentifier(context, "txwy_xd_btn_close", "drawable");
        close_img.setImageResource(i);
        llv_close.addView(close_img, close_imgParams);

        // The logo anchors the form: the account row is placed BELOW the logo's ID, so that ID
        // must be set first. A top margin of 30, a height of 120 and the row's own margin of 20
        // put the row's top at 170 in h() units.
        ImageView login_logo = new ImageView(context);  //主图
        RelativeLayout.LayoutParams login_logoParams =new RelativeLayout.LayoutParams(
                TxwyLayout.L1080P.w(600), TxwyLayout.L1080P.h(120));
        login_logoParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        login_logoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        login_logoParams.topMargin = TxwyLayout.L1080P.h(30);
        i = XDHelper.getIdentifier(context, "iv_logo", "id");
        login_logo.setId(i);
        i = XDHelper.getIdentifier(context, "v4_txwy_xd_login_icon", "drawable");
        login_logo.setImageResource(i);
        login_Layout.addView(login_logo, login_logoParams);


        // The row container draws the rounded field background. MATCH_PARENT width less the 106
        // margin on each side gives 1000 − 212 = 788 in w() units, the span the two buttons below
        // are laid out across.
        RelativeLayout llv_account = new RelativeLayout(context);    //用户容器id1111
        llv_account.setId(ID_ACCOUNT_LAYOUT);

        RelativeLayout.LayoutParams llv_accountParams =new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,TxwyLayout.L1080P.h(96));
        llv_accountParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        llv_accountParams.addRule(RelativeLayout.BELOW, login_logo.getId());
        llv_accountParams.topMargin = TxwyLayout.L1080P.h(20);
        llv_accountParams.leftMargin = TxwyLayout.L1080P.w(106);
        llv_accountParams.rightMargin = TxwyLayout.L1080P.w(106);
        i = XDHelper.getIdentifier(context, "v4_txwy_xd_round_edittext", "drawable");
        llv_account.setBackgroundResource(i);
        login_Layout.addView(llv_account,llv_accountParams);

        // A plain View shows the icon as its background, so the drawable is stretched to 47 × 50.
        // The edit text is placed RIGHT_OF it through ID_ACCOUNT_LAYOUT_ICON.
        View user_ico = new View(context); //用户icon
        RelativeLayout.LayoutParams user_icoParams = new RelativeLayout.LayoutParams(
                TxwyLayout.L1080P.w(47), TxwyLayout.L1080P.h(50));
        user_icoParams.addRule(ALIGN_PARENT_LEFT);
        user_icoParams.addRule(CENTER_VERTICAL);
        user_icoParams.leftMargin = TxwyLayout.L1080P.w(40);
        user_ico.setId(ID_ACCOUNT_LAYOUT_ICON);
        i = XDHelper.getIdentifier(context, "v4_txwy_login_account_ico_user", "drawable");
        user_ico.setBackgroundResource(i);
        llv_account.addView(user_ico, user_icoParams);


        // MATCH_PARENT width with RIGHT_OF fills from the icon's right edge, plus a 40 margin, to
        // the row's right edge. Its height equals the row's 96, so CENTER_VERTICAL leaves no
        // slack.
        ClearableEditText user_account = new ClearableEditText(context); //用户
        RelativeLayout.LayoutParams user_accountParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,TxwyLayout.L1080P.h(96));
        user_accountParams.addRule(RIGHT_OF, user_ico.getId());
        user_accountParams.addRule(CENTER_VERTICAL);
        user_accountParams.leftMargin = TxwyLayout.L1080P.w(40);
        user_account.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        String inputUserName = context.getResources().getString(
                XDHelper.getIdentifier(context, "TXWY_XD_INPUT_USERNAME", "string"));
        user_account.setHint(inputUserName);
        user_account.setSingleLine();
        user_account.setTextColor(0xffbebebe);
        // COMPLEX_UNIT_PX takes the size as raw pixels from getFontSize. It is not scaled again by
        // the system font setting. The same holds for every setTextSize call below.
        user_account.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(40));
        i = XDHelper.getIdentifier(context, "et_input_username", "id");
        user_account.setId(i);
        // Making the edit text's own background transparent lets the row's rounded drawable show
        // through behind the typed text.
        user_account.setBackgroundColor(Color.TRANSPARENT);
        llv_account.addView(user_account,user_accountParams);

        // Stacked BELOW the account row through ID_ACCOUNT_LAYOUT with a gap of 25, using the same
        // 106 side margins so the two fields line up.
        RelativeLayout llv_password = new RelativeLayout(context); //密码容器id3333
        llv_password.setId(ID_PASSWORD_LAYOUT);

        RelativeLayout.LayoutParams llv_passwordParams =new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,TxwyLayout.L1080P.h(96));
        llv_passwordParams.addRule(BELOW, llv_account.getId());
        llv_passwordParams.addRule(CENTER_HORIZONTAL);
        llv_passwordParams.topMargin = TxwyLayout.L1080P.h(25);
        llv_passwordParams.leftMargin = TxwyLayout.L1080P.w(106);
        llv_passwordParams.rightMargin = TxwyLayout.L1080P.w(106);
        i = XDHelper.getIdentifier(context, "v4_txwy_xd_round_edittext", "drawable");
        llv_password.setBackgroundResource(i);
        login_Layout.addView(llv_password,llv_passwordParams);


        View password_ico = new View(context); //密码icon
        RelativeLayout.LayoutParams password_icoParams = new RelativeLayout.LayoutParams(
                TxwyLayout.L1080P.w(47), TxwyLayout.L1080P.h(50));
        password_icoParams.addRule(ALIGN_PARENT_LEFT);
        password_icoParams.addRule(CENTER_VERTICAL);
        password_icoParams.leftMargin = TxwyLayout.L1080P.w(40);
        password_ico.setId(ID_PASSWORD_LAYOUT_ICON);
        i = XDHelper.getIdentifier(context, "v4_txwy_login_account_ico_pwd", "drawable");
        password_ico.setBackgroundResource(i);
        llv_password.addView(password_ico, password_icoParams);

        // Mirrors the username field and sits RIGHT_OF the password icon through
        // ID_PASSWORD_LAYOUT_ICON; it differs only in its hint string and its et_input_password
        // ID.
        ClearableEditText password = new ClearableEditText(context); //密码
        RelativeLayout.LayoutParams pwaaswordParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, TxwyLayout.L1080P.h(96));
        pwaaswordParams.addRule(RIGHT_OF, password_ico.getId());
        pwaaswordParams.addRule(CENTER_VERTICAL);
        pwaaswordParams.leftMargin = TxwyLayout.L1080P.w(40);
        password.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        String inputpassWord = context.getResources().getString(
                XDHelper.getIdentifier(context, "TXWY_XD_INPUT_PASSWORD", "string"));
        password.setHint(inputpassWord);
        password.setSingleLine();
        password.setTextColor(0xffbebebe);
        password.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(40));
        i = XDHelper.getIdentifier(context, "et_input_password", "id");
        password.setId(i);
        password.setBackgroundColor(Color.TRANSPARENT);
        llv_password.addView(password,pwaaswordParams);

        // Register starts 106 from the card's left edge, the same as the rows' left margin, so its
        // left edge lines up with the fields.
        Button register = new Button(context); //注册
        RelativeLayout.LayoutParams registerParams = new RelativeLayout.LayoutParams(
                TxwyLayout.L1080P.w(375), TxwyLayout.L1080P.h(96));
        registerParams.addRule(BELOW, llv_password.getId());
        registerParams.addRule(ALIGN_PARENT_LEFT);
        registerParams.leftMargin = TxwyLayout.L1080P.w(106);
        registerParams.topMargin = TxwyLayout.L1080P.h(30);
        i = XDHelper.getIdentifier(context, "btn_register", "id");
        register.setId(i);
        i= XDHelper.getIdentifier(context, "v4_txwy_xd_round_register_button", "drawable");
        register.setBackgroundResource(i);
        register.setTextColor(Color.WHITE);
        String registerString = context.getResources().getString(
                XDHelper.getIdentifier(context,"TXWY_XD_REGISTER", "string"));
        register.setText(registerString);
        register.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(40));
        register.setGravity(Gravity.CENTER);
        // This comes after setBackgroundResource because setting a background drawable can replace
        // the view's padding with the drawable's own. The 1-pixel padding leaves nearly all of the
        // 96 height for the text at size 40.
        register.setPadding(1,1,1,1);
        login_Layout.addView(register,registerParams);


        // ALIGN_RIGHT to the password row puts login's right edge on the row's right edge. With
        // 375 + 375 = 750 against the 788 row, 38 w() units separate the two buttons.
        Button  login = new Button(context); //登陆
        RelativeLayout.LayoutParams loginParams = new RelativeLayout.LayoutParams(
                TxwyLayout.L1080P.w(375), TxwyLayout.L1080P.h(96));
        loginParams.addRule(BELOW, llv_password.getId());
        // Login is anchored to the password row, not to register, so changing register's width
        // moves only the left end of the gap between them.
        loginParams.addRule(ALIGN_RIGHT, llv_password.getId());
        loginParams.topMargin = TxwyLayout.L1080P.h(30);
        i = XDHelper.getIdentifier(context, "btn_submit", "id");
        login.setId(i);
        i= XDHelper.getIdentifier(context, "v4_txwy_xd_round_button", "drawable");
        login.setBackgroundResource(i);
        login.setTextColor(Color.WHITE);
        String loginstring = context.getResources().getString(
                XDHelper.getIdentifier(context,"TXWY_XD_LOGIN", "string"));
        login.setText(loginstring);
        login.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(40));
        login.setGravity(Gravity.CENTER);
        login.setPadding(1,1,1,1);
        login_Layout.addView(login,loginParams);
        //忘记密码
        TextView forgot_password = new TextView(context);//忘记密码
        RelativeLayout.LayoutParams forgot_passwordParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        forgot_passwordParams.addRule(RelativeLayout.BELOW,register.getId());
        forgot_passwordParams.addRule(RelativeLayout.ALIGN_LEFT,register.getId());
        forgot_passwordParams.topMargin = TxwyLayout.L1080P.h(20);
        forgot_passwordParams.leftMargin = TxwyLayout.L1080P.h(16);
        String forgot_passwordStr = context.getResources().getString(
                XDHelper.getIdentifier(context,"TXWY_XD_FORGET_PASSWORD", "string"));
        forgot_password.setText(forgot_passwordStr);
        forgot_password.setTextColor(0xffb5b3b4);
        i = XDHelper.getIdentifier(context, "tv_forget_password", "id");
        forgot_password.setId(i);
        forgot_password.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(30));
        login_Layout.addView(forgot_password,forgot_passwordParams);


        //game social Layout
        RelativeLayout LLv_game_social =new RelativeLayout(context);    //第三方登录容器
        RelativeLayout.LayoutParams LLv_game_socialParams =new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        LLv_game_socialParams.addRule(RelativeLayout.BELOW, login.getId());
        LLv_game_socialParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        LLv_game_socialParams.rightMargin = TxwyLayout.L1080P.h(106);
        LLv_game_socialParams.topMargin = TxwyLayout.L1080P.h(70);

        login_Layout.addView(LLv_game_social,LLv_game_socialParams);

        // Google is the rightmost item and the anchor of every other child's LEFT_OF rule, so its
        // ID must be set before those rules resolve.
        Button google = new Button(context);//google
        RelativeLayout.LayoutParams googleParams = new RelativeLayout.LayoutParams(
                TxwyLayout.L1080P.w(66), TxwyLayout.L1080P.h(64));
        googleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        googleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        i = XDHelper.getIdentifier(context, "btn_gg_login", "id");
        google.setId(i);
        i = XDHelper.getIdentifier(context, "v4_txwy_xd_btn_small_google", "drawable");
        google.setBackgroundResource(i);

        LLv_game_social.addView(google, googleParams);

        // A divider 1 raw pixel wide, not scaled, sitting left of Google. Its right margin of 20
        // falls inside the 39 gap left before the second social button.
        View line = new View(context);  //line
        RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(
                1, TxwyLayout.L1080P.h(31));
        lineParams.addRule(LEFT_OF, google.getId());
        lineParams.addRule(CENTER_VERTICAL);
        lineParams.rightMargin = TxwyLayout.L1080P.h(20);
        i = XDHelper.getIdentifier(context, "v4_txwy_line", "drawable");
        line.setBackgroundResource(i);

        LLv_game_social.addView(line, lineParams);
        // TextUtils.equals tolerates null, so null, an empty string or any value other than
        // exactly "twitter" falls through to the Facebook branch. Only one of the two buttons is
        // ever added.
        String loginTypeEntry = XDHelper.getFacebookOrTwitter(context,
                "txwy_login_facebook_or_twitter");
        if(TextUtils.equals(loginTypeEntry, "twitter")){
            // Same size, margin and anchor as the Facebook button in the other branch, so
            // whichever is chosen, the row's layout is unchanged.
            Button twitter_btn = new Button(context); //twitter
            RelativeLayout.LayoutParams twitter_btnParams = new RelativeLayout.LayoutParams(
                    TxwyLayout.L1080P.w(66), TxwyLayout.L1080P.h(64));
            twitter_btnParams.addRule(RelativeLayout.CENTER_VERTICAL);
            twitter_btnParams.addRule(RelativeLayout.LEFT_OF,google.getId());
            twitter_btnParams.rightMargin = TxwyLayout.L1080P.w(39);
            i = XDHelper.getIdentifier(context, "btn_twitter_login", "id");
            twitter_btn.setId(i);
            i = XDHelper.getIdentifier(context, "v4_txwy_xd_btn_small_twitter", "drawable");
            twitter_btn.setBackgroundResource(i);
            LLv_game_social.addView(twitter_btn, twitter_btnParams);
        }else {
            // Default branch; its btn_fb_login ID exists only when the setting is not "twitter",
            // so a lookup of that ID finds nothing in the Twitter case.
            Button facebook_btn = new Button(context); //facebook
            RelativeLayout.LayoutParams facebook_btnParams = new RelativeLayout.LayoutParams(
                    TxwyLayout.L1080P.w(66), TxwyLayout.L1080P.h(64));
            facebook_btnParams.addRule(RelativeLayout.CENTER_VERTICAL);
            facebook_btnParams.addRule(RelativeLayout.LEFT_OF,google.getId());
            facebook_btnParams.rightMargin = TxwyLayout.L1080P.w(39);
            i = XDHelper.getIdentifier(context, "btn_fb_login", "id");
            facebook_btn.setId(i);
            i = XDHelper.getIdentifier(context, "v4_txwy_xd_btn_small_facebook", "drawable");
            facebook_btn.setBackgroundResource(i);
            LLv_game_social.addView(facebook_btn, facebook_btnParams);
        }
        //other login
        TextView third = new TextView(context);
        RelativeLayout.LayoutParams thirdParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        thirdParams.addRule(LEFT_OF,google.getId());
        thirdParams.rightMargin = TxwyLayout.L1080P.w(145);
        thirdParams.addRule(CENTER_VERTICAL);
        third.setTextColor(0xffb5b3b4);
        // The caption uses size 35, between the 30 of the forgot-password text and the 40 of the
        // fields and buttons.
        third.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(35));
        String thirdStr = context.getResources().getString(
                XDHelper.getIdentifier(context,"TXWY_XD_THIRD_LOGIN", "string"));
        third.setText(thirdStr);
        LLv_game_social.addView(third,thirdParams);
    }
}
