/*
 * Runs as the daily background work that keeps prayer alarms set for the current date. If today's
 * schedule is already stored, it sets the alarm straight away; otherwise it fetches today's data
 * from the server, stores each returned day and then sets the alarm. doWork blocks on a one-count
 * latch that either path releases, and a shared flag records a failure. A fetch failure, a wait of
 * more than one minute or an interruption makes the result a retry; any other outcome counts as
 * success.
 */
package com.prisabex.tahlil.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.prisabex.tahlil.database.PrayerScheduleManager;
import com.prisabex.tahlil.listener.PrayerScheduleCallback;
import com.prisabex.tahlil.model.PrayerSchedule;
import com.prisabex.tahlil.model.PrayerScheduleToday;
import com.prisabex.tahlil.preference.PreferenceManager;
import com.prisabex.tahlil.utils.Helper;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AlarmWorker extends Worker {

    public AlarmWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        PreferenceManager cityPreferenceManager = new PreferenceManager(getApplicationContext());
        PrayerScheduleManager prayerScheduleManager = new PrayerScheduleManager(getApplicationContext());

        // The fetch answers on another thread; the work waits for it, so it ends with its result.
        CountDownLatch fetched = new CountDownLatch(1);
        // This is a one-element array so the anonymous callback can set it. Because the callback
        // counts down the latch only after writing the flag, the value is visible here once await
        // returns.
        boolean[] failed = {false};
        if (Helper.isPrayerSchedule(getApplicationContext(), Helper.getCurrentDate())) {
            // Update the alarm with the stored schedule
            setAlarm();
            // The stored-schedule path releases the latch right away, so the await below returns
            // at once.
            fetched.countDown();
        } else {
            Helper.getServerToday(getApplicationContext(), Helper.getCurrentYear(), Helper.getCurrentMonth(), Helper.getCurrentDate(), new PrayerScheduleCallback() {
                @Override
                public void onSuccess(List<PrayerScheduleToday> res) {
                    // Each returned day is saved under the preferred city and the current year,
                    // and each prayer time is passed through Helper.addMinutes with 2.
                    for (PrayerScheduleToday data : res) {
                        prayerScheduleManager.addPrayerSchedule(
                                cityPreferenceManager.getCity(),
                                Helper.getCurrentYear(),
                                data.getMonth(),
                                data.getHijri(),
                                data.getTimestamp(),
                                Helper.addMinutes(data.getImsak(), 2),
                                Helper.addMinutes(data.getFajr(), 2),
                                Helper.addMinutes(data.getSunrise(), 2),
                                Helper.addMinutes(data.getDhuha(), 2),
                                Helper.addMinutes(data.getDhuhr(), 2),
                                Helper.addMinutes(data.getAsr(), 2),
                                Helper.addMinutes(data.getMaghrib(), 2),
                                Helper.addMinutes(data.getIsha(), 2)
                        );
                    }

                    // Update the alarm with the new schedule
                    setAlarm();
                    // setAlarm checks the store again. If no row matches today's date, no alarm is
                    // set, but the work still ends in success.
                    fetched.countDown();
                }

                @Override
                public void onFailure(String err) {
                    failed[0] = true;
                    fetched.countDown();
                }
            });
        }

        // A failed or unanswered fetch is retried by WorkManager; otherwise the next run is the
        // following daily period.
        try {
            // If the callback arrives after the one-minute wait has timed out, it still stores the
            // data and sets the alarm, but the work has already returned a retry.
            if (!fetched.await(1, TimeUnit.MINUTES)) failed[0] = true;
        } catch (InterruptedException e) {
            failed[0] = true;
        }
        return failed[0] ? Result.retry() : Result.success();
    }


    /**
     * Looks up the stored schedule for today's date and passes it to Helper.setAlarm. It does
     * nothing if no schedule is stored for today.
     */
    private void setAlarm() {
        if (Helper.isPrayerSchedule(getApplicationContext(), Helper.getCurrentDate())) {
            PrayerScheduleManager prayerScheduleManager = new PrayerScheduleManager(getApplicationContext());
            PrayerSchedule prayerSchedule = prayerScheduleManager.getPrayerScheduleByTimestamp(Helper.getCurrentDate());
            Helper.setAlarm(getApplicationContext(), prayerSchedule);
        }
    }
}
