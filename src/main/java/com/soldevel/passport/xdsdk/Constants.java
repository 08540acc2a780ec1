/*
 * String constants only. Each value is a key name, so changing a value leaves data saved under the
 * old key unread on devices that already have it.
 */
package com.soldevel.passport.xdsdk;

/**
 * Keys of the SDK's state in its SharedPreferences file (see utils.SP).
 */
public class Constants {
    public static final String APPID = "appid";
    public static final String APPKEY = "appkey";
    public static final String FUID = "fuid";
    public static final String LANGUAGE = "language";
    public static final String THIRD_PAY = "third_pay";
    public static final String THIRD_PAY_LEVEL = "third_pay_level";
    public static final String WEB_PAYMENT_LEVEL = "web_payment_level";
    /**
     * Holds 1 after the player picks wait in XDHelper's review alert, and 2 after review or
     * refuse.
     */
    public static final String STORE_REVIEW = "store_review";
    public static final String STORE_REVIEW_SDK = "store_review_sdk";
    public static final String LOGIN_HTML = "login_html";
    public static final String PUSH_CONTENT = "push_content";
    public static final String PUSH_HISTORY = "push_history";
    public static final String ROLE_LEVEL = "role_level";
    /**
     * PermissionsActivity sets this to true as soon as it shows its explanation alert.
     */
    public static final String HAS_SHOW_PERMISSIONS_ALERT = "has_show_permissions_alert";
    public static final String FIREBASE_MESSAGE_SWITCH = "firebase_message_switch";
    public static final String WEGAMES_PLATFORM_UID = "wegames_platform_uid";
    public static final String LOGIN_MSG = "login_msg";
    public static final String PASSPORT = "passport";
    /**
     * CustomDeviceIdHelper writes this once; later calls reuse the stored value.
     */
    public static final String DEVICE_ID = "device_id";
}
