/*
 * Builds and posts the daily reminder notification for the last-read ayah when the alarm broadcast
 * arrives. onReceive loads the app's Quran data, reads the last surah and ayah from PrefManager,
 * and stores a title and the ayah's translation in fields. sendNotification then reads those
 * fields, ensures the channel exists and posts a notification that opens SplashActivity. The
 * fields are written before sendNotification runs, so it must only be called from onReceive.
 */
package com.prisabex.tahlil.alqurantafsir.newquran.alarm;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.prisabex.tahlil.App;
import com.prisabex.tahlil.R;
import com.prisabex.tahlil.alqurantafsir.base.activity.SplashActivity;
import com.prisabex.tahlil.alqurantafsir.base.prefs.PrefManager;
import com.prisabex.tahlil.alqurantafsir.newquran.model.MetaData;

public class AlarmReceiverAyah extends BroadcastReceiver {

    /**
     * Sent to SplashActivity as the "ayatharianID" extra. It is not the id the notification is
     * posted under, which is 1.
     */
    public static final int NOTIFY_AYAH_ALARM_ID = 10;
    public static final int HOUR = 6;
    public static final int MINT = 0;

    private String title;
    private String text;
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        App app = (App) context.getApplicationContext();
        app.loadAllData(); // a process that this alarm starts has no Quran data loaded yet

        PrefManager prefManager = new PrefManager(context);
        // The saved surah number is resolved through the metadata so that sura.index names the
        // surah and keys the translation lookup.
        int surah = prefManager.getLastReadSurah(context);

        MetaData.Sura sura = app.metaData.getSura(surah);

        title = "Terakhir dibaca : QS. " + App.getSuraName(sura.index) + " -  Ayat " + prefManager.getLastReadAyah(context);
        // The body is the translation of the last-read ayah, fetched by surah index and ayah
        // number.
        text = app.translation.get(sura.index, prefManager.getLastReadAyah(context));

        sendNotification();

    }

    private void sendNotification() {
        // The toast appears on every delivery, even when the permission check below stops the
        // notification.
        Toast.makeText(context, "Notifikasi Harian aktif!", Toast.LENGTH_LONG).show();

        String channelid = "Pengingat_Pagi";
        createNotificationChannel(context, channelid);

        Intent splashIntent = new Intent(context, SplashActivity.class);
        splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        splashIntent.putExtra("ayatharianID", NOTIFY_AYAH_ALARM_ID);


        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and refreshes its
        // extras on each alarm. FLAG_IMMUTABLE is required for pending intents from Android 12
        // onward.
        PendingIntent intent = PendingIntent.getActivity(context, 0, splashIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelid)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(intent)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(text)
                        .setBigContentTitle(title)
                ).setShowWhen(true);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // From Android 13, POST_NOTIFICATIONS is a runtime permission. Without it the method
        // returns and nothing is posted.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The fixed id 1 means each new reminder replaces the previous one instead of stacking.
        notificationManager.notify(1, builder.build());


    }

    private void createNotificationChannel(Context context, String NOTIFICATION_CHANNEL_ID) {
        // Notification channels exist only from API 26. Creating a channel whose id already exists
        // does not create a duplicate, so calling this on every alarm is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Pengingat_Pagi", importance);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        }


    }
}
