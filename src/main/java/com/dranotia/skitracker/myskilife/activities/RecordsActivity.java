/*
 * Shows the user's personal ski records as a list of themed cards, filtered by a period tab for
 * all, day or season records. The shared StatsLoader calls onDataChanged, which rebuilds the
 * record list through StatsCalculator and re-renders it. Tab changes only re-render the cached
 * list, with a fade-out and fade-in animation. Rendering filters by category and by the pro unlock
 * state from FeatureFlags, then inflates one card per record with an icon, accent colour, title,
 * formatted value and date label. Tapping a card opens the upgrade flow for a locked pro record,
 * or the session detail for some record types.
 */
package com.dranotia.skitracker.myskilife.activities;

import app.base.BaseActivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.core.AdBannerHolder;
import app.core.ThemeColors;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.activities.HistoryDetailActivity;
import com.dranotia.skitracker.enums.ColorTheme;
import com.dranotia.skitracker.myskilife.stats.SeasonCalculator;
import com.dranotia.skitracker.myskilife.stats.StatsCalculator;
import com.dranotia.skitracker.myskilife.stats.StatsLoader;
import com.dranotia.skitracker.utils.UnitFormatter;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.tabs.TabLayout;

import com.dranotia.skitracker.myskilife.stats.DataChangeListener;

import app.subscription.FeatureFlags;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Implements DataChangeListener so the shared StatsLoader can push new data; the loader holds this
 * activity as a listener from the end of onCreate until onDestroy removes it.
 */
public class RecordsActivity extends BaseActivity implements DataChangeListener {

    /**
     * Record types whose card opens HistoryDetailActivity for the record; unlocked cards of any
     * other type are made non-clickable in addRecordCard.
     */
    private static final Set<StatsCalculator.StatType> clickableRecordTypes = EnumSet.of(
            StatsCalculator.StatType.LONGEST_RUN,
            StatsCalculator.StatType.BIGGEST_VERTICAL_DROP,
            StatsCalculator.StatType.TOP_SPEED,
            StatsCalculator.StatType.HIGHEST_ALTITUDE,
            StatsCalculator.StatType.LONGEST_SESSION,
            StatsCalculator.StatType.EARLIEST_START
    );

