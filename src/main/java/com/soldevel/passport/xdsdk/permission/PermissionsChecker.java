/*
 * Reads the permissions the app's own manifest requests and keeps those whose base protection
 * level is dangerous. lacksPermissions then checks a list against what the system has granted.
 */
package com.soldevel.passport.xdsdk.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The dangerous permissions the app's manifest requests, and whether any is not granted.
 */
public class PermissionsChecker {
    private final Activity activity;

    public PermissionsChecker(Activity activity) {
        this.activity = activity;
    }

    public String[] GetPermissionsList() {
        List<String> list = new ArrayList<>();
        PackageManager pm = activity.getPackageManager();
        try {
            String[] requested = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            // requestedPermissions is null when the manifest requests nothing; that case gives an
            // empty list.
            for (String permission : requested == null ? new String[0] : requested) {
                try {
                    // protectionLevel mixes the base level with flag bits, so masking keeps a
                    // dangerous permission that also carries flags, for example dangerous plus
                    // instant.
                    if ((pm.getPermissionInfo(permission, 0).protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS) {
                        list.add(permission);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // A permission no installed package defines is not asked for.
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package is not found, the result is an empty array.
            e.printStackTrace();
        }
        return list.toArray(new String[0]);
    }

    /**
     * Stops at the first permission that is not granted; an empty array gives false.
     */
    public boolean lacksPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }
}
