/*
 * Holds an immutable set of resolved color ints, a dark flag and a style resource for one
 * ColorTheme. forTheme is the only way to build one: it resolves every color immediately through
 * ContextCompat, choosing one of three branches. BLACK and every unlisted theme give dark sets,
 * and NORMAL gives a light set. An instance is then used to paint a TabLayout or Toolbar.
 * SeasonShareImage reads its background, card and text colors to draw the share card.
 */
package app.core;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.enums.ColorTheme;
import com.google.android.material.tabs.TabLayout;

/**
 * Theme colors with background and text colors based on the selected theme.
 */
public final class ThemeColors {

    /**
     * Each color field holds a resolved ARGB value, not a resource id.
     */
    public final int backgroundColor;
    public final int cardBackground;
    public final int accentColor;
    public final int primaryTextColor;
    public final int secondaryTextColor;
    public final int surfaceColor;
    public final int tabBackgroundColor;
    public final int tintColor;
    public final int indicatorColor;
    public final int iconColor;
    /**
     * True for BLACK and the default branch, false only for NORMAL.
     */
    public final boolean isDark;
    /**
     * A style resource id, not a color.
     */
    public final int themeRes;

    /**
     * All arguments are positional and eleven are ints, so swapping two still compiles and
     * silently mixes up colors.
     */
    private ThemeColors(int backgroundColor, int cardBackground, int accentColor,
                        int primaryTextColor, int secondaryTextColor, int surfaceColor,
                        int tabBackgroundColor, int tintColor, int indicatorColor,int iconColor,
                        boolean isDark, int themeRes) {
        this.backgroundColor = backgroundColor;
        this.cardBackground = cardBackground;
        this.accentColor = accentColor;
        this.primaryTextColor = primaryTextColor;
        this.secondaryTextColor = secondaryTextColor;
        this.surfaceColor = surfaceColor;
        this.tabBackgroundColor = tabBackgroundColor;
        this.tintColor = tintColor;
        this.indicatorColor = indicatorColor;
        this.iconColor = iconColor;
        this.isDark = isDark;
        this.themeRes = themeRes;
    }

    /**
     * Resolves against the given context, so resource qualifiers such as night mode affect the
     * result.
     */
    private static int resolveColor(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }

    public static ThemeColors forTheme(Context context, ColorTheme colorTheme) {
        // A null colorTheme throws NullPointerException when the switch runs. Every value other
        // than BLACK and NORMAL falls to default.
        switch (colorTheme) {
            case BLACK:
                // In the dark set the tab background equals the page background, and the indicator
                // uses the surface color.
                return new ThemeColors(
                        resolveColor(context,R.color.color_element_background_skiMap),
                        resolveColor(context,R.color.color_card_background_skiMap),
                        resolveColor(context,R.color.color_bright_element_skiMap),
                        resolveColor(context,R.color.color_element_bright_skiMap),
                        resolveColor(context,R.color.color_secondary_text_skiMap),
                        resolveColor(context,R.color.color_surface_skiMap),
                        resolveColor(context,R.color.color_element_background_skiMap),
                        resolveColor(context,R.color.color_element_bright_skiMap),
                        resolveColor(context,R.color.color_surface_skiMap),
                        resolveColor(context,R.color.color_element_surface_skiMap),
                        true,
                        R.style.AppTheme_Dark
                );
            case NORMAL:
                // In the light set the surface and tab background share one color, and both tint
                // and indicator are white.
                return new ThemeColors(
                        resolveColor(context,R.color.color_element_background_top_day_skiMap),
                        resolveColor(context,R.color.color_card_background_top_day_skiMap),
                        resolveColor(context,R.color.color_element_skiMap),
                        resolveColor(context,R.color.color_element_dark_skiMap),
                        resolveColor(context,R.color.color_secondary_text_top_day_skiMap),
                        resolveColor(context,R.color.color_surface_skiMap),
                        resolveColor(context,R.color.color_surface_skiMap),
                        resolveColor(context,android.R.color.white),
                        resolveColor(context,android.R.color.white),
                        resolveColor(context,R.color.color_icon_default),
                        false,
                        R.style.AppTheme_Light
                );
            default:
                // Uses its own background, card, accent and secondary-text colors. The other
                // colors are the same ones BLACK uses.
                return new ThemeColors(
                        resolveColor(context,R.color.color_element_background_top_)
                                ,resolveColor(context,R.color.color_card_background_top_)
                                ,resolveColor(context,R.color.color_element_),
                        resolveColor(context,R.color.color_element_bright_skiMap),
                        resolveColor(context,R.color.color_secondary_text_top_),
                        resolveColor(context,R.color.color_surface_skiMap),
                        resolveColor(context,R.color.color_element_background_top_),
                        resolveColor(context,R.color.color_element_bright_skiMap),
                        resolveColor(context,R.color.color_surface_skiMap),
                        resolveColor(context,R.color.color_element_surface_skiMap),
                        true,
                        R.style.AppTheme
                );
        }
    }

    /**
     * Applies theme colors to a TabLayout.
     */
    public void applyToTabLayout(TabLayout tabLayout) {
        tabLayout.setBackgroundColor(tabBackgroundColor);
        // Unselected tabs use the tint at alpha 140 (about 55% opaque), while the selected tab
        // uses the tint unchanged.
        tabLayout.setTabTextColors(withAlpha(tintColor, 140), tintColor);
        tabLayout.setSelectedTabIndicatorColor(indicatorColor);
    }

    /**
     * Applies theme colors to a Toolbar.
     */
    public void applyToToolbar(Toolbar toolbar) {
        toolbar.setBackgroundColor(tabBackgroundColor);
        toolbar.setTitleTextColor(tintColor);
        Drawable navIcon = toolbar.getNavigationIcon();
        if (navIcon != null) {
            // SRC_IN keeps the icon's shape and replaces its color with the tint.
            navIcon.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }
    }

    private static int withAlpha(int color, int alpha) {
        // Replaces the top byte, e.g. 0xFF2196F3 with alpha 140 (0x8C) gives 0x8C2196F3.
        return (color & 0x00FFFFFF) | (alpha << 24);
    }
}
