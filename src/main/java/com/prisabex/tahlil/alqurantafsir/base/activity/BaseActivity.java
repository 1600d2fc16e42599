package com.prisabex.tahlil.alqurantafsir.base.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.prisabex.tahlil.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base of the screens that host the Quran fragments. On creation it puts the Quran data files
 * from the assets' quran folder into the external files directory, where App reads them, and
 * loads them.
 */
public class BaseActivity extends AppCompatActivity {

    private static final String DATA_DIR = "quran";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        copyQuranData();
        App.app.loadAllData();
    }

    private void copyQuranData() {
        try {
            for (String name : getAssets().list(DATA_DIR)) {
                File target = new File(getExternalFilesDir(null), name);
                if (target.exists()) continue;
                try (InputStream in = getAssets().open(DATA_DIR + "/" + name);
                     OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
