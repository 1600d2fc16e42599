/*
 * Draws the home-screen prayer schedule widget. Each widget id gets fresh RemoteViews that carry a
 * background opacity read from preferences and a tap target that opens PrayerActivity. The views
 * are then filled from today's PrayerSchedule loaded through PrayerScheduleManager. The date line
 * joins the Gregorian weekday, a five-day pasaran cycle counted from a fixed reference day, and
 * the Hijri day and month shifted by a stored offset. Failures are caught and logged inside
 * updateAppWidget, so one broken widget does not stop the loop over the others.
 */
package com.prisabex.tahlil.activity;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.RemoteViews;

import com.prisabex.tahlil.R;
import com.prisabex.tahlil.database.PrayerScheduleManager;
import com.prisabex.tahlil.model.PrayerSchedule;
import com.prisabex.tahlil.utils.Helper;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.threeten.bp.LocalTime;

public class PrayerScheduleWidgetProvider extends AppWidgetProvider {

    private static final String TAG = "PrayerWidget";
    private static final String PREFS_NAME = "MyPrefs";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    /**
     * Opacity comes from the "prayer_alarm" preferences, while getHariPasaranJawa reads its Hijri
     * offset from "MyPrefs". These are two separate preference files.
     */
    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        try {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.prayer_widget_layout);

            // Skala opasitas 0-100 ke alpha 0-255
            SharedPreferences prefs = context.getSharedPreferences("prayer_alarm", Context.MODE_PRIVATE);
            int opacityPercent = prefs.getInt("widget_opacity", 100); // Default 100%

            // Rumus: (Persen * 255) / 100
            int alphaValue = (opacityPercent * 255) / 100;

            try {
                views.setInt(R.id.widget_bg_image, "setImageAlpha", alphaValue);
            } catch (Exception e) {
                Log.e(TAG, "Gagal set background alpha: " + e.getMessage());
            }

            Intent intent = new Intent(context, PrayerActivity.class);
            // Request code 0 with FLAG_UPDATE_CURRENT means every widget id shares one
            // PendingIntent. Recent Android versions require FLAG_IMMUTABLE or FLAG_MUTABLE to be
            // set.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.widget_root_layout, pendingIntent);

            PrayerScheduleManager manager = new PrayerScheduleManager(context);
            PrayerSchedule schedule = manager.getPrayerScheduleByTimestamp(Helper.getCurrentDate());

            // A null schedule still produces a Gregorian-only date line. The location and time
            // views then keep whatever the layout holds.
            String hijriDateStr = (schedule != null) ? schedule.getHijriDate() : null;
            String dateStr = getHariPasaranJawa(context, hijriDateStr);
            views.setTextViewText(R.id.widget_tv_date, dateStr);

