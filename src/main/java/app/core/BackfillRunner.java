package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.dranotia.skitracker.myskilife.stats.AchievementUpdater;
import com.dranotia.skitracker.myskilife.stats.PhotoImporter;
import com.dranotia.skitracker.myskilife.stats.VisitRecalculator;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs pending backfills of derived data on a background thread.
 *
 * <p>Each backfill has a state in SharedPreferences and runs only while it is marked
 * pending. All work runs on a single-threaded, low-priority background executor so it
 * never blocks the UI. Failures are printed but otherwise swallowed — a backfill that
 * throws stays pending.
 *
 * <p>Current backfills:
 * <ul>
 *   <li>{@code speed_badges_fix} — refresh speed badge achievements.</li>
 *   <li>resort_visits — recalculate resort visits.</li>
 *   <li>achievements — evaluate achievements.</li>
 *   <li>photo_index — import photos.</li>
 * </ul>
 */
public abstract class BackfillRunner {

    private static final String PREFS = "myskilife_backfill";
    private static final String KEY_SPEED_BADGES_FIX = "speed_badges_fix";
    private static final String KEY_RESORT_VISITS = "resort_visits";
    private static final String KEY_PHOTO_INDEX = "photo_index";

    // Achievement keys refreshed by the speed_badges_fix backfill.
    private static final Set SPEED_BADGE_KEYS = new HashSet<>(Arrays.asList(
            "speed_50kmh", "speed_70kmh", "speed_90kmh"));

    /**
     * One thread, so backfills queued by repeated runBackfills calls run one after another and
     * never overlap.
     */
    private static final ExecutorService BACKFILL_EXECUTOR = Executors.newSingleThreadExecutor(
            r -> newBackfillThread(r));

    /**
     * Returns the stored state of a backfill.
     *
     * <p>State values: 0 = never run, 1 = pending, 2 = done.
     */
    public static int getBackfillState(Context context, String key) {
        // Keys never written read as 0.
        return getBackfillPrefs(context).getInt(key, 0);
    }

    private static Thread newBackfillThread(Runnable r) {
        Thread t = new Thread(r, "myskilife-backfill");
        t.setPriority(Thread.MIN_PRIORITY);
        return t;
    }

    private static void markDone(Context context, String key) {
        getBackfillPrefs(context).edit().putInt(key, 2).apply();
    }

    /**
     * Marks a backfill as pending so the next {@link #runBackfills} call runs it.
     */
    public static void markPending(Context context, String key) {
        // apply() updates the in-memory preferences immediately, so a runBackfills call right
        // after this sees the pending state.
        getBackfillPrefs(context).edit().putInt(key, 1).apply();
    }

    private static SharedPreferences getBackfillPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Runs all pending backfills. Safe to call from the main thread — the actual work
     * runs on a background thread.
     */
    public static void runBackfills(Context context) {
        // Only the application context is captured, so the queued task can't keep an Activity
        // alive.
        final Context appContext = context.getApplicationContext();
        BACKFILL_EXECUTOR.execute(new Runnable() {
            @Override public void run() {
                // One try covers every backfill, so a throw also skips the backfills after it
                // until the next call.
                try {
                    // Only state 1 runs. Both 0 (never marked) and 2 (done) are skipped.
                    if (getBackfillState(appContext, KEY_SPEED_BADGES_FIX) == 1 ) {
                        AchievementUpdater.refreshAchievements(appContext, SPEED_BADGE_KEYS);
                        // Marked done only after the work returns, so a backfill that throws stays
                        // pending and is retried.
                        markDone(appContext, KEY_SPEED_BADGES_FIX);
                    }
                    if (getBackfillState(appContext, KEY_RESORT_VISITS) == 1 ) {
                        VisitRecalculator.recalculateAll(appContext);
                        markDone(appContext, KEY_RESORT_VISITS);
                    }
                    if (getBackfillState(appContext, KEY_ACHIEVEMENTS) == 1) {
                        AchievementUpdater.evaluateAchievements(appContext);
                        markDone(appContext, KEY_ACHIEVEMENTS);
                    }
                    if (getBackfillState(appContext, KEY_PHOTO_INDEX) == 1 ) {
                        PhotoImporter.importPhotos(appContext);
                        markDone(appContext, KEY_PHOTO_INDEX);
                    }
                } catch (Exception e) {
                    // A failed backfill must not crash the background thread;
                    // it stays pending.

                    e.printStackTrace();
                }
            }
        });
    }

    private static final String KEY_ACHIEVEMENTS = "achievements";
}
