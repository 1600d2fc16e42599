/*
 * Handles the daily Maghrib alarm broadcast. It briefly wakes the CPU and looks up today's
 * schedule. If Maghrib is within five minutes of now and no Maghrib alert has fired today, it
 * plays a sound, posts a notification, or both, according to the user's chosen mode. The daily
 * flag, the mute switch, the sound choice and the sticky toggle are all read from the
 * "prayer_alarm" SharedPreferences. However processing ends, the receiver then re-arms itself for
 * tomorrow's Maghrib through setAlarmClock, so each delivery schedules the next and the chain runs
 * from day to day.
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

public class MaghribAlarmManager extends BroadcastReceiver {

    private static final String TAG = "MaghribAlarmManager";
    private static final int NOTIFICATION_ID = 5;
    private static final String CHANNEL_ID = "AdzanServiceChannel";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null) return;

        // FITUR ANTI-TIDUR (WAKELOCK)
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            PowerManager.WakeLock wakeLock = pm.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                    "PrisaBex:MaghribLock"
            );
            // The timeout makes the system release the lock by itself after 30 seconds, so the
            // work below runs with the CPU held awake without an explicit release.
            wakeLock.acquire(30000L); // Nyalakan layar/CPU selama 30 detik
        }

        Log.d(TAG, "\ud83d\udd14 MaghribAlarm triggered");
        processAlarm(context);
    }

    private void processAlarm(Context context) {
        try {
            Log.d(TAG, "\ud83d\udcca Processing Maghrib alarm...");
            PrayerScheduleManager manager = new PrayerScheduleManager(context);
            // Today's schedule is looked up by the current date string. A null result skips the
            // alert but still falls through to the widget refresh and to scheduling tomorrow.
            PrayerSchedule prayerSchedule = manager.getPrayerScheduleByTimestamp(Helper.getCurrentDate());

            if (prayerSchedule != null) {
                Long timeMillis = Helper.getTimeMillis(prayerSchedule.getMaghrib());
                long currentTime = System.currentTimeMillis();

                String currDate = Helper.getCurrentDate();
                // The date is part of the key, so each day starts unflagged and one day's flag
                // never blocks the next day's alert.
                String keyFlag = "sudah_adzan_5_" + currDate;

                SharedPreferences sharedPreferences = context.getSharedPreferences("prayer_alarm", Context.MODE_PRIVATE);
                boolean sudahNotif = sharedPreferences.getBoolean(keyFlag, false);

                // The absolute difference lets the alarm land slightly before or after Maghrib.
                // With Maghrib at 18:00, a trigger at 18:03 gives 180000 ms, inside the 300000 ms
                // (five minute) window, while a trigger at 18:07 gives 420000 ms and shows no
                // alert.
                long selisih = Math.abs(currentTime - timeMillis);

                // Tetap gunakan toleransi durasi (5 menit) + Cek Flag
                if (selisih <= 300000 && !sudahNotif) {
                    Log.d(TAG, "\u2705 Menampilkan notifikasi Maghrib...");
                    // The flag is written before the alert is shown, so a second delivery on the
                    // same day is skipped even if the display step below then fails.
                    sharedPreferences.edit().putBoolean(keyFlag, true).apply();
                    displayNotification(context);
                }
            }
            // Runs whether or not an alert was shown, but is skipped if an earlier step threw.
            scheduleWidgetRefresh(context);
        } catch (Exception e) {
            Log.e(TAG, "\u274c Error in processAlarm: " + e.getMessage());
        } finally {
            // Placed in finally so tomorrow's alarm is still set after any exception above;
            // without it, one failure would break the daily chain.
            nextAlarm(context);
        }
    }

    private void scheduleWidgetRefresh(Context context) {
        SharedPreferences sp = context.getSharedPreferences("prayer_alarm", Context.MODE_PRIVATE);
        // The refresh restarts StickyPrayerService, so it is scheduled only while the sticky
        // notification setting is on.
        boolean isStickyActive = sp.getBoolean("sticky_prayer_notification", false);

        // Jika Sticky OFF, jangan jadwalkan refresh
        if (!isStickyActive) {
            Log.d(TAG, "Sticky notification OFF, skipping widget refresh schedule");
            return;
        }

        Log.d(TAG, "\ud83d\ude80 Menjadwalkan refresh widget 1 menit lagi (ID: 996)");

        Intent widgetIntent = new Intent(context, StickyPrayerService.class);
        PendingIntent widgetPending;
        // From Android O a service launched by an alarm in the background must be a foreground
        // service, hence getForegroundService. Request code 996 with FLAG_UPDATE_CURRENT makes a
        // new call replace any pending refresh rather than add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            widgetPending = PendingIntent.getForegroundService(context, 996, widgetIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            widgetPending = PendingIntent.getService(context, 996, widgetIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // One minute ahead: an alarm handled at 18:00:10 schedules the refresh for 18:01:10.
        long triggerTime = System.currentTimeMillis() + (60 * 1000);

        if (am != null) {
            // Exact and allowed while idle, so Doze batching does not defer the refresh.
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, widgetPending);
        }
    }

    private void displayNotification(Context context) {
        SharedPreferences sp = context.getSharedPreferences("prayer_alarm", Context.MODE_PRIVATE);
        if (sp == null) return;

        // Read before the mode switch because muting overrides the per-prayer choice below.
        boolean isMuteActive = sp.getBoolean("is_all_adzan_mute", false);

        try {
            // Intent Buka Aplikasi
            Intent activityIntent = new Intent(context, MainActivity.class);
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pIntent = PendingIntent.getActivity(context, 50, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // Intent Stop Service
            Intent stopSoundService = new Intent(context, NotificationSoundService.class);
            stopSoundService.setAction("STOP_ADZAN");
            PendingIntent stopAdzanAction = PendingIntent.getService(context, 51, stopSoundService, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // An unset custom path yields an empty string, which the isEmpty check replaces with
            // the bundled adzan resource.
            Uri maghribSoundUri = Uri.parse(sp.getString("sound_maghrib_path", ""));

            if (maghribSoundUri.toString().isEmpty()) {
                maghribSoundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.adzan);
            }

            // Modes: 0 plays the adzan, 1 the alarm tone plus a notification, 2 the notification
            // tone plus a notification, 3 a notification only, and 5 the adzan only. The default 0
            // plays the adzan.
            int method = sp.getInt("maghrib_notification", 0);

            // --- LOGIKA MUTE ALL ---
            if (isMuteActive) {
                Log.d(TAG, "\ud83d\udd07 Mute All Aktif: Mengalihkan ke Notifikasi Senyap.");
                // Forcing mode 3 keeps the visible notification but starts no sound service.
                method = 3;
            }

            // A value with no case, such as 4, plays and shows nothing here, though the sticky
            // service below still starts.
            switch (method) {
                case 0: // Adzan
                    startSoundService(context, maghribSoundUri, "Maghrib");
                    break;
                case 1: // Alarm
                    startSoundService(context, alarmSound, "Maghrib");
                    showSimpleNotification(context, pIntent, stopAdzanAction, false);
                    break;
                case 2: // Notifikasi Suara
                    startSoundService(context, notificationSound, "Maghrib");
                    showSimpleNotification(context, pIntent, stopAdzanAction, false);
                    break;
                case 3: // Silent
                    showSimpleNotification(context, pIntent, stopAdzanAction, true);
                    break;
                case 5: // Tanpa Notifikasi
                    startSoundService(context, maghribSoundUri, "Maghrib");
                    break;
            }

            // --- LOGIKA WIDGET TETAP JALAN WALAUPUN MUTE ---
            if (sp.getBoolean("sticky_prayer_notification", false)) {
                // Started regardless of the chosen mode and of mute, so the sticky display still
                // updates at Maghrib when the alert is silent.
                Intent serviceIntent = new Intent(context, StickyPrayerService.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(serviceIntent);
                } else {
                    context.startService(serviceIntent);
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "\u274c displayNotification error: " + e.getMessage());
        }
    }

    private void startSoundService(Context context, Uri soundUri, String sholatName) {
        try {
            Intent serviceIntent = new Intent(context, NotificationSoundService.class);
            // The sound goes to NotificationSoundService as the intent data, and the prayer name
            // goes under the NAMA_SHOLAT extra.
            serviceIntent.setData(soundUri);
            serviceIntent.putExtra("NAMA_SHOLAT", sholatName);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(serviceIntent);
            } else {
                context.startService(serviceIntent);
            }
        } catch (Exception e) {
            Log.e(TAG, "\u274c Service Gagal: " + e.getMessage());
        }
    }

    private void showSimpleNotification(Context context, PendingIntent pIntent, PendingIntent stopAction, boolean silent) {
        try {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm == null) return;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel whose ID already exists does not duplicate it, so calling
                // this on every alert is fine. The system keeps the settings from the channel's
                // first creation.
                NotificationChannel chan = new NotificationChannel(CHANNEL_ID, "Suara Adzan", NotificationManager.IMPORTANCE_HIGH);
                nm.createNotificationChannel(chan);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_alarm)
                    .setContentTitle("Waktu Maghrib")
                    .setContentText("Sudah masuk waktu sholat Maghrib")
                    .setSilent(silent) // the silent mode, also forced by Mute All, plays no channel sound
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setAutoCancel(true)
                    .setContentIntent(pIntent)
                    .addAction(android.R.drawable.ic_menu_close_clear_cancel, "BERHENTI", stopAction);

            // The fixed ID 5 means a later Maghrib notification replaces an earlier one that was
            // not dismissed.
            nm.notify(NOTIFICATION_ID, builder.build());
        } catch (Exception e) {
            Log.e(TAG, "\u274c showNotification error: " + e.getMessage());
        }
    }

    private void nextAlarm(Context context) {
        try {
            PrayerScheduleManager manager = new PrayerScheduleManager(context);
            String nextDate = Helper.getTomorrowDate();

            // Schedules only when Helper reports schedule data for tomorrow and the lookup returns
            // a row; otherwise this run sets no next alarm.
            if (Helper.isPrayerSchedule(context, nextDate)) {
                PrayerSchedule nextSchedule = manager.getPrayerScheduleByTimestamp(nextDate);
                if (nextSchedule != null) {
                    setAlarm(context, nextSchedule.getMaghrib());
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "\u274c nextAlarm error: " + e.getMessage());
        }
    }

    private void setAlarm(Context context, String timeStr) {
        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, MaghribAlarmManager.class);

            int pendingFlag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            // Request code 5, this receiver as target and FLAG_UPDATE_CURRENT together mean
            // rescheduling replaces the existing Maghrib alarm instead of adding another.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 5,
                    intent, pendingFlag);

            // Expects "HH:mm". For example, "18:05" splits into 18 and 5, giving tomorrow at
            // 18:05:00.000. A string without a colon or with non-numbers throws, is logged below,
            // and leaves no alarm set.
            String[] times = timeStr.split(":");
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_YEAR, 1); // Jadwalkan untuk besok
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(times[0]));
            calendar.set(Calendar.MINUTE, Integer.parseInt(times[1]));
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            if (alarmManager != null) {
                AlarmManager.AlarmClockInfo info = new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis(), Helper.openAppIntent(context));
                // setAlarmClock fires exactly even in idle mode and shows the time to the user as
                // an upcoming alarm. Its show intent opens the app.
                alarmManager.setAlarmClock(info, pendingIntent);
            }
            Log.d(TAG, "\u2705 Alarm Maghrib besok disetel via setAlarmClock: " + timeStr);
        } catch (Exception e) {
            Log.e(TAG, "\u274c setAlarm failed: " + e.getMessage());
        }
    }
}
