package com.prisabex.tahlil.alqurantafsir.layout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.prisabex.tahlil.App;

/**
 * A text view for Arabic text in the IndoPak face (fonts/qalammajeed3.ttf) that App loads.
 */
public class TextViewQalamajeed extends AppCompatTextView {
    public TextViewQalamajeed(Context context) {
        this(context, null);
    }

    public TextViewQalamajeed(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (App.app != null && App.app.faceIndopak != null) {
            setTypeface(App.app.faceIndopak);
        }
    }
}
