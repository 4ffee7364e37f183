/*
 * Builds a detail screen for one resort whose id arrives as the "extra_resort_id" intent extra.
 * onCreate themes the views and hands loading to a single background thread. That thread reads the
 * resort, decodes its image bytes, keeps only the visits recorded for this id, summarises them and
 * collects each visit's session for top speed and a per-day list. Results return to the UI thread
 * in two posts: the toolbar title first, then the stat cards, day rows and image.
 */
package com.dranotia.skitracker.myskilife.activities;

import app.base.BaseActivity;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.core.IconPicker;
import app.core.ThemeColors;
import app.session.SkiSession;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.enums.ColorTheme;
import com.dranotia.skitracker.myskilife.stats.ResortSummarizer;
import com.dranotia.skitracker.utils.UnitFormatter;
import com.google.android.material.card.MaterialCardView;

import app.store.ActivityRecord;
import app.store.ResortRepository;

import app.resort.model.Resort;

import storage.SkiDatabase;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ResortDetailActivity extends BaseActivity {

    private LinearLayout statsContainer;
    private LinearLayout dayContainer;
    private ImageView resortImage;
    private ThemeColors theme;
    private UnitFormatter formatter;
    /**
     * Defaults to -1 when the intent carries no "extra_resort_id" extra.
     */
    private long resortId;

    /**
     * One thread, so any queued loads run one after another rather than at the same time.
     */
    private final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();

    /**
     * Sorts newest first: for a.date = 100 and b.date = 200 it returns a positive value, so a is
     * placed after b.
     */
    private static int compareDatesDesc(DayEntry a, DayEntry b) {
        return Long.compare(b.date, a.date);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resort_detail);
        resortId = getIntent().getLongExtra("extra_resort_id", -1L);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The stored "theme" index falls back to 0 when the preference is absent.
        theme = ThemeColors.forTheme(this, ColorTheme.fromIndex(preferences.getInt("theme", 0)));
        formatter = new UnitFormatter(this);

        findViewById(R.id.resort_detail_root).setBackgroundColor(theme.backgroundColor);

        Toolbar toolbar = findViewById(R.id.second_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_settings_back);
        toolbar.setNavigationOnClickListener(this::navigateBack);
        theme.applyToToolbar(toolbar);

        ((TextView) findViewById(R.id.resort_detail_stats_title)).setTextColor(theme.primaryTextColor);

        statsContainer = findViewById(R.id.resort_detail_stats_container);
        dayContainer = findViewById(R.id.resort_detail_day_container);
        resortImage = findViewById(R.id.resort_detail_image);

        // Runs last, after every view field is assigned, because the posted UI callbacks read
        // those fields.
        loadInBackground();
    }

    @Override
    protected void onDestroy() {
        // shutdown stops new tasks but does not interrupt a load already running, so that load may
        // still post results later.
        backgroundExecutor.shutdown();
        super.onDestroy();
    }

    private void navigateBack(View v) {
        onBackPressed();
    }

    private void loadInBackground() {
        backgroundExecutor.execute(this::loadResortData);
    }

    private void loadResortData() {
        // Can return null; the rest of the method then goes on with no name, no image and an empty
        // resort map.
        Resort resort = ResortRepository.getInstance(this).getResort(resortId);
        if (resort != null) {
            // Posted before the image decode and database queries, so the title can appear ahead
            // of the slower work.
            runOnUiThread(() -> showResortName(resort));
        }
        Bitmap resortBitmap = null;
        byte[] imageData = resort != null ? resort.payload : null;
        if (imageData != null) {
            // BitmapFactory returns null for bytes it cannot decode, which leads to the icon
            // fallback in showResortData.
            resortBitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
        }
        SkiDatabase db = SkiDatabase.getInstance(this);
        List<? extends ActivityRecord> allResorts = db.getAllResortVisits();
        List<ActivityRecord> filtered = new ArrayList<>();
        for (ActivityRecord r : allResorts) {
            if (r.getResortId() == resortId) filtered.add(r);
        }
        Map<Long, Resort> resortsMap = new HashMap<>();
        // The map holds at most this one resort, so the summariser is expected to return at most
        // one summary for it.
        if (resort != null) resortsMap.put(resortId, resort);
        List<ResortSummarizer.ResortSummary> summaries = new ResortSummarizer().summarize(filtered, resortsMap);
        // An empty result gives a null summary, which showStatCards shows as zero days, vertical
        // and distance.
        ResortSummarizer.ResortSummary summary = summaries.isEmpty() ? null : summaries.get(0);
        
        // Starts at 0, so a resort with no loadable sessions shows a top speed of 0.
        float topSpeed = 0;
        List<DayEntry> days = new ArrayList<>();
        for (ActivityRecord rid : filtered) {
            SkiSession session = db.loadSkiSession(rid.getSessionId());
            // A visit whose session cannot be loaded is left out of both the top speed and the day
            // list, but it is still part of the summary built above.
            if (session == null) continue;
            topSpeed = Math.max(topSpeed, session.getMaxSpeed());
            days.add(new DayEntry(session.getSessionId(), rid.getDistanceM()));
        }
        Collections.sort(days, ResortDetailActivity::compareDatesDesc);
        
        // The lambda can capture only effectively final locals, and topSpeed and resortBitmap are
        // reassigned above.
        final float finalTopSpeed = topSpeed;
        final List<DayEntry> finalDays = days;
        final Bitmap finalBitmap = resortBitmap;
        runOnUiThread(() -> showResortData(summary, finalTopSpeed, finalDays, finalBitmap));
    }

    private void showResortName(Resort resort) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(resort.name);
        }
    }

    private void showResortData(ResortSummarizer.ResortSummary summary, float topSpeed, List<DayEntry> days, Bitmap resortBitmap) {
        // The load can finish after the user has left the screen; this check skips touching the
        // views of a closing activity.
        if (isFinishing()) {
            return;
        }
        showStatCards(summary, topSpeed);
        showDayList(days);
        if (resortBitmap != null) {
            resortImage.setImageBitmap(resortBitmap);
        } else {
            // Fallback icon chosen from the resort id when there is no payload or it failed to
            // decode.
            resortImage.setImageResource(IconPicker.pickIcon(resortId));
        }
    }

    private void showStatCards(ResortSummarizer.ResortSummary summary, float topSpeed) {
        // Clearing first keeps a repeated call from stacking a second set of cards.
        statsContainer.removeAllViews();
        int skiDaysCount = summary != null ? summary.dayCount : 0;
        // Each value falls back to zero on its own when the summary is null, so four cards are
        // always built.
        float totalVertical = summary != null ? summary.totalVertical : 0f;
        float totalDistance = summary != null ? summary.totalDistance : 0f;
        addStatCard(R.drawable.resort_ic_ski_days, R.string.resort_ski_days, String.valueOf(skiDaysCount));
        addStatCard(R.drawable.record_ic_longest_downhill_day, R.string.label_vertical, formatter.formatLongDistance(totalVertical).toString());
        addStatCard(R.drawable.record_ic_biggest_vertical_drop, R.string.resort_distance, formatter.formatTrackDistance(totalDistance, true).toString());
        addStatCard(R.drawable.resort_ic_top_speed, R.string.resort_top_speed, formatter.formatSpeed(topSpeed).toString());
    }

    private void addStatCard(int iconRes, int titleRes, String value) {
        // Inflating with attach set to false gives the row the container's layout params, and it
        // is added only at the end, once it is filled in.
        View child = LayoutInflater.from(this).inflate(R.layout.item_resort_stat, statsContainer, false);
        MaterialCardView card = child.findViewById(R.id.resort_hero_card);
        card.setCardBackgroundColor(theme.cardBackground);
        int accentColor = ContextCompat.getColor(this, getStatCardColor(iconRes));
        View iconBackground = child.findViewById(R.id.resort_stat_icon_background);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        // The accent colour is drawn at 16% opacity behind the icon, so the circle is a faint tint
        // of that colour.
        background.setColor(withAlpha(accentColor, 0.16f));
        iconBackground.setBackground(background);
        ((ImageView) child.findViewById(R.id.resort_stat_icon)).setImageResource(iconRes);
        TextView title = child.findViewById(R.id.resort_stat_title);
        title.setText(titleRes);
        title.setTextColor(theme.primaryTextColor);
        TextView valueView = child.findViewById(R.id.resort_stat_value);
        valueView.setText(value);
        valueView.setTextColor(theme.primaryTextColor);
        statsContainer.addView(child);
    }

    /**
     * Maps each stat icon to its accent colour resource and returns a default for any other icon.
     * Because the icon resource is the key, changing an icon in showStatCards means updating the
     * matching branch here as well.
     */
    private int getStatCardColor(int iconRes) {
        if (iconRes == R.drawable.resort_ic_ski_days) {
            return R.color.resort_stat_days;
        }
        if (iconRes == R.drawable.record_ic_longest_downhill_day) {
            return R.color.resort_stat_vertical;
        }
        if (iconRes == R.drawable.record_ic_biggest_vertical_drop) {
            return R.color.resort_stat_distance;
        }
        if (iconRes == R.drawable.resort_ic_top_speed) {
            return R.color.resort_stat_speed;
        }
        return R.color.resort_stat_default;
    }

    private int withAlpha(int color, float alpha) {
        // Example: alpha 0.16 gives round(40.8) = 41 = 0x29, so 0xFF112233 becomes 0x29112233. The
        // RGB bits are kept and the old alpha byte is replaced.
        int clampedAlpha = Math.round(255 * alpha);
        return (color & 0x00ffffff) | (clampedAlpha << 24);
    }

    private void showDayList(List<DayEntry> days) {
        dayContainer.removeAllViews();
        // One formatter serves the whole list; format(Object) treats the boxed long as epoch
        // milliseconds.
        Format format = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
        for (DayEntry day : days) {
            View child = LayoutInflater.from(this).inflate(R.layout.item_resort_day, dayContainer, false);
            ((MaterialCardView) child.findViewById(R.id.resort_detail_item_card)).setCardBackgroundColor(theme.cardBackground);
            TextView dateView = child.findViewById(R.id.resort_detail_item_date);
            // Rows follow the order of the list as sorted in loadResortData.
            dateView.setText(format.format(day.date));
            dateView.setTextColor(theme.secondaryTextColor);
            TextView valueView = child.findViewById(R.id.resort_detail_item_value);
            // The value is the visit's distance taken from its ActivityRecord, not from the loaded
            // session.
            valueView.setText(formatter.formatLongDistance(day.value).toString());
            valueView.setTextColor(theme.primaryTextColor);
            dayContainer.addView(child);
        }
    }

    /**
     * Immutable pair of a sort and display key plus a distance, built on the background thread and
     * read on the UI thread.
     */
    private static class DayEntry {
        final long date;
        final float value;

        DayEntry(long date, float value) {
            this.date = date;
            this.value = value;
        }
    }
}
