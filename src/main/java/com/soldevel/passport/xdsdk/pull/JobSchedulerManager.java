/*
 * Schedules a persisted job aimed at JobSchedulerService, and when excuteJob runs it turns the
 * push configuration stored in SP into local notifications. Each notification entry must have an
 * md5 that has not been shown today, and the current time must fall between its start and stop
 * timestamps and be at or after the start's clock time. The md5 values already shown are kept in
 * SP as a single "date:md5,md5," string that resets whenever the date changes. One singleton holds
 * the context, the system services and two date formatters, and analysisContent changes the
 * formatters' time zone for each entry, which affects every later formatting call. buildJob has to
 * run before schedule does anything, because schedule needs mJobInfo to be set.
 */
package com.soldevel.passport.xdsdk.pull;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.pull.bean.PushBean;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe: 调度管理工具
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class JobSchedulerManager {
    /**
     * Created lazily by getInstance, and it keeps the Context from the first call for the life of
     * the process.
     */
    static JobSchedulerManager instance;
    /**
     * A fixed job id, so scheduling again replaces any pending job with this id instead of adding
     * a second one.
     */
    private int jobId = 1000;
    /**
     * In milliseconds, and used as the override deadline, so the job runs no later than five
     * seconds after it is scheduled.
     */
    private final long PERIODIC_TIME = 5000;
    private Context mContext;
    private JobScheduler jobScheduler;
    private JobInfo mJobInfo;
    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotificationManager;
    /**
     * These formatters are shared, so a time zone set for one entry stays in force for later
     * entries and for the day string in getPushHistoryByDate.
     */
    private DateFormat formatter;
    private DateFormat formatterYMD;

    private JobSchedulerManager(Context context) {
        this.mContext = context;
        jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatterYMD = new SimpleDateFormat("yyyy-MM-dd");
    }

    public static JobSchedulerManager getInstance(Context context) {
        if (instance == null) {
            synchronized (JobSchedulerManager.class) {
                if (instance == null) {
                    instance = new JobSchedulerManager(context);
                }
            }
        }
        return instance;
    }

    public void buildJob() {
        // The job targets JobSchedulerService inside this app's own package.
        JobInfo.Builder builder = new JobInfo.Builder(jobId
                , new ComponentName(mContext.getPackageName()
                , JobSchedulerService.class.getName()));
        //设置最长延迟时间
        builder.setOverrideDeadline(PERIODIC_TIME);
        //设备重启后保留该任务
        builder.setPersisted(true);
        mJobInfo = builder.build();
        schedule();
    }

    public void schedule() {
        // This does nothing until buildJob has built mJobInfo, or if the system gave back no
        // JobScheduler.
        if (jobScheduler != null && mJobInfo != null) {
            jobScheduler.schedule(mJobInfo);
        }
    }

    public void excuteJob() {
        // With the empty default, a missing configuration shows nothing and leaves the history
        // untouched.
        String jsonStr = SP.getString(mContext, Constants.PUSH_CONTENT, "");
        LogUtil.d("sdk excuteJob", jsonStr);
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject json = new JSONObject(jsonStr);
                PushBean mPushBean = new PushBean().parser(json);
                if (mPushBean != null) {
                    List<PushBean.NotificationBean> list = mPushBean.notifyBeans;
                    PushBean.NotificationBean bean;
                    // Entries are handled one at a time in list order, and each one is checked and
                    // shown on its own.
                    for (int i = 0; i < list.size(); i++) {
                        bean = list.get(i);
                        analysisContent(bean);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 解析内容
     *
     * @param bean
     */
    private void analysisContent(PushBean.NotificationBean bean) {
        // Entries with no md5, or whose md5 is already in today's history, are skipped.
        // isPushByMd5 also resets the stored history when the day has changed.
        if (bean == null || TextUtils.isEmpty(bean.md5) || isPushByMd5(bean.md5)) {
            return;
        }
        // The entry id is used as the notification id, so a later entry with the same id replaces
        // the notification already shown.
        int id = bean.id;
        // The current time is formatted and parsed in the bean's zone. The shared formatters keep
        // the last bean's zone for later beans.
        if (!TextUtils.isEmpty(bean.timeZone)) {
            formatter.setTimeZone(TimeZone.getTimeZone(bean.timeZone));
            formatterYMD.setTimeZone(TimeZone.getTimeZone(bean.timeZone));
        }
        // The current time is formatted and then parsed back in the same zone, which cuts it to
        // whole seconds so it compares on the same terms as the start and stop strings.
        String currentTimeStr = formatter.format(new Date());
        try {
            Date startTime = formatter.parse(bean.startTime);
            Date stopTime = formatter.parse(bean.stopTime);
            Date currentTime = formatter.parse(currentTimeStr);
            // Both ends are inclusive: a current time equal to the stop time or to the start time
            // still goes on to the clock-time check.
            if (currentTime.getTime() > stopTime.getTime()) {
                return;
            }
            if (startTime.getTime() > currentTime.getTime()) {
                //还不是推送时间
                return;
            }

            //表示在当天的时间范围内
            if (compareTime(currentTime, startTime)) {
                //表示在推送时间内
                mBuilder = new NotificationCompat.Builder(mContext);
                setSmallIcon();
                //基本信息
                if (!TextUtils.isEmpty(bean.title)) {
                    mBuilder.setContentTitle(bean.title);
                }
                if (!TextUtils.isEmpty(bean.body)) {
                    mBuilder.setContentText(bean.body);
                }
                if (!TextUtils.isEmpty(bean.url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bean.url));//启动的网页
                    // FLAG_CANCEL_CURRENT cancels any existing matching PendingIntent before
                    // making this one, so the tap opens this entry's url.
                    PendingIntent pendingIntent = PendingIntent.getActivity(mContext,
                            1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                    mBuilder.setContentIntent(pendingIntent);
                }
                mNotificationManager.notify(id, mBuilder.build());
                // The md5 is saved only after notify returns, so an entry that fails before this
                // point is tried again on the next run.
                savePushByMd5(bean.md5);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置小图标
     */
    private void setSmallIcon() {
        PackageManager pm = mContext.getPackageManager();
        PackageInfo packageInfo;
        try {
            //根据包名得到PackageInfo，取应用图标
            packageInfo = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
            // The app's own icon is used as the small icon. If the package lookup fails, the
            // builder is left with no small icon set.
            int iconid = packageInfo.applicationInfo.icon;
            mBuilder.setSmallIcon(iconid);
            mBuilder.setColor(Color.BLACK);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 时间比较
     *
     * @return true:表示大于等于，false:表示小于
     */
    private boolean compareTime(Date currentTime, Date startTime) {
        // Both dates are formatted as "yyyy-MM-dd HH:mm:ss", so characters 11–13 hold the hour and
        // 14–16 hold the minute. Seconds and the date are ignored, and an equal hour and minute
        // counts as reached.
        String currentTimeFormat = formatter.format(currentTime);
        String startTimeFormat = formatter.format(startTime);
        String currentHour = currentTimeFormat.substring(11, 13);
        String startHour = startTimeFormat.substring(11, 13);
        String currentMin = currentTimeFormat.substring(14, 16);
        String startMin = startTimeFormat.substring(14, 16);
        int currentHourValue = Integer.valueOf(currentHour);
        int startHourValue = Integer.valueOf(startHour);
        int currentMinValue = Integer.valueOf(currentMin);
        int startMinValue = Integer.valueOf(startMin);
        if (currentHourValue > startHourValue) {
            //大于
            return true;
        } else if (currentHourValue < startHourValue) {
            //小于
            return false;
        } else {
            //小时相等才对比分钟、
            if (currentMinValue > startMinValue) {
                return true;
            } else if (currentMinValue < startMinValue) {
                return false;
            } else {
                //小时与分钟都相等
                return true;
            }
        }
    }

    /**
     * 是否已经推送过
     */
    private boolean isPushByMd5(String md5) {
        // This call may rewrite the stored history as well, because getPushHistoryByDate resets it
        // when the day is new or the history is empty.
        String[] values = getPushHistoryByDate();
        if (values == null || values.length == 0) {
            return false;
        } else {
            for (int i = 0; i < values.length; i++) {
                if (TextUtils.equals(values[i], md5)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 保存已经推送过的md5值
     */
    private void savePushByMd5(String md5) {
        // This relies on isPushByMd5 having already run for the same entry, so the stored value is
        // known to begin with today's "date:" prefix.
        String value = SP.getString(mContext, Constants.PUSH_HISTORY, "");
        // Appends "md5," to today's "date:md5,md5," history, which getPushHistoryByDate has begun.
        value += md5 + ",";
        SP.putString(mContext, Constants.PUSH_HISTORY, value);
    }

    /**
     * Returns today's md5 list, or null when there is none. An empty history, or one from another
     * day, is replaced with "today:", which clears earlier entries.
     */
    private String[] getPushHistoryByDate() {
        // The day is computed in formatterYMD's current zone, which is whatever zone the last
        // entry set.
        String date = formatterYMD.format(new Date());
        String[] value = null;
        String valueStr = SP.getString(mContext, Constants.PUSH_HISTORY, "");
        if (!TextUtils.isEmpty(valueStr)) {
            //格式：日期:md5,md5,
            String[] values = valueStr.split(":");
            if (values == null || values.length == 0) {
                SP.putString(mContext, Constants.PUSH_HISTORY, date + ":");
            } else {
                String dateStr = values[0];
                //日期不一致，直接重置值
                if (!TextUtils.equals(dateStr, date)) {
                    SP.putString(mContext, Constants.PUSH_HISTORY, date + ":");
                } else {
                    if (values.length > 1) {
                        String md5s = values[1];
                        if (!TextUtils.isEmpty(md5s)) {
                            value = md5s.split(",");
                        }
                    }
                }
            }
        } else {
            SP.putString(mContext, Constants.PUSH_HISTORY, date + ":");
        }
        return value;
    }
}
