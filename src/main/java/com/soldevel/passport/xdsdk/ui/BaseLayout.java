/*
 * Static factory that returns the login-flow content layout for a type string, choosing between V3
 * and V4 layout classes. The choice depends on the "txwy_login_v4_view" value from
 * XDHelper.getThirdParty. Once that value reads "true", the static version field is set to "new"
 * and nothing sets it back, so every later call in the process uses the V4 layouts. Any type the
 * chosen branch does not handle gives null.
 */
package com.soldevel.passport.xdsdk.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.soldevel.passport.xdsdk.XDHelper;

/**
 * Describe: 基本布局
 * 1、登录界面
 */
public class BaseLayout {
    public static final String LOGIN_TYPE_ACCOUNT = "account";
    public static final String LOGIN_TYPE_THIRD = "third";
    public static final String LOGIN_TYPE_REGISTER = "register";
    public static final String LOGIN_TYPE_VERIFYCODE = "verifycode";
    //是否是新版本
    private static String version = "old";
    /**
     * The constructor does nothing, because every member that does work is static.
     */
    public BaseLayout() {

    }

    /**
     * 获取内容布局
     *
     * @param activity
     * @param type     类型
     * @return 内容布局
     */
    public static RelativeLayout getContentView(Activity activity, String type) {
        RelativeLayout contentView = null;

        // The flag is read again on every call, but a false reading never turns V4 back off.
        String view = XDHelper.getThirdParty(activity, "txwy_login_v4_view");
        if (TextUtils.equals(view, "true")) {
            version = "new";
        }

        if (TextUtils.equals(version, "old")) {
            // A switch on a null String throws NullPointerException, so type must not be null.
            switch (type) {
                case LOGIN_TYPE_ACCOUNT:
                    // In V3 mode only the account and third-party types have layouts, so register
                    // and verifycode return null.
                    contentView = getLoginAccountLayoutV3(activity);
                    break;
                case LOGIN_TYPE_THIRD:
                    contentView = getLoginThirdLayoutV3(activity);
                    break;
            }
        } else {
            // In V4 mode all four type constants are handled, and each call builds a new layout
            // instance for the given activity.
            switch (type) {
                case LOGIN_TYPE_ACCOUNT:
                    contentView = getLoginAccountLayoutV4(activity);
                    break;
                case LOGIN_TYPE_THIRD:
                    contentView = getLoginThirdLayoutV4(activity);
                    break;
                case LOGIN_TYPE_REGISTER:
                    contentView = getRegisterLayoutV4(activity);
                    break;
                case LOGIN_TYPE_VERIFYCODE:
                    contentView = getVerifycodeV4(activity);
                    break;
            }
        }

        // The result is null when the type matches no case in the selected branch, so callers must
        // check for null before using it.
        return contentView;
    }


    /**
     * 获取登录布局
     *
     * @param activity
     * @return 账号登录布局
     */
    private static RelativeLayout getLoginAccountLayoutV4(Activity activity) {
        return new TxwyLoginAcountLayout(activity);
    }

    /**
     * 获取第三方登录布局
     *
     * @param activity
     * @return 第三方登录布局
     */
    private static RelativeLayout getLoginThirdLayoutV4(Activity activity) {
        return new TxwyLoginThirdLayout(activity);
    }

    /**
     * 获取注册布局
     *
     * @param activity
     * @return 注册布局
     */
    private static RelativeLayout getRegisterLayoutV4(Activity activity) {
        return new TxwyRegisterLayout(activity);
    }

    /**
     * 获取验证码布局
     *
     * @param activity
     * @return 验证码布局
     */
    private static RelativeLayout getVerifycodeV4(Activity activity) {
        return new TxwyVerifyCodeLayout(activity);
    }

    /**
     * 获取登录布局
     *
     * @param activity
     * @return 账号登录布局
     */
    private static RelativeLayout getLoginAccountLayoutV3(Activity activity) {
        return new TxwyLoginRelativelayout(activity);
    }

    /**
     * 获取第三方登录布局
     *
     * @param activity
     * @return 第三方登录布局
     */
    private static RelativeLayout getLoginThirdLayoutV3(Activity activity) {
        return new TXWYLoginEntraceRelativeLayout(activity);
    }
}
