/*
 * Posts a reminder about fifteen minutes before the next of today's five prayers, then arms the
 * reminder after it. updateNextSchedule walks the day's times in order and sets one alarm-clock
 * alarm for the first reminder time still in the future, carrying the prayer name as an extra.
 * When that alarm fires, onReceive shows the notification with a short sound and calls
 * updateNextSchedule again. Both the receiver and the scheduler stop early if global mute is on or
 * the pre-prayer setting is off, and both read these from the "prayer_alarm" preferences.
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
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.prisabex.tahlil.R;
import com.prisabex.tahlil.activity.MainActivity;
import com.prisabex.tahlil.database.PrayerScheduleManager;
import com.prisabex.tahlil.model.PrayerSchedule;
import com.prisabex.tahlil.service.NotificationSoundService;
import com.prisabex.tahlil.utils.Helper;

import org.threeten.bp.LocalTime;

public class PrePrayerAlarm extends BroadcastReceiver {
    private static final String CHANNEL_ID = "pre_prayer_simple_v1";
    private static final String TAG = "PrePrayerAlarm";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "\ud83d\udd14 PrePrayer Triggered!");

        SharedPreferences sp = context.getSharedPreferences("prayer_alarm", Context.MODE_PRIVATE);
        boolean isMuteGlobal = sp.getBoolean("is_all_adzan_mute", false);
        boolean isPrePrayerActive = sp.getBoolean("pre_prayer_notif_active", false);

        // 1. Stop jika Mute Aktif atau Fitur Persiapan dimatikan di SP
        if (isMuteGlobal || !isPrePrayerActive) {
            Log.d(TAG, "\ud83d\uded1 Alarm diabaikan karena Mode Senyap Total atau Pengaturan OFF");
            return;
        }

        String prayerName = intent.getStringExtra("PRAYER_NAME");
        showNotification(context, prayerName != null ? prayerName : "Sholat");
        // Chains the next reminder. When the mute or settings check above returns early, nothing
        // is rescheduled from here.
        updateNextSchedule(context); // Jadwalkan pengingat berikutnya
    }

    private void showNotification(Context context, String prayerName) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) return;

        // This literal, not the CHANNEL_ID field, is the channel the notification is posted on.
        String newId = "pre_prayer_v4_named";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel chan = new NotificationChannel(
                    newId,
                    "Persiapan Sholat",
                    NotificationManager.IMPORTANCE_HIGH
            );
            nm.createNotificationChannel(chan);
        }

        // Plays the bundled bismillah sound through NotificationSoundService, started on a
        // separate thread as a foreground service, which a background receiver may start.
        Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.bismillah);
        startSoundServiceAsync(context, soundUri);

        Intent intent = new Intent(context, MainActivity.class);
        PendingIntent pIntent = PendingIntent.getActivity(context, 101, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String title = "Persiapan Sholat " + prayerName;
        String message = "Sekitar 15 menit lagi masuk waktu " + prayerName;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, newId)
                .setSmallIcon(R.drawable.ic_alarm)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setContentIntent(pIntent);

        // The fixed ID 100 means each new reminder replaces the previous one.
        nm.notify(100, builder.build());
    }

    private void startSoundServiceAsync(Context context, Uri soundUri) {
        new Thread(() -> {
            try {
                Intent i = new Intent(context, NotificationSoundService.class);
                i.setData(soundUri);
                ContextCompat.startForegroundService(context, i);
                Log.d(TAG, "\u2705 Sound service started for PrePrayer");
            } catch (Exception e) {
                Log.e(TAG, "\u274c Failed to start sound service: " + e.getMessage());
            }
        }).start();
    }

    public static void updateNextSchedule(Context context) {
        SharedPreferences sp = context.getSharedPreferences("prayer_alarm", Context.MODE_PRIVATE);

        // Cek ganda sebelum menjadwalkan
        if (sp.getBoolean("is_all_adzan_mute", false) || !sp.getBoolean("pre_prayer_notif_active", false)) {
            return;
        }

        PrayerScheduleManager pm = new PrayerScheduleManager(context);
        PrayerSchedule ps = pm.getPrayerScheduleByTimestamp(Helper.getCurrentDate());
        if (ps == null) return;

        // Names and times share indices and run in chronological order, so the loop's first hit is
        // the nearest upcoming reminder.
        String[] pNames = {"Subuh", "Dzuhur", "Ashar", "Maghrib", "Isya"};
        String[] pTimes = {ps.getFajr(), ps.getDhuhr(), ps.getAsr(), ps.getMaghrib(), ps.getIsha()};

        LocalTime now = LocalTime.now().plusMinutes(1);

        for (int i = 0; i < pTimes.length; i++) {
            try {
                // A time that fails to convert throws and is passed over by the empty catch, and
                // the loop moves on to the next prayer.
                long adzanTime = Helper.getTimeMillis(pTimes[i]);
                // Fifteen minutes is 900000 ms. An Ashar time of 15:10 gives a reminder at 14:55:
                // at 14:50 that is still ahead and gets scheduled, while at 15:00 it is passed
                // over in favour of Maghrib.
                long pre15 = adzanTime - (15 * 60 * 1000);

                // Once the Isya reminder time has passed, no entry qualifies and nothing is
                // scheduled today.
                if (System.currentTimeMillis() < pre15) {
                    scheduleAlarm(context, pre15, pNames[i]);
                    break; // Hanya jadwalkan yang paling dekat
                }
            } catch (Exception e) {}
        }
    }

    private static void scheduleAlarm(Context context, long timeInMillis, String name) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, PrePrayerAlarm.class);
        intent.putExtra("PRAYER_NAME", name);

        // The fixed request code 555 with FLAG_UPDATE_CURRENT keeps a single pending reminder and
        // replaces its PRAYER_NAME extra on each call.
        PendingIntent pi = PendingIntent.getBroadcast(context, 555, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        if (am != null) {
            AlarmManager.AlarmClockInfo info = new AlarmManager.AlarmClockInfo(timeInMillis, Helper.openAppIntent(context));
            am.setAlarmClock(info, pi);
        }
    }
}
