package com.prisabex.tahlil.alarm;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.prisabex.tahlil.App;
import com.prisabex.tahlil.R;
import com.prisabex.tahlil.activity.MainActivity;
import com.prisabex.tahlil.database.PrayerScheduleManager;
import com.prisabex.tahlil.listener.PrayerScheduleCallback;
import com.prisabex.tahlil.model.PrayerScheduleToday;
import com.prisabex.tahlil.preference.PreferenceManager;
import com.prisabex.tahlil.service.NotificationSoundService;
import com.prisabex.tahlil.service.StopServiceReceiver;
import com.prisabex.tahlil.utils.Helper;

import java.util.Calendar;
import java.util.List;

/**
 * Receiver for the Thursday-evening ("Malam Jumat") reminder, armed for 30 minutes before maghrib
 * on a Thursday.
 */
public class ThursdayAlarm extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Arms the next one on every path: shown, skipped as late, or dropped in the foreground
        nextAlarm(context);

        if (App.isAppInForeground()) {
            return ;
        }

        PrayerScheduleManager prayerScheduleManager = new PrayerScheduleManager(context);

        PrayerScheduleToday prayerScheduleToday = prayerScheduleManager.getPrayerScheduleByTimestamp(Helper.getCurrentDate());

        String maghrib_time = prayerScheduleToday.getMaghrib();

        long timeMillis = Helper.getTimeMillis(maghrib_time);

        // Create a Calendar instance for the target time
        Calendar targetTime = Calendar.getInstance();
        // 30 * 60 * 1000 = 1,800,000 ms; a maghrib of 18:00 gives 17:30.
        targetTime.setTimeInMillis(timeMillis - 30 * 60 * 1000);

        // Set the day of the week to Thursday (Thursday is Calendar.THURSDAY)
        targetTime.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);

        // If the target time is in the past, add 7 days to schedule the next occurrence
        if (targetTime.getTimeInMillis() < System.currentTimeMillis()) {
            targetTime.add(Calendar.WEEK_OF_YEAR, 1);
        }

        // Only the maghrib time decides whether to notify; -1 means it could not be parsed.
        if (timeMillis != -1) {

            // Measured from maghrib itself, not from the time 30 minutes earlier. An alarm at
            // 17:30 for an 18:00 maghrib gives -1,800,000 ms and so notifies.
            long timeDifference = System.currentTimeMillis() - timeMillis;
            long fiveMinutesInMillis = 5 * 60 * 1000; // 5 minutes in milliseconds

            if (timeDifference <= fiveMinutesInMillis) {
                displayNotification(context);
            } else {
                // Skip execution because it's more than 5 minutes late
                Log.d("AlarmReceiver", "Alarm skipped because it's more than 5 minutes late.");
            }

        } else {
            // Handle case where no maghrib time could be resolved
            Log.e("AlarmReceiver", "No alarm time found in the intent.");
        }

    }


    /**
     * No preference is read: it always plays the bundled R.raw.bismillah through the service and
     * shows a notification with a stop action.
     */
    private void displayNotification(Context context) {

        // MainActivity
        Intent notificationIntent = new Intent(context, MainActivity.class);
        Intent serviceIntent = new Intent(context, NotificationSoundService.class);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String channelId = "channel_id";

        // Intent to send to the broadcast receiver
        Intent stopIntent = new Intent(context, StopServiceReceiver.class);
        stopIntent.setAction("ACTION_STOP_SERVICE");

        // Create a PendingIntent
        PendingIntent stopPendingIntent = PendingIntent.getBroadcast(context, 0, stopIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Set a default notification sound for the notification itself
        Uri defaultNotificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Bundled bismillah sound
        String resId = "android.resource://" + context.getPackageName() + "/" + R.raw.bismillah;
        // An android.resource URI addresses the raw resource by package name and numeric resource
        // id.
        Uri TerbitAlarmSound = Uri.parse(resId);

        // Create the notification action to stop the service
        NotificationCompat.Action stopAction = new NotificationCompat.Action.Builder(
                R.drawable.ic_alarm, "stop", stopPendingIntent).build();


        // Set the sound for the service
        serviceIntent.setData(TerbitAlarmSound);
        ContextCompat.startForegroundService(context, serviceIntent);

        NotificationCompat.Builder notificationBuilder1 = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_alarm)
                .setContentTitle("Pengingat Malam Jumat")
                .setContentText("Malam Jumat, mari perbanyak sholawat, mendoakan Orang tua, Guru, dan para leluhur")
                .setContentIntent(pendingIntent)
                .setSound(defaultNotificationSound) // Set the sound for the notification itself
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .addAction(stopAction)
                .setAutoCancel(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, "Channel Name", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager1 = context.getSystemService(NotificationManager.class);
            notificationManager1.createNotificationChannel(channel);
        }

        NotificationManager notificationManager1 = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        assert notificationManager1 != null;
        // Same id 1 and channel as the sunrise notification, so each replaces the other while
        // shown.
        notificationManager1.notify(1, notificationBuilder1.build());

    }

    /**
     * Works like TerbitAlarmManager.nextAlarm, but reads tomorrow's maghrib.
     */
    private void nextAlarm(Context context) {

        PreferenceManager cityPreferenceManager = new PreferenceManager(context);
        PrayerScheduleManager prayerScheduleManager = new PrayerScheduleManager(context);

        boolean isSchedule = Helper.isPrayerSchedule(context, Helper.getTomorrowDate());

        if (isSchedule) {

            PrayerScheduleToday prayerScheduleToday = prayerScheduleManager.getPrayerScheduleByTimestamp(Helper.getTomorrowDate());

            String maghrib_time = prayerScheduleToday.getMaghrib();

            // Schedule the reminder relative to tomorrow's maghrib time
            setAlarm(context, maghrib_time);

        } else {
            Helper.getServerToday(context, Helper.getNextYear(), Helper.getNextMonth(), Helper.getTomorrowDate(), new PrayerScheduleCallback() {
                @Override
                public void onSuccess(List<PrayerScheduleToday> res) {
                    for (PrayerScheduleToday schedule : res) {
                        // Save the server prayer response to the local database
                        prayerScheduleManager.addPrayerSchedule(cityPreferenceManager.getCity(), Helper.getNextYear(), schedule.getMonth(), schedule.getHijri(), schedule.getTimestamp(), Helper.addMinutes(schedule.getImsak(), 2), Helper.addMinutes(schedule.getFajr(), 2), Helper.addMinutes(schedule.getSunrise(), 2), Helper.addMinutes(schedule.getDhuha(), 2), Helper.addMinutes(schedule.getDhuhr(), 2), Helper.addMinutes(schedule.getAsr(), 2), Helper.addMinutes(schedule.getMaghrib(), 2), Helper.addMinutes(schedule.getIsha(), 2));
                    }

                    // Checks again after storing; the fetch repeats while tomorrow is still
                    // missing.
                    nextAlarm(context);

                }

                @Override
                public void onFailure(String error) {

                }
            });
        }
    }

    private void setAlarm(Context context, String maghrib_time) {

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Maghrib 18:00 gives a target of 17:30 on that day.
        long timeMillis = Helper.getTimeMillis(maghrib_time) - 30 * 60 * 1000;

        // Create a Calendar instance for the target time
        Calendar targetTime = Calendar.getInstance();
        targetTime.setTimeInMillis(timeMillis);

        // Set the day of the week to Thursday (Thursday is Calendar.THURSDAY)
        targetTime.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);

        // If the target time is in the past, add 7 days to schedule the next occurrence
        if (targetTime.getTimeInMillis() < System.currentTimeMillis()) {
            // Setting DAY_OF_WEEK moves within the current calendar week and can land before
            // today, e.g. Thursday when today is Friday. Adding one week then gives the coming
            // Thursday at the same time.
            targetTime.add(Calendar.WEEK_OF_YEAR, 1);
        }

        // Get the PendingIntent and set the alarm
        Intent alarmIntent = new Intent(context, ThursdayAlarm.class);

        // Create a PendingIntent with FLAG_IMMUTABLE
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 8, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE );

        assert alarmManager != null;
        // Request code 8 keeps this alarm separate from the sunrise alarm's code 2; a new call
        // replaces only the pending Thursday alarm.
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, targetTime.getTimeInMillis(), pendingIntent);

    }

}
