/*
 * Shows one season's ski statistics at a time, built from the sessions, records and day info held
 * by the shared StatsLoader. onCreate binds the views, reads the theme and registers this activity
 * as a data listener. onDataChanged rebuilds the season list and displays the chosen entry. The
 * previous and next buttons and the picker dialog all change seasonIndex and then call
 * switchSeason, which fades the old content out before showSeason redraws the title, navigation,
 * lock overlay, dates and stat rows. Pro feature flags decide whether the comparison screen opens,
 * whether export works and whether the current season is shown locked.
 */
package com.dranotia.skitracker.myskilife.activities;

import app.base.BaseActivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.enums.ColorTheme;
import com.dranotia.skitracker.myskilife.stats.SeasonCalculator;
import com.dranotia.skitracker.myskilife.stats.StatsLoader;
import com.dranotia.skitracker.pro.ProLockOverlayView;
import com.dranotia.skitracker.utils.UnitFormatter;
import com.google.android.material.card.MaterialCardView;

import com.dranotia.skitracker.myskilife.stats.DataChangeListener;

import app.core.SeasonShareImage;
import app.core.ThemeColors;

import app.resort.model.SeasonSummary;

import app.subscription.FeatureFlags;
import app.subscription.ListUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class SeasonsActivity extends BaseActivity implements DataChangeListener {

    /**
     * Raw list of SeasonSummary objects, replaced as a whole in onDataChanged. It is empty until
     * the first load, which is why onStart and exportSeason check it. After onDataChanged it holds
     * at least the fallback current season.
     */
    private List seasons = new ArrayList<>();
    private ProLockOverlayView lockOverlay;
    private StatsLoader statsLoader;
    private SeasonCalculator seasonCalculator;
    private ThemeColors colors;
    private UnitFormatter formatter;
    /**
     * Position in seasons of the displayed season. FeatureFlags.isUnlocked also receives it, so
     * the lock depends on the position and not on the season itself.
     */
    private int seasonIndex = 0;
    private Toolbar toolbar;
    private TextView dateText;
    private LinearLayout statsContainer;
    private ImageButton nextButton;
    private ImageButton prevButton;
    /**
     * Integer.MIN_VALUE means no start year was requested. findSeasonIndex then selects position
     * 0.
     */
    private int initialStartYear = Integer.MIN_VALUE;
    private ImageView comparisonIcon;

    /**
     * Hours are not wrapped and minutes are taken modulo 60. For example, 5,430,000 ms is 1 hour
     * and 90 minutes, and 90 % 60 gives "01:30". Durations of 100 hours or more print with more
     * digits, such as "120:05".
     */
    private String formatDuration(long millis) {
        return String.format(
                Locale.getDefault(),
                "%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1)
        );
    }

    private boolean isComparisonEnabled() {
        return FeatureFlags.isEnabled(this, FeatureFlags.ProFeature.SEASON_COMPARISON);
    }

    /**
     * Returns the first season whose start year matches. It falls back to 0 both when no year was
     * given and when no season has that year.
     */
    private int findSeasonIndex(int startYear) {
        if (startYear == Integer.MIN_VALUE) return 0;
        for (int i = 0; i < seasons.size(); i++) {
            if (((SeasonSummary) seasons.get(i)).getStartYear() == startYear) {
                return i;
            }
        }
        return 0;
    }

    private boolean isSeasonLocked() {
        return !FeatureFlags.isUnlocked(this, seasonIndex);
    }

    /**
     * Runs after the fade-out. It rebinds the content, then starts each view offset by -dx (the
     * side opposite to the exit) and transparent, and animates it back into place over 180 ms.
     */
    private void slideInSeason(SeasonSummary season, View[] views, float dx) {
        showSeason(season);
        for (View v : views) {
            v.setTranslationX(-dx);
            v.setAlpha(0f);
            v.animate().translationX(0f).alpha(1f).setDuration(180).start();
        }
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void onTitleClicked(View view) {
        showSeasonPicker();
    }

    private void onCompareClicked(View view) {
        openComparison();
    }

    private void onNextClicked(View view) {
        stepSeason(1);
    }

    private void onPrevClicked(View view) {
        stepSeason(-1);
    }

    /**
     * The delta is computed before seasonIndex is overwritten. Picking the season already shown
     * gives 0, so switchSeason redraws without animating.
     */
    private void onSeasonPicked(DialogInterface dialog, int which) {
        int delta = Integer.compare(which, seasonIndex);
        seasonIndex = which;
        switchSeason((SeasonSummary) seasons.get(which), delta);
        dialog.dismiss();
    }

    /**
     * Without the comparison pro feature, the tap opens the upgrade intent instead of the
     * comparison screen.
     */
    private void openComparison() {
        if (isComparisonEnabled()) {
            startActivity(new Intent(this, SeasonComparisonActivity.class));
        } else {
            startActivity(FeatureFlags.getUpgradeIntent(this));
        }
    }

    private void exportSeason() {
        // Before the first load seasons is empty, so this range check makes export do nothing. A
        // locked season shows the upgrade prompt instead of being shared.
        if (seasonIndex < 0 || seasonIndex >= seasons.size()) return;
        if (isSeasonLocked()) {
            FeatureFlags.showUpgrade(this);
            return;
        }
        SeasonShareImage.shareSeasonImage(this, (SeasonSummary) seasons.get(seasonIndex), colors, formatter);
    }

    private void showSeasonPicker() {
        // The picker only opens with two or more seasons. The names are in the same order as
        // seasons, so the chosen position is also the new seasonIndex. The negative button has a
        // null listener and only closes the dialog.
        if (seasons.size() <= 1) return;

        String[] names = new String[seasons.size()];
        for (int i = 0; i < seasons.size(); i++) {
            names[i] = ((SeasonSummary) seasons.get(i)).getTitle();
        }

        new AlertDialog.Builder(this)
                .setTitle(R.string.label_season)
                .setSingleChoiceItems(names, seasonIndex, (dialog, which) -> onSeasonPicked(dialog, which))
                .setNegativeButton(R.string.label_none, null)
                .show();
    }

    private void stepSeason(int direction) {
        final int newIndex = seasonIndex + direction;
        // A step past either end is ignored, which keeps seasonIndex valid even though
        // updateNavButtons also disables the buttons at the ends.
        if (newIndex < 0 || newIndex >= seasons.size()) return;
        seasonIndex = newIndex;
        switchSeason((SeasonSummary) seasons.get(newIndex), direction);
    }

    private void updateComparisonIcon() {
        boolean enabled = isComparisonEnabled();
        // Either the comparison icon or the upgrade text is visible, never both, depending on the
        // pro flag.
        comparisonIcon.setVisibility(enabled ? View.VISIBLE : View.GONE);
        comparisonIcon.setColorFilter(colors.primaryTextColor, PorterDuff.Mode.SRC_IN);
        findViewById(R.id.compare_upgrade_text).setVisibility(enabled ? View.GONE : View.VISIBLE);
    }

    private void updateNavButtons() {
        final boolean hasNext = seasonIndex < seasons.size() - 1;
        final boolean hasPrev = seasonIndex > 0;
        nextButton.setEnabled(hasNext);
        // The next button stays in the layout, dimmed to 35% and disabled. The previous button is
        // INVISIBLE rather than GONE, so it keeps its space and the row does not shift.
        nextButton.setAlpha(hasNext ? 1f : 0.35f);
        prevButton.setEnabled(hasPrev);
        prevButton.setVisibility(hasPrev ? View.VISIBLE : View.INVISIBLE);
    }

    private void updateLockOverlay() {
        boolean locked = isSeasonLocked();
        lockOverlay.setVisibility(locked ? View.VISIBLE : View.GONE);
        // The card underneath is blurred exactly when the overlay is shown.
        ListUtils.applyBlur(findViewById(R.id.locked_card_overlay), locked);
    }

    // Replaces the alpha channel of the color with the given opacity.
    private int withAlpha(int color, float alpha) {
        // & binds tighter than |, so the RGB bits are kept first and the new alpha is then placed
        // in the top byte. Example: 0xFF2196F3 with 0.16 gives round(40.8) = 41 = 0x29, producing
        // 0x292196F3.
        return color & 0x00FFFFFF | (Math.round(alpha * 255) << 24);
    }

    private void addStatRow(int iconRes, int labelRes, String value) {
        // The row is inflated with attachToRoot false so it takes layout params from
        // statsContainer, then added explicitly at the end. Its icon backdrop is an oval filled
        // with the icon's own color at 16% opacity.
        View row = LayoutInflater.from(this).inflate(R.layout.item_seasons_stat, statsContainer, false);
        ((MaterialCardView) row.findViewById(R.id.icon_container)).setCardBackgroundColor(colors.cardBackground);
        int iconColor = ContextCompat.getColor(this, statColor(iconRes));
        View bg = row.findViewById(R.id.icon_bg);
        GradientDrawable oval = new GradientDrawable();
        oval.setShape(GradientDrawable.OVAL);
        oval.setColor(withAlpha(iconColor, 0.16f));
        bg.setBackground(oval);
        ((ImageView) row.findViewById(R.id.icon_view)).setImageResource(iconRes);
        TextView labelView = row.findViewById(R.id.label_view);
        TextView valueView = row.findViewById(R.id.value_view);
        labelView.setText(labelRes);
        labelView.setTextColor(colors.primaryTextColor);
        valueView.setText(value);
        valueView.setTextColor(colors.primaryTextColor);
        statsContainer.addView(row);
    }

    private void showSeason(SeasonSummary season) {
        // Order matters here: navigation and lock state read seasonIndex, which callers set before
        // calling this method.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.season_label_prefix, season.getTitle()));
        }
        updateNavButtons();
        updateLockOverlay();

        // Formats the day without padding, an abbreviated month and a four-digit year, using the
        // default locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
        String startTxt = dateFormat.format(season.getStartTime());
        String endTxt = dateFormat.format(season.getEndTime());
        dateText.setText(startTxt + " - " + endTxt);

        // Rows are rebuilt from scratch each time. Without removeAllViews, every season switch
        // would append another ten rows.
        statsContainer.removeAllViews();
        addStatRow(R.drawable.season_ic_days, R.string.label_skiing_days, String.valueOf(season.getCount()));
        addStatRow(R.drawable.season_ic_height, R.string.label_vertical, formatter.formatLongDistance(season.getTotalVertical()).toString());
        addStatRow(R.drawable.season_ic_distance, R.string.label_distance, formatter.formatTrackDistance(season.getTotalDistance(), true).toString());
        addStatRow(R.drawable.season_ic_top_speed, R.string.record_top_speed, formatter.formatSpeed(season.getTopSpeed()).toString());
        addStatRow(R.drawable.season_ic_fast_runs, R.string.label_fast_runs, String.valueOf(season.getFastRunCount()));
        addStatRow(R.drawable.season_ic_ski_activity, R.string.label_sessions, String.valueOf(season.getSessionCount()));
        addStatRow(R.drawable.season_ic_time, R.string.label_season_duration, formatDuration(season.getDuration()));
        addStatRow(R.drawable.season_ic_accent, R.string.label_resorts, String.valueOf(season.getResortCount()));
        addStatRow(R.drawable.season_ic_freestyle_jumps, R.string.label_countries, String.valueOf(season.getCountryCount()));
        addStatRow(R.drawable.season_ic_longest_run, R.string.label_longest_run, formatter.formatLongDistance(season.getLongestRun()).toString());
    }

    // Slides the current views out in the given direction, then slides the new season in.
    private void switchSeason(SeasonSummary season, int direction) {
        // A direction of 0, as when the picker chooses the current season, redraws immediately
        // without animating.
        if (direction == 0) {
            showSeason(season);
            return;
        }
        // The offset is 24dp in pixels, signed by direction. For example, at density 2.0 a forward
        // step gives +48 px, so old content leaves to the right and new content enters from the
        // left.
        final float dx = Math.signum(direction) * getResources().getDisplayMetrics().density * 24f;
        final View[] views = {dateText, statsContainer};
        for (View v : views) {
            // Cancelling running animations stops rapid taps from stacking animations on the same
            // views.
            v.animate().cancel();
            v.animate().translationX(dx).alpha(0f).setDuration(130).start();
        }
        // The 130 ms delay matches the fade-out, so the new season is bound only once the old
        // content is invisible.
        dateText.postDelayed(() -> slideInSeason(season, views, dx), 130);
    }

    /**
     * Maps each stat icon to a color resource. Any other icon falls back to colorAccent.
     */
    private int statColor(int iconRes) {
        if (iconRes == R.drawable.season_ic_days) return R.color.season_orange;
        if (iconRes == R.drawable.season_ic_height) return R.color.season_blue_bright;
        if (iconRes == R.drawable.season_ic_distance) return R.color.season_sky;
        if (iconRes == R.drawable.season_ic_top_speed) return R.color.season_amber;
        if (iconRes == R.drawable.season_ic_fast_runs) return R.color.season_red;
        if (iconRes == R.drawable.season_ic_ski_activity) return R.color.season_green;
        if (iconRes == R.drawable.season_ic_time) return R.color.season_red_light;
        if (iconRes == R.drawable.season_ic_accent) return R.color.season_teal;
        if (iconRes == R.drawable.season_ic_freestyle_jumps) return R.color.season_purple;
        if (iconRes == R.drawable.season_ic_longest_run) return R.color.season_green_dark;
        return R.color.colorAccent;
    }

    @Override
    public void onDataChanged() {
        // The list is copied into a new ArrayList so the fallback add below works on a list this
        // activity owns.
        seasons = new ArrayList<>(seasonCalculator.buildSeasons(statsLoader.getSessions(), statsLoader.getRecords(), statsLoader.getDayInfo()));
        if (seasons.isEmpty()) {
            seasons.add(seasonCalculator.getCurrentSeasonWith(statsLoader.getSessions(), statsLoader.getRecords(), statsLoader.getDayInfo()));
        }
        // The selection is reset from the requested start year on every data change, so a season
        // the user navigated to is replaced by the requested one, or by the first.
        seasonIndex = findSeasonIndex(initialStartYear);
        showSeason((SeasonSummary) seasons.get(seasonIndex));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.season_activity_seasons);

        // The calculator, colors and formatter must exist before onDataChanged runs at the end of
        // this method, because showSeason uses all of them.
        seasonCalculator = SeasonCalculator.fromPreferences(this);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        colors = ThemeColors.forTheme(this, ColorTheme.fromIndex(sharedPreferences.getInt("theme", 0)));
        formatter = new UnitFormatter(this);

        findViewById(R.id.content_root).setBackgroundColor(colors.backgroundColor);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener((View v) -> onBackClicked(v));
        toolbar.setOnClickListener((View v) -> onTitleClicked(v));
        colors.applyToToolbar(toolbar);

        MaterialCardView compareCard = findViewById(R.id.compare_card);
        compareCard.setCardBackgroundColor(colors.cardBackground);
        compareCard.setOnClickListener((View v) -> onCompareClicked(v));
        TextView compareText = findViewById(R.id.compare_text);
        comparisonIcon = findViewById(R.id.compare_icon);
        compareText.setTextColor(colors.primaryTextColor);
        updateComparisonIcon();

        lockOverlay = findViewById(R.id.lock_overlay);
        lockOverlay.applyColors(colors.backgroundColor, colors.primaryTextColor, colors.secondaryTextColor);
        lockOverlay.setSubtitle(R.string.pro_locked_season_archive);

        dateText = findViewById(R.id.stats_date);
        statsContainer = findViewById(R.id.stats_container);
        nextButton = findViewById(R.id.nav_next);
        prevButton = findViewById(R.id.nav_prev);
        int navColor = ContextCompat.getColor(this, R.color.text_secondary_color);
        nextButton.setColorFilter(navColor);
        prevButton.setColorFilter(navColor);
        nextButton.setOnClickListener((View v) -> onNextClicked(v));
        prevButton.setOnClickListener((View v) -> onPrevClicked(v));

        // This value is read before the listener registration below, because onDataChanged may run
        // immediately and uses it to choose the season.
        initialStartYear = getIntent().getIntExtra("extra_season_start_year", Integer.MIN_VALUE);

        statsLoader = StatsLoader.getInstance(this);
        statsLoader.addListener(this);
        // If the loader is not loaded yet, the first display waits for the onDataChanged callback.
        if (statsLoader.isLoaded()) {
            onDataChanged();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.resort_detail_menu, menu);
        for (int i = 0; i < menu.size(); i++) {
            Drawable icon = menu.getItem(i).getIcon();
            if (icon != null) {
                // mutate() keeps the tint from changing drawable state shared with other users of
                // the same icon resource.
                icon.mutate().setColorFilter(colors.tintColor, PorterDuff.Mode.SRC_ATOP);
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops later data callbacks from reaching this activity after it is
        // destroyed.
        statsLoader.removeListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_export_image) {
            exportSeason();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Feature-gated views are refreshed every time the activity returns to the screen, for
        // example after the upgrade flow. The lock overlay is refreshed only once seasons exist.
        updateNavButtons();
        updateComparisonIcon();
        if (!seasons.isEmpty()) {
            updateLockOverlay();
        }
    }
}
