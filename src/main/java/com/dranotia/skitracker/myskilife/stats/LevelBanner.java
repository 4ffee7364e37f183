package com.dranotia.skitracker.myskilife.stats;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dranotia.skitracker.R;

import app.core.ThemeColors;

/**
 * The banner under the level of the achievements screen: shown while the next level takes
 * Pro-only badges, which a free user can't count.
 */
public abstract class LevelBanner {

    public static void show(Activity activity, ThemeColors theme, LevelProgress progress) {
        View banner = activity.findViewById(R.id.achievementsPremiumBanner);
        if (banner == null) {
            return;
        }
        banner.setVisibility(progress != null && progress.proRequired ? View.VISIBLE : View.GONE);
        banner.setBackgroundColor(theme.cardBackground);
        TextView text = activity.findViewById(R.id.achievementsPremiumBannerText);
        text.setTextColor(theme.primaryTextColor);
    }
}
