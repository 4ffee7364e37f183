package app.sidemenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/** One entry of the side menu: icon, title and whether a separator follows it. */
public class SideMenuItem {
    private final Drawable icon;
    private final CharSequence title;
    private final int titleColor;
    private final boolean separatorBelow;

    private SideMenuItem(Drawable icon, CharSequence title, int titleColor, boolean separatorBelow) {
        this.icon = icon;
        this.title = title;
        this.titleColor = titleColor;
        this.separatorBelow = separatorBelow;
    }

    public Drawable getIconDrawable() { return icon; }
    public CharSequence getTitle() { return title; }
    public int getTitleColor() { return titleColor; }
    public boolean hasSeparatorBelow() { return separatorBelow; }

    public static class Builder {
        private final Drawable icon;
        private final CharSequence title;
        private int titleColor = Color.BLACK;
        private boolean separatorBelow;

        public Builder(Context context, int iconRes, int titleRes) {
            this.icon = ContextCompat.getDrawable(context, iconRes);
            this.title = context.getString(titleRes);
        }

        /** A separator line below the item. */
        public Builder setEnabled(boolean separatorBelow) {
            this.separatorBelow = separatorBelow;
            return this;
        }

        public Builder setTitleColor(int color) {
            this.titleColor = color;
            return this;
        }

        public SideMenuItem build() {
            return new SideMenuItem(icon, title, titleColor, separatorBelow);
        }
    }
}
