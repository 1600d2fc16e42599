/*
 * A sunrise alarm that keeps itself going: each broadcast to this receiver first arms the next
 * day's alarm. If the app is not in the foreground and the current time is within five minutes
 * after today's stored sunrise, it then posts a notification. The "terbit_notification" preference
 * picks the form. Cases 0 to 2 also start NotificationSoundService with a sound URI and add a stop
 * action aimed at StopServiceReceiver; case 3 posts a plain notification; other values only log.
 * Arming reads tomorrow's sunrise from PrayerScheduleManager and, when tomorrow is missing, first
 * fills the store from Helper.getServerToday and tries again.
 */
package com.prisabex.tahlil.alarm;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import java.util.List;

/**
 * The receiver is its own alarm target: setAlarm builds the broadcast intent for this class, so
 * every firing lands back in onReceive, and the chain lasts only as long as each firing re-arms.
 */
public class TerbitAlarmManager extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Arms the next one on every path: shown, skipped as late, or dropped in the foreground
        nextAlarm(context);

        // Returning here still leaves tomorrow's alarm set, because nextAlarm ran first; only the
        // notification is dropped while the app is visible.
        if (App.isAppInForeground()) {
            return ;
        }

        PrayerScheduleManager prayerScheduleManager = new PrayerScheduleManager(context);

        // Today's row comes from the local store, keyed by Helper.getCurrentDate(), and its
        // sunrise string is what the lateness check below measures against.
        PrayerScheduleToday prayerScheduleToday = prayerScheduleManager.getPrayerScheduleByTimestamp(Helper.getCurrentDate());

        String Terbit_time = prayerScheduleToday.getSunrise();

        long timeMillis = Helper.getTimeMillis(Terbit_time);

        // A result of -1 from Helper.getTimeMillis is treated as a time that could not be
        // resolved, and that case is only logged.
        if (timeMillis != -1) {

            // A positive value means the broadcast came after sunrise. With sunrise at 05:47, a
            // firing at 05:50 gives 180,000 ms and posts; at 05:55 it gives 480,000 ms, which is
            // over 300,000, and is skipped. A negative difference, from a firing before sunrise,
            // also passes the check.
            long timeDifference = System.currentTimeMillis() - timeMillis;
            long fiveMinutesInMillis = 5 * 60 * 1000; // 5 minutes in milliseconds

            if (timeDifference <= fiveMinutesInMillis) {
                displayNotification(context);
            } else {
                // Skip execution because it's more than 5 minutes late
                Log.d("AlarmReceiver", "Alarm skipped because it's more than 5 minutes late.");
            }

        } else {
            // Handle case where no sunrise time could be resolved
            Log.e("AlarmReceiver", "No alarm time found in the intent.");
        }

    }


    /**
     * Builds and posts the sunrise notification in the form set by the "terbit_notification" int
     * in the "prayer_alarm" SharedPreferences file, which defaults to 3. Every posting case uses
     * notification id 1 and channel "channel_id", so a new post replaces any earlier notification
     * this app shows under id 1.
     */
    private void displayNotification(Context context) {

        // Shared Preferences
        SharedPreferences sharedPreferences = context.getSharedPreferences("prayer_alarm", Context.MODE_PRIVATE);

        // MainActivity
        Intent notificationIntent = new Intent(context, MainActivity.class);
        // Used only by cases 0 to 2, each of which sets its data to the chosen sound before
        // starting it.
        Intent serviceIntent = new Intent(context, NotificationSoundService.class);

        // Tapping the notification opens MainActivity; FLAG_UPDATE_CURRENT reuses the existing
        // PendingIntent for request code 0 instead of making a new one on each firing.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String channelId = "channel_id";

        // Intent to send to the broadcast receiver
        Intent stopIntent = new Intent(context, StopServiceReceiver.class);
        // The action string lets StopServiceReceiver recognise this broadcast. FLAG_CANCEL_CURRENT
        // on the PendingIntent below cancels the one made for an earlier notification, so that
        // notification's stop button no longer sends.
        stopIntent.setAction("ACTION_STOP_SERVICE");

        // Create a PendingIntent
        PendingIntent stopPendingIntent = PendingIntent.getBroadcast(context, 0, stopIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Set a default notification sound for the notification itself
        Uri defaultNotificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Default Alarm
        Uri DefaultAlarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);

        // Default Terbit
        Uri TerbitAlarmSound = Uri.parse(sharedPreferences.getString("sound_terbit_path", ""));

        // Retrieve alarm notification type preference
        int alarm_notification_type = sharedPreferences.getInt("terbit_notification", 3); // Default is Notif

        // Create the notification action to stop the service
        NotificationCompat.Action stopAction = new NotificationCompat.Action.Builder(
                R.drawable.ic_alarm, "stop", stopPendingIntent).build();

        // Case 0 plays the user's chosen sound from "sound_terbit_path", case 1 the system default
        // alarm, and case 2 the system default notification sound, each through
        // NotificationSoundService. Case 3 posts without the service or the stop action; case 4
        // and any other value only log.
        switch (alarm_notification_type) {

            case 0:
                // Set the sound for the service
                serviceIntent.setData(TerbitAlarmSound);
                // The service receives its sound as the intent data and is started before the
                // notification is posted; the stop action added below targets StopServiceReceiver.
                ContextCompat.startForegroundService(context, serviceIntent);

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(R.drawable.ic_alarm)
                        .setContentTitle("Waktu Terbit")
                        .setContentText("Sudah masuk waktu Terbit")
                        .setContentIntent(pendingIntent)
                        .setSound(defaultNotificationSound) // Set the sound for the notification itself
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .addAction(stopAction)
                        .setAutoCancel(true);

                // Channels exist only from Android O on. Creating a channel whose id already
                // exists does not change its importance, so repeat firings leave the first
                // channel's settings in place.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel channel = new NotificationChannel(channelId, "Channel Name", NotificationManager.IMPORTANCE_DEFAULT);
                    NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
                    notificationManager.createNotificationChannel(channel);
                }

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                assert notificationManager != null;
                notificationManager.notify(1, notificationBuilder.build());

                break;
            case 1:

                // Set the sound for the service
                serviceIntent.setData(DefaultAlarmSound);
                ContextCompat.startForegroundService(context, serviceIntent);

                NotificationCompat.Builder notificationBuilder1 = new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(R.drawable.ic_alarm)
                        .setContentTitle("Waktu Terbit")
                        .setContentText("Sudah masuk waktu Terbit")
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
                notificationManager1.notify(1, notificationBuilder1.build());

                break;
            // Both the service sound and the notification's own sound are the default notification
            // sound here.
            case 2:
                // Set the sound for the service
                serviceIntent.setData(defaultNotificationSound);
                ContextCompat.startForegroundService(context, serviceIntent);

                NotificationCompat.Builder notificationBuilder2 = new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(R.drawable.ic_alarm)
                        .setContentTitle("Waktu Terbit")
                        .setContentText("Sudah masuk waktu Terbit")
                        .setContentIntent(pendingIntent)
                        .setSound(defaultNotificationSound) // Set the sound for the notification itself
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .addAction(stopAction)
                        .setAutoCancel(true);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel channel = new NotificationChannel(channelId, "Channel Name", NotificationManager.IMPORTANCE_DEFAULT);
                    NotificationManager notificationManager2 = context.getSystemService(NotificationManager.class);
                    notificationManager2.createNotificationChannel(channel);
                }

                NotificationManager notificationManager2 = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                assert notificationManager2 != null;
                notificationManager2.notify(1, notificationBuilder2.build());
                break;
            // Plain notification: no sound service is started, so no stop action is attached.
            case 3:
                NotificationCompat.Builder notificationBuilder3 = new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(R.drawable.ic_alarm)
                        .setContentTitle("Waktu Terbit")
                        .setContentText("Sudah masuk waktu Terbit")
                        .setContentIntent(pendingIntent)
                        .setSound(defaultNotificationSound) // Set the sound for the notification itself
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setAutoCancel(true);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel channel = new NotificationChannel(channelId, "Channel Name", NotificationManager.IMPORTANCE_DEFAULT);
                    NotificationManager notificationManager3 = context.getSystemService(NotificationManager.class);
                    notificationManager3.createNotificationChannel(channel);
                }

                NotificationManager notificationManager3 = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                assert notificationManager3 != null;
                notificationManager3.notify(1, notificationBuilder3.build());
                break;
            case 4:
                Log.d("Notification", "Sudah Masuk Waktu Terbit");
                break;
            // Unknown stored values behave like case 4 and post nothing.
            default:
                Log.d("Notification", "Sudah Masuk Waktu Terbit");
                break;
        }

    }

    /**
     * Arms tomorrow's sunrise alarm. If tomorrow is not stored locally, it fetches the next month,
     * stores every day with each time passed through Helper.addMinutes(..., 2), then checks again.
     * On failure nothing is stored and no alarm is set.
     */
    private void nextAlarm(Context context) {

        // The city preference supplies the city column for every row stored after a server fetch.
        PreferenceManager cityPreferenceManager = new PreferenceManager(context);
        PrayerScheduleManager prayerScheduleManager = new PrayerScheduleManager(context);

        boolean isSchedule = Helper.isPrayerSchedule(context, Helper.getTomorrowDate());

        if (isSchedule) {

            // This is tomorrow's stored sunrise, which already carries the two-minute shift if it
            // was stored by the fetch branch below.
            PrayerScheduleToday prayerScheduleToday = prayerScheduleManager.getPrayerScheduleByTimestamp(Helper.getTomorrowDate());

            String Terbit_time = prayerScheduleToday.getSunrise();

            // Schedule tomorrow's sunrise alarm
            setAlarm(context, Terbit_time);

        } else {
            // The request uses next year, next month and tomorrow's date from Helper, and the
            // callback decides whether an alarm gets set at all.
            Helper.getServerToday(context, Helper.getNextYear(), Helper.getNextMonth(), Helper.getTomorrowDate(), new PrayerScheduleCallback() {
                @Override
                public void onSuccess(List<PrayerScheduleToday> res) {
                    // Each returned day is stored with Helper.getNextYear() as its year, while the
                    // month, hijri date and timestamp come from the row itself.
                    for (PrayerScheduleToday schedule : res) {
                        // Save the server prayer response to the local database
                        prayerScheduleManager.addPrayerSchedule(cityPreferenceManager.getCity(), Helper.getNextYear(), schedule.getMonth(), schedule.getHijri(), schedule.getTimestamp(), Helper.addMinutes(schedule.getImsak(), 2), Helper.addMinutes(schedule.getFajr(), 2), Helper.addMinutes(schedule.getSunrise(), 2), Helper.addMinutes(schedule.getDhuha(), 2), Helper.addMinutes(schedule.getDhuhr(), 2), Helper.addMinutes(schedule.getAsr(), 2), Helper.addMinutes(schedule.getMaghrib(), 2), Helper.addMinutes(schedule.getIsha(), 2));
                    }

                    // Re-entering runs the stored-schedule check again, so with tomorrow now in
                    // the store the first branch is taken and reaches setAlarm.
                    nextAlarm(context);

                }

                @Override
                public void onFailure(String error) {

                }
            });
        }
    }

    /**
     * Sets one exact wake-up alarm that broadcasts back to this receiver.
     */
    private void setAlarm(Context context, String Terbit_time) {

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request code 2 with FLAG_UPDATE_CURRENT gives the same PendingIntent on every call, and
        // AlarmManager replaces an alarm set with an equal PendingIntent, so at most one sunrise
        // alarm from this code is pending at a time.
        Intent alarmIntent = new Intent(context, TerbitAlarmManager.class);

        // Create a PendingIntent with FLAG_IMMUTABLE
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 2, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE );

        // RTC_WAKEUP with setExact fires at this wall-clock time tomorrow and wakes the device.
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, Helper.getTimeMillis(Terbit_time) + AlarmManager.INTERVAL_DAY, pendingIntent);
    }

}
