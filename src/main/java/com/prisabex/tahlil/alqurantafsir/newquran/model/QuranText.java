package com.prisabex.tahlil.alqurantafsir.newquran.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prisabex.tahlil.alqurantafsir.newquran.activity.SearchActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * One text per aya (Arabic, translation, transliteration or tafsir), read from a SQLite file with
 * a table quran(sura, aya, text).
 */
public class QuranText {

    private final Map<Integer, String> texts = new HashMap<>();

    /** Reads the file; true when it can't be read, as App.loadAllData expects. */
    public boolean load(String path) {
        texts.clear();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.rawQuery("SELECT sura, aya, text FROM quran", null)) {
            while (cursor.moveToNext()) {
                texts.put(cursor.getInt(0) * 1000 + cursor.getInt(1), cursor.getString(2));
            }
            return false;
        } catch (Exception e) {
            return true;
        }
    }

    /** The aya's text, or an empty string when the file has none. */
    public String get(int sura, int aya) {
        String text = texts.get(sura * 1000 + aya);
        return text == null ? "" : text;
    }

    /** Every aya whose text holds the query, ignoring case, in Quran order. */
    public ArrayList<SearchActivity.SearchElement> getSearchList(String query) {
        ArrayList<SearchActivity.SearchElement> results = new ArrayList<>();
        if (query == null || query.trim().isEmpty()) return results;
        String needle = query.trim().toLowerCase(Locale.ROOT);
        for (int sura = 1; sura <= MetaData.SURA_NUM_AYAHS.length; sura++) {
            for (int aya = 1; aya <= MetaData.getNumAyahs(sura); aya++) {
                String text = texts.get(sura * 1000 + aya);
                if (text != null && text.toLowerCase(Locale.ROOT).contains(needle)) {
                    SearchActivity.SearchElement element = new SearchActivity.SearchElement();
                    element.setSura(sura);
                    element.setAyah(aya);
                    element.setText(text);
                    results.add(element);
                }
            }
        }
        return results;
    }
}
