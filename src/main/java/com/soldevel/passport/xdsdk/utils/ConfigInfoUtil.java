package com.soldevel.passport.xdsdk.utils;

import android.content.Context;

import com.soldevel.passport.xdsdk.Constants;

public class ConfigInfoUtil {
    /**
     * The server's login-page switch, stored with the app's settings at setAppInfo.
     */
    public static boolean isOpenLoginHtml(Context context) {
        // False until a value has been stored under this key.
        return SP.getBoolean(context, Constants.LOGIN_HTML, false);
    }
}
