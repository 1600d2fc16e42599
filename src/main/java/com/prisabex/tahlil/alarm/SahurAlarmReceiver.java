/*
 * Plays the bundled sahur wake-up sound and posts an ongoing alarm notification when the sahur
 * broadcast arrives. It first requires the sahur setting in the "prayer_alarm" preferences to be
 * on. It then allows at most one ring per calendar day through a date-keyed flag and wakes the
 * device for up to 30 seconds before building the notification. The notification's BERHENTI action
 * sends STOP_ADZAN to NotificationSoundService, the same service started to play the sound.
 */
package com.prisabex.tahlil.alarm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.prisabex.tahlil.R;
import com.prisabex.tahlil.activity.MainActivity;
import com.prisabex.tahlil.service.NotificationSoundService;
import com.prisabex.tahlil.utils.Helper;

public class SahurAlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "SahurAlarmReceiver";
    private static final int NOTIFICATION_ID = 1001;
    /**
     * Vibration and similar channel settings are fixed when a channel ID is first created, so
     * later changes to them only apply under a new ID.
     */
    private static final String CHANNEL_ID = "SahurAlarmChannel_V3";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null) return;
        Log.d(TAG, "\ud83e\udd63 Sahur Alarm triggered");

        SharedPreferences sp = context.getSharedPreferences("prayer_alarm", Context.MODE_PRIVATE);

        // Cek apakah fitur Sahur sedang aktif
        boolean isSahurActive = sp.getBoolean("is_sahur_alarm_active", false);

        // JIKA MATI: Langsung hentikan tanpa memutar musik
        if (!isSahurActive) {
            Log.d(TAG, "Alarm Sahur sedang OFF. Menghentikan eksekusi.");
            return;
        }

        String currDate = Helper.getCurrentDate();
        // With the date in the key, the check resets each day. The 201 segment keeps it apart from
        // the Maghrib key in the same preferences file.
        String keyFlag = "sudah_adzan_201_" + currDate;

        boolean sudahNotif = sp.getBoolean(keyFlag, false);

        // The flag is written below before the device is woken or any sound plays, so a repeated
        // delivery on the same day stops here even if the notification step later failed.
        if (sudahNotif) {
            Log.d(TAG, "\u23e9 Sahur sudah bunyi hari ini, skip untuk menghindari suara berulang.");
            return;
        }

        // Tandai bahwa Sahur hari ini sudah bunyi agar tidak memutar musik lagi
        sp.edit().putBoolean(keyFlag, true).apply();

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            PowerManager.WakeLock wl = pm.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,
                    "PrisaBex:SahurWakeLock"
            );
            // ON_AFTER_RELEASE keeps the screen on briefly after the lock ends, and the 30-second
            // timeout releases the lock itself.
            wl.acquire(30000L);
        }
        displaySahurNotification(context);
    }

    private void displaySahurNotification(Context context) {
        try {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm == null) return;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel chan = new NotificationChannel(
                        CHANNEL_ID,
                        "Alarm Bangun Sahur",
                        NotificationManager.IMPORTANCE_HIGH
                );
                chan.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                chan.enableVibration(true);
                chan.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                chan.setBypassDnd(true);
                nm.createNotificationChannel(chan);
            }

            Intent activityIntent = new Intent(context, MainActivity.class);
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

            PendingIntent pIntent = PendingIntent.getActivity(context, 201, activityIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            Intent stopIntent = new Intent(context, NotificationSoundService.class);
            stopIntent.setAction("STOP_ADZAN");
            PendingIntent stopAction = PendingIntent.getService(context, 202, stopIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            Uri sahurSound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.saur);

            Intent soundIntent = new Intent(context, NotificationSoundService.class);
            soundIntent.setData(sahurSound);
            soundIntent.putExtra("NAMA_SHOLAT", "Bangun Sahur");

            // The sound starts before the notification is posted. From Android O a background
            // start must use startForegroundService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(soundIntent);
            } else {
                context.startService(soundIntent);
            }

            // Marked ongoing and not auto-cancelled, so neither swiping nor tapping removes it.
            // Tapping opens MainActivity, and BERHENTI sends STOP_ADZAN. Public visibility shows
            // the full text on the lock screen.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_alarm)
                    .setContentTitle("Waktunya Sahur")
                    .setContentText("Ayo bangun, saatnya makan sahur.")
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setCategory(NotificationCompat.CATEGORY_ALARM)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setOngoing(true)
                    .setVibrate(new long[]{0, 1000, 500, 1000})
                    .setContentIntent(pIntent)
                    .addAction(android.R.drawable.ic_menu_close_clear_cancel, "BERHENTI", stopAction);

            // The fixed ID 1001 replaces any earlier sahur notification still showing.
            nm.notify(NOTIFICATION_ID, builder.build());

        } catch (Exception e) {
            // Any failure here, including a refused service start, is only logged. The day's flag
            // is already set, so the alarm does not ring again today.
            Log.e(TAG, "\u274c Error displaySahur: " + e.getMessage());
        }
    }
}
