/*
 * Static wrappers around Android APIs from level 26 and 29. Callers reach them only behind SDK
 * version checks, as the class annotation requires. Channel creation and a foreground-service
 * start cover API 26. Three overloads pass a foreground service type to startForeground on API 29,
 * one each for the sticky prayer, notification sound and player services.
 */
package com.prisabex.tahlil.alarm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.prisabex.tahlil.activity.WidgetSettingsActivity;
import com.prisabex.tahlil.alqurantafsir.player.PlayerService;
import com.prisabex.tahlil.service.NotificationSoundService;
import com.prisabex.tahlil.service.StickyPrayerService;

/**
 * Wrappers for newer platform APIs; callers guard them with SDK version checks.
 */

@RequiresApi(Build.VERSION_CODES.O)
public final class NotificationApiHelper {

    /**
     * Private constructor: the class only holds static helpers and is never instantiated.
     */
    private NotificationApiHelper() {
    }

    public static NotificationChannel createChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    public static ComponentName startForegroundService(WidgetSettingsActivity context, Intent intent) {
        return context.startForegroundService(intent);
    }

    public static void prepare() {
        // Intentionally empty.
    }

    /**
     * The three-argument startForeground with a service type exists from API 29, hence the
     * narrower annotation on these methods.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    public static void startStickyForeground(StickyPrayerService service, final int id, final android.app.Notification notification, final int type) {
        service.startForeground(id, notification, type);
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    public static void startSoundForeground(NotificationSoundService service, final int id, final android.app.Notification notification, final int type) {
        service.startForeground(id, notification, type);
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    public static void startPlayerForeground(PlayerService service, final int id, final android.app.Notification notification, final int type) {
        service.startForeground(id, notification, type);
    }


}
