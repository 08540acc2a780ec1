/*
 * Robolectric tests of the SDK's runtime-permission flow as a game activity sees it. setUp
 * declares two requested permissions, INTERNET and READ_CONTACTS, and builds a Game activity. Each
 * test calls an SDKTxwyPassport entry, then started() catches the PermissionsActivity the SDK
 * launched for a result and rebuilds it from that intent. answer() plays the system's reply, and
 * assertCallerGets() hands the activity's result back to Game and checks which codes arrive. The
 * field started links these steps, so started() must run before assertCallerGets().
 */
package com.soldevel.passport.xdsdk.permission;

import static android.Manifest.permission.INTERNET;
import static android.Manifest.permission.READ_CONTACTS;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.utils.SP;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {
    /**
     * Caller activity whose onActivityResult only records the last request and result codes, so
     * tests can check what PermissionsActivity sends back.
     */
    public static class Game extends Activity {
        int request, result;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            request = requestCode;
            result = resultCode;
        }
    }

    private Application app;
    private Game game;
    private ShadowActivity.IntentForResult started;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Declares the manifest's requested permissions so the SDK sees two of them; answer()
        // later asserts that only READ_CONTACTS is asked of the system.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions = new String[]{INTERNET, READ_CONTACTS};
        // Robolectric knows READ_CONTACTS (dangerous) but not INTERNET (normal on the platform).
        PermissionInfo internet = new PermissionInfo();
        internet.name = INTERNET;
        shadowOf(app.getPackageManager()).addPermissionInfo(internet);
        // setup() takes Game through create, start and resume, so the SDK can start activities for
        // a result from it.
        game = Robolectric.buildActivity(Game.class).setup().get();
    }

    /**
     * Takes the next activity the SDK started from game, checks its request code and builds a
     * PermissionsActivity from that same intent. It keeps the record in started for
     * assertCallerGets, and throws if nothing was started.
     */
    private PermissionsActivity started(int requestCode) {
        started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return Robolectric.buildActivity(PermissionsActivity.class, started.intent).setup().get();
    }

    /** The view showing the named string, null when none does. */
    private static View shown(Activity pa, String name) {
        ArrayList<View> found = new ArrayList<>();
        // Matches on the text the named string resolves to through XDHelper.string, so tests name
        // strings, not views; the first match wins.
        pa.getWindow().getDecorView().findViewsWithText(found, XDHelper.string(pa, name), View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The system, asked for the contacts alone (INTERNET is not dangerous), answers. */
    private void answer(PermissionsActivity pa, int grant) {
        assertArrayEquals(new String[]{READ_CONTACTS}, shadowOf(pa).getLastRequestedPermission().requestedPermissions);
        if (grant == PERMISSION_GRANTED) {
            // The grant is applied in the shadow before the callback, so a later permission check
            // agrees with grantResults.
            shadowOf(app).grantPermissions(READ_CONTACTS);
        }
        // Answers with the request code the activity itself used, read back from the shadow.
        pa.onRequestPermissionsResult(shadowOf(pa).getLastRequestedPermission().requestCode, new String[]{READ_CONTACTS}, new int[]{grant});
    }

    private void assertCallerGets(PermissionsActivity pa, int request, int result) {
        // The result only counts once the activity has finished.
        assertTrue(pa.isFinishing());
        // Robolectric doesn't route the result back by itself, so it is delivered to game by hand
        // with the activity's result code and data.
        shadowOf(game).receiveResult(started.intent, shadowOf(pa).getResultCode(), shadowOf(pa).getResultIntent());
        assertEquals(request, game.request);
        assertEquals(result, game.result);
        // The system's permission request is also recorded as started.
        shadowOf(game).clearNextStartedActivities();
    }

    @Test
    public void alertShownOnceForAMissingPermissionThenGranted() {
        // With the alert flag unset and READ_CONTACTS not granted, the SDK starts
        // PermissionsActivity for request 7 and records in SP that the alert was shown.
        SDKTxwyPassport.startPermissionsAlert(game, 7, false);
        PermissionsActivity pa = started(7);
        assertTrue(SP.getBoolean(app, Constants.HAS_SHOW_PERMISSIONS_ALERT, false));
        assertTrue(shown(pa, "PERMISSION_ALERT_TITLE") != null && shown(pa, "PERMISSION_ALERT_CONTENT") != null);
        // Black text on a light ground, whatever the game draws behind the translucent activity.
        assertEquals(Color.WHITE, ((ColorDrawable) ((View) shown(pa, "PERMISSION_ALERT_TITLE").getParent()).getBackground()).getColor());
        // No system request yet: the alert waits for OK before asking.
        assertNull(shadowOf(pa).getLastRequestedPermission());
        shown(pa, "PERMISSION_ALERT_OK").performClick();
        answer(pa, PERMISSION_GRANTED);
        assertCallerGets(pa, 7, Activity.RESULT_OK);

        // Denied again, but HAS_SHOW_PERMISSIONS_ALERT is now true, so the alert is not started a
        // second time.
        shadowOf(app).denyPermissions(READ_CONTACTS);
        SDKTxwyPassport.startPermissionsAlert(game, 7, false);
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        // Never shown when all are granted.
        SP.putBoolean(app, Constants.HAS_SHOW_PERMISSIONS_ALERT, false);
        shadowOf(app).grantPermissions(READ_CONTACTS);
        SDKTxwyPassport.startPermissionsAlert(game, 7, false);
        assertNull(shadowOf(game).getNextStartedActivityForResult());
    }

    @Test
    public void deniedAnswersAndTheNecessaryOneExplainedAgain() {
        // With true as the last argument, a denial keeps the activity open with an explanation
        // instead of finishing at once.
        SDKTxwyPassport.requstPermissionForResult(game, READ_CONTACTS, 9, true);
        PermissionsActivity pa = started(9);
        // Asking for one named permission skips the alert; the system is asked straight away.
        assertNull(shown(pa, "PERMISSION_ALERT_CONTENT"));
        answer(pa, PERMISSION_DENIED);
        assertFalse(pa.isFinishing());
        assertTrue(shown(pa, "PERMISSION_DENIED_CONTENT") != null);
        shown(pa, "PERMISSION_ALERT_OK").performClick();
        assertCallerGets(pa, 9, Activity.RESULT_CANCELED);

        // With false, the same denial finishes at once with RESULT_CANCELED for request 5.
        SDKTxwyPassport.requstPermissionForResult(game, READ_CONTACTS, 5, false);
        pa = started(5);
        answer(pa, PERMISSION_DENIED);
        assertCallerGets(pa, 5, Activity.RESULT_CANCELED);
    }

    @Test
    public void deviceIdStableAcrossPermissionAnswers() {
        // Empty arrays suffice: the call stores a device id in SP either way. The second call must
        // keep that id, not replace it.
        SDKTxwyPassport.onRequestPermissionsResult(game, 1, new String[0], new int[0]);
        String id = SP.getString(app, Constants.DEVICE_ID, "");
        assertFalse(id.isEmpty());
        SDKTxwyPassport.onRequestPermissionsResult(game, 1, new String[0], new int[0]);
        assertEquals(id, SP.getString(app, Constants.DEVICE_ID, ""));
    }
}
