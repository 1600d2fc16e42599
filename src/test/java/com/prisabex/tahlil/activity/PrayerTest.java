/*
 * Runs the prayer screen under Robolectric against a local HTTP server whose address replaces
 * Config.BASE_URL_API for each test. The server answers every request with a one-day calendar
 * dated today, records the first request URI and every requested path, and is restored and stopped
 * after each test. One test saves a location, waits for the download and checks the request, the
 * shown times, the stored row and a re-stored copy of it. The other saves no location and checks
 * that nothing reaches the server and a toast is shown.
 */
package com.prisabex.tahlil.activity;

import android.app.Activity;
import android.widget.TextView;

import com.prisabex.tahlil.Config;
import com.prisabex.tahlil.R;
import com.prisabex.tahlil.database.PrayerScheduleManager;
import com.prisabex.tahlil.model.PrayerSchedule;
import com.prisabex.tahlil.preference.PreferenceManager;
import com.prisabex.tahlil.utils.Helper;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The prayer schedule: the month downloaded from the prayer-time server (here one on this machine), stored and shown. */
@RunWith(RobolectricTestRunner.class)
public class PrayerTest {

    /**
     * Bound to an ephemeral port in startServer and stopped in stopServer.
     */
    private HttpServer server;
    /**
     * First request URI with its query, or null while no request has arrived; the no-location test
     * depends on it staying null.
     */
    private String requested;
    /**
     * Paths of all requests; a thread-safe list because the server's handler thread adds to it
     * while the test thread reads it.
     */
    private final java.util.List<String> months = new java.util.concurrent.CopyOnWriteArrayList<>();
    /**
     * Captured when the test object is built, before startServer overwrites the shared static, so
     * stopServer can put it back.
     */
    private final String baseUrl = Config.BASE_URL_API;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, read back below to build the base URL.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // Keeps only the first request so later ones, such as a second month, cannot hide what
            // the screen asked for first.
            if (requested == null) requested = exchange.getRequestURI().toString();
            months.add(exchange.getRequestURI().getPath());
            // The Gregorian date is today so the stored row can later be found with
            // Helper.getCurrentDate.
            String day = "{\"timings\":{\"Imsak\":\"04:20 (WIB)\",\"Fajr\":\"04:30 (WIB)\",\"Sunrise\":\"05:45 (WIB)\","
                    + "\"Dhuhr\":\"11:58 (WIB)\",\"Asr\":\"15:20 (WIB)\",\"Maghrib\":\"18:10 (WIB)\",\"Isha\":\"19:25 (WIB)\"},"
                    + "\"date\":{\"gregorian\":{\"date\":\"" + Helper.getCurrentDate() + "\"},\"hijri\":{\"date\":\"14-06-1448\"}}}";
            byte[] body = ("{\"code\":200,\"data\":[" + day + "]}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Must be set before the activity is built, since the screen reads this base URL when it
        // downloads.
        Config.BASE_URL_API = "http://localhost:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        Config.BASE_URL_API = baseUrl;
        server.stop(0);
    }

    @Test
    public void thePrayerScreenDownloadsTheMonthAndShowsTodaysTimes() throws Exception {
        // Saving the location first is what lets the screen send latitude and longitude in its
        // request.
        new PreferenceManager(RuntimeEnvironment.getApplication()).setLocation(-6.2, 106.8, "Jakarta");
        Activity prayer = Robolectric.buildActivity(PrayerActivity.class).setup().get();
        TextView fajr = prayer.findViewById(R.id.tv_subuh);
        // Polls for at most 200 rounds of 25 ms, about 5 s, idling the main looper so results
        // posted from the download reach the views; it stops as soon as Fajr has text.
        for (int i = 0; i < 200 && fajr.getText().length() == 0; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(requested, requested.startsWith("/v1/calendar/" + Helper.getCurrentYear() + "/" + Helper.getCurrentMonth() + "?latitude=-6.2&longitude=106.8"));
        // Served Fajr 04:30 shows as 04:32 and Isha 19:25 as 19:27: two minutes added to each.
        assertEquals("04:32", fajr.getText().toString());
        assertEquals("19:27", ((TextView) prayer.findViewById(R.id.tv_isya)).getText().toString());
        // No path is requested twice; a repeat would make the distinct count smaller than the list
        // size.
        assertEquals(months.toString(), months.stream().distinct().count(), months.size()); // from the 20th, the next month, not this one again
        assertEquals("Jakarta", ((TextView) prayer.findViewById(R.id.tv_location)).getText().toString());
        assertEquals("14-06-1448", ((TextView) prayer.findViewById(R.id.tv_hijr_date)).getText().toString());

        // Dhuha 06:07 is the served sunrise 05:45 plus 22 minutes.
        PrayerSchedule stored = new PrayerScheduleManager(prayer).getPrayerScheduleByTimestamp(Helper.getCurrentDate());
        assertEquals("06:07", stored.getDhuha());
        PrayerScheduleManager manager = new PrayerScheduleManager(prayer);
        // Empties the table so the month and dhuha checks below see only the re-added object.
        manager.deleteAllData();
        manager.addPrayerSchedule(stored); // the object form keeps the month and dhuha too
        assertTrue(manager.isPrayerScheduleMonth(Helper.getCurrentMonth()));
        assertEquals("06:07", manager.getPrayerScheduleByTimestamp(Helper.getCurrentDate()).getDhuha());
    }

    @Test
    public void withoutALocationNothingIsRequestedAndTheUserIsTold() {
        // No location is saved in this test, so the screen has none to send.
        Robolectric.buildActivity(PrayerActivity.class).setup();
        ShadowLooper.idleMainLooper();
        assertEquals(null, requested);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Gagal: Lokasi belum terdeteksi"));
    }
}
