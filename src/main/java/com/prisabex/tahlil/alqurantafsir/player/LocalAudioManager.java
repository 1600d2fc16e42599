/*
 * Locates downloaded recitation audio in the public Downloads directory, under the package name, a
 * murottal folder and a folder named by the stored reciter preference. Each surah is one MP3 named
 * by its zero-padded number.
 */
package com.prisabex.tahlil.alqurantafsir.player;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.prisabex.tahlil.alqurantafsir.base.prefs.PrefManager;

import java.io.File;
import java.util.Locale;

public class LocalAudioManager {

    private final PrefManager mPreferences;

    private final Context mcontext;

    public LocalAudioManager(Context context) {
        mcontext = context;
        mPreferences = new PrefManager(context);

    }

    /**
     * Rebuilds the path on every call, so a changed reciter preference takes effect at once. The
     * trailing slash lets callers append a file name directly.
     */
    public String getPathAudio() {
        String target = mcontext.getPackageName() + "/murottal/";
        File basePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), target);
        File filename = new File(basePath, mPreferences.getMurattalName(mcontext));
        return filename.getAbsolutePath() + "/";
    }

    public Boolean checkStatusFiles(int file_name_int) {
        // Zero-pads to three ASCII digits in any locale: 1 gives "001.mp3", 114 gives "114.mp3".
        String namaFile = String.format(Locale.US, "%03d.mp3", file_name_int);
        Log.d("nama_isfile", getPathAudio() + namaFile);

        File file = new File(getPathAudio() + namaFile);

        // Reports only that the file is present, so a partly written file also counts.
        return file.exists();
    }

    /* Checks if external storage is available for read and write */
    private boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }
}
