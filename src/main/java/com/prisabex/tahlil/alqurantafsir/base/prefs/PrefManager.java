/*
 * Keeps the app's reading and display settings in Android SharedPreferences and plays a short
 * spin-and-bounce animation on a view. Most getters and setters take a Context and use the default
 * preferences file, writing with apply. Four boolean flags use the static pref and editor that the
 * constructor binds to the named file, and getAlarmHours and getAlarmMints read through the stored
 * _context. So a PrefManager must be constructed before those methods are called. Every getter
 * returns a fixed default when its key has never been written.
 */
package com.prisabex.tahlil.alqurantafsir.base.prefs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;

/**
 * The two static fields below are shared by every instance and point at the "quran_indonesia"
 * file, set by the constructor. Each call that takes a Context uses its own reader for the default
 * preferences (getIntPref for "intType"), so the flags without a Context keep to the named file.
 */
public class PrefManager {

    /**
     * Static, so each new PrefManager rebinds it, and every instance reads the file bound by the
     * most recent constructor call.
     */
    private static SharedPreferences pref;
    private static SharedPreferences.Editor editor;
    /**
     * Interpolators hold no per-run state, so one pair serves every call to animateHeartButton; a
     * tension of 4 gives a stronger overshoot than the default.
     */
    private static final AccelerateInterpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();
    private static final OvershootInterpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator(4);
    /**
     * Read only by the constructor as the mode for getSharedPreferences.
     */
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    private static final String PREF_NAME = "quran_indonesia";

    /**
     * Font size bounds are kept as strings, matching how the sizes are saved; the defaults below
     * (32, 16, 16) fall inside these ranges (18 to 36 for Arabic, 14 to 30 for the other two), but
     * the save methods store any string they are given.
     */
    public static final String TEXTSIZE_MAX_ARAB = "36";
    public static final String TEXTSIZE_MIN_ARAB = "18";
    public static final String TEXTSIZE_MAX_ARTI = "30";
    public static final String TEXTSIZE_MIN_ARTI = "14";
    public static final String TEXTSIZE_MAX_LATIN = "30";
    public static final String TEXTSIZE_MIN_LATIN = "14";

    /**
     * Fallback values returned when the matching key is absent from the default preferences.
     */
    private static final String defaultQori = "Mishary Rashid Al-Afasy";
    private static final String defaultMurattal = "afs";

    // Also used as the preference key for the tajweed flag
    private static final String defaulttajwid = "false";
    private static final String defaultArabic = "32";
    private static final String defaultArti = "16";
    private static final String defaultLatin = "16";
    /**
     * Default file names for the text sources, returned by getArabic, getTerjemah and getLatin
     * until another name is saved.
     */
    private static final String defaultTeksArabic = "al-quran-indopak.db";
    private static final String defaultTeksTerjemah = "terjemahan.db";
    private static final String defaultTeksLatin = "latin_biasa.db";

    /**
     * Returned by getMurattalPos when no position has been saved.
     */
    private static final int defaultMurattalpos = 0;

    /**
     * Keys in the named file, reached only through the static pref and editor.
     */
    private static final String IS_NIGHT_MODE = "IsNightMode";
    private static final String IS_NOMOR = "isNomor";
    private static final String IS_Latin = "IS_Latin";
    private static final String IS_Terjemah = "IS_Terjemah";


    /**
     * Keys in the default preferences, reached through a Context argument.
     */
    private static final String KEY_MURATTAL_NAME = "key_murattal_name";
    private static final String KEY_MURATTAL_POS = "key_murattal_pos";
    private static final String KEY_QORI_NAME = "key_qori_name";

    private static final String PREF_TEXTSIZE_ARAB = "fontSizePrefArab";
    private static final String PREF_TEXTSIZE_ARTI = "fontSizePrefArti";
    private static final String PREF_TEXTSIZE_LATIN = "fontSizePrefLatin";

    /**
     * Last-read keys; each getter returns 1 when its key has never been written.
     */
    private static final String LAST_READ_SURAH = "lastReadSurah";
    private static final String LAST_READ_AYAH = "lastReadAyah";
    private static final String LAST_READ_PAGING = "lastReadPaging";
    /**
     * No method in this class reads or writes this key.
     */
    private static final String AYAH_NOTIFICATION = "ayah_notification_new";
    /**
     * The hour and minute are stored under separate keys and read back separately by getAlarmHours
     * and getAlarmMints.
     */
    private static final String AYAH_TIME_HOUR = "notification_hour";
    private static final String AYAH_TIME_MINT = "notification_mint";
    private static final String DEFAULT_TEKSARABIC = "default_teksarabic";
    private static final String DEFAULT_TEKSTERJEMAH = "default_teksterjemah";
    private static final String DEFAULT_LATIN = "default_tekslatin";

