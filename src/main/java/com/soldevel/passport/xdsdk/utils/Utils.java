/*
 * Small device helpers: whether a package is installed, whether the activity is in landscape, and
 * building a share intent that hands a bitmap to one named app through a content URI.
 */
package com.soldevel.passport.xdsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Utils {
    public static boolean isInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra details; only the lookup's success matters, and
            // NameNotFoundException is the not-installed answer.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isHorizontal(Activity activity) {
        // Only landscape counts; portrait and undefined orientations both give false.
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** An ACTION_SEND intent to the app, with the image (through the manifest's FileProvider) as EXTRA_STREAM. */
    public static Intent shareImage(Context context, String packageName, Bitmap image) {
        // One fixed cache file name, so every share writes over the same file.
        File file = new File(context.getCacheDir(), "share.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            LogUtil.d("Utils", e.toString());
        }
        return new Intent(Intent.ACTION_SEND).setPackage(packageName).setType("image/*")
                .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.soldevel.passport.fileprovider", file));
    }
}
