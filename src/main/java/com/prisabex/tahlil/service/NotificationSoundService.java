/*
 * Plays one prayer sound in a foreground service on the alarm stream. Each start first posts the
 * notification, then either stops at once (no intent, the stop action, or all adzan muted) or
 * hands the chosen URI to play, which replaces any sound already playing. The service ends itself
 * when the sound finishes or fails to load, and onDestroy then frees the player and takes the
 * notification down.
 */
package com.prisabex.tahlil.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.prisabex.tahlil.R;
import com.prisabex.tahlil.alarm.NotificationApiHelper;

/**
 * Plays an adzan or alert sound in the foreground. The sound is the intent's data URI (the
 * packaged adzan when there is none) and "NAMA_SHOLAT" names the prayer in its notification.
 * "STOP_ADZAN" stops it. The volume follows the "prayer_alarm" settings of the volume screen, and
 * nothing plays while all adzan are muted.
 */
public class NotificationSoundService extends Service {

    public static final String ACTION_STOP = "STOP_ADZAN";
    private static final String CHANNEL_ID = "adzan_sound";
    /**
     * Differs from StickyPrayerService's 7302, so the sound notification and the ongoing schedule
     * notification can show side by side.
     */
    private static final int NOTIFICATION_ID = 7301;
    private MediaPlayer mediaPlayer;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Goes foreground before any early exit, so even a stop or a muted start has posted its
        // notification before it calls stopSelf.
        startInForeground(intent == null ? null : intent.getStringExtra("NAMA_SHOLAT"));
        SharedPreferences prefs = getSharedPreferences("prayer_alarm", Context.MODE_PRIVATE);
        if (intent == null || ACTION_STOP.equals(intent.getAction()) || prefs.getBoolean("is_all_adzan_mute", false)) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // Without a data URI, the packaged adzan is addressed as an android.resource URI built
        // from the package name and the raw resource id.
        Uri sound = intent.getData() != null ? intent.getData()
                : Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + R.raw.adzan);
        play(sound, prefs);
        return START_NOT_STICKY;
    }

    private void startInForeground(String prayerName) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationApiHelper.createChannel(CHANNEL_ID, "Suara Adzan", NotificationManager.IMPORTANCE_LOW));
        }
        // The BERHENTI button sends this same service a start with ACTION_STOP, which
        // onStartCommand turns into stopSelf.
        Intent stop = new Intent(this, NotificationSoundService.class).setAction(ACTION_STOP);
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_alarm)
                .setContentTitle(prayerName != null ? prayerName : getString(R.string.app_name))
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, "BERHENTI",
                        PendingIntent.getService(this, 1, stop, PendingIntent.FLAG_IMMUTABLE))
                .build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            NotificationApiHelper.startSoundForeground(this, NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
    }

    private void play(Uri sound, SharedPreferences prefs) {
        // A second start while one sound plays frees the old player first, so only the new sound
        // is heard.
        release();
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mediaPlayer = new MediaPlayer();
        if (!prefs.getBoolean("follow_phone_rules", false)) {
            // Unless follow_phone_rules is on, the device's alarm volume is set to the saved
            // percentage of its maximum: with a maximum of 7 and a setting of 60, 7 × 0.6 = 4.2 is
            // cut to 4; the default of 100 gives the full 7.
            int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, (int) (max * (prefs.getInt("notification_volume", 100) / 100.0f)), 0);
        }
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
        mediaPlayer.setOnCompletionListener(mp -> stopSelf());
        try {
            mediaPlayer.setDataSource(this, sound);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            stopSelf();
        }
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        release();
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
