package com.dranotia.skitracker.myskilife.stats;

import android.content.Context;

import app.store.UnlockedAchievement;
import app.subscription.FeatureFlags;
import com.dranotia.skitracker.R;
import com.dranotia.skitracker.enums.UnitSystem;
import storage.SkiDatabase;

import java.util.HashSet;
import java.util.Set;

/**
 * Works the level out of the stored badges: each unlocked badge gives its level points; a
 * Pro-only badge gives them only to Pro users.
 */
public abstract class LevelCalculator {

    /** A level: its icon and the points it takes. */
    public static class Level {
        public final int iconResId;
        public final int requiredCount;

        Level(int iconResId, int requiredCount) {
            this.iconResId = iconResId;
            this.requiredCount = requiredCount;
        }
    }

    static final Level[] LEVELS = {
            new Level(R.drawable.level_1, 0),
            new Level(R.drawable.level_2, 50),
            new Level(R.drawable.level_3, 150),
            new Level(R.drawable.level_4, 300),
            new Level(R.drawable.level_5, 600),
            new Level(R.drawable.level_6, 1000),
            new Level(R.drawable.level_7, 2000),
            new Level(R.drawable.level_8, 3000),
    };

    public static LevelProgress calculate(Context context) {
        Set unlocked = new HashSet();
        for (Object o : SkiDatabase.getInstance(context).getAchievements()) {
            UnlockedAchievement row = (UnlockedAchievement) o;
            if (row.isUnlocked()) {
                unlocked.add(row.getAchievementId());
            }
        }
        boolean isPro = FeatureFlags.isEnabled(context, FeatureFlags.ProFeature.PRO_ACHIEVEMENTS);

        int points = 0;
        int freePoints = 0;
        int lockedCount = 0;
        for (Object o : new AchievementCatalog(UnitSystem.fromPreferences(context)).getBadges()) {
            Badge badge = (Badge) o;
            if (!badge.active) {
                freePoints += badge.level;
            }
            if (!unlocked.contains(badge.id)) {
                continue;
            }
            if (badge.active && !isPro) {
                lockedCount++;
            } else {
                points += badge.level;
            }
        }

        int index = 0;
        while (index + 1 < LEVELS.length && LEVELS[index + 1].requiredCount <= points) {
            index++;
        }
        Level current = LEVELS[index];
        Level next = index + 1 < LEVELS.length ? LEVELS[index + 1] : null;
        float progress = next == null ? 1f
                : (float) (points - current.requiredCount) / (next.requiredCount - current.requiredCount);
        boolean proRequired = next != null && !isPro && next.requiredCount > freePoints;
        return new LevelProgress(current, next, progress, proRequired, points > 0, lockedCount);
    }
}
