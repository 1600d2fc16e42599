/*
 * Sets up process-wide services when the Android Application starts, publishes the instance
 * through the static app field, and holds the Quran data holders and typefaces that other code
 * reads from it. The static sura helpers and loadFont go through app, so they rely on onCreate
 * having assigned it. loadAllData fills the text holders from database files in the external files
 * directory, some chosen by preference and some with fixed names. A OneSignal open handler either
 * brings MainActivity forward, opens the launch URL, or stores a data URL that getAndResetPushUrl
 * hands out once.
 */
package com.prisabex.tahlil;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jakewharton.threetenabp.AndroidThreeTen;
import com.kongzue.dialogx.DialogX;
import com.kongzue.dialogx.style.IOSStyle;
import com.prisabex.tahlil.activity.MainActivity;
import com.prisabex.tahlil.alqurantafsir.base.prefs.PrefManager;
import com.prisabex.tahlil.alqurantafsir.newquran.model.Bookmark;
import com.prisabex.tahlil.alqurantafsir.newquran.model.MetaData;
import com.prisabex.tahlil.alqurantafsir.newquran.model.QuranText;
import com.prisabex.tahlil.alqurantafsir.newquran.model.QuranWord;
import com.prisabex.tahlil.alqurantafsir.newquran.tajweed.FontCache;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;

import java.io.File;

import org.json.JSONObject;

public class App extends MultiDexApplication {

    public static String PACKAGE_NAME;
    public static App app;
    /**
     * Written only by the lifecycle callbacks registered in onCreate: true after any activity
     * resumes, false after any activity pauses.
     */
    private static boolean isInForeground;

    public Typeface faceLatin;
    public Typeface faceArti;
    public Typeface faceIndopak;
    public Typeface faceBismillah;
    public Typeface faceUthmani;
    public Typeface lpmqArabic;

    /**
     * Created empty with the Application; bookmark is filled in onCreate and the text holders by
     * loadAllData.
     */
    public final Bookmark bookmark = new Bookmark();
    public final MetaData metaData = new MetaData();
    public final QuranText quranText = new QuranText();
    public final QuranText transliterasi = new QuranText();
    public final QuranText translation = new QuranText();
    public final QuranText tafsirtahlili = new QuranText();
    public final QuranText tafsirwajiz = new QuranText();
    public final QuranWord quranWord = new QuranWord();
    private String push_url = null;

    /**
     * Analytics
     **/
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * The index is 1-based: sura 1 reads element 0, and 0 or a number past the array length throws
     * ArrayIndexOutOfBoundsException. The three helpers below follow the same rule on their own
     * arrays.
     */
    public static String getSuraName(int index) {
        String[] suraNames = app.getResources().getStringArray(R.array.sura_name_id);
        return suraNames[index - 1];
    }

    public static String getSuraTranslation(int index) {
        String[] suraTrans = app.getResources().getStringArray(R.array.sura_translation_id);
        return suraTrans[index - 1];
    }

    public static String getSuraCount(int index) {
        String[] suraTotal = app.getResources().getStringArray(R.array.total_ayat);
        return suraTotal[index - 1];
    }

    public static String getSuraLocation(int index) {
        String[] suraLoc = app.getResources().getStringArray(R.array.lokasi);
        return suraLoc[index - 1];
    }


    @Override
    public void onCreate() {
        super.onCreate();

        AndroidThreeTen.init(this);

        DialogX.init(this);
        DialogX.globalStyle = new IOSStyle();
        DialogX.globalHoverWindow = true;

        // Analytics and Firebase are initialised only when ANALYTICS_ID has at least one
        // character.
        if (Config.ANALYTICS_ID.length() > 0) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            FirebaseApp.initializeApp(this);
        }


        // Skipped when the onesignal_app_id string resource is empty. The foreground handler
        // completes with the received notification, so it is still shown while the app is open.
        if (!TextUtils.isEmpty(getString(R.string.onesignal_app_id))) {
            OneSignal.initWithContext(this);
            OneSignal.setAppId(getString(R.string.onesignal_app_id));
            OneSignal.promptForPushNotifications();
            OneSignal.setNotificationWillShowInForegroundHandler(notificationReceivedEvent ->
                    notificationReceivedEvent.complete(notificationReceivedEvent.getNotification()));
            OneSignal.setNotificationOpenedHandler(new App.NotificationHandler());
        }

