/*
 * Handles the daily Subuh (Fajr) alarm broadcast: it holds a partial wake lock, looks up today's
 * stored schedule and, if the alarm arrives within five minutes of Fajr, plays and/or shows the
 * adhan according to saved settings. A date-keyed flag in the "prayer_alarm" preferences stops a
 * second adhan on the same day. The finally block then re-arms this same receiver for tomorrow's
 * Fajr, but only when tomorrow's schedule exists, so the alarm continues day by day. When the
 * sticky prayer notification setting is on, it also starts StickyPrayerService and schedules one
 * more refresh a minute later.
 */
package com.prisabex.tahlil.alarm;

import android.app.AlarmManager;
import android.app.Notification;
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
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.prisabex.tahlil.R;
import com.prisabex.tahlil.activity.MainActivity;
import com.prisabex.tahlil.database.PrayerScheduleManager;
import com.prisabex.tahlil.model.PrayerSchedule;
import com.prisabex.tahlil.service.NotificationSoundService;
import com.prisabex.tahlil.service.StickyPrayerService;
import com.prisabex.tahlil.utils.Helper;

import java.util.Calendar;

public class SubuhAlarmManager extends BroadcastReceiver {
    private static final String TAG = "SubuhAlarmManager";
    private static final String CHANNEL_ID = "AdzanServiceChannel";
    /**
     * Every notify with this ID replaces the previous notification posted under ID 1 instead of
     * stacking a new one.
     */
    private static final int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without a context nothing can be read or scheduled, so the broadcast is dropped and no
        // next alarm is set.
        if (context == null) return;

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            PowerManager.WakeLock wakeLock = pm.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                    "PrisaBex:SubuhLock"
            );
            // The lock is local and is not released explicitly, so the 30,000 ms timeout is what
            // ends it.
            wakeLock.acquire(30 * 1000L); // Tahan selama 30 detik untuk proses
        }

        Log.d(TAG, "🔔 SubuhAlarm triggered");
        processAlarm(context);
    }

    private void processAlarm(Context context) {
        try {
            PrayerScheduleManager prayerScheduleManager = new PrayerScheduleManager(context);
            // A null result skips the adhan, but the widget refresh and the re-arm for tomorrow
            // still run.
            PrayerSchedule prayerSchedule = prayerScheduleManager.getPrayerScheduleByTimestamp(Helper.getCurrentDate());

            if (prayerSchedule != null) {
                long fajrTime = Helper.getTimeMillis(prayerSchedule.getFajr());
                long currentTimeMillis = System.currentTimeMillis();

                // --- PROTEKSI ADZAN GANDA (Kunci Unik Harian) ---
                String todayDate = Helper.getCurrentDate();
                // The date is part of the key, so each day starts unflagged and old keys are
                // simply left behind.
                String adhanPlayedKey = "sudah_adzan_1_" + todayDate;
                SharedPreferences adhanStatusPrefs = context.getSharedPreferences("prayer_alarm", Context.MODE_PRIVATE);
                boolean sudahAdzan = adhanStatusPrefs.getBoolean(adhanPlayedKey, false);

                // Toleransi waktu (5 menit)
                if (Math.abs(currentTimeMillis - fajrTime) <= (5 * 60 * 1000)) {
                    // Reaching here means the alarm ran within 300,000 ms of Fajr in either
                    // direction; for example, Fajr at 04:30 with delivery at 04:33 is 180,000 ms
                    // and passes, while delivery at 04:36 does not.
                    if (!sudahAdzan) {
                        // The flag is written before display, so a day counts as done even if
                        // displayNotification fails; apply() writes asynchronously.
                        adhanStatusPrefs.edit().putBoolean(adhanPlayedKey, true).apply();
                        displayNotification(context);
                    }
                }
            }

            // Refresh widget tetap dijalankan agar info "sholat berikutnya" terupdate
            scheduleWidgetRefresh(context);

        } catch (Exception e) {
            Log.e(TAG, "❌ Error: " + e.getMessage());
        } finally {
            // Placed in finally so tomorrow's alarm is armed even when anything above throws.
            nextAlarm(context);
        }
    }

    private void displayNotification(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("prayer_alarm", Context.MODE_PRIVATE);
        if (prefs == null) return;

        // AMBIL STATUS MUTE ALL DARI SETTINGS
        boolean isMuteAll = prefs.getBoolean("is_all_adzan_mute", false);

        try {
            Uri uriNotification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Uri uriAlarm = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);

            String customPath = prefs.getString("sound_subuh_path", "");
            // An empty path falls back to the bundled raw subuh sound; any other string is parsed
            // as-is with no check that it exists.
            Uri customUri = customPath.isEmpty() ?
                    Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.subuh) :
                    Uri.parse(customPath);

            // Defaults to 0, the "user's choice" mode, when the setting was never saved.
            int sType = prefs.getInt("subuh_notification", 0);

            Intent repeatIntent = new Intent(context, MainActivity.class);
            repeatIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The request codes 10 and 11 differ, so the open and stop PendingIntents do not
            // overwrite each other.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 10, repeatIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            Intent stopIntent = new Intent(context, NotificationSoundService.class);
            stopIntent.setAction("STOP_ADZAN");
            PendingIntent stopPendingIntent = PendingIntent.getService(context, 11, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // CEK MUTE ALL
            if (isMuteAll) {
                Log.d(TAG, "🔇 Mute All Aktif: Mengalihkan ke Notifikasi Senyap.");
                // Mute All overrides whatever mode is stored and leaves only a silent
                // notification.
                sType = 3; // Paksa ke opsi "Notifikasi Senyap"
            }

            // Mode 0 starts the sound service with the custom or bundled sound and posts no
            // notification from this class; a value outside 0, 1, 2, 3 and 5 matches no branch, so
            // nothing plays or shows.
            if (sType == 0) { // Sesuai pilihan user
                startSoundService(context, customUri, "Subuh");
            } else {
                // 1: suara alarm + notifikasi, 2: suara notifikasi + notifikasi,
                // 3: notifikasi senyap, 5: suara pilihan tanpa notifikasi
                if (sType == 1) {
                    startSoundService(context, uriAlarm, "Subuh");
                    showSimpleNotification(context, pendingIntent, stopPendingIntent, false);
                } else if (sType == 2) {
                    startSoundService(context, uriNotification, "Subuh");
                    showSimpleNotification(context, pendingIntent, stopPendingIntent, false);
                } else if (sType == 3) {
                    showSimpleNotification(context, pendingIntent, stopPendingIntent, true);
                } else if (sType == 5) {
                    startSoundService(context, customUri, "Subuh");
                }
            }

            // --- STICKY NOTIFICATION ---
            // Memicu service agar teks widget langsung berganti ke "Sholat Berikutnya"
            if (prefs.getBoolean("sticky_prayer_notification", false)) {
                // Runs after the sound and notification step for every mode, including muted ones.
                Intent updateIntent = new Intent(context, StickyPrayerService.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // From Android O on, a service started from the background must go through
                    // startForegroundService.
                    context.startForegroundService(updateIntent);
                } else {
                    context.startService(updateIntent);
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "❌ Display Error: " + e.getMessage());
        }
    }

    private void startSoundService(Context context, Uri soundUri, String namaSholat) {
        try {
            Intent serviceIntent = new Intent(context, NotificationSoundService.class);
            // The sound is handed over as the intent's data URI, with the prayer name as an extra.
            serviceIntent.setData(soundUri);
            serviceIntent.putExtra("NAMA_SHOLAT", namaSholat);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(serviceIntent);
            } else {
                context.startService(serviceIntent);
            }
        } catch (Exception e) {
            Log.e(TAG, "❌ Service Start Failed: " + e.getMessage());
        }
    }

    private void showSimpleNotification(Context context, PendingIntent pd, PendingIntent sd, boolean silent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does not change its importance, so
            // IMPORTANCE_HIGH takes effect only the first time.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Suara Adzan", NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
        }
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_alarm)
                .setContentTitle("Waktu Subuh")
                .setContentText("Sudah masuk waktu sholat Subuh")
                .setSilent(silent) // the silent mode, also forced by Mute All, plays no channel sound
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setAutoCancel(true)
                .setContentIntent(pd)
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, "BERHENTI", sd)
                .build();
        manager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Menjadwalkan refresh widget 1 menit lagi dengan exact alarm,
     * hanya jika sticky notification aktif.
     */
    private void scheduleWidgetRefresh(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("prayer_alarm", Context.MODE_PRIVATE);
        // This is the same preference that gates the immediate StickyPrayerService start in
        // displayNotification.
        if (!prefs.getBoolean("sticky_prayer_notification", false)) {
            Log.d(TAG, "Sticky notification OFF, skipping widget refresh schedule");
            return;
        }

        Log.d(TAG, "🚀 Menjadwalkan refresh widget Subuh 1 menit lagi (ID: 991)");
        Intent refreshIntent = new Intent(context, StickyPrayerService.class);

        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

        PendingIntent refreshPending;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and above, a foreground-service PendingIntent lets the alarm start the service
            // from the background.
            refreshPending = PendingIntent.getForegroundService(context, 991, refreshIntent, flags);
        } else {
            refreshPending = PendingIntent.getService(context, 991, refreshIntent, flags);
        }

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request code 991 stays fixed, so a new schedule replaces any pending refresh; the
        // trigger time is now plus 60,000 ms, with RTC_WAKEUP and allow-while-idle so it also
        // fires in Doze.
        if (am != null) {
            // Set timer 1 menit (60,000 ms)
            long triggerTime = System.currentTimeMillis() + (60 * 1000);

            // Gunakan exact & allowWhileIdle agar tetap berjalan saat idle
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, refreshPending);
        }
    }

    private void nextAlarm(Context context) {
        try {
            // A missing schedule for tomorrow leaves no alarm set, and the daily chain stops until
            // something else arms it.
            PrayerScheduleManager prayerScheduleManager = new PrayerScheduleManager(context);
            // Cek apakah jadwal sholat besok tersedia
            if (Helper.isPrayerSchedule(context, Helper.getTomorrowDate())) {
                PrayerSchedule prayerSchedule = prayerScheduleManager.getPrayerScheduleByTimestamp(Helper.getTomorrowDate());
                if (prayerSchedule != null) {
                    setAlarm(context, prayerSchedule.getFajr());
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "❌ NextAlarm Error: " + e.getMessage());
        }
    }

    private void setAlarm(Context context, String fajr) {
        try {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // ID 1 diset khusus untuk Alarm Harian Subuh
            Intent i = new Intent(context, SubuhAlarmManager.class);
            // The same request code and target intent give the same PendingIntent, so with
            // FLAG_UPDATE_CURRENT each call replaces the earlier Subuh alarm rather than adding
            // another.
            PendingIntent pi = PendingIntent.getBroadcast(context, 1, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // Expects "HH:mm"; only the first two fields are used, and a missing or non-numeric
            // part throws, which is logged below, so no alarm is set.
            String[] parts = fajr.split(":");
            Calendar calSet = Calendar.getInstance();
            // Tomorrow is counted from the current device time and default time zone; for example,
            // with fajr "04:32" run today, the alarm lands tomorrow at 04:32:00.000.
            calSet.add(Calendar.DAY_OF_YEAR, 1);
            calSet.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
            calSet.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
            calSet.set(Calendar.SECOND, 0);
            calSet.set(Calendar.MILLISECOND, 0);

            if (am != null) {
                // setAlarmClock fires exactly even in idle mode and shows as the user's next
                // alarm; its show intent opens the app.
                am.setAlarmClock(new AlarmManager.AlarmClockInfo(calSet.getTimeInMillis(), Helper.openAppIntent(context)), pi);
                Log.d(TAG, "⏰ Alarm Subuh besok disetel via setAlarmClock jam: " + fajr);
            }
        } catch (Exception e) {
            Log.e(TAG, "❌ setAlarm Subuh Error: " + e.getMessage());
        }
    }

}
