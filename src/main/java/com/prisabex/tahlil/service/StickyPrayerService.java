/*
 * Builds the ongoing schedule notification from the row stored for Helper.getCurrentDate(). With a
 * row, the title comes from Helper.getNextPrayerInfo and the text lists the five prayer times;
 * without one, the title is the app name and the text is empty. Each start posts under the same
 * id, so it replaces the earlier notification instead of adding one.
 */
package com.prisabex.tahlil.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.prisabex.tahlil.R;
import com.prisabex.tahlil.activity.MainActivity;
import com.prisabex.tahlil.alarm.NotificationApiHelper;
import com.prisabex.tahlil.database.PrayerScheduleManager;
import com.prisabex.tahlil.model.PrayerSchedule;
import com.prisabex.tahlil.utils.Helper;

/**
 * Keeps an ongoing notification with today's prayer times and the next prayer. Each start
 * refreshes it from the stored schedule; the alarms restart it as the day goes on.
 */
public class StickyPrayerService extends Service {

    private static final String CHANNEL_ID = "sticky_prayer";
    public static final int NOTIFICATION_ID = 7302;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PrayerSchedule schedule = new PrayerScheduleManager(this).getPrayerScheduleByTimestamp(Helper.getCurrentDate());
        // For example "Subuh 04:30  Dzuhur 11:55  Ashar 15:15  Maghrib 17:50  Isya 19:05"; imsak,
        // sunrise and dhuha are left out.
        String times = schedule == null ? "" : "Subuh " + schedule.getFajr() + "  Dzuhur " + schedule.getDhuhr()
                + "  Ashar " + schedule.getAsr() + "  Maghrib " + schedule.getMaghrib() + "  Isya " + schedule.getIsha();
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationApiHelper.createChannel(CHANNEL_ID, "Jadwal Sholat", NotificationManager.IMPORTANCE_LOW));
        }
        // Low importance and ongoing; tapping it opens MainActivity.
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_alarm)
                .setContentTitle(schedule == null ? getString(R.string.app_name) : Helper.getNextPrayerInfo(schedule))
                .setContentText(times)
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE))
                .build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            NotificationApiHelper.startStickyForeground(this, NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
        // START_STICKY asks the system to start the service again after it is killed; the intent
        // is never read, so a null restart intent rebuilds the same notification.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
