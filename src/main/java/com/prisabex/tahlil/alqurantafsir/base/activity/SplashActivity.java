/*
 * Shows an animated splash, applies the night-mode preference, and stores 06:00 as the reminder
 * time. It then schedules a daily inexact broadcast to AlarmReceiverAyah at that time and moves on
 * to the Quran MainActivity. The move is driven by a zero-length CountDownTimer that is restarted
 * in onResume and cancelled in onStop, so navigation happens only while the splash is in the
 * foreground.
 */
package com.prisabex.tahlil.alqurantafsir.base.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.prisabex.tahlil.R;
import com.prisabex.tahlil.alqurantafsir.base.prefs.PrefManager;
import com.prisabex.tahlil.alqurantafsir.layout.LVPlayBall;
import com.prisabex.tahlil.alqurantafsir.newquran.alarm.AlarmReceiverAyah;

import java.util.Calendar;

public class SplashActivity extends AppCompatActivity {
    private static final int SPLASH_TIME = 0;
    /**
     * With zero duration, onFinish fires right after start and onTick has no work to do.
     */
    CountDownTimer countDownTimer = new CountDownTimer(SPLASH_TIME, 0) {
        @Override
        public void onTick(long l) {
        }

        @Override
        public void onFinish() {
            Intent i = new Intent(SplashActivity.this, MainActivity.class);
            // Clearing the task removes the splash from the back stack, so Back from MainActivity
            // cannot return here.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            SplashActivity.this.startActivity(i);
            SplashActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        setDarkMode();
        PrefManager prefManager = new  PrefManager(this);
        // Writes 06:00 on each launch before the values are read back below.
        prefManager.setAlarmHours(this,6);
        prefManager.setAlarmMints(this,00);
        // The daily last-read reminder at that time.
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, prefManager.getAlarmHours());
        at.set(Calendar.MINUTE, prefManager.getAlarmMints());
        at.set(Calendar.SECOND, 0);
        // Pushes a time already passed today to tomorrow: launched at 09:15, today's 06:00 is in
        // the past, so the first trigger is 06:00 the next day. Because the PendingIntent uses a
        // fixed request code with FLAG_UPDATE_CURRENT, each launch replaces the earlier alarm
        // rather than adding another.
        if (at.getTimeInMillis() <= System.currentTimeMillis()) at.add(Calendar.DAY_OF_YEAR, 1);
        ((AlarmManager) getSystemService(ALARM_SERVICE)).setInexactRepeating(AlarmManager.RTC_WAKEUP, at.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
                PendingIntent.getBroadcast(this, AlarmReceiverAyah.NOTIFY_AYAH_ALARM_ID, new Intent(this, AlarmReceiverAyah.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        LVPlayBall live_view = findViewById(R.id.lv_playball);
        live_view.setViewColor(getResources().getColor(R.color.newtext_primary));
        live_view.setBallColor(getResources().getColor(R.color.newaccentColor));
        live_view.startAnim();
    }

    private void setDarkMode() {
        PrefManager prefManager = new PrefManager(SplashActivity.this);
        if(prefManager.isNightMode()){

            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }


    }

    @Override
    protected void onResume() {
        // Cancelling first makes this a clean restart of the same timer each time the splash
        // returns to the foreground.
        countDownTimer.cancel();
        countDownTimer.start();
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Stops a pending countdown so leaving the splash does not open MainActivity from the
        // background; onResume starts it again.
        countDownTimer.cancel();
        super.onStop();
    }
}
