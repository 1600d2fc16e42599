package com.prisabex.tahlil.alqurantafsir.layout;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view in the medium (bold) weight of the app's display face.
 */
public class TextViewSFProDisplayMedium extends AppCompatTextView {
    public TextViewSFProDisplayMedium(Context context) {
        this(context, null);
    }

    public TextViewSFProDisplayMedium(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
    }
}
