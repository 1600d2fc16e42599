/*
 * Schedules AlarmWorker as a WorkManager job that repeats every 24 hours, with its first run at
 * the next local midnight, and cancels it again. The job is enqueued under a unique name and also
 * tagged with that same string, so scheduling and cancelling both refer to one job.
 */
package com.prisabex.tahlil.worker;

import android.content.Context;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class AlarmScheduler {

    private static final String WORK_TAG = "DailyAlarmUpdate";

    public static void scheduleDailyAlarmUpdate(Context context) {
        PeriodicWorkRequest workRequest = new PeriodicWorkRequest.Builder(
                AlarmWorker.class,
                24, TimeUnit.HOURS)
                .setInitialDelay(calculateInitialDelay(), TimeUnit.MILLISECONDS)
                .addTag(WORK_TAG)
                .build();

        // With KEEP, a job already enqueued under this name stays as it is, and this new request
        // and its initial delay are discarded, so calling this again does not reset the timing.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                WORK_TAG,
                ExistingPeriodicWorkPolicy.KEEP,
                workRequest);
    }

    public static void cancelDailyAlarmUpdate(Context context) {
        WorkManager.getInstance(context).cancelAllWorkByTag(WORK_TAG);
    }

    /**
     * Returns the milliseconds from now until the next local midnight, for use as the first run's
     * delay.
     */
    private static long calculateInitialDelay() {
        Calendar targetTime = Calendar.getInstance();

        // Set the desired time to schedule the update (midnight)
        targetTime.set(Calendar.HOUR_OF_DAY, 0); // Midnight
        targetTime.set(Calendar.MINUTE, 0);
        targetTime.set(Calendar.SECOND, 0);

        long targetMillis = targetTime.getTimeInMillis();
        long currentMillis = System.currentTimeMillis();

        // If the target time has already passed today, schedule for tomorrow
        if (targetMillis <= currentMillis) {
            targetMillis += TimeUnit.DAYS.toMillis(1);
        }

        return targetMillis - currentMillis;
    }
}
