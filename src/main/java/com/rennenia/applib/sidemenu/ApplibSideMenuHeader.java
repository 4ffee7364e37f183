/*
 * Holds what a side-menu header shows: background color, text color, text, icon and an optional
 * text size. Instances are created only through Builder, which defaults to a black background and
 * white text, and uses -1 as the text size to mean that none was given. The fields are
 * package-private, so code in the same package can read them without the getters.
 */
package com.rennenia.applib.sidemenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

/**
 * Simple POJO which is used to build a side menu header.
 */
public class ApplibSideMenuHeader {
    int backgroundColor;
    int itemTextColor;
    CharSequence itemText;
    Drawable itemIcon;
    /**
     * -1 means no text size was set; any other value is the size passed to the Builder.
     */
    int textSize;

    private ApplibSideMenuHeader() {
    }

    private ApplibSideMenuHeader(int backgroundColor, int itemTextColor, CharSequence itemText, Drawable itemIcon) {
        this.backgroundColor = backgroundColor;
        this.itemTextColor = itemTextColor;
        this.itemText = itemText;
        this.itemIcon = itemIcon;
        this.textSize = -1;
    }

    private ApplibSideMenuHeader(int backgroundColor, int itemTextColor, CharSequence itemText, Drawable itemIcon, int size) {
        this.backgroundColor = backgroundColor;
        this.itemTextColor = itemTextColor;
        this.itemText = itemText;
        this.itemIcon = itemIcon;
        this.textSize = size;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public Drawable getItemIcon() {
        return itemIcon;
    }

    public CharSequence getItemText() {
        return itemText;
    }

    public int getItemTextColor() {
        return itemTextColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public static class Builder {
        private int bgColor, textColor, textSize;
        private Drawable icon;
        private CharSequence text;

        /**
         * Loads the icon and text from resource ids; no text size is set.
         */
        public Builder(Context context, int drawableId, int textId) {
            this.bgColor = Color.BLACK;
            this.textColor = Color.WHITE;
            this.icon = context.getResources().getDrawable(drawableId);
            this.text = context.getResources().getString(textId);
            this.textSize = -1;
        }

        public Builder(Context context, int drawableId, int textId, int textSize) {
            this.bgColor = Color.BLACK;
            this.textColor = Color.WHITE;
            this.icon = context.getResources().getDrawable(drawableId);
            this.text = context.getResources().getString(textId);
            this.textSize = textSize;
        }

        public Builder(Drawable icon, CharSequence text) {
            this.bgColor = Color.BLACK;
            this.textColor = Color.WHITE;
            this.icon = icon;
            this.text = text;
            this.textSize = -1;
        }

        public ApplibSideMenuHeader build() {
            // Either branch gives the same fields, because the four-argument constructor also
            // stores -1; for example, textSize 14 goes to the five-argument constructor and is
            // kept as 14.
            return textSize == -1 ? new ApplibSideMenuHeader(bgColor, textColor, text, icon)
                    : new ApplibSideMenuHeader(bgColor, textColor, text, icon, textSize);
        }

        public Builder setBackgroundColor(int bgColor) {
            this.bgColor = bgColor;
            return this;
        }

        /**
         * The tint is applied to the icon Drawable object itself, so with the (icon, text)
         * constructor the caller's drawable is changed as well; SRC_IN paints the color only where
         * the icon has pixels.
         */
        public Builder setIconColorFilter(int color) {
            this.icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            return this;
        }

        public Builder setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }
    }
}
