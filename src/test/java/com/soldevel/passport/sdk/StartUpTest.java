/*
 * Checks what setAppInfo does at start-up: the app settings it stores from the server, the
 * language it applies, the push notification job it schedules and posts from, and the game tracker
 * it forwards events to. Each test registers its app on a local PassportServer and then calls the
 * local setAppInfo helper. That helper joins the SDK's new thread and drains the main looper, so
 * stored settings can be read right away. setUp clears the tracker's event log and the
 * JobSchedulerManager singleton, because both are static and would otherwise carry state from one
 * test to the next.
 */
package com.soldevel.passport.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Looper;

import com.soldevel.passport.TestSupport;
import com.soldevel.passport.xdsdk.CometPassport;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.pull.JobSchedulerManager;
import com.soldevel.passport.xdsdk.pull.JobSchedulerService;
import com.soldevel.passport.xdsdk.utils.SP;
import com.xindong.tyrantdb.TyrantdbGameTracker;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import passportserver.PassportServer;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    private PassportServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TyrantdbGameTracker.events.clear();
        // Sets the static instance field back to null so each test gets a new manager.
        TestSupport.resetStatic(JobSchedulerManager.class, "instance", null);
        server = PassportServer.start();
        TestSupport.setSetting("txwy_server", server.url());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Calls setAppInfo (the older form when lang is null) and waits for the settings' answer. */
    private void setAppInfo(String key, String lang) throws Exception {
        // Records the threads alive before the call, so that only threads started by the call are
        // joined.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        if (lang == null) {
            SDKTxwyPassport.setAppInfo(activity, "7", key, "f1");
        } else {
            SDKTxwyPassport.setAppInfo(activity, "7", key, "f1", lang);
        }
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // setAppInfo's own thread (not the loopers SharedPreferences starts)
            if (!before.contains(t) && t.getName().startsWith("Thread-")) {
                t.join();
            }
        }
        // Runs whatever the finished thread posted to the main thread, so the test reads the final
        // stored values.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void setAppInfoStoresTheAppsSettingsAndLanguage() throws Exception {
        // Unquoted keys are accepted by org.json's lenient parser.
        server.addApp("7", "k7", new JSONObject("{third_pay:2,third_pay_level:5,web_payment_level:3,store_review_sdk:true,store_review:3,login_html:true}"));
        setAppInfo("k7", "zh_TW");
        assertEquals("7", SP.getString(activity, Constants.APPID, null));
        assertEquals("f1", SP.getString(activity, Constants.FUID, null));
        assertEquals(2, SP.getInt(activity, Constants.THIRD_PAY, 0));
        assertEquals(5, SP.getInt(activity, Constants.THIRD_PAY_LEVEL, 0));
        assertEquals(3, SP.getInt(activity, Constants.WEB_PAYMENT_LEVEL, 0));
        assertEquals(3, SP.getInt(activity, Constants.STORE_REVIEW, 0));
        assertTrue(SP.getBoolean(activity, Constants.STORE_REVIEW_SDK, false));
        assertTrue(SP.getBoolean(activity, Constants.LOGIN_HTML, false));
        // No push content: no job.
        assertEquals(0, ((JobScheduler) activity.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().size());
        // zh_TW is split at the underscore into language zh and country TW. The same string is
        // sent as the lang parameter and added to page URLs.
        assertEquals(new Locale("zh", "TW"), activity.getResources().getConfiguration().getLocales().get(0));
        assertEquals("zh_TW", CometPassport.params(activity).get("lang"));
        assertTrue(CometPassport.pageUrl(activity, "p", Collections.<String, String>emptyMap()).contains("lang=zh_TW"));
    }

    @Test
    public void wrongKeyStoresNothingAndPlayersReviewAnswerIsKept() throws Exception {
        server.addApp("7", "k7", new JSONObject("{third_pay:1,store_review:1}"));
        // A review answer already stored on the device, 2 here, must survive the server's
        // store_review of 1.
        SP.putInt(activity, Constants.STORE_REVIEW, 2);
        setAppInfo("bad", null);
        // A default of -1 tells a missing value from a stored zero: with the wrong key nothing was
        // written.
        assertEquals(-1, SP.getInt(activity, Constants.THIRD_PAY, -1));
        setAppInfo("k7", null);
        assertEquals(1, SP.getInt(activity, Constants.THIRD_PAY, -1));
        assertEquals(2, SP.getInt(activity, Constants.STORE_REVIEW, 0));
    }

    /**
     * Midnight of the day that lies offset days from today, in the device's zone. For example,
     * day(0) is today at 00:00:00.
     */
    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return new SimpleDateFormat("yyyy-MM-dd 00:00:00").format(c.getTime());
    }

    @Test
    public void pushedNotificationPostedOnceADayInsideItsWindow() throws Exception {
        // The history is kept by day: don't let midnight fall between the two runs.
        long left = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(day(1)).getTime() - System.currentTimeMillis();
        if (left < 10000) {
            Thread.sleep(left + 1000);
        }
        // The first window runs from today's midnight to two days on, so it contains now. The
        // second ended at yesterday's midnight, so only the notification titled In may be posted.
        String in = "{id:1,md5:'a',start_time:'" + day(0) + "',stop_time:'" + day(2) + "',title:'In',url:'https://example.com'}";
        String out = "{id:2,md5:'b',start_time:'" + day(-2) + "',stop_time:'" + day(-1) + "',title:'Out'}";
        server.addApp("7", "k7", new JSONObject("{push_content:{notifications:[" + in + "," + out + "]}}"));
        setAppInfo("k7", null);
        JobScheduler scheduler = (JobScheduler) activity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Push content in the settings schedules exactly one job.
        assertEquals(1, scheduler.getAllPendingJobs().size());

        // Cleared so the count checked after the run is only the job that the service schedules
        // itself.
        scheduler.cancelAll();
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        JobSchedulerService service = Robolectric.buildService(JobSchedulerService.class).create().get();
        // Runs the job by calling the service directly rather than through the scheduler.
        service.onStartJob(null);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("In", shadowOf(posted.get(0)).getContentTitle());
        // The job has scheduled its next run.
        assertEquals(1, scheduler.getAllPendingJobs().size());

        // Dismissed by the player, it is not posted again the same day.
        nm.cancelAll();
        // The second run on the same day posts nothing, even though the posted notifications were
        // cleared.
        service.onStartJob(null);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void pushedWindowIsReadInTheNotificationsTimeZone() throws Exception {
        TimeZone device = TimeZone.getDefault();
        // A UTC device zone makes the difference visible. The window is written as wall time in
        // GMT+10:00; read as UTC, it would start ten hours ahead and not contain now.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            SimpleDateFormat zoned = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            zoned.setTimeZone(TimeZone.getTimeZone("GMT+10:00"));
            long now = System.currentTimeMillis();
            // The content is written straight into storage, skipping the server, and the job
            // service reads it from there.
            SP.putString(activity, Constants.PUSH_CONTENT, "{notifications:[{id:3,md5:'z',time_zone:'GMT+10:00',start_time:'"
                    + zoned.format(new Date(now)) + "',stop_time:'" + zoned.format(new Date(now + 3600000)) + "',title:'Now'}]}");
            Robolectric.buildService(JobSchedulerService.class).create().get().onStartJob(null);
            NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            assertEquals(1, shadowOf(nm).getAllNotifications().size());
        } finally {
            // Restores the device zone so later tests are unaffected.
            TimeZone.setDefault(device);
        }
    }

    @Test
    public void trackerReceivesEventsOnlyWithTyrantdbId() throws Exception {
        server.addApp("7", "k7", new JSONObject("{}"));
        // Runs twice, first without a tyrantdb_id and then with td1. Events are cleared only in
        // setUp, so after the second run the log holds the nine events that run added.
        for (String id : new String[]{null, "td1"}) {
            TestSupport.setSetting("tyrantdb_id", id);
            setAppInfo("k7", null);
            SDKTxwyPassport.trackAccount(activity, "s1", 9);
            SDKTxwyPassport.evtCompletedTutorial(activity);
            SDKTxwyPassport.evtUnlockedAchievement(activity);
            SDKTxwyPassport.evtTrack(activity, "e1");
            SDKTxwyPassport.onResume(activity);
            SDKTxwyPassport.onStop(activity);
            SDKTxwyPassport.onRequestPermissionsResult(activity, 3, new String[]{"p"}, new int[]{0});
            assertEquals(id == null ? 0 : 9, TyrantdbGameTracker.events.size());
        }
        // init with the id comes first, then the server and level from trackAccount, then each
        // forwarded call in the order made.
        assertEquals(Arrays.asList("init td1", "setServer s1", "setLevel 9", "onEvent completedTutorial", "onEvent unlockedAchievement",
                "onEvent e1", "onResume", "onStop", "onRequestPermissionsResult 3 [p]"), TyrantdbGameTracker.events);
    }
}
