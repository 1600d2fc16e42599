/*
 * Fires once a day around the Dhuha time. onReceive takes a 30-second wake lock and hands off to
 * processAlarm, which looks up today's schedule. If the current time is within five minutes of
 * today's Dhuha time and the day's flag in the "prayer_alarm" preferences is not yet set,
 * processAlarm marks the flag and calls displayNotification for sound and a notification. Whatever
 * happens, its finally block calls nextAlarm, which reads tomorrow's schedule and re-arms this
 * same receiver through setAlarm, so each firing schedules the next. When the sticky preference is
 * on, it also starts StickyPrayerService and queues one restart of it a minute later.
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
import com.prisabex.tahlil.service.StopServiceReceiver;
import com.prisabex.tahlil.utils.Helper;

import java.util.Calendar;

/**
 * Holds no instance state, so each firing starts fresh from the preferences and the schedule
 * store; setAlarm targets this class with its PendingIntent.
 */
public class DhuhaAlarmManager extends BroadcastReceiver {

    private static final String TAG = "DhuhaAlarmManager";
    private static final String CHANNEL_ID = "dhuha_channel_id";
    /**
     * Serves both as the notify ID and as the request code of the re-arm PendingIntent in
     * setAlarm, so changing it changes which pending alarm setAlarm replaces.
     */
    private static final int NOTIFICATION_ID = 9;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null) return;

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            PowerManager.WakeLock wl = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "PrisaBex:DhuhaLock");
            // The lock is released by its 30 000 ms timeout; all of processAlarm, including the
            // re-arm, runs synchronously inside that window.
            wl.acquire(30000); // 30 detik
        }

        Log.d(TAG, "🔔 DhuhaAlarm triggered");
        processAlarm(context);
    }

    private void processAlarm(Context context) {
        try {
            PrayerScheduleManager sm = new PrayerScheduleManager(context);
            // Today's row is looked up by the date string from Helper.getCurrentDate(); a null row
            // skips the sound and notification, but the widget refresh and re-arm still run.
            PrayerSchedule todayData = sm.getPrayerScheduleByTimestamp(Helper.getCurrentDate());

            if (todayData != null) {
                // Returned as a boxed Long; if it is null, the subtraction below throws on
                // unboxing, the catch logs it, and the finally block still re-arms.
                Long timeMillis = Helper.getTimeMillis(todayData.getDhuha());
                long currentTime = System.currentTimeMillis();
                // The once-per-day key joins the fixed index 9 with today's date, so a second
                // firing on the same date finds it true and stays silent, while the next date
                // starts from a missing key that reads false.
                String playedKey = "sudah_adzan_9_" + Helper.getCurrentDate();
                SharedPreferences sp = context.getSharedPreferences("prayer_alarm", Context.MODE_PRIVATE);
                boolean alreadyBunyi = sp.getBoolean(playedKey, false);

                // The window is 5 × 60 × 1000 = 300 000 ms on either side: with Dhuha at 07:15, a
                // firing at 07:19 passes and one at 07:21 is skipped.
                if (Math.abs(currentTime - timeMillis) <= (5 * 60 * 1000) && !alreadyBunyi) {
                    // Written before displayNotification runs, so the day counts as handled even
                    // if posting the notification then fails.
                    sp.edit().putBoolean(playedKey, true).apply();
                    displayNotification(context);
                }
            }
            scheduleWidgetRefresh(context);
        } catch (Exception e) {
            Log.e(TAG, "❌ Error in processAlarm: " + e.getMessage());
        } finally {
            // Runs on success, on the null-schedule path and after a caught exception, so the
            // daily chain is re-armed in each case.
            nextAlarm(context);
        }
    }

    /**
     * Queues a single exact wakeup one minute from now that starts StickyPrayerService, only when
     * the sticky preference is on; it does not repeat by itself.
     */
    private void scheduleWidgetRefresh(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("prayer_alarm", Context.MODE_PRIVATE);
        boolean isStickyEnabled = prefs.getBoolean("sticky_prayer_notification", false);
        if (!isStickyEnabled) {
            Log.d(TAG, "Sticky notification OFF, skipping widget refresh schedule");
            return;
        }

        // Jadwalkan pemicu otomatis (untuk refresh widget 1 menit lagi)
        int heartbeatRequestCode = 993;
        Log.d(TAG, "🚀 Menjadwalkan refresh widget 1 menit lagi (ID: " + heartbeatRequestCode + ")");

        Intent wIntent = new Intent(context, StickyPrayerService.class);
        // Request code 993 keeps this PendingIntent distinct from the one DhuhurAlarmManager
        // builds with 994 for the same service; with FLAG_UPDATE_CURRENT a second call here
        // replaces the pending wakeup instead of adding one.
        PendingIntent wPI;

        // From Android O the wakeup must start the service as a foreground service, which
        // getForegroundService does; older releases use a plain service start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            wPI = PendingIntent.getForegroundService(context, heartbeatRequestCode, wIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            wPI = PendingIntent.getService(context, heartbeatRequestCode, wIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // 60000ms = 1 Menit
        long triggerTime = System.currentTimeMillis() + 60000;

        if (am != null) {
            // RTC_WAKEUP is measured against wall-clock time, and the AllowWhileIdle variant lets
            // the wakeup fire during Doze.
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, wPI);
        }
    }

    /**
     * Starts the sticky service if enabled, then the sound chosen by dhuha_notification, then
     * posts the notification; an exception ends the remaining steps and is only logged.
     */
    private void displayNotification(Context context) {
        SharedPreferences sp = context.getSharedPreferences("prayer_alarm", Context.MODE_PRIVATE);
        if (sp == null) return;

        try {
            // Mulai layanan sticky jika diaktifkan
            boolean isStickyEnabled = sp.getBoolean("sticky_prayer_notification", false);
            if (isStickyEnabled) {
                Intent stickyIntent = new Intent(context, StickyPrayerService.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(stickyIntent);
                } else {
                    context.startService(stickyIntent);
                }
            }

            Intent intentQ = new Intent(context, MainActivity.class);
            intentQ.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request codes 90 and 91 keep the tap and stop PendingIntents separate from each
            // other.
            PendingIntent pIQ = PendingIntent.getActivity(context, 90, intentQ, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            Intent stopIntentR = new Intent(context, StopServiceReceiver.class);
            stopIntentR.setAction("ACTION_STOP_SERVICE");
            // The stop button broadcasts ACTION_STOP_SERVICE to StopServiceReceiver rather than
            // addressing the sound service directly.
            PendingIntent stopActionP = PendingIntent.getBroadcast(context, 91, stopIntentR, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            Uri defaultNotifUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Uri defaultAlarmUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            Uri soundUri;

            String customSoundPath = sp.getString("sound_dhuha_path", "");
            // An empty path, which is also the default when the key is absent, falls back to the
            // bundled R.raw.adzan resource URI; any other value is parsed as given.
            if (customSoundPath.isEmpty()) {
                soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.adzan);
            } else {
                soundUri = Uri.parse(customSoundPath);
            }

            // Mode 0 plays the custom or bundled sound, 1 the system alarm tone and 2 the system
            // notification tone; any other value, including the default 3, plays nothing and
            // leaves only the notification.
            int mode = sp.getInt("dhuha_notification", 3);
            switch (mode) {
                case 0:
                    startSoundService(context, soundUri, "Dhuha");
                    break;
                case 1:
                    startSoundService(context, defaultAlarmUri, "Dhuha");
                    break;
                case 2:
                    startSoundService(context, defaultNotifUri, "Dhuha");
                    break;
            }

            // Posted for every mode, so the tappable notification with its stop action always
            // appears.
            showSimpleNotification(context, pIQ, stopActionP);

        } catch (Exception e) {
            Log.e(TAG, "❌ displayNotification error: " + e.getMessage());
        }
    }

    /**
     * Sends the sound as the intent data and the prayer name as the NAMA_SHOLAT extra; start
     * failures are logged here, so the notification is still posted afterwards.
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

    private void showSimpleNotification(Context context, PendingIntent pIQ, PendingIntent stopActionP) {
        try {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm == null) return;

            // Channels exist only from Android O; re-creating one with the same ID does not reset
            // settings the user has changed for it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Sholat Dhuha", NotificationManager.IMPORTANCE_HIGH);
                nm.createNotificationChannel(channel);
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_alarm)
                    .setContentTitle("Waktu Dhuha")
                    .setContentText("Sudah masuk waktu Dhuha")
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setAutoCancel(true)
                    .setContentIntent(pIQ)
                    .addAction(android.R.drawable.ic_menu_close_clear_cancel, "BERHENTI", stopActionP);
            // A fixed ID makes a new Dhuha notification replace one still showing instead of
            // stacking.
            nm.notify(NOTIFICATION_ID, builder.build());
        } catch (Exception e) {
            Log.e(TAG, "❌ showNotification error: " + e.getMessage());
        }
    }

    /**
     * Re-arms only when Helper.isPrayerSchedule reports tomorrow and the lookup returns a row;
     * otherwise this call sets no alarm.
     */
    private void nextAlarm(Context context) {
        try {
            PrayerScheduleManager sm = new PrayerScheduleManager(context);
            String tomorrow = Helper.getTomorrowDate();
            if (Helper.isPrayerSchedule(context, tomorrow)) {
                PrayerSchedule dataBesok = sm.getPrayerScheduleByTimestamp(tomorrow);
                if (dataBesok != null) {
                    setAlarm(context, dataBesok.getDhuha());
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "❌ nextAlarm error: " + e.getMessage());
        }
    }

    /**
     * Expects "HH:mm"; a string without a colon makes parts[1] throw and a non-numeric part fails
     * parseInt, both caught and logged with no alarm set.
     */
    private void setAlarm(Context context, String jadwalBesok) {
        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Same component and request code each time, so AlarmManager treats it as the same
            // alarm and setAlarmClock replaces any pending one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, NOTIFICATION_ID, new Intent(context, DhuhaAlarmManager.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            String[] parts = jadwalBesok.split(":");
            Calendar calendar = Calendar.getInstance();
            // Moves to tomorrow before the clock fields are set, so "07:15" becomes 07:15:00.000
            // on the next day; add rolls over month and year ends.
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
            calendar.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            if (alarmManager != null) {
                // setAlarmClock makes the alarm exact even in Doze; its show intent opens the
                // app, so tapping the upcoming alarm does not run the receiver early.
                alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis(), Helper.openAppIntent(context)), pendingIntent);
            }
            Log.d(TAG, "✅ Alarm Dhuha besok diset pada: " + jadwalBesok);
        } catch (Exception e) {
            Log.e(TAG, "❌ setAlarm failed: " + e.getMessage());
        }
    }
}
