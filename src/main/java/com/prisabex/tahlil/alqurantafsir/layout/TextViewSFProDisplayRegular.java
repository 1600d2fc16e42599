package com.prisabex.tahlil.alqurantafsir.layout;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view in the regular weight of the app's display face.
 */
public class TextViewSFProDisplayRegular extends AppCompatTextView {
    public TextViewSFProDisplayRegular(Context context) {
        this(context, null);
    }

    public TextViewSFProDisplayRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
    }
}