    /**
     * Mutable process-wide flags with these starting values; no method in this class reads, writes
     * or saves them, so any change lasts only while the process runs.
     */
    public static Boolean isKata = false;
    public static Boolean isTranslation = true;
    public static Boolean isTransliteration = true;
    public static Boolean isKeepScreenOn = true;
    public static Boolean isNomor = true;
    public static Boolean isRTL = true;
    /**
     * Kept so getAlarmHours and getAlarmMints can read preferences without a Context argument.
     */
    Context _context;

    /**
     * The constructor sets the shared editor that setDarkMode, setIS_Latin, setIS_Terjemah and
     * set_isNomor use, on the named file that their getters read.
     */
    public PrefManager(Context context) {
        _context = context;
        pref = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // One editor is made here and reused by every flag setter; each setter puts its value and
        // commits, so nothing stays pending between calls.
        editor = pref.edit();
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * getter called right afterwards already sees the new size.
     */
    public static void saveTextSizeArab(Context context, String fontSizePrefArab) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(PREF_TEXTSIZE_ARAB, fontSizePrefArab);
        editor.apply();
    }

    /**
     * Returns the stored string, or 32 on first use; callers must parse it to get a number.
     */
    public static String getSavedTextSizeArab(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getString(PREF_TEXTSIZE_ARAB, defaultArabic);
    }

