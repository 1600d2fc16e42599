/*
 * Contract for a navigation control that reports and sets its active item by position and notifies
 * a change listener.
 */
package com.prisabex.tahlil.alqurantafsir.layout.navigation;

import com.prisabex.tahlil.alqurantafsir.layout.BubbleNavigationChangeListener;

public interface IBubbleNavigation {
    int getCurrentActiveItemPosition();

    void setCurrentActiveItem(int position);

    void setNavigationChangeListener(BubbleNavigationChangeListener navigationChangeListener);
}
