/*
 * Settings screen for the home-screen prayer schedule widget and a schedule shown in the
 * notification panel, stored in the same "prayer_alarm" preferences as the volume screen. The
 * widget switch enables or disables the widget provider component. The opacity slider saves a
 * percentage and sends an update broadcast to placed widgets. The sticky switch starts or stops
 * StickyPrayerService. Each control receives its saved value before its listener is attached, so
 * opening the screen changes nothing.
 */
package com.prisabex.tahlil.activity;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.prisabex.tahlil.R;
import com.prisabex.tahlil.service.StickyPrayerService;

public class WidgetSettingsActivity extends AppCompatActivity {

    private static final String SUBSCRIPTION_STATUS_KEY = "subscriptionStatus";

    private SharedPreferences prefs;
    private SeekBar seekbarOpacity;
    private SwitchMaterial switchWidget, switchStickyNotif;
    private TextView tvPremiumNotice, tvOpacityValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Up arrow clicks go straight to Back through the toolbar listener.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());


        prefs = getSharedPreferences("prayer_alarm", MODE_PRIVATE);
        switchWidget = findViewById(R.id.switch_widget_visibility);
        tvPremiumNotice = findViewById(R.id.tv_premium_notice);
        // Inisialisasi View untuk mengubah transparansi
        seekbarOpacity = findViewById(R.id.seekbar_opacity);
        tvOpacityValue = findViewById(R.id.tv_opacity_value);
        switchStickyNotif = findViewById(R.id.switch_sticky_notif);

        checkPremiumStatus();
        setupOpacitySlider();
        setupStickyNotificationSwitch();
    }

    /**
     * Always hides the premium notice and enables the switch, so the widget switch is usable with
     * no subscription check.
     */
    private void checkPremiumStatus() {
        tvPremiumNotice.setVisibility(View.GONE);
        switchWidget.setEnabled(true);
        setupWidgetSwitch();
    }

    private void setupWidgetSwitch() {
        // Ambil status 'disukai' pengguna dari SharedPreferences
        boolean isWidgetLiked = prefs.getBoolean("isWidgetEnabledByUser", false);
        // Checked before the listener is added, so restoring the saved value does not toggle the
        // component or show a toast.
        switchWidget.setChecked(isWidgetLiked);

        // Pasang listener untuk menangani perubahan status switch
        switchWidget.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Nyalakan atau matikan widget jadwal di launcher
            setWidgetEnabledState(isChecked);
            // Simpan pilihan pengguna ('suka' atau 'tidak suka')
            prefs.edit().putBoolean("isWidgetEnabledByUser", isChecked).apply();
        });
    }

    private void setupOpacitySlider() {
        // Ambil nilai opacity yang tersimpan, defaultnya 100 (tidak transparan)
        int savedOpacity = prefs.getInt("widget_opacity", 100);
        // The saved value, default 100, is shown as a percentage; the slider's range comes from
        // the layout.
        seekbarOpacity.setProgress(savedOpacity);
        tvOpacityValue.setText(savedOpacity + "%");

        seekbarOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvOpacityValue.setText(progress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Tidak perlu melakukan apa-apa di sini
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saving only when the drag ends gives one write and one update broadcast per
                // adjustment.
                int newOpacity = seekBar.getProgress();
                // Simpan nilai opacity yang baru dipilih
                prefs.edit().putInt("widget_opacity", newOpacity).apply();

                // Kirim sinyal ke widget untuk update tampilan transparansinya
                triggerWidgetUpdate();
            }
        });
    }

    /**
     * Menambahkan logika pada switch notifikasi panel.
     */
    private void setupStickyNotificationSwitch() {
        // Ambil status terakhir dari notifikasi panel
        boolean isStickyEnabled = prefs.getBoolean("sticky_prayer_notification", false);
        switchStickyNotif.setChecked(isStickyEnabled);

        // Pasang listener
        switchStickyNotif.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Simpan status 'nyala' atau 'mati'
            prefs.edit().putBoolean("sticky_prayer_notification", isChecked).apply();

            // Buat Intent untuk memanggil Service kita
            Intent stickyServiceIntent = new Intent(this, StickyPrayerService.class);

            if (isChecked) {
                // Jika switch dinyalakan, panggil Service untuk memulai
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    startForegroundService(stickyServiceIntent);
                } else {
                    startService(stickyServiceIntent);
                }
                Toast.makeText(this, "Jadwal di panel notifikasi aktif", Toast.LENGTH_SHORT).show();
            } else {
                // Jika switch dimatikan, panggil Service untuk berhenti
                stopService(stickyServiceIntent);
                Toast.makeText(this, "Jadwal di panel notifikasi dinonaktifkan", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void triggerWidgetUpdate() {
        Context context = this.getApplicationContext();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context, PrayerScheduleWidgetProvider.class);
        // Ids of every placed instance of the widget; empty when none is on the home screen, and
        // then no broadcast is sent.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

        if (appWidgetIds.length > 0) {
            // Explicit broadcast to the provider carrying the standard update action and all
            // placed ids.
            Intent intent = new Intent(context, PrayerScheduleWidgetProvider.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            sendBroadcast(intent);
        }
    }

    private void setWidgetEnabledState(boolean enable) {
        Context context = this.getApplicationContext();
        PackageManager pm = context.getPackageManager();
        ComponentName componentName = new ComponentName(context, PrayerScheduleWidgetProvider.class);

        // DONT_KILL_APP keeps the app process alive while the component state changes; the new
        // state persists until it is set again.
        int newState = enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;

        pm.setComponentEnabledSetting(componentName, newState, PackageManager.DONT_KILL_APP);

        if (enable) {
            Toast.makeText(this, "Widget diaktifkan. Silakan cek daftar widget Anda.", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "Widget dinonaktifkan.", Toast.LENGTH_SHORT).show();
        }
    }
}
