/*
 * Receives the isha-less imsak broadcast set by its own setAlarm, first re-arms itself for
 * tomorrow, then alerts the user if the app is not in the foreground and the broadcast came no
 * more than five minutes after today's stored imsak time. Times are read from
 * PrayerScheduleManager by date. When tomorrow is missing, nextAlarm fetches schedules through
 * Helper.getServerToday, stores them shifted two minutes and checks again. displayNotification
 * reads the imsak_notification mode from the prayer_alarm preferences to choose whether
 * NotificationSoundService plays a sound and which notification is posted. The chain of alarms
 * goes on only while each delivery, or a successful fetch, schedules the next one.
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
 * Keeps no fields; each method builds its own schedule and preference helpers from the Context it
 * is given, so nothing is shared between deliveries.
 */
public class ImsakAlarmManager extends BroadcastReceiver {
    /**
     * The intent carries nothing used here; the time checked is today's imsak, read back from the
     * stored schedule for Helper.getCurrentDate().
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Arms the next one on every path: shown, skipped as late, or dropped in the foreground
        nextAlarm(context);

        // Jangan Alarm Jika Alarm Dinyalakan ketika membuka app
        if (App.isAppInForeground()) {

            // Returning here posts nothing and starts no sound, but tomorrow's alarm was already
            // armed above.
            return;
        }

        PrayerScheduleManager prayerScheduleManager = new PrayerScheduleManager(context);

        // Helper.getTimeMillis turns the stored time string into epoch milliseconds for today; -1
        // is the value treated below as having no usable time.
        long alarmTimeInMillis = Helper.getTimeMillis(prayerScheduleManager.getPrayerScheduleByTimestamp(Helper.getCurrentDate()).getImsak());

        if (alarmTimeInMillis != -1) {

            long currentTimeInMillis = System.currentTimeMillis();
            long timeDifferenceInMillis = currentTimeInMillis - alarmTimeInMillis;

            // Worked example: imsak at 04:30:00 delivered at 04:34:00 gives 240000 ms, within the
            // 300000 ms limit, so it is shown; delivered at 04:36:00 it gives 360000 ms and is
            // skipped. A delivery before imsak gives a negative difference and is shown too.
            if (timeDifferenceInMillis <= 5 * 60 * 1000) {

                displayNotification(context);

            } else {

                Log.d("AlarmReceiver", "Alarm skipped because it's more than 5 minutes late.");
            }

        } else {

            Log.e("AlarmReceiver", "No alarm time found in the intent.");
        }
    }



    /**
     * Builds the pending intents and sound URIs that any mode may need, then branches on the
     * stored mode. Modes 0, 1 and 2 start NotificationSoundService with a sound URI and add a stop
     * button. Mode 3 posts without the service or button, and mode 4 or any other value only logs.
     * Every post uses channel channel_id and id 1, so it replaces whichever notification with id 1
     * this app posted last, the Isya one included.
     */
    private void displayNotification(Context context) {

        SharedPreferences prayerAlarm = context.getSharedPreferences("prayer_alarm", Context.MODE_PRIVATE);

        Intent intentMain = new Intent(context, MainActivity.class);

        Intent intentTrack = new Intent(context, NotificationSoundService.class);

        // Tapping opens MainActivity; FLAG_IMMUTABLE is required for PendingIntents from API 31,
        // and FLAG_UPDATE_CURRENT reuses the one with request code 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intentMain, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        Intent stopIntent =  new Intent(context, StopServiceReceiver.class);
        stopIntent.setAction("ACTION_STOP_SERVICE");
        
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent for this same intent and request
        // code, so a stop button left on an older notification no longer sends its
        // ACTION_STOP_SERVICE broadcast.
        PendingIntent pendingStopIntent = PendingIntent.getBroadcast(context, 0, stopIntent,PendingIntent.FLAG_CANCEL_CURRENT|PendingIntent.FLAG_IMMUTABLE);

        Uri defaultNotificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Uri defaultAlarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        // Only mode 0 uses this URI, parsed straight from sound_imsak_path with no bundled
        // fallback.
        Uri custom = Uri.parse(prayerAlarm.getString("sound_imsak_path", ""));

        // With nothing saved, mode 3 applies: a notification is posted but the sound service is
        // not started.
        int imsakNotification = prayerAlarm.getInt("imsak_notification", 3);

        NotificationCompat.Action stopAction = new NotificationCompat.Action.Builder(R.drawable.ic_alarm, "stop", pendingStopIntent)
                .build();

        switch (imsakNotification) {
            case 0:

                // The chosen sound reaches the service as the intent's data URI. ContextCompat
                // calls startForegroundService from API 26 and startService below it; from API 26
                // the system expects the service to call startForeground soon after.
                intentTrack.setData(custom);
                ContextCompat.startForegroundService(context, intentTrack);

                // setSound on the builder only takes effect below API 26; from API 26 the sound
                // follows the channel.
                NotificationCompat.Builder customNotification = new NotificationCompat.Builder(context, "channel_id")
                        .setSmallIcon(R.drawable.ic_alarm)
                        .setContentTitle("Waktu Imsak")
                        .setContentText("Sudah masuk waktu Imsak")
                        .setContentIntent(pendingIntent)
                        .setSound(defaultNotificationSound)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .addAction(stopAction)
                                .setAutoCancel(true);
                // From API 26 a notification posted to a channel that does not exist is not shown;
                // creating a channel whose id already exists does not change its importance, so
                // repeating this on every post is fine.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel channel = new NotificationChannel("channel_id", "Channel Name", NotificationManager.IMPORTANCE_DEFAULT);
                    NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
                    notificationManager.createNotificationChannel(channel);
                }

                NotificationManager notificationManagerAdzan = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManagerAdzan.notify(1, customNotification.build());
                break;
            case 1:

                // Mode 1 plays the device's default alarm sound through the service.
                intentTrack.setData(defaultAlarmSound);
                ContextCompat.startForegroundService(context, intentTrack);

                NotificationCompat.Builder alarmNotification = new NotificationCompat.Builder(context, "channel_id")
                        .setSmallIcon(R.drawable.ic_alarm)
                        .setContentTitle("Waktu Imsak")
                        .setContentText("Sudah masuk waktu Imsak")
                        .setContentIntent(pendingIntent)
                        .setSound(defaultNotificationSound)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .addAction(stopAction)
                        .setAutoCancel(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel channel = new NotificationChannel("channel_id", "Channel Name", NotificationManager.IMPORTANCE_DEFAULT);
                    NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
                    notificationManager.createNotificationChannel(channel);
                }

                NotificationManager alarmNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                alarmNotificationManager.notify(1, alarmNotification.build());
                break;
            case 2:

                // Mode 2 plays the default notification sound through the service.
                intentTrack.setData(defaultNotificationSound);
                ContextCompat.startForegroundService(context, intentTrack);

                NotificationCompat.Builder adzanNotification = new NotificationCompat.Builder(context, "channel_id")
                        .setSmallIcon(R.drawable.ic_alarm)
                        .setContentTitle("Waktu Imsak")
                        .setContentText("Sudah masuk waktu Imsak")
                        .setContentIntent(pendingIntent)
                        .setSound(defaultNotificationSound)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .addAction(stopAction)
                        .setAutoCancel(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel channel = new NotificationChannel("channel_id", "Channel Name", NotificationManager.IMPORTANCE_DEFAULT);
                    NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
                    notificationManager.createNotificationChannel(channel);
                }

                NotificationManager customNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                customNotificationManager.notify(1, adzanNotification.build());
                break;
            case 3:

                // Mode 3 starts no service, so no stop action is added.
                NotificationCompat.Builder silentNotification = new NotificationCompat.Builder(context, "channel_id")
                        .setSmallIcon(R.drawable.ic_alarm)
                        .setContentTitle("Waktu Imsak")
                        .setContentText("Sudah masuk waktu Imsak")
                        .setContentIntent(pendingIntent)
                        .setSound(defaultNotificationSound)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setAutoCancel(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel channel = new NotificationChannel("channel_id", "Channel Name", NotificationManager.IMPORTANCE_DEFAULT);
                    NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
                    notificationManager.createNotificationChannel(channel);
                }

                NotificationManager silentNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                silentNotificationManager.notify(1, silentNotification.build());
                break;
            // Modes 4 and above, and negative values, post nothing and play nothing.
            case 4:
                Log.d("Notification", "Sudah Masuk Waktu Sholat Imsak");
                break;
            default:
                Log.d("Notification", "Sudah Masuk Waktu Sholat Imsak");

        }

    }

    /**
     * If the local schedule has tomorrow's date, this arms tomorrow's imsak. Otherwise it requests
     * schedules for the year, month and date that Helper computes. It stores each returned day
     * under the saved city and calls itself again.
     */
    private void nextAlarm(Context context) {
        PreferenceManager cityPreferenceManager = new PreferenceManager(context);
        PrayerScheduleManager prayerScheduleManager = new PrayerScheduleManager(context);

        if (Helper.isPrayerSchedule(context, Helper.getTomorrowDate())) {
            setAlarm(context, prayerScheduleManager.getPrayerScheduleByTimestamp(Helper.getTomorrowDate()).getImsak());
        } else {
            Helper.getServerToday(context, Helper.getNextYear(), Helper.getNextMonth(), Helper.getTomorrowDate(), new PrayerScheduleCallback() {
                @Override
                public void onSuccess(List<PrayerScheduleToday> prayerScheduleTodayList) {
                    // Every stored row gets Helper.getNextYear() as its year, whatever the
                    // schedule item holds.
                    for (PrayerScheduleToday schedule : prayerScheduleTodayList) {
                        // Each time is stored after Helper.addMinutes(..., 2), so later alarms read
                        // the adjusted values, not the server's.
                        prayerScheduleManager.addPrayerSchedule(
                                cityPreferenceManager.getCity(),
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
                    // The second check arms the alarm if tomorrow is now stored; if it is still
                    // absent, another fetch starts.
                    nextAlarm(context);
                }

                // A failed fetch stores nothing and sets no alarm, so no later broadcast comes
                // from this chain.
                @Override
                public void onFailure(String error) {

                }
            });
        }
    }

    /**
     * Worked example: a stored time of 04:32 gives today's 04:32 in milliseconds plus
     * INTERVAL_DAY, 86400000 ms, which fires at 04:32 tomorrow.
     */
    private void setAlarm(Context context, String parsedAlarmTime) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent nextAlarmIntent = new Intent(context, ImsakAlarmManager.class);
        // Request code 0 with this receiver as the component names a single PendingIntent, and
        // FLAG_UPDATE_CURRENT reuses it, so setExact replaces any imsak alarm already pending
        // instead of adding a second.
        PendingIntent nextAlarmPendingIntent = PendingIntent.getBroadcast(context, 0, nextAlarmIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // RTC_WAKEUP uses wall-clock time and wakes the device. Helper.getTimeMillis gives the
        // time today, so a day is added for tomorrow's time.
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, Helper.getTimeMillis(parsedAlarmTime) + AlarmManager.INTERVAL_DAY, nextAlarmPendingIntent);
    }
}
