package com.dranotia.skitracker.myskilife.stats;

import app.resort.model.SessionStats;

/**
 * One achievement of the {@link AchievementCatalog}: its texts and icon, how far the saved
 * sessions have come towards it, and the level points it is worth.
 */
public class Badge {

    /** Progress towards a badge, 1 or more when it is earned. */
    public interface Evaluator {
        float evaluate(SessionStats stats);
    }

    /** Key the unlocked badge is stored under. */
    public final String id;
    /** Title string. */
    public final int titleRes;
    /** Description string. */
    public final int descriptionRes;
    /** Icon drawable. */
    public final int iconRes;
    public final Evaluator evaluator;
    /** Target count shown with the progress (days, km, runs ...), 0 for a yes/no badge. */
    public final long target;
    /** Format string of the progress, "%1$d / %2$d" in the unit of {@link #target}. */
    public final int progressFormatRes;
    /** Level points the badge is worth. */
    public final int level;
    /** Only counts for Pro users. */
    public final boolean active;

    public Badge(String id, int titleRes, int descriptionRes, int iconRes, Evaluator evaluator) {
        this(id, titleRes, descriptionRes, iconRes, evaluator, 0L, 0);
    }

    public Badge(String id, int titleRes, int descriptionRes, int iconRes, Evaluator evaluator,
                 long target, int progressFormatRes) {
        this(id, titleRes, descriptionRes, iconRes, evaluator, target, progressFormatRes, 0, false);
    }

    private Badge(String id, int titleRes, int descriptionRes, int iconRes, Evaluator evaluator,
                  long target, int progressFormatRes, int level, boolean proOnly) {
        this.id = id;
        this.titleRes = titleRes;
        this.descriptionRes = descriptionRes;
        this.iconRes = iconRes;
        this.evaluator = evaluator;
        this.target = target;
        this.progressFormatRes = progressFormatRes;
        this.level = level;
        this.active = proOnly;
    }

    public Badge withLevel(int level, boolean proOnly) {
        return new Badge(id, titleRes, descriptionRes, iconRes, evaluator, target, progressFormatRes, level, proOnly);
    }

    /** Progress of the badge on the given totals, 0..1. */
    public float progress(SessionStats stats) {
        float value = evaluator.evaluate(stats);
        return Math.max(0f, Math.min(1f, value));
    }
}
