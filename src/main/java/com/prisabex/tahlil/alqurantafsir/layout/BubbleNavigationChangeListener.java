package com.prisabex.tahlil.alqurantafsir.layout;

import android.view.View;

/**
 * Told which item of a bubble navigation bar the user chose.
 */
public interface BubbleNavigationChangeListener {
    void onNavigationChanged(View view, int position);
}
