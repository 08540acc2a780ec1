/*
 * The caller starts this through the static helper, passing the list and two flags as extras.
 * onCreate either records the alert and shows it, with its OK button starting the system request,
 * or starts the request at once. The answer handler checks the whole list again with
 * PermissionsChecker instead of reading grantResults. It then sets the result and either finishes
 * or, for a necessary request, shows the denial alert. That alert's OK button finishes because
 * denied is now true.
 */
package com.soldevel.passport.xdsdk.permission;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.utils.SP;

/**
 * Asks the system for permissions, after the alert when asked for, and answers the caller
 * RESULT_OK when all are granted, else RESULT_CANCELED (a necessary one explained again first).
 */
public class PermissionsActivity extends Activity {
    private String[] permissions;
    /**
     * Stays false until the first system answer; it decides whether the alert's OK button asks
     * again or closes.
     */
    private boolean denied;

    public static void startActivityForResult(Activity activity, boolean showAlert, boolean necessary, int requestCode, String[] permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra("showAlert", showAlert);
        intent.putExtra("necessary", necessary);
        intent.putExtra("permissions", permissions);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissions = getIntent().getStringArrayExtra("permissions");
        if (getIntent().getBooleanExtra("showAlert", false)) {
            // This is saved as soon as the alert appears, whatever the player then answers.
            SP.putBoolean(this, Constants.HAS_SHOW_PERMISSIONS_ALERT, true);
            showAlert("PERMISSION_ALERT_CONTENT");
        } else {
            // Request code 0; the answer comes back in onRequestPermissionsResult.
            requestPermissions(permissions, 0);
        }
    }

    private void showAlert(String content) {
        XDPermissionAlertView view = new XDPermissionAlertView(this);
        view.setBackgroundColor(Color.WHITE);
        view.setTitle(XDHelper.string(this, "PERMISSION_ALERT_TITLE"));
        view.setContent(XDHelper.string(this, content));
        view.setOkBtnTextView(XDHelper.string(this, "PERMISSION_ALERT_OK"));
        view.setOkOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a denial the alert on screen is the denial explanation, so OK closes with
                // RESULT_CANCELED already set.
                if (denied) {
                    finish();
                } else {
                    requestPermissions(permissions, 0);
                }
            }
        });
        setContentView(view);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Checks the field, the full list from the intent, rather than the parameter, so a
        // permission granted earlier counts as granted.
        denied = new PermissionsChecker(this).lacksPermissions(this.permissions);
        // The result is set before the denial alert appears, so leaving that alert with the back
        // key still returns it.
        setResult(denied ? RESULT_CANCELED : RESULT_OK);
        if (denied && getIntent().getBooleanExtra("necessary", false)) {
            showAlert("PERMISSION_DENIED_CONTENT");
        } else {
            finish();
        }
    }
}
