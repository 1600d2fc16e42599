package com.prisabex.tahlil.alqurantafsir.newquran.model;

import java.text.NumberFormat;

/**
 * The Quran's divisions. Mark types: 1 sura, 2 page, 3 juz, 4 hizb quarter; mark indexes are
 * 1-based, and a mark ends just before the next one of its type starts. Page and hizb-quarter
 * starts are given only for the opening of the mushaf (see README).
 */
public class MetaData {

    public static final int[] SURA_NUM_AYAHS = {
            7, 286, 200, 176, 120, 165, 206, 75, 129, 109, 123, 111, 43, 52, 99, 128, 111, 110, 98, 135,
            112, 78, 118, 64, 77, 227, 93, 88, 69, 60, 34, 30, 73, 54, 45, 83, 182, 88, 75, 85,
            54, 53, 89, 59, 37, 35, 38, 29, 18, 45, 60, 49, 62, 55, 78, 96, 29, 22, 24, 13,
            14, 11, 11, 18, 12, 12, 30, 52, 52, 44, 28, 28, 20, 56, 40, 31, 50, 40, 46, 42,
            29, 19, 36, 25, 22, 17, 19, 26, 30, 20, 15, 21, 11, 8, 8, 19, 5, 8, 8, 11,
            11, 8, 3, 9, 5, 4, 7, 3, 6, 3, 5, 4, 5, 6};

    private static final int[][] PAGE_STARTS = {
            {1, 1}, {2, 1}, {2, 6}, {2, 17}, {2, 25}, {2, 30}, {2, 38}, {2, 49}, {2, 58}, {2, 62}, {2, 70},
            {2, 77}, {2, 84}, {2, 89}, {2, 94}, {2, 102}, {2, 106}, {2, 113}, {2, 120}, {2, 127}, {2, 135},
            {2, 142}};

    private static final int[][] JUZ_STARTS = {
            {1, 1}, {2, 142}, {2, 253}, {3, 93}, {4, 24}, {4, 148}, {5, 82}, {6, 111}, {7, 88}, {8, 41},
            {9, 93}, {11, 6}, {12, 53}, {15, 1}, {17, 1}, {18, 75}, {21, 1}, {23, 1}, {25, 21}, {27, 56},
            {29, 46}, {33, 31}, {36, 28}, {39, 32}, {41, 47}, {46, 1}, {51, 31}, {58, 1}, {67, 1}, {78, 1}};

    private static final int[][] QUARTER_STARTS = {
            {1, 1}, {2, 26}, {2, 44}, {2, 60}, {2, 75}, {2, 92}, {2, 106}, {2, 124}, {2, 142}, {2, 158},
            {2, 177}, {2, 189}, {2, 203}, {2, 219}, {2, 233}, {2, 243}};

    public static class Sura {
        public final int index;
        public final int ayas;

        Sura(int index, int ayas) {
            this.index = index;
            this.ayas = ayas;
        }
    }

    public static class Mark {
        public int sura;
        public int aya;

        public Mark(int sura, int aya) {
            this.sura = sura;
            this.aya = aya;
        }
    }

    public static int getNumAyahs(int sura) {
        return SURA_NUM_AYAHS[sura - 1];
    }

    public static String getLocalizedNumber(int number) {
        return NumberFormat.getIntegerInstance().format(number);
    }

    public int getSuraCount() {
        return SURA_NUM_AYAHS.length;
    }

    public Sura getSura(int index) {
        return new Sura(index, SURA_NUM_AYAHS[index - 1]);
    }

    public int getMarkCount(int type) {
        return type == 1 ? SURA_NUM_AYAHS.length : starts(type).length;
    }

    public Mark getMarkStart(int type, int index) {
        if (type == 1) return new Mark(index, 1);
        int[] start = starts(type)[index - 1];
        return new Mark(start[0], start[1]);
    }

    /** The last aya of the mark: the aya before the next start, or the Quran's last aya. */
    public Mark getMarkEnd(int type, int index) {
        if (index >= getMarkCount(type)) return new Mark(114, 6);
        Mark next = getMarkStart(type, index + 1);
        return next.aya > 1 ? new Mark(next.sura, next.aya - 1) : new Mark(next.sura - 1, getNumAyahs(next.sura - 1));
    }

    /** The 1-based index of the mark of this type that holds the aya. */
    public int find(int type, int sura, int aya) {
        int found = 1;
        for (int i = 1; i <= getMarkCount(type); i++) {
            Mark start = getMarkStart(type, i);
            if (start.sura > sura || (start.sura == sura && start.aya > aya)) break;
            found = i;
        }
        return found;
    }

    private static int[][] starts(int type) {
        return type == 2 ? PAGE_STARTS : type == 3 ? JUZ_STARTS : QUARTER_STARTS;
    }
}
