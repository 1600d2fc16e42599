/*
 * Keeps a countdown to the next prayer time shown in a WebView, driven by a schedule stored
 * through PrayerScheduleManager. updatePrayerSchedule is the entry point. If Helper reports a
 * schedule for today, setAll sets alarms and starts a countdown. Otherwise the stored schedule and
 * alarms are cleared, schedules are downloaded and saved, and updatePrayerSchedule runs again.
 * Before Isha the countdown targets the first later time in today's list; after Isha it targets
 * tomorrow's imsak, downloading tomorrow's data first if it is missing. Each tick of the countdown
 * pushes a title, the remaining time and the stored city to the page through a JavaScript call.
 */
package com.prisabex.tahlil.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.webkit.WebView;

import com.kongzue.dialogx.dialogs.WaitDialog;
import com.prisabex.tahlil.database.PrayerScheduleManager;
import com.prisabex.tahlil.listener.PrayerScheduleCallback;
import com.prisabex.tahlil.model.PrayerSchedule;
import com.prisabex.tahlil.model.PrayerScheduleToday;
import com.prisabex.tahlil.preference.PreferenceManager;
import com.prisabex.tahlil.worker.AlarmScheduler;

import java.util.List;

import org.threeten.bp.LocalTime;
import org.threeten.bp.temporal.ChronoUnit;

public class PrayerScheduleHandler {

    private final PrayerScheduleManager prayerScheduleManager;
    private final PreferenceManager preferenceManager;
    private final Context context;
    /**
     * Holds only the most recent timer, since each startCountdown call assigns a new one.
     */
    private CountDownTimer countDownTimer;
    /**
     * The page loaded here must define updateCountdownDesc taking a title, a time text and a city.
     */
    private final WebView webView;

    /**
     * Builds its own PrayerScheduleManager and PreferenceManager from the same context.
     */
    public PrayerScheduleHandler(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
        this.prayerScheduleManager = new PrayerScheduleManager(context);
        this.preferenceManager = new PreferenceManager(context);
    }

    /**
     * Also called again from both download success callbacks, so once data is saved the flow goes
     * back through the today check and on to setAll.
     */
    public void updatePrayerSchedule() {
        if (Helper.isPrayerSchedule(context, Helper.getCurrentDate())) {
            setAll();
        } else {
            // Clearing stored rows and alarms before downloading keeps no earlier schedule or
            // alarm alive when today is missing.
            prayerScheduleManager.deletePrayerSchedule();
            Helper.cancelAlarm(context);
            getServer();
        }
    }

    private void setAll() {
        PrayerSchedule prayerSchedule = prayerScheduleManager.getPrayerScheduleByTimestamp(Helper.getCurrentDate());
        // With no row for today, nothing is scheduled and the WebView is left unchanged.
        if (prayerSchedule == null) return;

        boolean isIsya = Helper.isIsya(prayerSchedule.getIsha());
        LocalTime currentTime = LocalTime.now();

        // Schedule the daily alarm update
        AlarmScheduler.scheduleDailyAlarmUpdate(context);
        // Alarms are set from today's schedule on every pass through setAll, whichever branch
        // follows.
        Helper.setAlarm(context, prayerSchedule);

        // The branch is chosen from today's isha time only.
        if (isIsya) {
            handleAfterIsya(currentTime);
        } else {
            handleBeforeIsya(currentTime, prayerSchedule);
        }
    }

    private void handleAfterIsya(LocalTime currentTime) {
        PrayerSchedule tomorrowSchedule = prayerScheduleManager.getPrayerScheduleByTimestamp(Helper.getTomorrowDate());

        if (tomorrowSchedule == null) {
            // After saving, the callback re-enters updatePrayerSchedule, which reaches this method
            // again with tomorrow's row now stored.
            fetchAndStoreTomorrowSchedule();
        } else {
            calculateImsakCountdown(currentTime, tomorrowSchedule);
        }
    }

    private void fetchAndStoreTomorrowSchedule() {
        // Requests data using the next year and month with tomorrow's date, and saves each row
        // under Helper.getNextYear().
        Helper.getServerToday(context,
                Helper.getNextYear(),
                Helper.getNextMonth(),
                Helper.getTomorrowDate(),
                new PrayerScheduleCallback() {
                    @Override
                    public void onSuccess(List<PrayerScheduleToday> schedules) {
                        for (PrayerScheduleToday schedule : schedules) {
                            // Each time is passed through Helper.addMinutes with 2 before saving.
                            prayerScheduleManager.addPrayerSchedule(
                                    preferenceManager.getCity(),
                                    Helper.getNextYear(),
                                    schedule.getMonth(),
                                    schedule.getHijri(),
                                    schedule.getTimestamp(),
                                    Helper.addMinutes(schedule.getImsak(), 2),
                                    Helper.addMinutes(schedule.getFajr(), 2),
                                    Helper.addMinutes(schedule.getSunrise(), 2),
                                    Helper.addMinutes(schedule.getDhuha(), 2),
                                    Helper.addMinutes(schedule.getDhuhr(), 2),
                                    Helper.addMinutes(schedule.getAsr(), 2),
                                    Helper.addMinutes(schedule.getMaghrib(), 2),
                                    Helper.addMinutes(schedule.getIsha(), 2)
                            );
                        }
                        // Runs after every returned row is saved, so the re-entered flow can find
                        // tomorrow's schedule.
                        updatePrayerSchedule();
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                    }
                });
    }

