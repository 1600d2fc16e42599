/*
 * onFinishInflate runs once the children exist. It gives each child a click handler bound to its
 * index and then marks the starting item. setCurrentActiveItem is the one place that moves the
 * selection; it sets each child's selected state so the child's drawables can show it.
 */
package com.prisabex.tahlil.alqurantafsir.layout.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.prisabex.tahlil.alqurantafsir.layout.BubbleNavigationChangeListener;

/**
 * A bottom navigation bar whose children are its items. Tapping an item makes it the only
 * selected one and tells the listener its position.
 */
public class BubbleNavigationLinearView extends LinearLayout implements IBubbleNavigation {
    private BubbleNavigationChangeListener navigationChangeListener;
    private int currentActiveItemPosition = 0;

    public BubbleNavigationLinearView(Context context) {
        super(context);
    }

    public BubbleNavigationLinearView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            final int position = i;
            getChildAt(i).setOnClickListener(v -> {
                // Tapping the active item does nothing, so the listener hears only real changes;
                // setCurrentActiveItem called from code selects without notifying.
                if (position != currentActiveItemPosition) {
                    setCurrentActiveItem(position);
                    if (navigationChangeListener != null) {
                        navigationChangeListener.onNavigationChanged(v, position);
                    }
                }
            });
        }
        // Applies the initial selection, position 0, so exactly one child starts selected.
        setCurrentActiveItem(currentActiveItemPosition);
    }

    @Override
    public int getCurrentActiveItemPosition() {
        return currentActiveItemPosition;
    }

    @Override
    public void setCurrentActiveItem(int position) {
        // A position past the last child is stored as active but leaves no child selected.
        currentActiveItemPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setSelected(i == position);
        }
    }

    @Override
    public void setNavigationChangeListener(BubbleNavigationChangeListener navigationChangeListener) {
        this.navigationChangeListener = navigationChangeListener;
    }
}
