/*
 * Provides a bottom sheet that downloads the recitation audio for one surah in the reciter chosen
 * in preferences. onCreateView picks a server base URL from the reciter code, then waits for the
 * user. On confirm, if a network is up, an AsyncTask streams the surah's single mp3 into the
 * public Downloads folder. When it finishes, the result goes back to ViewerActivity through
 * setResultDownload. The UI thread and the task share mDownloadTask, urls and progressdownload:
 * mDownloadTask being non-null tells the cancel button that a download is running.
 */
package com.prisabex.tahlil.alqurantafsir.newquran.fragment;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.prisabex.tahlil.R;
import com.prisabex.tahlil.alqurantafsir.base.prefs.PrefManager;
import com.prisabex.tahlil.alqurantafsir.layout.TextViewSFProDisplayRegular;
import com.prisabex.tahlil.alqurantafsir.newquran.activity.ViewerActivity;
import com.prisabex.tahlil.alqurantafsir.player.ParamService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DialogDownload extends BottomSheetDialogFragment {
    public static final String TAG = "DialogDownload";

    public ProgressBar progressBar;
    public TextViewSFProDisplayRegular textProgress, texttitlesurah;
    public int surahId;
    public int position;
    public Activity activity;
    public int ayaCount;
    public AppCompatButton button,btn_cancel;
    public PrefManager mPreferences;
    /**
     * Holds the running task, or null when none is running. The task clears it on failure and
     * onPostExecute clears it on success, so the cancel button knows whether to cancel the task or
     * just close the sheet.
     */
    public AsyncTask mDownloadTask;
    public String urls;
    /**
     * Written on the background thread before publishProgress, then shown on the UI thread in
     * onProgressUpdate.
     */
    public String progressdownload;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be an Activity. It is kept for toasts, preferences, system services and
        // the final ViewerActivity callback.
        this.activity = (Activity) context;
    }

    /** For the framework, which re-creates the dialog with its arguments after a rotation. */
    public DialogDownload() {
    }

    /**
     * Stores the ids in the arguments bundle rather than in fields, so they survive re-creation.
     * onCreateView reads them back from there.
     */
    public DialogDownload(int surahId, int position) {
        Bundle args = new Bundle();
        args.putInt("surahId", surahId);
        args.putInt("position", position);
        setArguments(args);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        surahId = requireArguments().getInt("surahId");
        position = requireArguments().getInt("position");
        View view = inflater.inflate(R.layout.dialog_download, container, false);
        mPreferences = new PrefManager(activity);
        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setMax(100);

        textProgress = view.findViewById(R.id.textdownload);
        textProgress.setVisibility(View.GONE);

        texttitlesurah = view.findViewById(R.id.texttitlesurah);

        texttitlesurah.findViewById(R.id.texttitlesurah);
        // The title shows the surah name and its ayah count, both taken from ParamService.
        texttitlesurah.setText(String.format(activity.getResources().getString(R.string.surah_download), new ParamService().getSurahName(surahId), new ParamService().getAyaCount(surahId)));
        // Only fileCollection and the progress calculation read this count.
        ayaCount = new ParamService().getAyaCount(surahId);


        // Maps each known reciter code to the host that serves it. The code itself is also the
        // path segment before the file name, so "afs" yields .../download/afs/.
        if (mPreferences.getMurattalName(activity).equals("afs")) {
            urls = "https://server8.mp3quran.net/download/" + mPreferences.getMurattalName(activity) + "/";
        } else if (mPreferences.getMurattalName(activity).equals("frs_a")) {
            urls = "https://server8.mp3quran.net/download/" + mPreferences.getMurattalName(activity) + "/";
        } else if (mPreferences.getMurattalName(activity).equals("s_gmd")) {
            urls = "https://server7.mp3quran.net/download/" + mPreferences.getMurattalName(activity) + "/";
        } else if (mPreferences.getMurattalName(activity).equals("hthfi")) {
            urls = "https://server9.mp3quran.net/download/" + mPreferences.getMurattalName(activity) + "/";
        } else if (mPreferences.getMurattalName(activity).equals("jbrl")) {
            urls = "https://server8.mp3quran.net/download/" + mPreferences.getMurattalName(activity) + "/";
        } else if (mPreferences.getMurattalName(activity).equals("ayyub")) {
            urls = "https://server8.mp3quran.net/download/" + mPreferences.getMurattalName(activity) + "/";
        } else if (mPreferences.getMurattalName(activity).equals("sds")) {
            urls = "https://server11.mp3quran.net/download/" + mPreferences.getMurattalName(activity) + "/";
        } else if (mPreferences.getMurattalName(activity).equals("nabil")) {
            urls = "https://server9.mp3quran.net/download/" + mPreferences.getMurattalName(activity) + "/";
        }

        button = view.findViewById(R.id.download_btnok);
        button.setEnabled(true);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isOnline()) {
                    textProgress.setVisibility(View.VISIBLE);
                    button.setEnabled(false);
                    button.setAlpha(0.26f);
                    // surahId is passed to execute, but doInBackground reads the field of the same
                    // name instead.
                    mDownloadTask = new DownloadFileMurottal().execute(surahId);

                } else {
                    Toast.makeText(activity, "Koneksi Internet Tidak Terhubung", Toast.LENGTH_SHORT).show();
                    dismiss();
                }
            }
        });

        btn_cancel = view.findViewById(R.id.download_btncancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a task exists, cancel(true) interrupts it. The sheet is then dismissed in
                // onCancelled rather than here.
                if (mDownloadTask != null) {

                    mDownloadTask.cancel(true);
                } else {
                    Toast.makeText(activity, "Proses Download di Batalkan", Toast.LENGTH_SHORT).show();
                    dismiss();
                }
            }
        });


        // Back presses and outside taps cannot close the sheet, so only the two buttons or the
        // task's callbacks dismiss it.
        setCancelable(false);
        return view;
    }

    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    public List<String> fileCollection(int surah) {
        List<String> filenamesurah = new ArrayList<>();
        // Builds one file name per ayah as three-digit surah plus three-digit ayah. For surah 1
        // with ayaCount 7, that gives 001001.mp3 through 001007.mp3. Every surah except 1 and 9
        // also gets an ayah-000 entry, so surah 2 starts at 002000.mp3.
        for (int i = (surah == 1 || surah == 9) ? 1 : 0; i <= ayaCount; i++) {
            String fileNamePattern = String.format(Locale.getDefault(), "%03d%03d.mp3", surah, i);
            filenamesurah.add(fileNamePattern);
        }
        return filenamesurah;
    }

    /* Checks if external storage is available for read and write */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Downloads a single whole-surah file. It reports one progress step, returns the saved file
     * name on success and null after any exception.
     */
    private class DownloadFileMurottal extends AsyncTask<Integer, String, String> {

        @Override
        public String doInBackground(Integer... surah) {

            String mypath = activity.getPackageName() + "/murottal/";
            int count;

            // The target folder is Downloads/<package>/murottal/<reciter>/. mkdirs creates every
            // missing level.
            File file1 = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), mypath);
            File fileMurottal = new File(file1, mPreferences.getMurattalName(activity));
            if (!fileMurottal.exists()) {
                fileMurottal.mkdirs();
            }


            // Locale.US keeps the digits ASCII. Surah 2 becomes "002", so the file is saved as
            // 002.mp3 and fetched from urls + "002.mp3".
            String fileNamePattern = String.format(Locale.US, "%03d", surahId);
            isCancelled();
            try {

                File file = new File(fileMurottal, fileNamePattern + ".mp3");

                URL url = new URL(urls + fileNamePattern + ".mp3");

                URLConnection urlConnection = url.openConnection();
                urlConnection.connect();
                InputStream input = urlConnection.getInputStream();
                FileOutputStream outStream = new FileOutputStream(file);
                byte data[] = new byte[1024];
                // The cancel flag is checked before each 1 KB read, so cancel(true) stops the copy
                // within one chunk.
                while (!isCancelled() && (count = input.read(data)) != -1) {
                    outStream.write(data, 0, count);
                }
                outStream.flush();
                outStream.close();
                input.close();
                // Integer division: ayaCount 7 gives 14 and ayaCount 286 gives 0. This is the only
                // value the progress bar receives.
                String progress = 100 / ayaCount + "";
                publishProgress(progress);
                progressdownload = "download : 1 dari " + ayaCount;
                // A cancelled copy leaves no partial file; a finished one reports its name.
                if (isCancelled()) file.delete();
                return file.getName();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // Clearing the task lets the cancel button dismiss directly. Returning null makes
                // onPostExecute report failure.
                mDownloadTask = null;
            } catch (IOException e) {
                e.printStackTrace();
                mDownloadTask = null;
            } catch (Exception e) {
                // Output the stack trace.
                e.printStackTrace();
                mDownloadTask = null;
            }
            return null;
        }


        @Override
        public void onProgressUpdate(String... progress) {
            progressBar.setProgress(Integer.parseInt(progress[0]));
            textProgress.setText(progressdownload);
        }


        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            // The task can outlive its screen, so it touches the UI only while the activity is
            // alive and the sheet is still showing.
            if (!activity.isDestroyed()) {
                if (getDialog() != null && getDialog().isShowing()) {
                    // A result means doInBackground finished without an exception.
                    if (s != null) {
                        mDownloadTask = null;
                        Toast.makeText(activity, "Proses Download Selesai ....", Toast.LENGTH_SHORT).show();
                        ((ViewerActivity) activity).setResultDownload(surahId, position);
                        dismiss();
                    } else {
                        Toast.makeText(activity, "Proses Download Gagal ....", Toast.LENGTH_SHORT).show();
                        dismiss();
                    }
                }
            }
        }

        @Override
        public void onCancelled(String s) {
            super.onCancelled(s);
            if (!activity.isDestroyed()) {
                Toast.makeText(activity, "Proses Download di Batalkan", Toast.LENGTH_SHORT).show();
                if (getDialog() != null && getDialog().isShowing()) {
                    dismiss();
                }
            }
        }


    }

}
