package com.dranotia.skitracker.myskilife.activities;

import app.base.BaseActivity;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.enums.ColorTheme;
import com.dranotia.skitracker.myskilife.stats.DataChangeListener;
import com.dranotia.skitracker.myskilife.stats.SeasonCalculator;
import com.dranotia.skitracker.myskilife.stats.StatsLoader;
import com.dranotia.skitracker.utils.UnitFormatter;

import app.core.ThemeColors;
import app.resort.model.SeasonSummary;

import java.util.List;

/**
 * The latest season beside the one before it, stat by stat (Pro: opened from the seasons screen).
 */
public class SeasonComparisonActivity extends BaseActivity implements DataChangeListener {

    private StatsLoader statsLoader;
    private SeasonCalculator seasonCalculator;
    private ThemeColors colors;
    private UnitFormatter formatter;
    private LinearLayout rowsContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.season_activity_comparison);
        seasonCalculator = SeasonCalculator.fromPreferences(this);
        colors = ThemeColors.forTheme(this, ColorTheme.fromIndex(
                PreferenceManager.getDefaultSharedPreferences(this).getInt("theme", 0)));
        formatter = new UnitFormatter(this);

        findViewById(R.id.content_root).setBackgroundColor(colors.backgroundColor);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        colors.applyToToolbar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.season_comparison_title);
        }
        rowsContainer = findViewById(R.id.comparison_container);

        statsLoader = StatsLoader.getInstance(this);
        statsLoader.addListener(this);
        if (statsLoader.isLoaded()) {
            onDataChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        statsLoader.removeListener(this);
    }

    @Override
    public void onDataChanged() {
        List seasons = seasonCalculator.buildSeasons(statsLoader.getSessions(), statsLoader.getRecords(), statsLoader.getDayInfo());
        if (seasons.isEmpty()) {
            seasons.add(seasonCalculator.getCurrentSeasonWith(statsLoader.getSessions(), statsLoader.getRecords(), statsLoader.getDayInfo()));
        }
        SeasonSummary current = (SeasonSummary) seasons.get(0);
        SeasonSummary previous = seasons.size() > 1 ? (SeasonSummary) seasons.get(1) : null;

        rowsContainer.removeAllViews();
        addRow(0, current.getTitle(), previous != null ? previous.getTitle() : "-");
        addRow(R.string.label_skiing_days, String.valueOf(current.getCount()),
                previous != null ? String.valueOf(previous.getCount()) : "-");
        addRow(R.string.label_vertical, formatter.formatLongDistance(current.getTotalVertical()).toString(),
                previous != null ? formatter.formatLongDistance(previous.getTotalVertical()).toString() : "-");
        addRow(R.string.label_distance, formatter.formatTrackDistance(current.getTotalDistance(), true).toString(),
                previous != null ? formatter.formatTrackDistance(previous.getTotalDistance(), true).toString() : "-");
        addRow(R.string.record_top_speed, formatter.formatSpeed(current.getTopSpeed()).toString(),
                previous != null ? formatter.formatSpeed(previous.getTopSpeed()).toString() : "-");
        addRow(R.string.label_sessions, String.valueOf(current.getSessionCount()),
                previous != null ? String.valueOf(previous.getSessionCount()) : "-");
        addRow(R.string.label_resorts, String.valueOf(current.getResortCount()),
                previous != null ? String.valueOf(previous.getResortCount()) : "-");
        addRow(R.string.label_longest_run, formatter.formatLongDistance(current.getLongestRun()).toString(),
                previous != null ? formatter.formatLongDistance(previous.getLongestRun()).toString() : "-");
    }

    private void addRow(int labelRes, String currentValue, String previousValue) {
        View row = LayoutInflater.from(this).inflate(R.layout.item_season_comparison, rowsContainer, false);
        TextView label = row.findViewById(R.id.label_view);
        if (labelRes != 0) {
            label.setText(labelRes);
        }
        label.setTextColor(colors.secondaryTextColor);
        TextView current = row.findViewById(R.id.value_current);
        current.setText(currentValue);
        current.setTextColor(colors.primaryTextColor);
        TextView previous = row.findViewById(R.id.value_previous);
        previous.setText(previousValue);
        previous.setTextColor(colors.primaryTextColor);
        rowsContainer.addView(row);
    }
}
