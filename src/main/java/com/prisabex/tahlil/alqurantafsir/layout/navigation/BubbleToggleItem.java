/*
 * Holds the display settings for one toggle item: an active and an inactive drawable, an icon
 * width and height, and an internal padding. The drawable accessors are public. The size and
 * padding accessors are package-private, so only classes in this package can read or set them. No
 * value is checked, so unset fields stay null or zero.
 */
package com.prisabex.tahlil.alqurantafsir.layout.navigation;

import android.graphics.drawable.Drawable;

public class BubbleToggleItem {
    private Drawable iconActive;
    private Drawable iconInactive;
    private int internalPadding;
    private float iconWidth;
    private float iconHeight;

    public Drawable getIconActive() {
        return iconActive;
    }

    float getIconHeight() {
        return iconHeight;
    }

    public Drawable getIconInactive() {
        return iconInactive;
    }

    float getIconWidth() {
        return iconWidth;
    }

    int getInternalPadding() {
        return internalPadding;
    }

    public void setIconActive(Drawable iconActive) {
        this.iconActive = iconActive;
    }

    void setIconHeight(float iconHeight) {
        this.iconHeight = iconHeight;
    }

    public void setIconInactive(Drawable iconInactive) {
        this.iconInactive = iconInactive;
    }

    void setIconWidth(float iconWidth) {
        this.iconWidth = iconWidth;
    }

    void setInternalPadding(int internalPadding) {
        this.internalPadding = internalPadding;
    }
}
