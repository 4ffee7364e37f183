/*
 * Holds what one side-menu row shows: icon, text, text color and whether a divider follows it. A
 * Builder creates it with an opaque default text color and no divider, and also offers preset
 * builders for a rate-us row and a premium row. After build, the setters can still change an item,
 * and the adapter reads these values again every time it binds the row.
 */
package com.rennenia.applib.sidemenu;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import com.rennenia.applib.R;
import com.rennenia.applib.utils.CustomTypefaceSpan;

/**
 * Simple POJO which is used to build a side menu item.
 */
public class ApplibSideMenuItem {
    Drawable itemIcon;
    CharSequence itemText;
    boolean itemHasSeparatorBelow;
    int itemTextColor;

    private ApplibSideMenuItem() {
    }

    private ApplibSideMenuItem(Drawable icon, CharSequence text, int textColor, boolean separator) {
        this.itemIcon = icon;
        this.itemText = text;
        this.itemHasSeparatorBelow = separator;
        this.itemTextColor = textColor;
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

    public boolean isItemHasSeparatorBelow() {
        return itemHasSeparatorBelow;
    }

    /**
     * Setters change the item in place without notifying any adapter; the list shows the change
     * only after it redraws.
     */
    public void setItemHasSeparatorBelow(boolean itemHasSeparatorBelow) {
        this.itemHasSeparatorBelow = itemHasSeparatorBelow;
    }

    public void setItemIcon(Drawable itemIcon) {
        this.itemIcon = itemIcon;
    }

    public void setItemText(CharSequence itemText) {
        this.itemText = itemText;
    }

    public void setItemTextColor(int itemTextColor) {
        this.itemTextColor = itemTextColor;
    }

    public static class Builder {
        /**
         * Opaque ARGB color used for the text unless setTextColor is called.
         */
        private int textColor = 0xff212121;
        private Drawable icon;
        private CharSequence text;
        /**
         * Defaults to false, so rows have no divider unless one is requested.
         */
        private boolean hasSeparator;

        public Builder(Context context, int drawableId, int textId) {
            // Reads the drawable and string from resource ids through ContextCompat, which works
            // the same across platform versions.
            this.icon = ContextCompat.getDrawable(context, drawableId);
            this.text = context.getResources().getString(textId);
        }

        public Builder(Drawable icon, CharSequence text) {
            this.icon = icon;
            this.text = text;
        }

        public ApplibSideMenuItem build() {
            return new ApplibSideMenuItem(icon, text, textColor, hasSeparator);
        }

        public Builder setHasSeparatorBelow(boolean separator) {
            this.hasSeparator = separator;
            return this;
        }

        /**
         * The icon must not be null here; the tint changes the Drawable object itself, so a
         * drawable passed to the (icon, text) constructor is tinted for every other user of it.
         */
        public Builder setIconColorFilter(int color) {
            this.icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            return this;
        }

        public Builder setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public static Builder createRateUsItem(Context context) {
            SpannableStringBuilder rateUsString = new SpannableStringBuilder(context.getString(R.string.applib_sidemenu_rateus_button));
            // Start of the appended part; for a 7-character label, the appended 6 characters cover
            // [7, 13), and only that range is styled.
            int popStart = rateUsString.length();
            rateUsString.append(" OOOOO");
            Typeface font = Typeface.createFromAsset(context.getAssets(), "Blackstar-normal.otf");
            // The three spans cover the same range: a typeface from the asset font, the
            // stars_color resource color and 1.3 times the normal text size. The label before it
            // keeps the row's default style.
            rateUsString.setSpan(new CustomTypefaceSpan("", font), popStart, rateUsString.length(), 0);
            rateUsString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.stars_color)), popStart, rateUsString.length(), 0);
            rateUsString.setSpan(new RelativeSizeSpan(1.3f), popStart, rateUsString.length(), 0);
            Drawable rateUsIcon = ContextCompat.getDrawable(context, R.drawable.applib_ic_rate_us);
            // Preset rows are returned as builders with a divider below, so callers can still
            // change colors before calling build.
            return new Builder(rateUsIcon, rateUsString).setHasSeparatorBelow(true);
        }

        public static Builder createPremiumItem(Context context) {
            return new Builder(context,
                    R.drawable.applib_ic_premium, R.string.applib_sidemenu_premium_button).setHasSeparatorBelow(true);
        }
    }
}
