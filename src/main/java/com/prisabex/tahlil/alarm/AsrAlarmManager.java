/*
 * Handles the daily Asr alarm. onReceive takes a 30-second wake lock and processes synchronously.
 * Today's Asr time is compared with now. Within five minutes, and only if not yet marked played
 * for today in the prayer_alarm preferences, it plays sound and/or shows a notification according
 * to the user's choice. When sticky mode is on, it also schedules a one-minute widget refresh. A
 * finally block always schedules tomorrow's Asr alarm through setAlarmClock from tomorrow's stored
 * schedule, so the chain continues even when processing throws.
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

public class AsrAlarmManager extends BroadcastReceiver {

    private static final String TAG = "AsrAlarmManager";
    private static final String CHANNEL_ID = "AdzanServiceChannel";
    private static final int NOTIFICATION_ID = 4;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null) return;

        // Tahan CPU tetap aktif selama alarm diproses (maks. 30 detik)
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            // ACQUIRE_CAUSES_WAKEUP only affects the screen for full wake locks. With a partial
            // lock it mainly keeps the CPU awake.
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "PrisaBex:AsrLock");
            // The timeout releases the lock automatically after 30 s, so no explicit release is
            // needed.
            wl.acquire(30000);
        }

        Log.d(TAG, "🔔 AsrAlarm triggered");
        processAlarm(context);
    }

    /**
     * Runs inside onReceive itself rather than on a worker thread, so all database and preference
     * work happens before the receiver returns.
     */
    private void processAlarm(Context context) {
        try {
            Log.d(TAG, "📊 Processing Asar alarm...");
            
            PrayerScheduleManager scheduleManager = new PrayerScheduleManager(context);
            PrayerSchedule todaySchedule = scheduleManager.getPrayerScheduleByTimestamp(Helper.getCurrentDate());
            
            if (todaySchedule != null) {
                // Helper.getTimeMillis is unboxed into a long here. Any exception from the lookup
                // or conversion goes to the catch block, and the finally block still reschedules.
                long asrTime = Helper.getTimeMillis(todaySchedule.getAsr());
                long currentTime = System.currentTimeMillis();
                
                // Cek apakah adzan hari ini sudah diputar agar tidak muncul 2 kali
                String popupKey = "sudah_adzan_4_" + Helper.getCurrentDate();
                SharedPreferences prayerPrefs = context.getSharedPreferences("prayer_alarm", Context.MODE_PRIVATE);
                // The per-date played flag prevents a second sound or notification the same day.
                // This covers a repeated broadcast, or a manual trigger within the window.
                boolean isAlreadyPlayed = prayerPrefs.getBoolean(popupKey, false);

                // Toleransi 5 menit
                if (Math.abs(currentTime - asrTime) <= 5 * 60 * 1000 && !isAlreadyPlayed) {
                    Log.d(TAG, "✅ Menampilkan notifikasi Asar...");
                    
                    // Tandai sudah diputar untuk hari ini
                    prayerPrefs.edit().putBoolean(popupKey, true).apply();
                    // The flag is written with apply before displaying. A failure inside
                    // displayNotification therefore still counts as played for today.
                    displayNotification(context);
                }
            }

            // Jadwalkan StickyPrayerService lewat alarm sistem (ID: 995) untuk refresh widget
            SharedPreferences prefs = context.getSharedPreferences("prayer_alarm", Context.MODE_PRIVATE);
            // Read under its own local name, this is the same prayer_alarm file as prayerPrefs
            // above.
            if (prefs.getBoolean("sticky_prayer_notification", false)) {
                Log.d(TAG, "🚀 Menjadwalkan refresh widget 1 menit lagi (ID: 995)");
                Intent stickyIntent = new Intent(context, StickyPrayerService.class);
                PendingIntent stickyPending;
                
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // From API 26 a foreground-service PendingIntent is needed so the service may
                    // start from the background. Below that a plain service intent is used.
                    // Request code 995 keeps this intent apart from the alarm's own intents.
                    stickyPending = PendingIntent.getForegroundService(context, 995, stickyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    stickyPending = PendingIntent.getService(context, 995, stickyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                }
                
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // Example: firing at 15:12:30.000 schedules the refresh for 15:13:30.000, which is
                // 60,000 ms later.
                long oneMinLater = System.currentTimeMillis() + (1 * 60 * 1000);
                if (am != null) {
                    // setExactAndAllowWhileIdle lets the refresh fire during Doze. With
                    // FLAG_UPDATE_CURRENT and the same request code, a second scheduling replaces
                    // the first.
                    am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, oneMinLater, stickyPending);
                }
            } else {
                Log.d(TAG, "Sticky notification OFF, skipping widget refresh schedule");
            }
        } catch (Exception e) {
            Log.e(TAG, "❌ Error in processAlarm: " + e.getMessage());
        } finally {
            // Runs on success, failure and skip alike, so tomorrow's alarm is set even when
            // today's notification was not shown.
            nextAlarm(context);
        }
    }

    /**
     * Picks the sound and notification behaviour from the ashar_notification preference. It then
     * restarts the sticky service when sticky mode is on.
     */
    private void displayNotification(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("prayer_alarm", Context.MODE_PRIVATE);
        if (prefs == null) return;

        // Mute-all is read before the try so it can override the per-prayer choice further down.
        boolean isAllMuted = prefs.getBoolean("is_all_adzan_mute", false);
        try {
            Intent notificationIntent = new Intent(context, MainActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pIntent = PendingIntent.getActivity(context, 40, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            Intent stopIntent = new Intent(context, NotificationSoundService.class);
            stopIntent.setAction("STOP_ADZAN");
            PendingIntent pendingStop = PendingIntent.getService(context, 41, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            String customPath = prefs.getString("sound_ashar_path", "");
            // An empty stored path falls back to the bundled adzan clip. Otherwise the stored
            // string is parsed as given.
            Uri customSound = customPath.isEmpty() ? Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.adzan) : Uri.parse(customPath);

            // Only values 0, 1, 2, 3 and 5 are handled below. Any other value plays nothing and
            // shows nothing, but the sticky service is still refreshed.
            int pilihan = prefs.getInt("ashar_notification", 0);

            if (isAllMuted) {
                Log.d(TAG, "🔇 Mute All Aktif: Mengalihkan ke Notifikasi Senyap.");
                // Forcing 3 keeps the visual notification and drops every sound path.
                pilihan = 3; // Logic senyap (Visual Only)
            }

            // 0 dan 5: suara adzan saja; 1 dan 2: suara + notifikasi; 3: notifikasi saja
            if (pilihan == 0) startSoundService(context, customSound, "Ashar");
            else if (pilihan == 1) {
                startSoundService(context, alarmSound, "Ashar");
                showSimpleNotification(context, pIntent, pendingStop, false);
            } else if (pilihan == 2) {
                startSoundService(context, defaultSound, "Ashar");
                showSimpleNotification(context, pIntent, pendingStop, false);
            } else if (pilihan == 3) showSimpleNotification(context, pIntent, pendingStop, true);
            else if (pilihan == 5) startSoundService(context, customSound, "Ashar");

            // Perbarui StickyPrayerService jika notifikasi sticky aktif
            if (prefs.getBoolean("sticky_prayer_notification", false)) {
                Intent serviceIntent = new Intent(context, StickyPrayerService.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(serviceIntent);
                } else {
                    context.startService(serviceIntent);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "❌ displayNotification error: " + e.getMessage());
        }
    }

    /**
     * On API 26 and above, startForegroundService obliges the service to call startForeground
     * shortly after starting. That obligation belongs to NotificationSoundService. The prayer name
     * travels as the NAMA_SHOLAT extra.
     */
    private void startSoundService(Context context, Uri sound, String prayerName) {
        try {
            Intent serviceIntent = new Intent(context, NotificationSoundService.class);
            serviceIntent.setData(sound);
            serviceIntent.putExtra("NAMA_SHOLAT", prayerName);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(serviceIntent);
            } else {
                context.startService(serviceIntent);
            }
        } catch (Exception e) { Log.e(TAG, "❌ Service Gagal: " + e.getMessage()); }
    }

    /**
     * Shares CHANNEL_ID with other adzan code. Whichever code registers the channel first fixes
     * its importance.
     */
    private void showSimpleNotification(Context context, PendingIntent pIntent, PendingIntent pInStop, boolean silent) {
        try {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm == null) return;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationApiHelper.prepare();
                NotificationChannel ch = NotificationApiHelper.createChannel(CHANNEL_ID, "Suara Adzan",
                        NotificationManager.IMPORTANCE_HIGH);
                nm.createNotificationChannel(ch);
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_alarm)
                    .setContentTitle("Waktu Asar")
                    .setContentText("Sudah masuk waktu sholat Asar")
                    .setSilent(silent) // the silent mode, also forced by Mute All, plays no channel sound
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setAutoCancel(true)
                    .setContentIntent(pIntent)
                    .addAction(android.R.drawable.ic_menu_close_clear_cancel, "BERHENTI", pInStop);
            // Fixed id 4 means a repeat for the same prayer replaces the notification instead of
            // stacking another.
            nm.notify(NOTIFICATION_ID, builder.build());
        } catch (Exception e) { Log.e(TAG, "❌ showNotification error: " + e.getMessage()); }
    }

    /**
     * Tomorrow's alarm is only set when Helper reports a schedule exists for tomorrow and the row
     * loads. Otherwise the chain stops until something else schedules it.
     */
    private void nextAlarm(Context context) {
        try {
            PrayerScheduleManager scheduleManager = new PrayerScheduleManager(context);
            if (Helper.isPrayerSchedule(context, Helper.getTomorrowDate())) {
                PrayerSchedule tomorrowSchedule = scheduleManager.getPrayerScheduleByTimestamp(Helper.getTomorrowDate());
                if (tomorrowSchedule != null) setAlarm(context, tomorrowSchedule.getAsr());
            }
        } catch (Exception e) { Log.e(TAG, "❌ nextAlarm error: " + e.getMessage()); }
    }

    /**
     * Expects timeStr as "HH:mm". A null string, a missing colon or non-numeric parts throw and
     * are only logged, so no alarm is set.
     */
    private void setAlarm(Context context, String timeStr) {
        try {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The same component, request code 4 and UPDATE_CURRENT yield a matching
            // PendingIntent. Setting the alarm again therefore replaces the pending one instead of
            // adding a second.
            PendingIntent pIntent = PendingIntent.getBroadcast(context, 4, new Intent(context, AsrAlarmManager.class), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            
            String[] parts = timeStr.split(":");
            Calendar calendar = Calendar.getInstance();
            // Always targets tomorrow. Example: "15:12" called on any day gives tomorrow at
            // 15:12:00.000 local time.
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
            calendar.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            
            // setAlarmClock is exact and wakes the device from Doze. Its show intent opens the app,
            // so tapping the upcoming alarm does not run the receiver early.
            if (am != null) {
                // Jadwalkan alarm Asar besok lewat setAlarmClock
                am.setAlarmClock(new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis(), Helper.openAppIntent(context)), pIntent);
            }
            Log.d(TAG, "✅ Alarm Ashar besok disetel via setAlarmClock jam: " + timeStr);
        } catch (Exception e) { Log.e(TAG, "❌ setAlarm failed: " + e.getMessage()); }
    }
}
