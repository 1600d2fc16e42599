package com.prisabex.tahlil.alqurantafsir.base.prefs;

/**
 * Playback position shared by the player and the viewer, and text fixes for the two Arabic
 * scripts.
 */
public class Constant {
    /** True while a sura is playing. */
    public static boolean isPlayed = false;
    /** The sura being played, 1-based. */
    public static int suraPos = 1;
    /** The aya being played within suraPos. */
    public static int playPos = 0;

    /** The IndoPak font writes sukun as the round sukun, not the Uthmani small high head of khah. */
    public static String fixArabicIndo(String text) {
        return text == null ? "" : text.replace('\u06E1', '\u0652');
    }

    /** The Uthmani font writes sukun as the small high head of khah. */
    public static String fixArabicUsma(String text) {
        return text == null ? "" : text.replace('\u0652', '\u06E1');
    }
}
