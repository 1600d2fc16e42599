/*
 * Fires once a day around the Dhuhr time. onReceive takes a 30-second wake lock, and processAlarm
 * checks today's Dhuhr time against a five-minute window and a per-date flag in the "prayer_alarm"
 * preferences before calling displayNotification. Its finally block always calls nextAlarm, which
 * reads tomorrow's schedule and re-arms this receiver through setAlarm. displayNotification picks
 * sound, notification or both from the dzuhur_notification mode, and the is_all_adzan_mute
 * preference overrides that mode to a notification only. When the sticky preference is on,
 * StickyPrayerService is started after the sound choice and restarted once, a minute later, by
 * scheduleWidgetRefresh.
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

public class DhuhurAlarmManager extends BroadcastReceiver {

    private static final String TAG = "DhuhurAlarmManager";
    private static final String CHANNEL_ID = "AdzanServiceChannel";
    /**
     * Used only as the notify ID; the re-arm PendingIntent in setAlarm uses request code 3, the
     * same index that appears in the sudah_adzan_3_ flag key.
     */
    private static final int NOTIFICATION_ID = 2;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null) return;
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            PowerManager.WakeLock wl = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "PrisaBex:DhuhurLock");
            // Released by its 30 000 ms timeout; the lookup, service starts and re-arm all run
            // synchronously within it.
            wl.acquire(30000);
        }
        Log.d(TAG, "🔔 DhuhurAlarm triggered");
        processAlarm(context);
    }

    private void processAlarm(Context context) {
        try {
            Log.d(TAG, "📊 Processing Dhuhur alarm...");
            PrayerScheduleManager manager = new PrayerScheduleManager(context);
            // A null row for today skips the alert, but the widget refresh and the re-arm in
            // finally still run.
            PrayerSchedule todaySchedule = manager.getPrayerScheduleByTimestamp(Helper.getCurrentDate());

            if (todaySchedule != null) {
                // A null boxed result throws on unboxing in the subtraction below; the catch logs
                // it and finally still re-arms.
                Long timeMillis = Helper.getTimeMillis(todaySchedule.getDhuhr());
                long currentTime = System.currentTimeMillis();
                // The per-date key lets the first firing inside the window sound and makes later
                // firings that day silent, while the next date starts from a missing key that
                // reads false.
                String sP = "sudah_adzan_3_" + Helper.getCurrentDate();
                SharedPreferences sp = context.getSharedPreferences("prayer_alarm", Context.MODE_PRIVATE);
                boolean alreadyBunyi = sp.getBoolean(sP, false);

                // 300 000 ms on either side: with Dhuhr at 12:00, a firing at 11:56 or 12:04
                // passes and one at 12:06 is skipped.
                if (Math.abs(currentTime - timeMillis) <= (5 * 60 * 1000) && !alreadyBunyi) {
                    Log.d(TAG, "✅ Menampilkan notifikasi Dhuhur...");
                    // Set before displayNotification, so the day counts as handled even if a later
                    // step fails.
                    sp.edit().putBoolean(sP, true).apply();
                    displayNotification(context);
                }
            }
            scheduleWidgetRefresh(context);
        } catch (Exception e) {
            Log.e(TAG, "❌ Error in processAlarm: " + e.getMessage());
        } finally {
            // Reached after success, the null-schedule path or a caught exception, keeping the
            // daily chain armed.
            nextAlarm(context);
        }
    }

    // --- Penjadwal Heartbeat Otomatis ---
    private void scheduleWidgetRefresh(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("prayer_alarm", Context.MODE_PRIVATE);
        boolean isStickyEnabled = prefs.getBoolean("sticky_prayer_notification", false);
        if (!isStickyEnabled) {
            Log.d(TAG, "Sticky notification OFF, skipping widget refresh schedule");
            return;
        }

        // 994 differs from the 993 used by DhuhaAlarmManager, so the two receivers keep separate
        // pending wakeups for the same service; FLAG_UPDATE_CURRENT replaces this one on each
        // call.
        int heartbeatRequestCode = 994;
        Log.d(TAG, "🚀 Menjadwalkan refresh widget 1 menit lagi (ID: " + heartbeatRequestCode + ")");
        Intent wIntent = new Intent(context, StickyPrayerService.class);
        PendingIntent wPI;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            wPI = PendingIntent.getForegroundService(context, heartbeatRequestCode, wIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            wPI = PendingIntent.getService(context, heartbeatRequestCode, wIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long triggerTime = System.currentTimeMillis() + 60000;
        if (am != null) {
            // Wakes the device against wall-clock time and may fire during Doze.
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, wPI);
        }
    }

    private void displayNotification(Context context) {
        SharedPreferences sp = context.getSharedPreferences("prayer_alarm", Context.MODE_PRIVATE);
        if (sp == null) return;

        // Read before the try so it can override the stored mode below.
        boolean isAllMuted = sp.getBoolean("is_all_adzan_mute", false);

        try {
            Intent intentQ = new Intent(context, MainActivity.class);
            intentQ.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request codes 20 and 21 keep the tap and stop PendingIntents apart.
            PendingIntent pIQ = PendingIntent.getActivity(context, 20, intentQ, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            Intent stopIntent = new Intent(context, NotificationSoundService.class);
            stopIntent.setAction("STOP_ADZAN");
            // The stop button starts NotificationSoundService with STOP_ADZAN directly instead of
            // going through a broadcast receiver.
            PendingIntent stopActionP = PendingIntent.getService(context, 21, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            Uri defaultNotifUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Uri defaultAlarmUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            Uri soundUri;

            String customSoundPath = sp.getString("sound_dhuhur_path", "");
            // An empty or absent path falls back to the bundled R.raw.adzan resource URI; anything
            // else is parsed as given.
            if (customSoundPath.isEmpty()) {
                soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.adzan);
            } else {
                soundUri = Uri.parse(customSoundPath);
            }

            // Defaults to 0, so with no saved choice the custom or bundled adzan plays.
            int mode = sp.getInt("dzuhur_notification", 0);
            if (isAllMuted) {
                Log.d(TAG, "🔇 Mute All Aktif: Mengalihkan ke Notifikasi Senyap.");
                // Forcing mode 3 keeps a silent notification instead of dropping the alert
                // entirely.
                mode = 3;
            }

            // Modes 0 and 5 only start the sound service and post no notification from this class;
            // 1 and 2 play the system alarm or notification tone and also post it; 3 posts only
            // the notification; any other value does nothing.
            switch (mode) {
                case 0:
                    startSoundService(context, soundUri, "Dhuhur");
                    break;
                case 1:
                    startSoundService(context, defaultAlarmUri, "Dhuhur");
                    showSimpleNotification(context, pIQ, stopActionP, false);
                    break;
                case 2:
                    startSoundService(context, defaultNotifUri, "Dhuhur");
                    showSimpleNotification(context, pIQ, stopActionP, false);
                    break;
                case 3:
                    showSimpleNotification(context, pIQ, stopActionP, true);
                    break;
                case 5:
                    startSoundService(context, soundUri, "Dhuhur");
                    break;
            }

            // Checked after, and independently of, the sound choice, so the sticky service starts
            // even when muted.
            boolean isStickyEnabled = sp.getBoolean("sticky_prayer_notification", false);
            if (isStickyEnabled) {
                Intent stickyIntent = new Intent(context, StickyPrayerService.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(stickyIntent);
                } else {
                    context.startService(stickyIntent);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "❌ displayNotification error: " + e.getMessage());
        }
    }

    /**
     * Sends the sound as intent data plus the NAMA_SHOLAT extra; failures are logged here, so the
     * caller's next step still runs.
     */
    private void startSoundService(Context context, Uri soundUri, String namaSholat) {
        try {
            Intent intentSound = new Intent(context, NotificationSoundService.class);
            intentSound.setData(soundUri);
            intentSound.putExtra("NAMA_SHOLAT", namaSholat);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intentSound);
            } else {
                context.startService(intentSound);
            }
        } catch (Exception e) {
            Log.e(TAG, "❌ Service Gagal: " + e.getMessage());
        }
    }

    private void showSimpleNotification(Context context, PendingIntent pIQ, PendingIntent stopActionP, boolean silent) {
        try {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm == null) return;
            // Channels exist only from Android O; re-creating this ID keeps any settings the user
            // changed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Suara Adzan", NotificationManager.IMPORTANCE_HIGH);
                nm.createNotificationChannel(channel);
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_alarm)
                    .setContentTitle("Waktu Dhuhur")
                    .setContentText("Sudah masuk waktu sholat Dhuhur")
                    .setSilent(silent) // the silent mode, also forced by Mute All, plays no channel sound
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setAutoCancel(true)
                    .setContentIntent(pIQ)
                    .addAction(android.R.drawable.ic_menu_close_clear_cancel, "BERHENTI", stopActionP);
            // A fixed ID makes a new Dhuhur notification replace one still showing.
            nm.notify(NOTIFICATION_ID, builder.build());
        } catch (Exception e) {
            Log.e(TAG, "❌ showNotification error: " + e.getMessage());
        }
    }

    private void nextAlarm(Context context) {
        try {
            PrayerScheduleManager manager = new PrayerScheduleManager(context);
            // Re-arms only when tomorrow is reported as available and its row is found; otherwise
            // this call sets no alarm.
            if (Helper.isPrayerSchedule(context, Helper.getTomorrowDate())) {
                PrayerSchedule todaySchedule = manager.getPrayerScheduleByTimestamp(Helper.getTomorrowDate());
                if (todaySchedule != null) {
                    setAlarm(context, todaySchedule.getDhuhr());
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "❌ nextAlarm error: " + e.getMessage());
        }
    }

    /**
     * Expects "HH:mm"; a missing colon or a non-numeric part throws, which is caught and logged
     * with no alarm set.
     */
    private void setAlarm(Context context, String jadwalBesok) {
        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Fixed request code 3 and the same component, so each call replaces the pending alarm
            // instead of adding one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 3, new Intent(context, DhuhurAlarmManager.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            String[] time = jadwalBesok.split(":");

            Calendar calendar = Calendar.getInstance();
            // Moves to tomorrow first, so "12:05" becomes 12:05:00.000 on the next day, rolling
            // over month and year ends.
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
            calendar.set(Calendar.MINUTE, Integer.parseInt(time[1]));
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            if (alarmManager != null) {
                // setAlarmClock keeps the time exact through Doze; its show intent opens the
                // app, so tapping the upcoming alarm does not run the receiver early.
                alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis(), Helper.openAppIntent(context)), pendingIntent);
            }
            Log.d(TAG, "✅ Alarm Dhuhur besok disetel via setAlarmClock jam: " + jadwalBesok);
        } catch (Exception e) {
            Log.e(TAG, "❌ setAlarm failed: " + e.getMessage());
        }
    }
}
