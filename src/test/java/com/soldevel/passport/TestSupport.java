package com.soldevel.passport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.soldevel.passport.xdsdk.ui.BaseLayout;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * What the tests share: the game's settings, waiting for answers from other threads, and the
 * SDK's static state, which lives on from test to test in one sandbox.
 */
public final class TestSupport {
    private TestSupport() {
    }

    /** Sets (or, with null, removes) a meta-data setting of the game. */
    public static void setSetting(String key, String value) {
        Application app = RuntimeEnvironment.getApplication();
        // The shadow's package info is what later meta-data reads return, so the change takes
        // effect without reinstalling.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // There is no bundle before the first setting.
        if (info.applicationInfo.metaData == null) {
            info.applicationInfo.metaData = new Bundle();
        }
        if (value == null) {
            info.applicationInfo.metaData.remove(key);
        } else {
            info.applicationInfo.metaData.putString(key, value);
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten seconds of wall-clock time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            // Robolectric's main looper runs only when idled. This delivers callbacks posted from
            // other threads.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Puts a private static field back to the value it starts with. */
    public static void resetStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        // Private fields need this. The null target works only for static fields.
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The login layouts remember the v4 setting once seen. */
    public static void resetLayoutVersion() throws Exception {
        // "old" is the field's starting value.
        resetStatic(BaseLayout.class, "version", "old");
    }
}
