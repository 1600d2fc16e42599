/*
 * Defines the SQLite schema for stored prayer schedules: one table with an autoincrement id and
 * text columns for city, year, month, hijri date, timestamp and each prayer time, created when the
 * database is first opened.
 */
package com.prisabex.tahlil.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PrayerScheduleDbHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes the framework call onUpgrade, which discards all stored rows.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "new_prayer_schedule.db";
    /**
     * Public so callers can name the table and columns in their own queries; PrayerScheduleManager
     * also writes this table name literally in raw SQL, so a rename must change both.
     */
    public static final String TABLE_PRAYER_SCHEDULE = "new_prayer_schedule_db";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_CITY = "city";
    public static final String COLUMN_YEAR = "year";
    public static final String COLUMN_MONTH = "month";
    public static final String COLUMN_HIJRI = "hijri";
    public static final String COLUMN_TIMESTAMP = "timestamp";
    public static final String COLUMN_IMSAK = "imsak";
    public static final String COLUMN_FAJR = "fajr";
    public static final String COLUMN_SUNRISE = "sunrise";
    public static final String COLUMN_DHUHA = "dhuha";
    public static final String COLUMN_DHUHR = "dhuhr";
    public static final String COLUMN_ASR = "asr";
    public static final String COLUMN_MAGHRIB = "maghrib";
    public static final String COLUMN_ISHA = "isha";

    /**
     * Every column except the id is TEXT, including year, month and timestamp, so matches against
     * them are string comparisons and callers must store and query with the same formatting.
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + TABLE_PRAYER_SCHEDULE + " (" +
                    COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    COLUMN_CITY + " TEXT," +
                    COLUMN_YEAR + " TEXT," +
                    COLUMN_MONTH + " TEXT," +
                    COLUMN_HIJRI + " TEXT," +
                    COLUMN_TIMESTAMP + " TEXT," +
                    COLUMN_IMSAK + " TEXT," +
                    COLUMN_FAJR + " TEXT," +
                    COLUMN_SUNRISE + " TEXT," +
                    COLUMN_DHUHA + " TEXT," +
                    COLUMN_DHUHR + " TEXT," +
                    COLUMN_ASR + " TEXT," +
                    COLUMN_MAGHRIB + " TEXT," +
                    COLUMN_ISHA + " TEXT)";

    public PrayerScheduleDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrades keep no data: the table is dropped and rebuilt empty, so schedules must be
        // stored again after a version change.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PRAYER_SCHEDULE);
        onCreate(db);
    }
}
