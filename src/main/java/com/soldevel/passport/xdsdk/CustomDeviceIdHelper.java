package com.soldevel.passport.xdsdk;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.soldevel.passport.xdsdk.utils.SP;

import java.util.UUID;

/**
 * The device id that guest sign-in sends: ANDROID_ID, else a random UUID, kept once made.
 */
public class CustomDeviceIdHelper {
    /**
     * Only the first call on an install chooses the id. Later calls return the stored one, even if
     * ANDROID_ID changes.
     */
    public static String saveCustomDeviceId(Context context) {
        String id = SP.getString(context, Constants.DEVICE_ID, "");
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
            }
            SP.putString(context, Constants.DEVICE_ID, id);
        }
        return id;
    }
}
