/*
 * Stores and reads prayer schedule rows through PrayerScheduleDbHelper, one row per city and
 * timestamp. Insert methods write a row from a PrayerSchedule object or from separate strings, the
 * lookup by timestamp filters on the city saved in PreferenceManager, and the existence checks
 * take the city or month from the caller. Methods open a database handle per call instead of
 * keeping one in a field. Both delete methods empty the whole table.
 */
package com.prisabex.tahlil.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.prisabex.tahlil.model.PrayerSchedule;
import com.prisabex.tahlil.preference.PreferenceManager;

public class PrayerScheduleManager {

    private final PrayerScheduleDbHelper dbHelper;
    private final Context myContext;
    /**
     * Source of the saved city that getPrayerScheduleByTimestamp filters on.
     */
    private final PreferenceManager cityPreferenceManager;

    public PrayerScheduleManager(Context context) {
        this.myContext = context;
        this.dbHelper = new PrayerScheduleDbHelper(context);
        this.cityPreferenceManager = new PreferenceManager(context);
    }

    /**
     * Returns true when the insert produced a row id; SQLiteDatabase.insert reports failure as -1
     * rather than throwing.
     */
    public boolean addPrayerSchedule(PrayerSchedule prayerSchedule) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(PrayerScheduleDbHelper.COLUMN_CITY, prayerSchedule.getCity());
        values.put(PrayerScheduleDbHelper.COLUMN_YEAR, prayerSchedule.getYear());
        values.put(PrayerScheduleDbHelper.COLUMN_MONTH, prayerSchedule.getMonth());
        values.put(PrayerScheduleDbHelper.COLUMN_HIJRI, prayerSchedule.getHijri());
        values.put(PrayerScheduleDbHelper.COLUMN_TIMESTAMP, prayerSchedule.getTimestamp());
        values.put(PrayerScheduleDbHelper.COLUMN_IMSAK, prayerSchedule.getImsak());
        values.put(PrayerScheduleDbHelper.COLUMN_FAJR, prayerSchedule.getFajr());
        values.put(PrayerScheduleDbHelper.COLUMN_SUNRISE, prayerSchedule.getSunrise());
        values.put(PrayerScheduleDbHelper.COLUMN_DHUHA, prayerSchedule.getDhuha());
        values.put(PrayerScheduleDbHelper.COLUMN_DHUHR, prayerSchedule.getDhuhr());
        values.put(PrayerScheduleDbHelper.COLUMN_ASR, prayerSchedule.getAsr());
        values.put(PrayerScheduleDbHelper.COLUMN_MAGHRIB, prayerSchedule.getMaghrib());
        values.put(PrayerScheduleDbHelper.COLUMN_ISHA, prayerSchedule.getIsha());

