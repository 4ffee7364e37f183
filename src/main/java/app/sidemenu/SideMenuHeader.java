package app.sidemenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/** The side menu's header: background, icon and title. */
public class SideMenuHeader {
    private final int backgroundColor;
    private final int titleColor;
    private final CharSequence title;
    private final Drawable icon;
    private final int titleSize;

    private SideMenuHeader(int backgroundColor, int titleColor, CharSequence title, Drawable icon, int titleSize) {
        this.backgroundColor = backgroundColor;
        this.titleColor = titleColor;
        this.title = title;
        this.icon = icon;
        this.titleSize = titleSize;
    }

    public int getBackgroundColor() { return backgroundColor; }
    public int getTitleColor() { return titleColor; }
    public CharSequence getTitle() { return title; }
    public Drawable getIconDrawable() { return icon; }
    /** Title size in pixels, or -1 for the layout's own. */
    public int getTitleSize() { return titleSize; }

    public static class Builder {
        private final Drawable icon;
        private final CharSequence title;
        private int backgroundColor = Color.BLACK;
        private int titleColor = Color.WHITE;
        private int titleSize = -1;

        public Builder(Context context, int iconRes, int titleRes) {
            this.icon = ContextCompat.getDrawable(context, iconRes);
            this.title = context.getString(titleRes);
        }

        public Builder setBackgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        public Builder setTitleColor(int color) {
            this.titleColor = color;
            return this;
        }

        public Builder setTitleSize(int size) {
            this.titleSize = size;
            return this;
        }

        public SideMenuHeader build() {
            return new SideMenuHeader(backgroundColor, titleColor, title, icon, titleSize);
        }
    }
}