    /**
     * Times must be "HH:mm": the hour comes from characters 0–1 and the minute from index 3
     * onward, so "04:20" gives 4 and 20; any other shape makes parseInt throw
     * NumberFormatException.
     */
    private void calculateImsakCountdown(LocalTime currentTime, PrayerSchedule tomorrowSchedule) {
        String imsakTime = tomorrowSchedule.getImsak();
        int imsakHour = Integer.parseInt(imsakTime.substring(0, 2));
        int imsakMinute = Integer.parseInt(imsakTime.substring(3));

        // Only true from just after 23:59:00 until midnight. For example, now 23:59:30 with imsak
        // 04:20 gives -19h39m30s, and adding a day gives 4h20m30s. The countdown uses index 0, the
        // same index as the first entry of the prayer list.
        if (currentTime.isAfter(LocalTime.of(23, 59))) {
            // Imsak is tomorrow, so a day is added to the negative time back to it today.
            startCountdown(currentTime.until(LocalTime.of(imsakHour, imsakMinute), ChronoUnit.MILLIS)
                    + ChronoUnit.DAYS.getDuration().toMillis(), 0);
        } else {
            // Example: now 21:30, imsak 04:20 gives 2h29m to 23:59, the minute to midnight and
            // 4h20m from midnight, which is 6h50m.
            startCountdown(currentTime.until(LocalTime.of(23, 59), ChronoUnit.MILLIS) + ChronoUnit.MINUTES.getDuration().toMillis() +
                    LocalTime.MIDNIGHT.until(LocalTime.of(imsakHour, imsakMinute), ChronoUnit.MILLIS), 0);
        }
    }

    private void handleBeforeIsya(LocalTime currentTime, PrayerSchedule prayerSchedule) {
        // The position i in this list is passed on as the index for Helper.getPrayerName, so the
        // list order and the name order must match.
        List<String> prayerList = Helper.getPrayerList(prayerSchedule);

        for (int i = 0; i < prayerList.size(); i++) {
            LocalTime prayerTimeLocal = LocalTime.of(Integer.parseInt(prayerList.get(i).substring(0, 2)),
                    Integer.parseInt(prayerList.get(i).substring(3)));
            // Strictly later only, so a time equal to now is skipped. If no time is later, no
            // countdown starts.
            if (prayerTimeLocal.isAfter(currentTime)) {
                startCountdown(currentTime.until(prayerTimeLocal, ChronoUnit.MILLIS), i);
                break;
            }
        }
    }

    /**
     * Ticks every 1000 ms. The boxed Long is unboxed by the CountDownTimer constructor, so a null
     * value would throw.
     */
    private void startCountdown(Long timeDifferenceMillis, final int index) {
        countDownTimer = new CountDownTimer(timeDifferenceMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                updateCountdownText(millisUntilFinished, index);
            }

            @Override
            public void onFinish() {
                // At the end the page gets an arrival message with a fixed "0 menit" in place of a
                // remaining time.
                String desc = "Waktu Sholat " + Helper.getPrayerName(index) + " telah tiba";
                webView.evaluateJavascript("updateCountdownDesc('" + desc + "', '0 menit', " + " '" + preferenceManager.getCity() + "');", null);
            }
        }.start();
    }

    private void updateCountdownText(long millisUntilFinished, final int index) {
        String countdownText;
        // Seconds are truncated, not rounded. For example, 9,000,000 ms gives 9000 s, 150 minutes,
        // 2 hours and 30 leftover minutes, which is shown as "2 jam 30 menit"; anything under 60 s
        // is shown as "0 menit".
        int seconds = (int) (millisUntilFinished / 1000);
        int minutes = seconds / 60;
        int hours = minutes / 60;
        minutes = minutes % 60;

        if (hours > 0) {
            countdownText = String.format("%d jam %d menit", hours, minutes);
        } else {
            countdownText = String.format("%d menit", minutes);
        }

        String title = "Waktu ";
        if (index == 0 || index == 2) {
            title += Helper.getPrayerName(index);
        } else {
            title += Helper.getPrayerName(index);
        }

        // Uses the same call as onFinish, repeated every tick with the refreshed text and the
        // current stored city.
        webView.evaluateJavascript("updateCountdownDesc('" + title + "', '" + countdownText + "', " + " '" + preferenceManager.getCity() + "');", null);
    }

    private void getServer() {
        // The dialog cannot be cancelled, so it stays until one of the callbacks below dismisses
        // it.
        WaitDialog.show("Mengunduh jadwal sholat...").setCancelable(false);
        Helper.getServerToday(context,
                Helper.getCurrentYear(),
                Helper.getCurrentMonth(),
                Helper.getCurrentDate(),
                new PrayerScheduleCallback() {
                    @Override
                    public void onSuccess(List<PrayerScheduleToday> schedules) {
                        for (PrayerScheduleToday schedule : schedules) {
                            // Each returned row is saved under Helper.getCurrentYear(), with every
                            // time passed through Helper.addMinutes with 2, as in the tomorrow
                            // fetch.
                            prayerScheduleManager.addPrayerSchedule(
                                    preferenceManager.getCity(),
                                    Helper.getCurrentYear(),
                                    schedule.getMonth(),
                                    schedule.getHijri(),
                                    schedule.getTimestamp(),
                                    Helper.addMinutes(schedule.getImsak(), 2),
                                    Helper.addMinutes(schedule.getFajr(), 2),
                                    Helper.addMinutes(schedule.getSunrise(), 2),
                                    Helper.addMinutes(schedule.getDhuha(), 2),
                                    Helper.addMinutes(schedule.getDhuhr(), 2),
                                    Helper.addMinutes(schedule.getAsr(), 2),
                                    Helper.addMinutes(schedule.getMaghrib(), 2),
                                    Helper.addMinutes(schedule.getIsha(), 2)
                            );
                        }
                        updatePrayerSchedule();
                        // Dismissed only after the re-entered update has run.
                        WaitDialog.dismiss();
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        WaitDialog.dismiss();
                    }
                });
    }


}
