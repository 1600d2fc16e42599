/*
 * Shows a reminder notification about thirty minutes after Maghrib when this receiver's alarm
 * fires. It is skipped if the app is in the foreground. onReceive hands off to a worker thread.
 * That thread loads today's schedule, turns the Maghrib time into epoch millis and checks that now
 * lies within five minutes of Maghrib plus thirty minutes. If it does, the display step is posted
 * to the main looper. That step starts the sound service on yet another thread with a bundled
 * clip, and posts a notification with a tap-to-open intent and a stop action.
 */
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
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.prisabex.tahlil.App;
import com.prisabex.tahlil.R;
import com.prisabex.tahlil.activity.MainActivity;
import com.prisabex.tahlil.database.PrayerScheduleManager;
import com.prisabex.tahlil.model.PrayerSchedule;
import com.prisabex.tahlil.preference.PreferenceManager;
import com.prisabex.tahlil.service.NotificationSoundService;
import com.prisabex.tahlil.service.StopServiceReceiver;
import com.prisabex.tahlil.utils.Helper;

public class AfterMaghribAlarm extends BroadcastReceiver {

    private static final String TAG = "AfterMaghribAlarm";
    private static final int NOTIFICATION_ID = 7;
    private static final String CHANNEL_ID = "after_maghrib_channel_id";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null) {
            Log.e(TAG, "Context is null in onReceive");
            return;
        }
        
        Log.d(TAG, "🔔 AfterMaghribAlarm triggered");
        // Arms tomorrow's reminder on every path, shown or skipped
        nextAlarm(context);
        
        // Hindari notifikasi jika aplikasi sedang aktif di depan
        if (App.isAppInForeground()) {
            Log.d(TAG, "App sedang di foreground, notifikasi dilewati");
            return;
        }
        
        // Process in background thread; goAsync keeps the receiver alive until the display step,
        // posted to the main looper before finish, has run
        PendingResult pendingResult = goAsync();
        new Thread(() -> {
            processAlarm(context);
            new Handler(Looper.getMainLooper()).post(pendingResult::finish);
        }).start();
    }
    
    /**
     * Runs off the main thread because it reads the schedule database. Each early return, and any
     * exception, ends the alarm silently with only a log line, so nothing is shown.
     */
    private void processAlarm(Context context) {
        try {
            Log.d(TAG, "📊 Processing After Maghrib alarm...");
            
            // Ambil data dari database
            PrayerScheduleManager scheduleManager = new PrayerScheduleManager(context);
            // Both the schedule lookup and the prayer-time conversion key off Helper's notion of
            // the current date.
            PrayerSchedule todaySchedule = scheduleManager.getPrayerScheduleByTimestamp(Helper.getCurrentDate());
            
            if (todaySchedule == null) {
                Log.e(TAG, "PrayerSchedule untuk hari ini null");
                return;
            }
            
            // Ambil waktu sholat Maghrib
            String maghribTime = todaySchedule.getMaghrib();
            Log.d(TAG, "⏰ Waktu Maghrib dari database: " + maghribTime);
            
            // Konversi waktu Maghrib ke milliseconds
            Long maghribTimeMillis = Helper.getTimeMillis(maghribTime);
            // A missing or unparseable time, signalled by null or -1, stops processing here. No
            // notification is shown for it.
            if (maghribTimeMillis == null || maghribTimeMillis == -1L) {
                Log.e(TAG, "Waktu Maghrib tidak valid");
                return;
            }
            
            // Hitung waktu notifikasi: 30 menit setelah Maghrib
            long afterMaghribTime = maghribTimeMillis + (30 * 60 * 1000); // 30 menit dalam milidetik
            
            // Worked example: Maghrib at 18:00 gives a target of 18:30, which is 1,800,000 ms
            // later. The five-minute window of 300,000 ms means only an alarm delivered between
            // 18:25 and 18:35 produces the notification. A late or early delivery outside that
            // span is dropped.
            long currentTime = System.currentTimeMillis();
            Log.d(TAG, "⏱️ Current time: " + currentTime + ", Notification time: " + afterMaghribTime);
            
            // Tampilkan hanya jika waktu sekarang dalam range 5 menit dari waktu notifikasi
            if (Math.abs(currentTime - afterMaghribTime) <= 5 * 60 * 1000) {
                Log.d(TAG, "✅ Alarm dalam range 5 menit, menampilkan notifikasi...");
                
                // Jalankan di main thread untuk UI operations
                new Handler(Looper.getMainLooper()).post(() -> {
                    // Posting to the main looper moves notification building off the worker
                    // thread. The context captured from onReceive is used after onReceive has
                    // returned.
                    displayNotification(context);
                });
            } else {
                Log.d(TAG, "⏩ Waktu alarm lewat lebih dari 5 menit, dilewati");
            }
            
        } catch (Exception e) {
            Log.e(TAG, "❌ Error in processAlarm: " + e.getMessage(), e);
        }
    }

    /**
     * Builds the two PendingIntents and the stop action, then starts the sound and shows the
     * notification. Any exception is logged, and whatever has not yet run is skipped.
     */
    private void displayNotification(Context context) {
        Log.d(TAG, "🎵 Displaying After Maghrib notification and sound...");
        if (context == null) return;

        try {
            Intent notificationIntent = new Intent(context, MainActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward instead of
            // stacking a new one. IMMUTABLE is required for PendingIntents on recent Android
            // versions.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            Intent stopSelf = new Intent(context, StopServiceReceiver.class);
            stopSelf.setAction("ACTION_STOP_SERVICE");
            int pendingFlags = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            // Request code 0 does not clash with the content intent, because one is a broadcast
            // and the other an activity PendingIntent. CANCEL_CURRENT discards any earlier stop
            // intent before this one is created.
            PendingIntent pendingStop = PendingIntent.getBroadcast(context, 0, stopSelf, pendingFlags);
            Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // The bundled clip is addressed as an android.resource URI built from the package name
            // and raw resource id. The sound service plays it, separately from the notification's
            // own default sound.
            Uri bismillah = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.bismillah);

            NotificationCompat.Action actionStop = new NotificationCompat.Action.Builder(
                    R.drawable.ic_alarm, "Berhenti", pendingStop).build();

            // Start sound service in background thread
            Log.d(TAG, "🔊 Starting sound service for After Maghrib");
            // The service is started on a separate thread, so the notification below is posted
            // without waiting for it. A failure to start only logs and does not stop the
            // notification.
            startSoundServiceAsync(context, bismillah);

            showNotification(context, contentIntent, defaultSound, actionStop);
            
        } catch (Exception e) {
            Log.e(TAG, "❌ displayNotification error: " + e.getMessage(), e);
        }
    }
    
    private void startSoundServiceAsync(Context context, Uri soundUri) {
        new Thread(() -> {
            try {
                Intent serviceIntent = new Intent(context, NotificationSoundService.class);
                serviceIntent.setData(soundUri);
                
                ContextCompat.startForegroundService(context, serviceIntent);
                Log.d(TAG, "✅ Sound service started successfully for After Maghrib");
            } catch (Exception e) {
                Log.e(TAG, "❌ Failed to start sound service: " + e.getMessage(), e);
            }
        }).start();
    }
    
    /**
     * Creates the channel on API 26 and above, then posts the notification under the fixed id.
     */
    private void showNotification(Context context, PendingIntent contentIntent, Uri soundUri, NotificationCompat.Action actionStop) {
        try {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (notificationManager == null) {
                Log.e(TAG, "NotificationManager is null");
                return;
            }

            // Creating a channel that already exists does not change its importance. Later edits
            // to IMPORTANCE_DEFAULT here have no effect on devices where the channel is already
            // registered.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationApiHelper.prepare();
                NotificationChannel channel = NotificationApiHelper.createChannel(
                        CHANNEL_ID,
                        "Pengingat Ibadah Setelah Maghrib",
                        NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription("Notifikasi pengingat ibadah setelah sholat Maghrib");
                notificationManager.createNotificationChannel(channel);
            }

            // On API 26 and above the channel's importance governs how the notification behaves,
            // and the builder's priority only applies below that. setAutoCancel removes the
            // notification once it is tapped.
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context, CHANNEL_ID)
                            .setSmallIcon(R.drawable.ic_alarm)
                            .setContentTitle("Pengingat Ibadah")
                            .setContentText("Saatnya membaca Al-Quran, mendoakan Orang tua, Guru, dan para leluhur")
                            .setContentIntent(contentIntent)
                            .setSound(soundUri)
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                            .setAutoCancel(true);

            if (actionStop != null) {
                mBuilder.addAction(actionStop);
            }

            // A fixed id means a later After Maghrib notification replaces any earlier one still
            // showing.
            notificationManager.notify(NOTIFICATION_ID, mBuilder.build());
            Log.d(TAG, "✅ After Maghrib notification displayed successfully");
            
        } catch (Exception e) {
            Log.e(TAG, "❌ Error showing notification: " + e.getMessage(), e);
        }
    }

    private void nextAlarm(Context context) {
        if (context == null) return;

        // Do this on a background thread
        new Thread(() -> {
            try {
                // Hitung H+1 date
                PreferenceManager preferenceManager = new PreferenceManager(context);
                PrayerScheduleManager scheduleManager = new PrayerScheduleManager(context);
                boolean hasProgram = Helper.isPrayerSchedule(context, Helper.getTomorrowDate());

                if (hasProgram) {
                    // Ambil data
                    PrayerSchedule tomorrowSchedule = scheduleManager.getPrayerScheduleByTimestamp(Helper.getTomorrowDate());
                    if (tomorrowSchedule != null) {
                        // Set Alarm After Maghrib
                        String tomorrowMaghribTime = tomorrowSchedule.getMaghrib();
                        setAlarm(context, tomorrowMaghribTime);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "❌ Error in nextAlarm: " + e.getMessage(), e);
            }
        }).start();
    }

    private void setAlarm(Context context, String maghribTime) {
        if (context == null || maghribTime == null || maghribTime.isEmpty()) {
            return;
        }

        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager == null) {
                Log.e(TAG, "AlarmManager is null");
                return;
            }
            
            long alarmTimeMillis = Helper.getTimeMillis(maghribTime);
            if (alarmTimeMillis <= 0) {
                Log.e(TAG, "Invalid Maghrib time: " + maghribTime);
                return;
            }

            Intent alarmIntent = new Intent(context, AfterMaghribAlarm.class);
            PendingIntent mPendingIntent =
                    PendingIntent.getBroadcast(context, NOTIFICATION_ID, alarmIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            
            // Alarm terjadi 30 menit setelah Maghrib
            long afterMaghribTimeMillis = alarmTimeMillis + (30 * 60 * 1000) + AlarmManager.INTERVAL_DAY; // besok, 30 menit setelah Maghrib
            
            AlarmManager.AlarmClockInfo clockInfo = new AlarmManager.AlarmClockInfo(afterMaghribTimeMillis, Helper.openAppIntent(context));
            
            alarmManager.setAlarmClock(clockInfo, mPendingIntent);
            
            Log.d(TAG, "✅ Alarm set using setAlarmClock for After Maghrib");

            Log.d(TAG, "Next After Maghrib alarm set at: " + maghribTime + " +30 menit");
        } catch (Exception e) {
            Log.e(TAG, "❌ setAlarm failed: " + e.getMessage(), e);
        }
    }

}
