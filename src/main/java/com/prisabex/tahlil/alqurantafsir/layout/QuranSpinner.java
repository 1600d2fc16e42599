package com.prisabex.tahlil.alqurantafsir.layout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * The drop-down that the jump dialog picks a sura and an aya with.
 */
public class QuranSpinner extends AppCompatSpinner {
    public QuranSpinner(Context context) {
        super(context);
    }

    public QuranSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
