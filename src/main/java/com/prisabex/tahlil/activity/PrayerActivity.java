/*
 * onCreate wires the refresh button to download and then calls show. show reads the schedule row
 * for Helper.getCurrentDate, fills in the city and the date, and returns false when no row exists,
 * which starts one download. The download callback either runs show again or toasts the error, and
 * does either only while the activity is not finishing.
 */
package com.prisabex.tahlil.activity;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.prisabex.tahlil.R;
import com.prisabex.tahlil.database.PrayerScheduleManager;
import com.prisabex.tahlil.listener.PrayerScheduleCallback;
import com.prisabex.tahlil.model.PrayerSchedule;
import com.prisabex.tahlil.model.PrayerScheduleToday;
import com.prisabex.tahlil.preference.PreferenceManager;
import com.prisabex.tahlil.utils.Helper;

import java.util.List;

/**
 * Today's prayer times for the saved city, from the stored schedule. When today is missing, or on
 * refresh, the month is downloaded first and the stored times are shown after.
 */
public class PrayerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prayer);
        findViewById(R.id.refresh).setOnClickListener(v -> download());
        // There is only one automatic download per creation. If a download succeeds but show still
        // finds no row for today, the callback ignores the false result, and the screen keeps only
        // the city and the date.
        if (!show()) download();
    }

    private boolean show() {
        PrayerSchedule s = new PrayerScheduleManager(this).getPrayerScheduleByTimestamp(Helper.getCurrentDate());
        ((TextView) findViewById(R.id.tv_location)).setText(new PreferenceManager(this).getCity());
        ((TextView) findViewById(R.id.tv_g_date)).setText(Helper.getCurrentDate());
        // The city and the Gregorian date are set before this check, so they appear even when no
        // schedule is found; the time fields then keep whatever the layout holds.
        if (s == null) return false;
        ((TextView) findViewById(R.id.tv_hijr_date)).setText(s.getHijri());
        ((TextView) findViewById(R.id.tv_imsak)).setText(s.getImsak());
        ((TextView) findViewById(R.id.tv_subuh)).setText(s.getFajr());
        ((TextView) findViewById(R.id.tv_terbit)).setText(s.getSunrise());
        ((TextView) findViewById(R.id.tv_dhuhur)).setText(s.getDhuhr());
        ((TextView) findViewById(R.id.tv_ashar)).setText(s.getAsr());
        ((TextView) findViewById(R.id.tv_maghrib)).setText(s.getMaghrib());
        ((TextView) findViewById(R.id.tv_isya)).setText(s.getIsha());
        ((TextView) findViewById(R.id.tv_countdown_desc)).setText(Helper.getNextPrayerInfo(s));
        return true;
    }

    private void download() {
        Helper.download30DaySchedule(this, new PrayerScheduleCallback() {
            @Override
            public void onSuccess(List<PrayerScheduleToday> schedules) {
                // The callback can arrive after the user has left, and isFinishing skips touching
                // the views of a closing screen. The schedules list is not used; show reads the
                // schedule through PrayerScheduleManager again.
                if (!isFinishing()) show();
            }

            @Override
            public void onFailure(String error) {
                if (!isFinishing()) Toast.makeText(PrayerActivity.this, error, Toast.LENGTH_LONG).show();
            }
        });
    }
}
