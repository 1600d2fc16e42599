/*
 * Keeps the bookmarked ayas in a list in memory and mirrors it into the "bookmark" preferences as
 * one comma-joined string of "sura:aya" pairs. load must run before toggle, because it opens the
 * preferences that save writes to and rebuilds the list from them. toggle flips one aya and
 * rewrites the whole string each time.
 */
package com.prisabex.tahlil.alqurantafsir.newquran.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * The ayas the reader has bookmarked, newest last, kept in the "bookmark" preferences as
 * "sura:aya" entries.
 */
public class Bookmark {

    private static final String KEY = "items";
    private final List<MetaData.Mark> marks = new ArrayList<>();
    private SharedPreferences prefs;

    public void load(Context context) {
        prefs = context.getSharedPreferences("bookmark", Context.MODE_PRIVATE);
        marks.clear();
        // An empty value splits into one empty item, which has fewer than two parts and is
        // skipped, so no saved bookmarks gives an empty list; "1:2,3:4" gives (1,2) then (3,4).
        for (String item : prefs.getString(KEY, "").split(",")) {
            String[] parts = item.split(":");
            if (parts.length == 2) marks.add(new MetaData.Mark(Integer.parseInt(parts[0]), Integer.parseInt(parts[1])));
        }
    }

    public List<MetaData.Mark> getList() {
        // The live list, not a copy, so callers see later toggles.
        return marks;
    }

    public boolean contains(int sura, int aya) {
        return indexOf(sura, aya) >= 0;
    }

    /** Adds the aya when it isn't bookmarked, removes it when it is; true when it is now kept. */
    public boolean toggle(int sura, int aya) {
        int index = indexOf(sura, aya);
        if (index >= 0) marks.remove(index);
        else marks.add(new MetaData.Mark(sura, aya));
        save();
        return index < 0;
    }

    private int indexOf(int sura, int aya) {
        for (int i = 0; i < marks.size(); i++) {
            if (marks.get(i).sura == sura && marks.get(i).aya == aya) return i;
        }
        return -1;
    }

    private void save() {
        StringBuilder value = new StringBuilder();
        for (MetaData.Mark mark : marks) {
            if (value.length() > 0) value.append(',');
            value.append(mark.sura).append(':').append(mark.aya);
        }
        prefs.edit().putString(KEY, value.toString()).apply();
    }
}
