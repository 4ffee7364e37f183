package com.dranotia.skitracker.myskilife.stats;

import android.content.Context;

import app.resort.model.SessionStats;
import app.store.UnlockedAchievement;
import com.dranotia.skitracker.enums.UnitSystem;
import storage.SkiDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Measures every badge of the {@link AchievementCatalog} against the saved sessions and stores
 * its progress; a badge reaching its target is stored as unlocked, with the time, and stays so.
 */
public abstract class AchievementUpdater {

    /** Evaluates all badges; returns those unlocked by this call. */
    public static List evaluateAchievements(Context context) {
        return evaluate(context, Collections.emptySet());
    }

    /**
     * Evaluates all badges, measuring those with the given keys afresh even when already
     * unlocked (they are locked again when the sessions no longer reach them).
     */
    public static List refreshAchievements(Context context, Set keys) {
        return evaluate(context, keys);
    }

    private static synchronized List evaluate(Context context, Set refreshKeys) {
        StatsLoader loader = new StatsLoader(context);
        loader.loadNow();
        SessionStats stats = new StatsCalculator(SeasonCalculator.fromPreferences(context))
                .buildSessionStats(loader.getSessions(), loader.getRecords(), loader.getDayInfo());

        SkiDatabase db = SkiDatabase.getInstance(context);
        Map stored = new HashMap();
        for (Object o : db.getAchievements()) {
            UnlockedAchievement row = (UnlockedAchievement) o;
            stored.put(row.getAchievementId(), row);
        }

        List unlocked = new ArrayList();
        long now = System.currentTimeMillis();
        AchievementCatalog catalog = new AchievementCatalog(UnitSystem.fromPreferences(context));
        for (Object o : catalog.getBadges()) {
            Badge badge = (Badge) o;
            UnlockedAchievement old = (UnlockedAchievement) stored.get(badge.id);
            boolean wasUnlocked = old != null && old.isUnlocked();
            if (wasUnlocked && !refreshKeys.contains(badge.id)) {
                continue;
            }
            float progress = badge.progress(stats);
            boolean reached = progress >= 1f;
            if (wasUnlocked && reached) {
                continue;
            }
            if (old == null || reached || wasUnlocked || old.getProgress() != progress) {
                db.insertAchievement(new UnlockedAchievement(badge.id, reached ? now : 0L, progress, false));
            }
            if (reached) {
                unlocked.add(badge);
            }
        }
        return unlocked;
    }
}
