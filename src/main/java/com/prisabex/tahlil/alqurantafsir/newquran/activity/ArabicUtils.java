/*
 * Prepares Arabic text for matching and counts word occurrences. normalize strips marks,
 * non-Arabic characters and digits, then merges letter variants into one form. hitungKemunculan
 * counts non-overlapping matches of a word in a text.
 */
package com.prisabex.tahlil.alqurantafsir.newquran.activity;

public class ArabicUtils {

    // Regex untuk menghapus harakat, tatweel, dan tanda kecil lainnya
    private static final String HARAKAT_PATTERN = "[\u064E\u064F\u0650\u064D\u064B\u064C\u0651\u0652\u06E1\u06DF\u06DA\u06D9\u06DC\u06D8\u06DB\u06D7\u06D6\u06E3\u06ED\u06E2\u0670\u06E5\u06E6\u0640\u06E7\u0654]";

    /**
     * Normalisasi teks Arab:
     * - Hapus semua harakat (fathah, kasrah, dhommah, sukun, dll.) dan tanda kecil/waqaf
     * - Buang karakter sisa non-Arabic (huruf Latin, simbol, spasi)
     * - Hapus semua angka Arab-Indic dan Latin
     * - Sama-kan bentuk alif, kaf, dan varian ya (ي ↔ ئ, ى, ی)
     */
    public static String normalize(String text) {
        // Null input yields an empty string rather than null.
        if (text == null) return "";

        text = text.replaceAll(HARAKAT_PATTERN, "");         // hapus semua harakat dan tanda kecil
        // Arabic-Indic digits lie inside this block, so they survive this step and need the next
        // one.
        text = text.replaceAll("[^\u0600-\u06FF]", "");       // hapus bukan huruf Arab (Latin, spasi, simbol)
        text = text.replaceAll("[\u0660-\u0669]", "");        // hapus Arab-Indic digits ٠١٢٣٤٥٦٧٨٩
        text = text.replaceAll("[0-9]", "");                   // hapus Latin digits
        text = text.replaceAll("[\u0622\u0623\u0625\u0671\u0627]", "\u0627"); // samakan alif
        text = text.replaceAll("\u06A9", "\u0643");           // samakan kaf Persia ke kaf Arab
        text = text.replaceAll("[\u0626\u0649\u064A\u06CC]", "\u064A"); // samakan varian ya

        return text;
    }

    /**
     * Hitung jumlah kemunculan kata dalam teks (tanpa regex, tahan karakter khusus)
     */
    public static int hitungKemunculan(String teks, String kata) {
        // An empty word returns 0 because indexOf with an empty string matches at every index, and
        // the index would never advance.
        if (teks == null || kata == null || kata.isEmpty()) return 0;
        int count = 0;
        int index = 0;
        while ((index = teks.indexOf(kata, index)) != -1) {
            count++;
            // Skipping past the whole match counts non-overlapping hits: in "aaaa", "aa" is found
            // at 0 and 2, giving 2, not 3.
            index += kata.length();
        }
        return count;
    }
}