    public static void saveTextSizeArti(Context context, String fontSizePrefArti) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(PREF_TEXTSIZE_ARTI, fontSizePrefArti);
        editor.apply();
    }

    public static String getSavedTextSizeArti(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getString(PREF_TEXTSIZE_ARTI, defaultArti);
    }

    public static void saveTextSizeLatin(Context context, String fontSizePrefLatin) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(PREF_TEXTSIZE_LATIN, fontSizePrefLatin);
        editor.apply();
    }

    public static String getSavedTextSizeLatin(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getString(PREF_TEXTSIZE_LATIN, defaultLatin);
    }


    /**
     * Instance method, yet it reads only the Context passed in, not the constructor's context or
     * the static pref.
     */
    public String getQoriName(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getString(KEY_QORI_NAME, defaultQori);
    }

    public void setQoriName(Context context, String qoriName) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_QORI_NAME, qoriName);
        editor.apply();
    }

    public String getMurattalName(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getString(KEY_MURATTAL_NAME, defaultMurattal);
    }

    public void setMurattalName(Context context, String murattalName) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_MURATTAL_NAME, murattalName);
        editor.apply();
    }

    /**
     * Stored with putInt, so the key must not also be written as another type, or getInt throws
     * ClassCastException.
     */
    public int getMurattalPos(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getInt(KEY_MURATTAL_POS, defaultMurattalpos);
    }

    public void setMurattalPos(Context context,int murattalPos) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(KEY_MURATTAL_POS, murattalPos);
        editor.apply();
    }


    /**
     * The value passed in is saved as given; no check is made that it names an existing file.
     */
    public static void saveArabic (Context context, String db) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(DEFAULT_TEKSARABIC, db);
        editor.apply();
    }
    /**
     * Returns al-quran-indopak.db until saveArabic has stored another name.
     */
    public static String getArabic (Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getString(DEFAULT_TEKSARABIC, defaultTeksArabic);
    }

    public static void saveTerjemah (Context context, String db) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(DEFAULT_TEKSTERJEMAH, db);
        editor.apply();
    }
    public static String getTerjemah (Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getString(DEFAULT_TEKSTERJEMAH, defaultTeksTerjemah);
    }
    public static void saveLatin (Context context, String db) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(DEFAULT_LATIN, db);
        editor.apply();
    }
    public static String getLatin (Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getString(DEFAULT_LATIN, defaultTeksLatin);
    }

    /**
     * With nothing saved this gives 1, so a first read lands on entry 1 rather than 0.
     */
    public int getLastReadSurah(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getInt(LAST_READ_SURAH, 1);
    }

    public void setLastReadSurah(Context context, int lastReadSurah) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(LAST_READ_SURAH, lastReadSurah);
        editor.apply();
    }

    public int getLastReadAyah(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getInt(LAST_READ_AYAH, 1);
    }

    public void setLastReadAyah(Context context, int lastReadAyah) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(LAST_READ_AYAH, lastReadAyah);
        editor.apply();
    }

    public int getLastReadPaging(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getInt(LAST_READ_PAGING, 1);
    }

    /**
     * Writes the value passed in under the paging key, separate from the surah and ayah keys.
     */
    public void setLastReadPaging(Context context, int lastReadSurah) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(LAST_READ_PAGING, lastReadSurah);
        editor.apply();
    }

    /**
     * The key is the text of defaulttajwid; Tajweed is unboxed for putBoolean, so passing null
     * throws NullPointerException.
     */
    public static void setIsTajweed(Context context, Boolean Tajweed) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(defaulttajwid, Tajweed);
        editor.apply();
    }
    /**
     * The primitive result is boxed, so this never returns null; false when the flag has never
     * been set.
     */
    public static Boolean getIsTajweed(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean(defaulttajwid, false);
    }

    /**
     * Generic string writer for any key chosen by the caller, in the same default preferences as
     * the other Context methods.
     */
    public void setString(Context context, String key, String val){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key,val);
        editor.apply();
    }

    public String getString(Context context, String aString){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Checking contains first makes a missing key return an empty string; for a key holding a
        // string, the stored value comes back and the fallback is not used.
        if(pref.contains(aString)){
            return pref.getString(aString, "TRUE");
        }
        else return "";
    }

    /**
     * Reads the default preferences, which setAlarmHours writes, through the constructor's
     * context. With no saved values, hour 6 and minute 0 give 06:00.
     */
    public int getAlarmHours(){
        // The key is written by setAlarmHours with putInt, so getInt matches its type.
        return PreferenceManager.getDefaultSharedPreferences(_context).getInt(AYAH_TIME_HOUR,6);

    }

    /**
     * The hour is stored as given; nothing here keeps it within 0 to 23.
     */
    public void setAlarmHours(Context context, int hour) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(AYAH_TIME_HOUR, hour);
        editor.apply();
    }

    /**
     * Reads through the constructor's context like getAlarmHours; with nothing saved it gives 0,
     * completing the 06:00 default.
     */
    public int getAlarmMints(){
        return PreferenceManager.getDefaultSharedPreferences(_context).getInt(AYAH_TIME_MINT,0);

    }

    /**
     * The minute is stored as given; nothing here keeps it within 0 to 59.
     */
    public void setAlarmMints(Context context, int mints) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(AYAH_TIME_MINT, mints);
        editor.apply();
    }

    /**
     * Runs a rotation and then a scale bounce on the given view; the scale phase ends at normal
     * size and the rotation at 360 degrees, which looks the same as where it started.
     */
    public void animateHeartButton(final View buttonHeart) {
        AnimatorSet animatorSet = new AnimatorSet();

        // 300 ms full turn that speeds up as it goes, because of the accelerate interpolator.
        ObjectAnimator rotationAnim = ObjectAnimator.ofFloat(buttonHeart, "rotation", 0f, 360f);
        rotationAnim.setDuration(300);
        rotationAnim.setInterpolator(ACCELERATE_INTERPOLATOR);

        // Starting at 0.2 makes the view grow from a fifth of its size; with the overshoot
        // interpolator it passes 1 and then settles back to 1.
        ObjectAnimator bounceAnimX = ObjectAnimator.ofFloat(buttonHeart, "scaleX", 0.2f, 1f);
        bounceAnimX.setDuration(300);
        bounceAnimX.setInterpolator(OVERSHOOT_INTERPOLATOR);

        ObjectAnimator bounceAnimY = ObjectAnimator.ofFloat(buttonHeart, "scaleY", 0.2f, 1f);
        bounceAnimY.setDuration(300);
        bounceAnimY.setInterpolator(OVERSHOOT_INTERPOLATOR);
        // Both callbacks are empty, so the listener has no effect on the animation.
        bounceAnimY.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

        });

        // The rotation runs first, then X and Y scaling start together once it ends, so the whole
        // sequence takes about 600 ms.
        animatorSet.play(bounceAnimX).with(bounceAnimY).after(rotationAnim);
        animatorSet.start();
    }


    /**
     * Unlike the other setters, this one and the three boolean setters below use commit, which
     * writes synchronously on the calling thread. They also use the shared editor, so they write
     * to the named file that the constructor set.
     */
    public void setDarkMode(boolean isDarkmode) {
        editor.putBoolean(IS_NIGHT_MODE, isDarkmode);
        editor.commit();
    }

    /**
     * Defaults to true, unlike the other three flags in the named file, which default to false.
     */
    public boolean isNightMode() {
        return pref.getBoolean(IS_NIGHT_MODE, true);
    }

    public void setIS_Latin(boolean b) {
        editor.putBoolean(IS_Latin, b);
        editor.commit();
    }

    /**
     * Reads the static pref, so the result comes from the file bound by the latest constructor
     * call.
     */
    public boolean isLatin() {
        return pref.getBoolean(IS_Latin, false);
    }
    public void setIS_Terjemah(boolean b) {
        editor.putBoolean(IS_Terjemah, b);
        editor.commit();
    }

    public boolean isTerjemah() {
        return pref.getBoolean(IS_Terjemah, false);
    }

    public void set_isNomor(boolean nomor) {
        editor.putBoolean(IS_NOMOR, nomor);
        editor.commit();
    }

    /**
     * Returns false until set_isNomor has stored a value; it does not read the static isNomor
     * field of the same name.
     */
    public boolean isNomor() {
        return pref.getBoolean(IS_NOMOR, false);
    }

    /**
     * i is the fallback returned when prefUrlIndex has no value in the intType file.
     */
    public static int getIntPref(Context context, String prefUrlIndex, int i) {
        // A local reader, so the shared pref keeps to the named file.
        SharedPreferences pref = context.getSharedPreferences("intType", Context.MODE_PRIVATE);
        // No method in this class writes to the intType file, so the value comes from elsewhere in
        // the app or is the fallback i.
        return pref.getInt(prefUrlIndex, i);
    }

}
