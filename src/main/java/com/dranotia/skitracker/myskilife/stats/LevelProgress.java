package com.dranotia.skitracker.myskilife.stats;

/**
 * The skier's level from the unlocked badges, and how far it is to the next one.
 */
public class LevelProgress {
    public final LevelCalculator.Level currentLevel;
    /** Null at the top level. */
    public final LevelCalculator.Level nextLevel;
    /** Way from the current level to the next, 0..1. */
    public final float progress;
    /** The next level needs more points than the badges open to free users give. */
    public final boolean proRequired;
    /** Whether the points the next level needs are worth showing (some are collected). */
    public final boolean showRequiredCount;
    /** Badges earned that count only with Pro. */
    public final int lockedCount;

    public LevelProgress(LevelCalculator.Level currentLevel, LevelCalculator.Level nextLevel, float progress,
                         boolean proRequired, boolean showRequiredCount, int lockedCount) {
        this.currentLevel = currentLevel;
        this.nextLevel = nextLevel;
        this.progress = progress;
        this.proRequired = proRequired;
        this.showRequiredCount = showRequiredCount;
        this.lockedCount = lockedCount;
    }
}