            if (schedule != null) {
                views.setTextViewText(R.id.widget_tv_location, schedule.getCity());
                views.setTextViewText(R.id.widget_tv_imsak, schedule.getImsak());
                views.setTextViewText(R.id.widget_tv_subuh, schedule.getFajr());
                views.setTextViewText(R.id.widget_tv_terbit, schedule.getSunrise());
                views.setTextViewText(R.id.widget_tv_dhuha, schedule.getDhuha());
                views.setTextViewText(R.id.widget_tv_dzuhur, schedule.getDhuhr());
                views.setTextViewText(R.id.widget_tv_ashar, schedule.getAsr());
                views.setTextViewText(R.id.widget_tv_maghrib, schedule.getMaghrib());
                views.setTextViewText(R.id.widget_tv_isya, schedule.getIsha());
                updateCountdown(context, views, schedule, manager);
            }
            // This is reached only if nothing above threw. Any exception skips the push for this
            // id and is only logged.
            appWidgetManager.updateAppWidget(appWidgetId, views);
        } catch (Exception e) {
            Log.e(TAG, "Error saat update widget ID " + appWidgetId, e);
        }
    }

    private static String getHariPasaranJawa(Context context, String hijriDateStr) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int adjustment = prefs.getInt("hijriAdjustment", 0);
        String[] days = {"Ahad", "Senin", "Selasa", "Rabu", "Kamis", "Jumat", "Sabtu"};
        String[] pasaran = {"Pahing", "Pon", "Wage", "Kliwon", "Legi"};
        String[] bulan = {"Jan.", "Feb.", "Mar.", "Apr.", "Mei", "Jun.", "Jul.", "Agu.", "Sep.", "Okt.", "Nov.", "Des."};
        Calendar now = Calendar.getInstance();
        int hariIndex = now.get(Calendar.DAY_OF_WEEK) - 1;
        int tanggal = now.get(Calendar.DAY_OF_MONTH);
        String namaBulan = bulan[now.get(Calendar.MONTH)];
        Calendar epoch = Calendar.getInstance();
        epoch.set(2024, Calendar.JANUARY, 1, 0, 0, 0);
        long diffMillis = now.getTimeInMillis() - epoch.getTimeInMillis();
        // Whole days are floored, so a time on 6 Jan 2024 gives 5 days.
        long daysSinceEpoch = diffMillis / (1000 * 60 * 60 * 24);
        // Adding 5 before the second modulo keeps the index in 0..4 for dates before the reference
        // day. For example, 5 days gives index 0 (Pahing) and -1 day gives 4 (Legi).
        int pasaranIndex = (int) (((daysSinceEpoch % 5) + 5) % 5);

        String hasil = String.format(Locale.getDefault(), "%s %s, %d %s", days[hariIndex], pasaran[pasaranIndex], tanggal, namaBulan);
        if (hijriDateStr != null && !hijriDateStr.isEmpty()) {
            try {
                // The Hijri string is expected as day-month-year separated by "-". A missing part
                // or a non-number throws and leaves only the Gregorian text.
                String[] parts = hijriDateStr.split("-");
                int day = Integer.parseInt(parts[0]);
                int month = Integer.parseInt(parts[1]);
                // Tahun hanya divalidasi, tidak ditampilkan
                Integer.parseInt(parts[2]);
                day += adjustment;
                // Overflow does not use the real month length. Day 30 with offset +1 becomes day 1
                // of the next month, and day 1 with offset -1 becomes day 29 of the previous
                // month.
                if (day > 30) { day = 1; month++; } else if (day < 1) { day = 29; month--; }
                // Month 12 rolling forward wraps to 1 (Muharram), and month 1 rolling back wraps
                // to 12.
                if (month > 12) month = 1; else if (month < 1) month = 12;
                String[] monthsHijri = {"Muharram", "Safar", "Rabi'ul Awal", "Rabi'ul Akhir", "Jumadil Awal", "Jumadil Akhir", "Rajab", "Sya'ban", "Ramadhan", "Syawal", "Dzulqa'dah", "Dzulhijjah"};

                hasil += " / " + day + " " + monthsHijri[month - 1];
            } catch (Exception ignored) {}
        }
        return hasil;
    }

    /**
     * Walks the prayer times in list order and returns at the first one later than the current
     * clock time. Entries that fail to parse are skipped. It queries tomorrow's schedule only once
     * every entry has passed. The views are not touched on either path.
     */
    private static void updateCountdown(Context context, RemoteViews views, PrayerSchedule schedule, PrayerScheduleManager manager) {
        LocalTime now = LocalTime.now();
        List<String> prayerList = Helper.getPrayerList(schedule);
        for (int i = 0; i < prayerList.size(); i++) {
            try {
                LocalTime pTime = LocalTime.parse(prayerList.get(i));
                if (pTime.isAfter(now)) return;
            } catch (Exception ignored) {}
        }
        manager.getPrayerScheduleByTimestamp(Helper.getTomorrowDate());
    }

    /**
     * Seconds are truncated. For example, 5,400,000 ms gives 1 hour and 90 % 60 = 30 minutes,
     * which formats as "1 jam 30 menit lagi".
     */
    private static String formatMillisToCountdown(long millis) {
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        long mins = TimeUnit.MILLISECONDS.toMinutes(millis) % 60;

        if (hours > 0) return String.format(Locale.getDefault(), "%d jam %d menit lagi", hours, mins);
        // Under one hour only the minutes are shown, so 59,999 ms prints "0 menit lagi".
        return String.format(Locale.getDefault(), "%d menit lagi", mins);
    }
}
