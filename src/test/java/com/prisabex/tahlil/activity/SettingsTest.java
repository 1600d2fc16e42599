/*
 * Checks the home-screen widget, its settings screen and the adhan volume screen against a
 * schedule row for today that storeToday saves before each test with the location Jakarta. The
 * widget test reads the widget's views, changes its opacity through the settings slider and turns
 * on the sticky notification, whose service is then run to read its text. The volume test arms
 * today's alarms, sets the adhan volume with the slider, plays the packaged adhan, runs the sound
 * service and finally mutes all adhans. Slider changes take effect only when the test calls the
 * listener's onStopTrackingTouch itself.
 */
package com.prisabex.tahlil.activity;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prisabex.tahlil.R;
import com.prisabex.tahlil.database.PrayerScheduleManager;
import com.prisabex.tahlil.preference.PreferenceManager;
import com.prisabex.tahlil.service.NotificationSoundService;
import com.prisabex.tahlil.service.StickyPrayerService;
import com.prisabex.tahlil.utils.Helper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The widget with its settings screen, and the adhan volume screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Application app;
    /**
     * Maghrib two minutes from now, so today still has a time ahead when alarms are armed; near
     * midnight the HH:mm wraps to the early morning.
     */
    private final String soon = LocalTime.now().plusMinutes(2).format(DateTimeFormatter.ofPattern("HH:mm"));

    @Before
    public void storeToday() {
        app = RuntimeEnvironment.getApplication();
        new PreferenceManager(app).setLocation(-6.2, 106.8, "Jakarta");
        // The eight times follow the manager's order with Maghrib seventh; the widget and the
        // sticky notification read 04:32 and 06:07 from this row.
        new PrayerScheduleManager(app).addPrayerSchedule("Jakarta", Helper.getCurrentYear(), Helper.getCurrentMonth(), "14-06-1448",
                Helper.getCurrentDate(), "04:20", "04:32", "05:47", "06:07", "11:58", "15:22", soon, "19:27");
    }

    @Test
    public void theWidgetShowsTodayAndItsSettingsRedrawItAndPinTheSchedule() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Creating the widget runs the provider's update, so the view already holds the stored
        // row.
        int id = widgets.createWidget(PrayerScheduleWidgetProvider.class, R.layout.prayer_widget_layout);
        View widget = widgets.getViewFor(id);
        assertEquals("Jakarta", ((TextView) widget.findViewById(R.id.widget_tv_location)).getText().toString());
        assertEquals("04:32", ((TextView) widget.findViewById(R.id.widget_tv_subuh)).getText().toString());
        assertEquals("06:07", ((TextView) widget.findViewById(R.id.widget_tv_dhuha)).getText().toString());

        WidgetSettingsActivity settings = Robolectric.buildActivity(WidgetSettingsActivity.class).setup().get();
        SeekBar opacity = settings.findViewById(R.id.seekbar_opacity);
        opacity.setProgress(40);
        // setProgress alone does not reach this callback, so it is invoked directly to save and
        // apply the value.
        shadowOf(opacity).getOnSeekBarChangeListener().onStopTrackingTouch(opacity);
        ShadowLooper.idleMainLooper();
        // Opacity 40 gives alpha 102, that is 255 × 40 / 100.
        assertEquals(102, ((ImageView) widgets.getViewFor(id).findViewById(R.id.widget_bg_image)).getImageAlpha());

        ((CompoundButton) settings.findViewById(R.id.switch_sticky_notif)).setChecked(true);
        // Checking the switch queued a start of the sticky service; its intent is taken from the
        // shadow's queue.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(StickyPrayerService.class.getName(), started.getComponent().getClassName());
        // Runs onStartCommand with that intent so the service posts its foreground notification.
        StickyPrayerService sticky = Robolectric.buildService(StickyPrayerService.class, started).create().startCommand(0, 1).get();
        Notification pinned = shadowOf(sticky).getLastForegroundNotification();
        assertTrue(pinned.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("Subuh 04:32"));
    }

    @Test
    public void theVolumeScreenSetsTheAdhanVolumeAndMutingCancelsTheAlarms() {
        Helper.setAlarm(app, new PrayerScheduleManager(app).getPrayerScheduleByTimestamp(Helper.getCurrentDate()));
        AlarmManager alarmManager = app.getSystemService(AlarmManager.class);
        // At least one alarm is armed, the Maghrib time set two minutes ahead by storeToday.
        assertTrue(shadowOf(alarmManager).getScheduledAlarms().size() > 0);

        VolumeActivity volume = Robolectric.buildActivity(VolumeActivity.class).setup().get();
        SeekBar slider = volume.findViewById(R.id.volume_seekbar);
        slider.setProgress(50);
        // Progress 50 ends as half the alarm stream's maximum, by integer division, as asserted
        // below.
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        Uri packaged = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.adzan);
        // Registers a 60 s duration for the packaged adhan URI so the shadow player can take that
        // source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, packaged), new ShadowMediaPlayer.MediaInfo(60000, 0));
        AudioManager audio = app.getSystemService(AudioManager.class);
        // Read before playing, to show the test button leaves the music stream alone.
        int music = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        volume.findViewById(R.id.button_test_volume).performClick(); // the test plays on the alarm stream the slider sets
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM) / 2, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        assertEquals(music, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Zeroing the alarm stream shows the sound service restores the saved level when it
        // starts.
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 0, 0);
        ServiceController<NotificationSoundService> sound = Robolectric.buildService(NotificationSoundService.class).create().startCommand(0, 1);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM) / 2, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        // With adhans not muted the service keeps running after its first start.
        assertTrue(!shadowOf(sound.get()).isStoppedBySelf());

        ((CompoundButton) volume.findViewById(R.id.switch_mute_all_adzan)).setChecked(true);
        // The mute switch stores its flag in the prayer_alarm preferences.
        SharedPreferences prefs = app.getSharedPreferences("prayer_alarm", 0);
        assertTrue(prefs.getBoolean("is_all_adzan_mute", false));
        // Muting removes all scheduled alarms, including the one armed at the start.
        assertEquals(0, shadowOf(alarmManager).getScheduledAlarms().size());
        sound.startCommand(0, 2);
        // After muting, a further start makes the service stop itself.
        assertTrue(shadowOf(sound.get()).isStoppedBySelf());
    }
}
