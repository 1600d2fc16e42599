/*
 * First-run screen. Pressing its button requests the permissions in Config.PERMISSIONS_REQUIRED.
 * On Android 10 and later, if the first of those is granted, it then asks separately for
 * background location. It ends by recording that the welcome was passed and opening MainActivity.
 * Every outcome, granted or denied, leads to startMainApp. Only whether the background request is
 * made depends on the first result.
 */
package com.prisabex.tahlil.utils;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.prisabex.tahlil.Config;
import com.prisabex.tahlil.R;
import com.prisabex.tahlil.activity.MainActivity;

public class WelcomeActivity extends AppCompatActivity {
    /**
     * Request codes that let onRequestPermissionsResult tell the first request from the background
     * one.
     */
    private static final int REQUEST_LOCATION = 100;
    private static final int REQUEST_BACKGROUND = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        Button btnLanjut = findViewById(R.id.btn_lanjut);
        btnLanjut.setOnClickListener(v -> {
            ActivityCompat.requestPermissions(this, Config.PERMISSIONS_REQUIRED, REQUEST_LOCATION);
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_LOCATION) {
            // Langkah 1: Cek apakah izin lokasi dasar diberikan
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // From Android 10 (API 29), background location is a separate permission that has
                // to be asked for on its own.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Jika izin dasar OK, LANJUTKAN KE TAHAP 2 (Background)
                    checkBackgroundPermission();
                } else {
                    startMainApp();
                }
            } else {
                startMainApp();
            }
        } else if (requestCode == REQUEST_BACKGROUND) {
            startMainApp();
        }
    }

    private void checkBackgroundPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // If background location is already granted, the request is skipped and the app opens
            // directly.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                        REQUEST_BACKGROUND);
            } else {
                startMainApp();
            }
        } else {
            startMainApp();
        }
    }

    private void startMainApp() {
        // The isFinishing check stops a second MainActivity launch from a screen that is already
        // closing.
        if (!isFinishing()) {
            // The "sudah_lewat_welcome" flag in "MyPrefs" is written here before MainActivity
            // opens.
            SharedPreferences sharedPref = getSharedPreferences("MyPrefs", MODE_PRIVATE);
            sharedPref.edit().putBoolean("sudah_lewat_welcome", true).apply();

            startActivity(new Intent(this, MainActivity.class));
            // Finishing removes this screen from the back stack, so Back from MainActivity does
            // not return here.
            finish();
        }
    }
}