        // No uniqueness is enforced on city and timestamp, so adding the same day twice stores two
        // rows.
        long newRowId = db.insert(PrayerScheduleDbHelper.TABLE_PRAYER_SCHEDULE, null, values);
        db.close();
        return newRowId != -1;
    }

    /**
     * Same insert as the PrayerSchedule overload but without a dhuha value, which stays NULL in
     * the new row, and with no success result returned.
     */
    public void addPrayerSchedule(String city, String year, String month, String hijri, String timestamp, String imsak, String fajr, String sunrise, String dhuhr, String asr, String maghrib, String isha) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(PrayerScheduleDbHelper.COLUMN_CITY, city);
        values.put(PrayerScheduleDbHelper.COLUMN_YEAR, year);
        values.put(PrayerScheduleDbHelper.COLUMN_MONTH, month);
        values.put(PrayerScheduleDbHelper.COLUMN_HIJRI, hijri);
        values.put(PrayerScheduleDbHelper.COLUMN_TIMESTAMP, timestamp);
        values.put(PrayerScheduleDbHelper.COLUMN_IMSAK, imsak);
        values.put(PrayerScheduleDbHelper.COLUMN_FAJR, fajr);
        values.put(PrayerScheduleDbHelper.COLUMN_SUNRISE, sunrise);
        values.put(PrayerScheduleDbHelper.COLUMN_DHUHR, dhuhr);
        values.put(PrayerScheduleDbHelper.COLUMN_ASR, asr);
        values.put(PrayerScheduleDbHelper.COLUMN_MAGHRIB, maghrib);
        values.put(PrayerScheduleDbHelper.COLUMN_ISHA, isha);

        db.insert(PrayerScheduleDbHelper.TABLE_PRAYER_SCHEDULE, null, values);
        db.close();
    }

    /** The same, with the dhuha time that the month download computes. */
    public void addPrayerSchedule(String city, String year, String month, String hijri, String timestamp, String imsak, String fajr, String sunrise, String dhuha, String dhuhr, String asr, String maghrib, String isha) {
        // Inserts through the twelve-argument overload first, then opens a fresh handle because
        // that call closed its own; the dhuha value is filled in afterwards by an update.
        addPrayerSchedule(city, year, month, hijri, timestamp, imsak, fajr, sunrise, dhuhr, asr, maghrib, isha);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(PrayerScheduleDbHelper.COLUMN_DHUHA, dhuha);
        // The update matches every row with this city and timestamp, so duplicates stored earlier
        // also receive this dhuha value; for example, two rows for one city and day both get it.
        db.update(PrayerScheduleDbHelper.TABLE_PRAYER_SCHEDULE, values, PrayerScheduleDbHelper.COLUMN_CITY + " = ? AND "
                + PrayerScheduleDbHelper.COLUMN_TIMESTAMP + " = ?", new String[]{city, timestamp});
        db.close();
    }

    public PrayerSchedule getPrayerScheduleByTimestamp(String timestamp) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The row is chosen by the saved city, not by a parameter; with no saved city the method
        // logs and returns null without querying.
        String savedCity = cityPreferenceManager.getCity();

        if (savedCity == null) {
            Log.e("PrayerScheduleManager", "City is null");
            return null;
        }

        Cursor cursor = null;
        PrayerSchedule prayerSchedule = null;
        try {
            String selection = PrayerScheduleDbHelper.COLUMN_TIMESTAMP + " = ? AND " + PrayerScheduleDbHelper.COLUMN_CITY + " = ?";
            String[] selectionArgs = {timestamp, savedCity};

            // Passing null columns selects all columns, which the getColumnIndexOrThrow calls
            // below rely on.
            cursor = db.query(
                    PrayerScheduleDbHelper.TABLE_PRAYER_SCHEDULE,
                    null,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    null
            );

            // Only the first matching row is read; with duplicates and no ORDER BY, which row that
            // is depends on SQLite's row order.
            if (cursor != null && cursor.moveToFirst()) {
                prayerSchedule = new PrayerSchedule();
                prayerSchedule.setCity(cursor.getString(cursor.getColumnIndexOrThrow(PrayerScheduleDbHelper.COLUMN_CITY)));
                prayerSchedule.setYear(cursor.getString(cursor.getColumnIndexOrThrow(PrayerScheduleDbHelper.COLUMN_YEAR)));
                prayerSchedule.setMonth(cursor.getString(cursor.getColumnIndexOrThrow(PrayerScheduleDbHelper.COLUMN_MONTH)));
                prayerSchedule.setHijri(cursor.getString(cursor.getColumnIndexOrThrow(PrayerScheduleDbHelper.COLUMN_HIJRI)));
                prayerSchedule.setTimestamp(cursor.getString(cursor.getColumnIndexOrThrow(PrayerScheduleDbHelper.COLUMN_TIMESTAMP)));
                prayerSchedule.setImsak(cursor.getString(cursor.getColumnIndexOrThrow(PrayerScheduleDbHelper.COLUMN_IMSAK)));
                prayerSchedule.setFajr(cursor.getString(cursor.getColumnIndexOrThrow(PrayerScheduleDbHelper.COLUMN_FAJR)));
                prayerSchedule.setSunrise(cursor.getString(cursor.getColumnIndexOrThrow(PrayerScheduleDbHelper.COLUMN_SUNRISE)));
                // Reads dhuha like the other columns; rows added by the twelve-argument insert
                // alone return null here.
                prayerSchedule.setDhuha(cursor.getString(cursor.getColumnIndexOrThrow(PrayerScheduleDbHelper.COLUMN_DHUHA)));
                prayerSchedule.setDhuhr(cursor.getString(cursor.getColumnIndexOrThrow(PrayerScheduleDbHelper.COLUMN_DHUHR)));
                prayerSchedule.setAsr(cursor.getString(cursor.getColumnIndexOrThrow(PrayerScheduleDbHelper.COLUMN_ASR)));
                prayerSchedule.setMaghrib(cursor.getString(cursor.getColumnIndexOrThrow(PrayerScheduleDbHelper.COLUMN_MAGHRIB)));
                prayerSchedule.setIsha(cursor.getString(cursor.getColumnIndexOrThrow(PrayerScheduleDbHelper.COLUMN_ISHA)));
            } else {
                // A miss logs a warning and returns null, so callers must check for null before
                // use.
                Log.w("PrayerScheduleManager", "No data found for timestamp: " + timestamp + " and city: " + savedCity);
            }

        } finally {
            if (cursor != null) {
                cursor.close();
                db.close();
            }
        }

        return prayerSchedule;
    }

    /**
     * Unlike the timestamp lookup, the city comes from the caller, which lets callers check a city
     * other than the saved one.
     */
    public boolean isPrayerSchedule(String city, String timestamp) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        boolean exists = false;

        try {
            // Uses the literal table and column names instead of the helper constants, so they
            // must stay in step with PrayerScheduleDbHelper.
            String query = "SELECT COUNT(*) FROM new_prayer_schedule_db WHERE city = ? AND timestamp = ?";
            String[] selectionArgs = {city, timestamp};
            cursor = db.rawQuery(query, selectionArgs);

            if (cursor != null && cursor.moveToFirst()) {
                int count = cursor.getInt(0);
                // COUNT(*) without grouping yields exactly one row, so exists is true when at
                // least one matching row is stored.
                exists = (count > 0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }

        return exists;
    }

    /**
     * Checks the month column across all cities, so a month stored for any city counts as present;
     * the match is exact text, so the month must be formatted as it was stored.
     */
    public boolean isPrayerScheduleMonth(String currentMonth) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        boolean exists = false;

        try {
            cursor = db.rawQuery("SELECT COUNT(*) FROM new_prayer_schedule_db WHERE month = ?", new String[]{currentMonth});
            if (cursor != null && cursor.moveToFirst()) {
                int count = cursor.getInt(0);
                exists = (count > 0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                db.close();
            }
        }

        return exists;
    }

    /**
     * Removes every row in the table regardless of city or month; the table itself and its schema
     * remain.
     */
    public void deletePrayerSchedule() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(PrayerScheduleDbHelper.TABLE_PRAYER_SCHEDULE, null, null);
        db.close();
    }

    /**
     * Has the same effect as deletePrayerSchedule.
     */
    public void deleteAllData() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(PrayerScheduleDbHelper.TABLE_PRAYER_SCHEDULE, null, null);
        db.close();
    }
}
