/*
 * onStartJob does its work on the spot and returns false to mark the job finished. onStopJob
 * returns false, so an interrupted run is not retried.
 */
package com.soldevel.passport.xdsdk.pull;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;
import android.support.annotation.RequiresApi;

/**
 * The scheduled job: posts the notifications due now, then schedules the next run.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class JobSchedulerService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        JobSchedulerManager manager = JobSchedulerManager.getInstance(getApplicationContext());
        // Due notifications are posted before the next run is scheduled.
        manager.excuteJob();
        manager.buildJob();
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