        PACKAGE_NAME = getPackageName();
        // Must come before bookmark.load and loadFont, because loadFont passes app to FontCache;
        // moving it later would hand FontCache a null context.
        app = this;

        bookmark.load(this);
        loadFont();

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // Installs a VM policy built with no detections set, replacing any VM policy in effect.
        StrictMode.setVmPolicy(builder.build());


        MobileAds.initialize(this, initializationStatus -> {
        });

        // When moving between activities, the old one pauses before the new one resumes, so
        // isInForeground briefly reads false.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            public void onActivityDestroyed(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
                isInForeground = false;
            }

            public void onActivityResumed(Activity activity) {
                isInForeground = true;
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }
        });
    }

    public static boolean isAppInForeground() {
        return isInForeground;
    }

    /**
     * Hands back the pending URL and clears it, so each stored URL is returned once; null when
     * none is pending.
     */
    public synchronized String getAndResetPushUrl() {
        String url = push_url;
        push_url = null;
        return url;
    }

    public synchronized void setPushUrl(String url) {
        push_url = url;
    }

    /**
     * The Arabic, translation and transliteration file names come from PrefManager, so a changed
     * preference selects another file on the next loadAllData. The word and tafsir files use fixed
     * names.
     */
    private String getQuranTextPath() {
        return (new File(getExternalFilesDir(null), PrefManager.getArabic(app))).toString();
    }

    private String getTranslationPath() {
        return (new File(getExternalFilesDir(null), PrefManager.getTerjemah(app))).toString();
    }

    private String getTransliterasi() {
        return (new File(getExternalFilesDir(null), PrefManager.getLatin(app))).toString();
    }

    private String getQuranWordPath() {
        return (new File(getExternalFilesDir(null), "kata.db")).toString();
    }

    private String getTahlili() {
        return (new File(getExternalFilesDir(null), "tafsir_tahlili.db")).toString();
    }

    private String getWajiz() {
        return (new File(getExternalFilesDir(null), "tafsir_wajiz.db")).toString();
    }

    private String getCity() {
        return (new File(getExternalFilesDir(null), "sally_db.db")).toString();
    }

    /**
     * Fetches each face through FontCache by asset path and always returns true.
     */
    public boolean loadFont() {
        faceLatin = FontCache.get().getFont(app, "fonts/latin.ttf");
        faceArti = FontCache.get().getFont(app, "fonts/arti.ttf");
        faceBismillah = FontCache.get().getFont(app, "fonts/bismillah.ttf");
        faceIndopak = FontCache.get().getFont(app, "fonts/qalammajeed3.ttf");
        faceUthmani = FontCache.get().getFont(app, "fonts/hafs.ttf");
        lpmqArabic = FontCache.get().getFont(app, "fonts/lpmq_isep_misbah.ttf");
        return true;
    }

    /**
     * Evaluation stops at the first operand that is true. For example, if quranText.load returns
     * false and translation.load returns true, the result is true and transliterasi, both tafsirs
     * and quranWord are not loaded. The result is false only when every QuranText load returns
     * false and quranWord.load returns true.
     */
    public boolean loadAllData() {
        return !this.loadFont() ||
                this.quranText.load(this.getQuranTextPath()) ||
                this.translation.load(this.getTranslationPath()) ||
                this.transliterasi.load(this.getTransliterasi()) ||
                this.tafsirtahlili.load(this.getTahlili()) ||
                this.tafsirwajiz.load(this.getWajiz()) ||
                !this.quranWord.load(this.getQuranWordPath());
    }

    private class NotificationHandler implements OneSignal.OSNotificationOpenedHandler {
        public void notificationOpened(OSNotificationOpenedResult result) {
            // Any Throwable raised while reading the notification or starting an activity is
            // printed and swallowed, so a failed open never leaves this handler.
            try {
                String url;
                JSONObject data = result.getNotification().getAdditionalData();
                if (data != null) {
                    url = data.optString("url", null);
                } else {
                    url = null;
                }

                String url2 = result.getNotification().getLaunchURL();

                // The launch URL wins over the data "url": when both are present, only the launch
                // URL is opened. With neither, MainActivity is started or brought to the front.
                if (url2 == null && url == null) {

                    Intent intent = new Intent(App.this, MainActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
                    // Application context, not from an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);

                } else if (url2 != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url2));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                    Log.v("INFO", "Received notification while app was on foreground or url for browser");
                } else {
                    // Only the data URL exists here; it is not opened but kept for a later
                    // getAndResetPushUrl call.
                    push_url = url;
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
