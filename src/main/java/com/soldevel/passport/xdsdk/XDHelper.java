package com.soldevel.passport.xdsdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.xdsdk.utils.SP;

public class XDHelper {
    /**
     * One listener for the game, kept until replaced.
     */
    private static SDKTxwyPassport.storeReviewListener storeReviewListener;

    /**
     * Looks a resource up by name in the app's package; 0 when there is none.
     */
    public static int getIdentifier(Context context, String name, String type) {
        // Only the app's own package is searched.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * A setting of the game: the value of a meta-data entry of its application, as a string, or
     * null when it is absent.
     */
    public static String getThirdParty(Context context, String key) {
        try {
            // The app's own package is asked for, so NameNotFoundException falls through to null.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // Typed meta-data comes back as text, e.g. an integer 12345 gives "12345".
            if (metaData != null && metaData.get(key) != null) {
                return String.valueOf(metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The same lookup as getThirdParty, under a different name.
     */
    public static String getFacebookOrTwitter(Context context, String key) {
        return getThirdParty(context, key);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void setStoreReviewListener(SDKTxwyPassport.storeReviewListener listener) {
        storeReviewListener = listener;
    }

    /**
     * Asks the player to review the app: review opens its store page, and review or refuse stop
     * the question for good (STORE_REVIEW 2); wait asks again later (1). Shown for the game, each
     * answer also reaches the game's listener.
     */
    public static void showReviewAlert(final Context context, final boolean fromGame) {
        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SP.putInt(context, Constants.STORE_REVIEW, which == DialogInterface.BUTTON_NEUTRAL ? 1 : 2);
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
                    // Needed because the context need not be an activity, and starting an activity
                    // from another context requires a new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                // The listener is told only when shown for the game and a listener is set.
                // STORE_REVIEW is written either way.
                if (fromGame && storeReviewListener != null) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        storeReviewListener.onClickReview();
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                        storeReviewListener.onClickRefuse();
                    } else {
                        storeReviewListener.onClickWait();
                    }
                }
            }
        };
        // Showing a dialog needs a context that can show a window, such as an activity.
        new AlertDialog.Builder(context)
                .setTitle(string(context, "STORE_REVIEW_TITLE"))
                .setMessage(string(context, "STORE_REVIEW_CONTENT"))
                .setPositiveButton(string(context, "STORE_REVIEW_OK"), onClick)
                .setNegativeButton(string(context, "STORE_REVIEW_REFUSE"), onClick)
                .setNeutralButton(string(context, "STORE_REVIEW_WAIT"), onClick)
                .setCancelable(false)
                .show();
    }

    public static String string(Context context, String name) {
        // A name with no string resource gives id 0, and getString(0) throws
        // Resources.NotFoundException.
        return context.getString(getIdentifier(context, name, "string"));
    }
}
