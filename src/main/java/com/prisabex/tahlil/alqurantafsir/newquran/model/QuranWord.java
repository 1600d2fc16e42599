package com.prisabex.tahlil.alqurantafsir.newquran.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Word-by-word meanings, read from a SQLite file with a table kata(sura, aya, word, arabic, arti).
 */
public class QuranWord {

    private final Map<Integer, List<String[]>> words = new HashMap<>();

    /** Reads the file; true when it was read. */
    public boolean load(String path) {
        words.clear();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.rawQuery("SELECT sura, aya, arabic, arti FROM kata ORDER BY sura, aya, word", null)) {
            while (cursor.moveToNext()) {
                int key = cursor.getInt(0) * 1000 + cursor.getInt(1);
                if (!words.containsKey(key)) words.put(key, new ArrayList<>());
                words.get(key).add(new String[]{cursor.getString(2), cursor.getString(3)});
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The aya's words as {arabic, meaning} pairs. */
    public List<String[]> get(int sura, int aya) {
        List<String[]> list = words.get(sura * 1000 + aya);
        return list == null ? new ArrayList<>() : list;
    }
}
