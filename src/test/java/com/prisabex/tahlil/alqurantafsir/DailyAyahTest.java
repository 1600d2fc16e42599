/*
 * Checks that starting SplashActivity schedules a daily repeating alarm at 6:00, and that firing
 * it posts a notification naming the last read sura and aya with that aya's translation. The Quran
 * asset files are copied first, the last read position 112:1 is stored through PrefManager, and
 * then the alarm's PendingIntent is sent by hand and the main looper drained so the notification
 * exists to be read.
 */
package com.prisabex.tahlil.alqurantafsir;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;

import com.prisabex.tahlil.alqurantafsir.base.activity.SplashActivity;
import com.prisabex.tahlil.alqurantafsir.base.prefs.PrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The daily reminder of the last read aya, armed at the app's start, with the aya's translation. */
@RunWith(RobolectricTestRunner.class)
public class DailyAyahTest {

    @Test
    public void theStartArmsTheMorningReminderOfTheLastReadAya() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted first so that posting a notification is allowed on API levels that ask for this
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The Quran data files as an earlier run left them; no Quran screen opens in this process.
        for (String name : app.getAssets().list("quran")) {
            try (InputStream in = app.getAssets().open("quran/" + name)) {
                Files.copy(in, new File(app.getExternalFilesDir(null), name).toPath());
            }
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        PrefManager prefs = new PrefManager(splash);
        // The position is stored only after the splash has run, so it is the notification built
        // when the alarm fires, not the scheduling, that must read it.
        prefs.setLastReadSurah(splash, 112);
        prefs.setLastReadAyah(splash, 1);

        ShadowAlarmManager.ScheduledAlarm daily = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, daily.interval);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(daily.triggerAtTime);
        // Hour and minute are joined without padding, so 06:00 reads as "6:0".
        assertEquals("6:0", at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));

        daily.operation.send();
        // The PendingIntent's delivery runs on the main looper; draining it runs the receiver
        // before the notifications are read.
        ShadowLooper.idleMainLooper();
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Terakhir dibaca : QS. Al-Ikhlas -  Ayat 1", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Katakanlah (Muhammad), \"Dialah Allah, Yang Maha Esa.", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
