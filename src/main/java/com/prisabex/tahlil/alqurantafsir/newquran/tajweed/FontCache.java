/*
 * Hands out one shared Typeface per asset path: the first request builds it from the assets and
 * stores it, and later requests return the stored object.
 */
package com.prisabex.tahlil.alqurantafsir.newquran.tajweed;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads each font from the assets once and hands out the same Typeface afterwards.
 */
public class FontCache {

    private static final FontCache INSTANCE = new FontCache();
    private final Map<String, Typeface> fonts = new HashMap<>();

    public static FontCache get() {
        return INSTANCE;
    }

    /**
     * Synchronized so two threads asking for a new path at once build it only once.
     */
    public synchronized Typeface getFont(Context context, String path) {
        Typeface typeface = fonts.get(path);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), path);
            fonts.put(path, typeface);
        }
        return typeface;
    }
}