    /**
     * Latest results from onDataChanged. It starts empty, which also makes onResume skip rendering
     * until data has arrived.
     */
    private List<StatsCalculator.StatResult> records = new ArrayList<>();
    private LinearLayout recordsContainer;
    private View emptyView;
    private TabLayout tabLayout;
    private ThemeColors theme;
    private UnitFormatter formatter;
    private StatsLoader statsLoader;
    /**
     * Turns the loader's sessions, summaries, records and day info into the StatResult list, using
     * the season calculator built from preferences.
     */
    private StatsCalculator recordsCalculator;
    private AdBannerHolder bannerHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_records);
        // The banner holder is paused, resumed and released in step with the activity lifecycle
        // methods below.
        bannerHolder = AdBannerHolder.attach(this, findViewById(R.id.adView));
        recordsCalculator = new StatsCalculator(SeasonCalculator.fromPreferences(this));
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The theme index stored under "theme" (default 0) picks the colour set used for the root,
        // toolbar, tabs and every card.
        theme = ThemeColors.forTheme(this, ColorTheme.fromIndex(preferences.getInt("theme", 0)));
        formatter = new UnitFormatter(this);

        findViewById(R.id.records_root).setBackgroundColor(theme.backgroundColor);

        Toolbar toolbar = findViewById(R.id.second_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_settings_back);
        toolbar.setNavigationOnClickListener(this::navigateBack);
        theme.applyToToolbar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.records_title);
        }

        recordsContainer = findViewById(R.id.records_container);
        emptyView = findViewById(R.id.records_empty);
        tabLayout = findViewById(R.id.records_period_tabs);
        theme.applyToTabLayout(tabLayout);
        // Tabs must stay in this order, because getPeriodForTab maps positions 0, 1 and 2 by index
        // to all, DAY and SEASON.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.records_tab_all));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.records_tab_day));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.records_tab_season));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only a new selection triggers a re-render; reselecting the current tab does
                // nothing.
                animateOutAndRefresh();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Registered after the views and tabs are set up, since onDataChanged renders straight
        // into them.
        statsLoader = StatsLoader.getInstance(this);
        statsLoader.addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bannerHolder.release();
        // Unregistering drops the loader's reference to this activity, so no callbacks reach a
        // destroyed screen.
        statsLoader.removeListener(this);
    }

    @Override
    protected void onPause() {
        bannerHolder.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        bannerHolder.resume();
        // Re-renders from the cached list, which re-reads the PRO_RECORDS unlock state, so a
        // change since the last render shows on return. Before any data has arrived there is
        // nothing to draw.
        if (!records.isEmpty()) {
            refreshRecords();
        }
    }

    @Override
    public void onDataChanged() {
        // Recomputes every record from the loader's current data, then redraws for the selected
        // tab without animation.
        records = recordsCalculator.buildStats(statsLoader.getSessions(), statsLoader.getSummaries(),
                statsLoader.getRecords(), statsLoader.getDayInfo());
        refreshRecords();
    }

    /**
     * Fades the current cards out over 140 ms, then rebuilds the list and fades the new set in.
     * When the container is empty there is nothing to fade, so it renders at once.
     */
    private void animateOutAndRefresh() {
        int count = recordsContainer.getChildCount();
        if (count == 0) {
            refreshRecords();
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < count; i++) {
            View child = recordsContainer.getChildAt(i);
            // Cancelling first stops a fade still running from an earlier tab switch, so the two
            // animations do not compete over alpha and translation.
            child.animate().cancel();
            child.animate()
                    .alpha(0f)
                    .translationY(-10f * density)
                    .setDuration(140L)
                    .start();
        }
        // The delay equals the fade duration, so the rebuild happens only once the old cards have
        // fully faded.
        recordsContainer.postDelayed(() -> animateItemsIn(density), 140L);
    }

    /**
     * Rebuilds the list from scratch on each call; removeAllViews comes first so repeated
     * refreshes never duplicate cards.
     */
    private void refreshRecords() {
        recordsContainer.removeAllViews();
        // A null category from getPeriodForTab means no category filter.
        StatsCalculator.StatCategory selected = getPeriodForTab(tabLayout.getSelectedTabPosition());
        boolean proUnlocked = FeatureFlags.isUnlocked(this, FeatureFlags.ProFeature.PRO_RECORDS);
        // Records are listed only if the selected period has at least one free record with a value
        boolean hasVisibleRecords = false;
        for (StatsCalculator.StatResult record : records) {
            if (record.hasValue && !record.type.proOnly
                    && (selected == null || record.type.category == selected)) {
                hasVisibleRecords = true;
                break;
            }
        }
        // Once the period qualifies, locked pro records appear as cards even without a value,
        // while other records appear only if they have a value. Example: with SEASON selected and
        // only a pro season record present, hasVisibleRecords stays false, so nothing is listed
        // and the empty view shows.
        for (StatsCalculator.StatResult record : records) {
            if (!hasVisibleRecords || (selected != null && record.type.category != selected)) {
                continue;
            }
            // A record is locked only if its type is proOnly and PRO_RECORDS is not unlocked; free
            // records are never locked.
            boolean locked = record.type.proOnly && !proUnlocked;
            if (locked || record.hasValue) {
                addRecordCard(record, locked);
            }
        }
        // Visibility follows hasVisibleRecords, not the card count. The cast below requires
        // records_empty to be a TextView.
        emptyView.setVisibility(hasVisibleRecords ? View.GONE : View.VISIBLE);
        if (emptyView.getVisibility() == View.VISIBLE) {
            ((TextView) emptyView).setTextColor(theme.secondaryTextColor);
        }
    }

    /**
     * Inflates one record card and appends it to the container. A locked card shows only the icon,
     * title and lock badge, and opens the upgrade flow on tap.
     */
    private void addRecordCard(StatsCalculator.StatResult record, boolean locked) {
        View child = LayoutInflater.from(this).inflate(R.layout.item_record, recordsContainer, false);
        MaterialCardView card = child.findViewById(R.id.record_item_card);
        card.setCardBackgroundColor(theme.cardBackground);
        // Each of the three branches sets clickability, focus, foreground and listener explicitly,
        // so every card's touch state is fully defined.
        if (locked) {
            card.setClickable(true);
            card.setFocusable(true);
            card.setForeground(getSelectableBackground());
            card.setOnClickListener(this::openProUpgrade);
        } else if (clickableRecordTypes.contains(record.type)) {
            card.setClickable(true);
            card.setFocusable(true);
            card.setForeground(getSelectableBackground());
            card.setOnClickListener(v -> openSessionDetail(record, v));
        } else {
            card.setClickable(false);
            card.setFocusable(false);
            card.setForeground(null);
            card.setOnClickListener(null);
        }

        int accentColor = ContextCompat.getColor(this, getRecordColorRes(record.type));
        View iconBackground = child.findViewById(R.id.record_icon_background);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        // The accent colour at 16% alpha gives a tinted circle behind the icon; see withAlpha.
        background.setColor(withAlpha(accentColor, 0.16f));
        iconBackground.setBackground(background);

        ImageView icon = child.findViewById(R.id.record_icon);
        icon.setImageResource(getRecordIconRes(record.type));

        TextView title = child.findViewById(R.id.record_title);
        TextView value = child.findViewById(R.id.record_value);
        TextView date = child.findViewById(R.id.record_date);
        title.setText(getRecordTitleRes(record.type));
        title.setTextColor(theme.primaryTextColor);
        // The value is set even for a locked card, but it is hidden just below.
        value.setText(formatRecordValue(record));
        value.setTextColor(theme.primaryTextColor);
        if (locked) {
            value.setVisibility(View.GONE);
            date.setVisibility(View.GONE);
            child.findViewById(R.id.record_lock).setVisibility(View.VISIBLE);
            recordsContainer.addView(child);
            return;
        }
        // A label from the calculator takes priority. Otherwise record.time is formatted with the
        // pattern d MMM yyyy in the default locale.
        if (record.label != null) {
            date.setText(record.label);
        } else {
            date.setText(new SimpleDateFormat("d MMM yyyy", Locale.getDefault()).format(record.time));
        }
        date.setTextColor(theme.secondaryTextColor);
        recordsContainer.addView(child);
    }

    /**
     * Rebuilds the cards, starts each one hidden and 18 dp lower, then animates it in over 220 ms
     * with a 35 ms stagger per position. For example, the fourth card (i = 3) starts 105 ms after
     * the first.
     */
    private void animateItemsIn(float density) {
        refreshRecords();
        int count = recordsContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = recordsContainer.getChildAt(i);
            child.setAlpha(0f);
            child.setTranslationY(18f * density);
            child.animate()
                    .alpha(1f)
                    .translationY(0f)
                    .setStartDelay(i * 35L)
                    .setDuration(220L)
                    .start();
        }
    }

    /**
     * Maps a tab index to a category filter. Index 0 and any other value, including -1 when no tab
     * is selected, return null, meaning all categories.
     */
    private StatsCalculator.StatCategory getPeriodForTab(int position) {
        switch (position) {
            case 1:
                return StatsCalculator.StatCategory.DAY;
            case 2:
                return StatsCalculator.StatCategory.SEASON;
            case 0:
            default:
                return null;
        }
    }

    private void navigateBack(View v) {
        onBackPressed();
    }

    /**
     * Resolves the theme's selectableItemBackground attribute to a drawable that gives pressed
     * feedback on clickable cards.
     */
    private Drawable getSelectableBackground() {
        TypedValue outValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        return ContextCompat.getDrawable(this, outValue.resourceId);
    }

    /**
     * Replaces the top byte of an ARGB colour with alpha scaled to 0–255. Example: alpha 0.16
     * gives round(40.8) = 41 (0x29), so 0xFF112233 becomes 0x29112233.
     */
    private int withAlpha(int color, float alpha) {
        int clampedAlpha = Math.round(255 * alpha);
        return (color & 0x00ffffff) | (clampedAlpha << 24);
    }

    private void openSessionDetail(StatsCalculator.StatResult record, View view) {
        // Passes record.time as the "sessionId" extra to HistoryDetailActivity.
        startActivity(new Intent(this, HistoryDetailActivity.class)
                .putExtra("sessionId", record.time));
    }

    private void openProUpgrade(View view) {
        FeatureFlags.showUpgrade(this);
    }

    /**
     * EARLIEST_START and any StatType not listed fall through to the earliest-start icon.
     */
    private int getRecordIconRes(StatsCalculator.StatType type) {
        switch (type) {
            case BIGGEST_VERTICAL_DROP:
                return R.drawable.record_ic_biggest_vertical_drop;
            case TOP_SPEED:
                return R.drawable.record_ic_top_speed;
            case LONGEST_RUN:
                return R.drawable.record_ic_longest_run;
            case LONGEST_SESSION:
                return R.drawable.record_ic_longest_session;
            case HIGHEST_ALTITUDE:
                return R.drawable.record_ic_highest_altitude;
            case MOST_RUNS_IN_A_DAY:
                return R.drawable.record_ic_most_runs_day;
            case MOST_RUNS_IN_A_SEASON:
                return R.drawable.record_ic_most_runs_season;
            case MOST_SKI_DAYS_IN_A_SEASON:
                return R.drawable.record_ic_most_ski_days;
            case LONGEST_STREAK:
                return R.drawable.record_ic_longest_streak;
            case MOST_VERTICAL_IN_A_SEASON:
                return R.drawable.record_ic_most_vertical_season;
            case BIGGEST_VERTICAL_DAY:
                return R.drawable.record_ic_biggest_vertical_day;
            case LONGEST_DAY:
                return R.drawable.record_ic_longest_day;
            case LONGEST_DOWNHILL_DAY:
                return R.drawable.record_ic_longest_downhill_day;
            case MOST_LIFTS_IN_A_DAY:
                return R.drawable.record_ic_most_lifts;
            case MOST_RESORTS_IN_A_SEASON:
                return R.drawable.record_ic_most_resorts;
            case EARLIEST_START:
            default:
                return R.drawable.record_ic_earliest_start;
        }
    }

    /**
     * Uses the same case set and default as getRecordIconRes and getRecordColorRes; a new StatType
     * needs a case in all three to get its own icon, title and colour.
     */
    private int getRecordTitleRes(StatsCalculator.StatType type) {
        switch (type) {
            case BIGGEST_VERTICAL_DROP:
                return R.string.record_biggest_vertical_drop;
            case TOP_SPEED:
                return R.string.record_top_speed;
            case LONGEST_RUN:
                return R.string.record_longest_run;
            case LONGEST_SESSION:
                return R.string.record_longest_session;
            case HIGHEST_ALTITUDE:
                return R.string.record_highest_altitude;
            case MOST_RUNS_IN_A_DAY:
                return R.string.record_most_runs_in_a_day;
            case MOST_RUNS_IN_A_SEASON:
                return R.string.record_most_runs_in_a_season;
            case MOST_SKI_DAYS_IN_A_SEASON:
                return R.string.record_most_ski_days_in_a_season;
            case LONGEST_STREAK:
                return R.string.record_longest_streak;
            case MOST_VERTICAL_IN_A_SEASON:
                return R.string.record_most_vertical_in_a_season;
            case BIGGEST_VERTICAL_DAY:
                return R.string.record_biggest_vertical_day;
            case LONGEST_DAY:
                return R.string.record_longest_day;
            case LONGEST_DOWNHILL_DAY:
                return R.string.record_longest_downhill_day;
            case MOST_LIFTS_IN_A_DAY:
                return R.string.record_most_lifts_in_a_day;
            case MOST_RESORTS_IN_A_SEASON:
                return R.string.record_most_resorts_in_a_season;
            case EARLIEST_START:
            default:
                return R.string.record_earliest_start;
        }
    }

    /**
     * Accent colour resource per type, tinted through withAlpha for the icon circle; unlisted
     * types use the earliest-start colour.
     */
    private int getRecordColorRes(StatsCalculator.StatType type) {
        switch (type) {
            case BIGGEST_VERTICAL_DROP:
                return R.color.record_biggest_vertical_drop;
            case TOP_SPEED:
                return R.color.record_top_speed;
            case LONGEST_RUN:
                return R.color.record_longest_run;
            case LONGEST_SESSION:
                return R.color.record_longest_session;
            case HIGHEST_ALTITUDE:
                return R.color.record_highest_altitude;
            case MOST_RUNS_IN_A_DAY:
                return R.color.record_most_runs_day;
            case MOST_RUNS_IN_A_SEASON:
                return R.color.record_most_runs_season;
            case MOST_SKI_DAYS_IN_A_SEASON:
                return R.color.record_most_ski_days;
            case LONGEST_STREAK:
                return R.color.record_longest_streak;
            case MOST_VERTICAL_IN_A_SEASON:
                return R.color.record_most_vertical_season;
            case BIGGEST_VERTICAL_DAY:
                return R.color.record_biggest_vertical_day;
            case LONGEST_DAY:
                return R.color.record_longest_day;
            case LONGEST_DOWNHILL_DAY:
                return R.color.record_longest_downhill_day;
            case MOST_LIFTS_IN_A_DAY:
                return R.color.record_most_lifts;
            case MOST_RESORTS_IN_A_SEASON:
                return R.color.record_most_resorts;
            case EARLIEST_START:
            default:
                return R.color.record_earliest_start;
        }
    }

    /**
     * Picks a formatter by what the value measures: lengths through formatLongDistance, vertical
     * amounts through formatTrackDistance, and counts as integers inside string resources. The
     * (int) casts drop any fraction, so 12.7 runs shows as 12.
     */
    private String formatRecordValue(StatsCalculator.StatResult record) {
        switch (record.type) {
            case LONGEST_RUN:
            case LONGEST_DAY:
            case LONGEST_DOWNHILL_DAY:
            case LONGEST_SESSION:
                return formatter.formatLongDistance(record.value).toString();
            case BIGGEST_VERTICAL_DROP:
            case BIGGEST_VERTICAL_DAY:
            case MOST_VERTICAL_IN_A_SEASON:
                return formatter.formatTrackDistance(record.value, true).toString();
            case MOST_LIFTS_IN_A_DAY:
                return getString(R.string.record_value_lifts, (int) record.value);
            case MOST_RESORTS_IN_A_SEASON:
                // Resorts are shown as a bare number with no unit text.
                return String.valueOf((int) record.value);
            case TOP_SPEED:
                return formatter.formatSpeed(record.value).toString();
            case HIGHEST_ALTITUDE:
                return formatter.formatAltitude(record.value).toString();
            case MOST_RUNS_IN_A_DAY:
            case MOST_RUNS_IN_A_SEASON:
                return getString(R.string.record_value_runs, (int) record.value);
            case MOST_SKI_DAYS_IN_A_SEASON:
            case LONGEST_STREAK:
                return getString(R.string.record_value_days, (int) record.value);
            case EARLIEST_START:
                // EARLIEST_START stores minutes after midnight; see formatMinutesAsTime.
                return formatMinutesAsTime((int) record.value);
            default:
                // Any type without a case is formatted as a long distance.
                return formatter.formatLongDistance(record.value).toString();
        }
    }

    /**
     * Sets the hour and minute on today's calendar from minutes after midnight, then formats them
     * in the device's 12- or 24-hour style. Example: 450 gives hour 450 / 60 = 7 and minute 450 %
     * 60 = 30, shown as 7:30 or 7:30 AM.
     */
    private String formatMinutesAsTime(int minutesFromMidnight) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, minutesFromMidnight / 60);
        calendar.set(Calendar.MINUTE, minutesFromMidnight % 60);
        return DateFormat.getTimeFormat(this).format(calendar.getTime());
    }
}
