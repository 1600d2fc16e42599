/*
 * Exercises the prayer alarm chain under Robolectric. Each test stores schedule rows with times
 * relative to the current clock, installs a WorkManager whose work runs at once, and triggers
 * scheduling by loading the tahlil page, calling Helper.setAlarm, running the daily worker or
 * toggling switches. Alarms are fired by sending their PendingIntents, and the notifications
 * posted and services started are then read from the shadows. Two tests start a local server
 * answering the per-day timings download and point Config.BASE_URL_API at it, and stopServer
 * restores the URL after each test.
 */
package com.prisabex.tahlil.alarm;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.CompoundButton;
import android.net.Uri;
import android.appwidget.AppWidgetManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.work.Configuration;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.prisabex.tahlil.Config;
import com.prisabex.tahlil.R;
import com.prisabex.tahlil.activity.PrayerScheduleWidgetProvider;
import com.prisabex.tahlil.activity.MainActivity;
import com.prisabex.tahlil.activity.VolumeActivity;
import com.prisabex.tahlil.database.PrayerScheduleManager;
import com.prisabex.tahlil.fragment.WebFragment;
import com.prisabex.tahlil.preference.PreferenceManager;
import com.prisabex.tahlil.service.NotificationSoundService;
import com.prisabex.tahlil.service.StopServiceReceiver;
import com.prisabex.tahlil.utils.Helper;
import com.prisabex.tahlil.utils.WelcomeActivity;
import com.prisabex.tahlil.worker.AlarmWorker;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The prayer alarms: set when the tahlil page has loaded, each one going off with its adhan or notification. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    private Application app;
    /**
     * Taken before any test changes the shared static, so stopServer can restore it.
     */
    private final String baseUrl = Config.BASE_URL_API;
    /**
     * Stays null in tests that never call serveTheWeek.
     */
    private HttpServer server;

    @Before
    public void setLocation() {
        app = RuntimeEnvironment.getApplication();
        new PreferenceManager(app).setLocation(-6.2, 106.8, "Jakarta");
        // What Android's startup provider does when the app starts; a new one each test, running its work at once.
        Configuration config = new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        // Replaces the WorkManager singleton before any getInstance call in the test, with a fresh
        // database each time.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, config, new WorkManagerTaskExecutor(config.getTaskExecutor()), true));
    }

    @After
    public void stopServer() {
        Config.BASE_URL_API = baseUrl;
        // Only the tests that call serveTheWeek create a server.
        if (server != null) server.stop(0);
    }

    /** Stores today's schedule with every prayer, Maghrib aside, at the same time. */
    private void storeToday(String prayers, String maghrib) {
        store(Helper.getCurrentDate(), prayers, maghrib);
    }

    private void store(String date, String prayers, String maghrib) {
        // Year and month are always the current ones, even for a row dated tomorrow.
        new PrayerScheduleManager(app).addPrayerSchedule("Jakarta", Helper.getCurrentYear(), Helper.getCurrentMonth(), "14-06-1448",
                date, prayers, prayers, prayers, prayers, prayers, prayers, maghrib, prayers);
    }

    /** The receivers of the alarms armed for tomorrow or later. */
    private List<String> armedForTomorrow() {
        List<String> receivers = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            // Anything more than 20 hours ahead counts as tomorrow's: a time two minutes from now
            // re-armed for the next day lies about 24 hours ahead, while today's times used here
            // lie within an hour.
            if (alarm.triggerAtTime > System.currentTimeMillis() + 20 * AlarmManager.INTERVAL_HOUR) {
                // The short class name is relative to the app package, for example
                // .alarm.ImsakAlarmManager, and removing the .alarm. prefix leaves the simple
                // name.
                receivers.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getShortClassName().replace(".alarm.", ""));
            }
        }
        return receivers;
    }

    private static String inMinutes(int minutes) {
        // Negative minutes give a past time; across midnight the HH:mm wraps.
        return LocalTime.now().plusMinutes(minutes).format(DateTimeFormatter.ofPattern("HH:mm"));
    }

    /** Opens the tahlil page, past the welcome screen, and lets it finish loading. */
    private WebView loadTheTahlilPage(ActivityController<MainActivity> controller) {
        app.getSharedPreferences("MyPrefs", 0).edit().putBoolean("sudah_lewat_welcome", true).commit();
        // Setting the flag first keeps MainActivity from handing over to the welcome screen, so
        // the page fragment exists.
        WebView page = ((WebFragment) controller.setup().get().getSupportFragmentManager().getFragments().get(0)).getWebView();
        // Calls the finished callback directly, since that is where the page sets alarms and its
        // countdown.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        return page;
    }

    @Test
    public void theLoadedTahlilPageSetsEachPrayersAlarmWhichGoesOff() throws Exception {
        // Every time today and tomorrow is two minutes ahead, so each alarm is due soon and
        // re-arms for the next day.
        storeToday(inMinutes(2), inMinutes(2));
        store(Helper.getTomorrowDate(), inMinutes(2), inMinutes(2));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        loadTheTahlilPage(controller);

        List<WorkInfo> daily = WorkManager.getInstance(app).getWorkInfosByTag("DailyAlarmUpdate").get();
        // Loading the page enqueues exactly one daily update work.
        assertEquals(1, daily.size());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
        // Copied because firing alarms schedules new ones in the shadow's list.
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = new ArrayList<>(alarms.getScheduledAlarms());
        // Nine alarms, one more than the eight prayer receivers checked at the end.
        assertEquals(9, scheduled.size());
        // The alarms then fire with the activity paused and stopped.
        controller.pause().stop();
        List<String> titles = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            alarm.operation.send();
            ShadowLooper.idleMainLooper();
            // All notifications are read after every send, so titles repeat; containsAll below
            // ignores repeats.
            for (Notification n : shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications()) {
                titles.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
            }
        }
        assertTrue(titles.toString(), titles.containsAll(List.of("Waktu Imsak", "Waktu Terbit", "Waktu Dhuha")));
        List<String> adhans = new ArrayList<>();
        // Drains the started-service queue, keeping only the adhan services' prayer names.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (NotificationSoundService.class.getName().equals(started.getComponent().getClassName())) adhans.add(started.getStringExtra("NAMA_SHOLAT"));
        }
        // Exactly five of the fired alarms start the adhan service.
        assertEquals(adhans.toString(), 5, adhans.size());
        // each one, and the Thursday reminder, arms its next time
        app.sendBroadcast(new Intent(app, ThursdayAlarm.class));
        ShadowLooper.idleMainLooper();
        assertTrue(armedForTomorrow().toString(), armedForTomorrow().containsAll(List.of("ImsakAlarmManager", "SubuhAlarmManager", "TerbitAlarmManager",
                "DhuhaAlarmManager", "DhuhurAlarmManager", "AsrAlarmManager", "MaghribAlarmManager", "IsyaAlarmManager", "ThursdayAlarm")));
    }

    @Test
    public void tappingTheUpcomingAlarmOpensTheAppAndKeepsTodaysAlarms() throws Exception {
        storeToday(inMinutes(60), inMinutes(60));
        store(Helper.getTomorrowDate(), inMinutes(60), inMinutes(60));
        // No row is passed to setAlarm here.
        Helper.setAlarm(app, null);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms())) {
            // Sends each alarm clock's show intent rather than its operation, so the tap opens the
            // app without firing or re-arming anything.
            alarm.getAlarmClockInfo().getShowIntent().send();
            ShadowLooper.idleMainLooper();
        }
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Nothing is armed for tomorrow: today's alarms an hour ahead stay as they are.
        assertEquals(List.of(), armedForTomorrow());
    }

    @Test
    public void withAllAdhanMutedTheSubuhNotificationIsSilent() {
        storeToday(inMinutes(0), inMinutes(0));
        app.getSharedPreferences("prayer_alarm", 0).edit().putBoolean("is_all_adzan_mute", true).commit();
        // Subuh is broadcast directly with its time now and every adhan muted.
        app.sendBroadcast(new Intent(app, SubuhAlarmManager.class));
        ShadowLooper.idleMainLooper();
        Notification subuh = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Waktu Subuh", subuh.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // GROUP_ALERT_SUMMARY means this notification, not being a summary, alerts without sound.
        assertEquals(NotificationCompat.GROUP_ALERT_SUMMARY, NotificationCompat.getGroupAlertBehavior(subuh));
    }

    /** Answers each day of the week download with times that put now between sunrise and dhuha. */
    private void serveTheWeek() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/v1/timings/", exchange -> {
            // The date in the path is echoed back as the day's Gregorian date, so each day of the
            // week gets its own row.
            String date = exchange.getRequestURI().getPath().substring("/v1/timings/".length());
            // Sunrise is 15 minutes ago and Dhuhr 10 minutes ahead, so Dhuha at sunrise plus 22 is
            // 7 minutes ahead: the next time.
            byte[] body = ("{\"data\":{\"timings\":{\"Imsak\":\"" + inMinutes(-20) + "\",\"Fajr\":\"" + inMinutes(-18)
                    + "\",\"Sunrise\":\"" + inMinutes(-15) + "\",\"Dhuhr\":\"" + inMinutes(10) + "\",\"Asr\":\"" + inMinutes(12)
                    + "\",\"Maghrib\":\"" + inMinutes(14) + "\",\"Isha\":\"" + inMinutes(16) + "\"},"
                    + "\"date\":{\"gregorian\":{\"date\":\"" + date + "\"},\"hijri\":{\"date\":\"14-06-1448\"}}}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        Config.BASE_URL_API = "http://localhost:" + server.getAddress().getPort();
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls for at most 200 rounds of 25 ms, about 5 s, idling the main looper between checks;
        // it returns quietly on timeout and leaves the failure to the assertion that follows.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }

    private List<String> armed() {
        List<String> receivers = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            // Full class names, unlike armedForTomorrow's short ones.
            receivers.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
        return receivers;
    }

    @Test
    public void withNothingStoredTheTahlilPageStoresTheWeekWithDhuhaAndCountsDownToIt() throws Exception {
        serveTheWeek();
        WebView page = loadTheTahlilPage(Robolectric.buildActivity(MainActivity.class));
        // The page gets its countdown only once the download answers arrive, through the main
        // looper.
        waitFor(() -> shadowOf(page).getLastEvaluatedJavascript() != null);

        assertTrue(shadowOf(page).getLastEvaluatedJavascript(), shadowOf(page).getLastEvaluatedJavascript().startsWith("updateCountdownDesc('Waktu Dhuha'"));
        String dhuha = Helper.addMinutes(inMinutes(-15), 22);
        // Tomorrow's row exists with the same derived Dhuha, so more than today was stored.
        assertEquals(dhuha, new PrayerScheduleManager(app).getPrayerScheduleByTimestamp(Helper.getTomorrowDate()).getDhuha());
        assertTrue(armed().contains(DhuhaAlarmManager.class.getName()));
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        View widget = widgets.getViewFor(widgets.createWidget(PrayerScheduleWidgetProvider.class, R.layout.prayer_widget_layout));
        // The widget shows the Dhuha time stored by the download.
        assertEquals(dhuha, ((TextView) widget.findViewById(R.id.widget_tv_dhuha)).getText().toString());
    }

    @Test
    public void afterIshaThePageCountsDownToTomorrowsImsakWholeMinutes() throws Exception {
        storeToday(inMinutes(-1), inMinutes(-1));
        // Today's times all passed a minute ago, so the countdown goes to tomorrow's Imsak, a
        // minute later than now.
        store(Helper.getTomorrowDate(), inMinutes(1), inMinutes(1));
        WebView page = loadTheTahlilPage(Robolectric.buildActivity(MainActivity.class));
        waitFor(() -> shadowOf(page).getLastEvaluatedJavascript() != null);
        // a day and a minute ahead, less the seconds gone: never the 23 hours 59 of a lost minute
        assertTrue(shadowOf(page).getLastEvaluatedJavascript(), shadowOf(page).getLastEvaluatedJavascript().contains("', '24 jam "));
    }

    @Test
    public void withNothingStoredTheDailyWorkerDownloadsTheWeekAndArmsDhuhaAndRetriesAFailedDownload() throws Exception {
        serveTheWeek();
        // the worker waits on its own thread, as on a device, for the answers the main thread delivers
        Configuration config = new Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor()).setTaskExecutor(Runnable::run).build();
        // Overrides the delegate installed in setLocation with this threaded configuration.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, config, new WorkManagerTaskExecutor(config.getTaskExecutor()), true));
        OneTimeWorkRequest daily = OneTimeWorkRequest.from(AlarmWorker.class);
        WorkManager.getInstance(app).enqueue(daily);
        // The worker stores the week and arms alarms before it reports success.
        waitFor(() -> info(daily).getState() == WorkInfo.State.SUCCEEDED);
        assertTrue(armed().toString(), armed().contains(DhuhaAlarmManager.class.getName()));

        new PrayerScheduleManager(app).deleteAllData();
        // With the context removed the server has no handler for the timings path, so each
        // download fails.
        server.removeContext("/v1/timings/");
        OneTimeWorkRequest offline = OneTimeWorkRequest.from(AlarmWorker.class);
        WorkManager.getInstance(app).enqueue(offline);
        waitFor(() -> info(offline).getRunAttemptCount() > 0 && info(offline).getState() != WorkInfo.State.RUNNING);
        // After a failed attempt the work is back in ENQUEUED, waiting for a retry rather than
        // failed or succeeded.
        assertEquals(WorkInfo.State.ENQUEUED, info(offline).getState());
    }

    private WorkInfo info(OneTimeWorkRequest work) {
        try {
            // Blocks on the future and rethrows its checked exceptions as AssertionError, so the
            // waitFor lambdas can call it.
            return WorkManager.getInstance(app).getWorkInfoById(work.getId()).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theAdhanPlaysInTheForegroundUntilStopped() {
        Uri packaged = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.adzan);
        // Registers a 60 s duration for the packaged adhan URI so the shadow player can take that
        // source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, packaged), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Intent adhan = new Intent(app, NotificationSoundService.class).putExtra("NAMA_SHOLAT", "Subuh");
        // The prayer name extra becomes the title of the foreground notification.
        ServiceController<NotificationSoundService> sound = Robolectric.buildService(NotificationSoundService.class, adhan).create().startCommand(0, 1);
        Notification shown = shadowOf(sound.get()).getLastForegroundNotification();
        assertEquals("Subuh", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(!shadowOf(sound.get()).isStoppedBySelf());

        // A start with ACTION_STOP makes the running service stop itself.
        sound.withIntent(new Intent(app, NotificationSoundService.class).setAction(NotificationSoundService.ACTION_STOP)).startCommand(0, 2);
        assertTrue(shadowOf(sound.get()).isStoppedBySelf());

        // The receiver stops the sound service through stopService, which the shadow records.
        new StopServiceReceiver().onReceive(app, new Intent("ACTION_STOP_SERVICE"));
        assertEquals(NotificationSoundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void theReminderAfterMaghribGoesOffHalfAnHourLater() throws Exception {
        // Every prayer was an hour ago and Maghrib 28 minutes ago, so the half-hour reminder falls
        // 2 minutes ahead (−28 + 30).
        storeToday(inMinutes(-60), inMinutes(-28));
        Robolectric.buildActivity(WelcomeActivity.class).setup().pause().stop(); // the user has left the app
        Helper.setAlarm(app, new PrayerScheduleManager(app).getPrayerScheduleByTimestamp(Helper.getCurrentDate()));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).getScheduledAlarms();
        // The reminder is the only alarm left, since every prayer time has passed.
        assertEquals(1, scheduled.size());
        scheduled.get(0).operation.send();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The reminder's notification may arrive later, so this waits for it.
        waitFor(() -> notifications.getActiveNotifications().length > 0);
        Notification reminder = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Pengingat Ibadah", reminder.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void theSahurAndPrePrayerSwitchesArmRemindersThatGoOff() throws Exception {
        // Every prayer is 47 minutes ahead, so reminders set before the prayers fall earlier than
        // their prayer alarms.
        storeToday(inMinutes(47), inMinutes(47));
        VolumeActivity volume = Robolectric.buildActivity(VolumeActivity.class).setup().get();
        ((CompoundButton) volume.findViewById(R.id.switch_sahur_alarm)).setChecked(true);
        ((CompoundButton) volume.findViewById(R.id.switch_pre_notif)).setChecked(true);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // Waits up to 5 s for eleven alarms; the loop only sleeps and never idles the main looper.
        for (int i = 0; i < 200 && alarms.getScheduledAlarms().size() < 11; i++) Thread.sleep(25);

        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        List<String> titles = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms())) {
            // Only alarms due within 40 minutes are sent, which leaves out the prayer alarms 47
            // minutes ahead.
            if (alarm.triggerAtTime > System.currentTimeMillis() + 40 * 60 * 1000) continue;
            alarm.operation.send();
            ShadowLooper.idleMainLooper();
        }
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            titles.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        }
        assertTrue(titles.toString(), titles.containsAll(List.of("Waktunya Sahur", "Persiapan Sholat Subuh")));
        // 04:10 minus 90 minutes, that is 1 hour 30, gives 02:40.
        assertEquals("02:40", Helper.getPreTime("04:10", 90)); // an offset over an hour borrows twice
    }
}
