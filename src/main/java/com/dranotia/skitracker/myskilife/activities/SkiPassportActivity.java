/*
 * Shows a ski passport: the resorts the user has visited, how many countries they cover, and
 * progress against the total resorts known for those countries. Each onResume runs loadData on a
 * single background thread, which reads visits and favourites, builds per-resort summaries and
 * per-country items, and hands them to applyLoadedData on the UI thread. applyLoadedData replaces
 * the activity's lists and calls updateSummary, which fills the summary card, refreshes both
 * adapters and decides whether the lock overlay shows. Pro feature flags limit which resorts open
 * and whether favourites work. A pre-draw listener keeps the overlay placed under the first list
 * row.
 */
package com.dranotia.skitracker.myskilife.activities;

import app.base.BaseActivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.enums.ColorTheme;
import com.dranotia.skitracker.myskilife.stats.ResortSummarizer;
import com.dranotia.skitracker.myskilife.views.CircularProgressView;
import com.dranotia.skitracker.pro.ProLockOverlayView;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.tabs.TabLayout;

import app.core.AdBannerHolder;
import app.core.ThemeColors;

import app.resort.model.Resort;

import app.store.ActivityRecord;
import app.store.ResortFavourite;
import app.store.ResortRepository;

import app.evdevik.ui.FavoriteListAdapter;
import app.evdevik.ui.ResortSummaryAdapter;

import app.subscription.FeatureFlags;

import storage.SkiDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SkiPassportActivity extends BaseActivity implements FavoriteListAdapter.ItemActionListener {

    private final ResortSummarizer summarizer = new ResortSummarizer();
    /**
     * One thread runs loadData and persistFavourite in the order they were queued, so a favourite
     * write queued before a reload finishes before that reload reads favourites.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private RecyclerView recyclerView;
    private View emptyView;
    private TextView resortCountText;
    private TextView countryCountText;
    private TextView percentText;
    private TextView totalText;
    private CircularProgressView progressView;
    private TabLayout tabLayout;
    private FavoriteListAdapter resortAdapter;
    private ResortSummaryAdapter summaryAdapter;
    private ProLockOverlayView lockOverlay;
    private ThemeColors colors;
    private AdBannerHolder bannerController;
    /**
     * These three are replaced whole by applyLoadedData, and onFavoriteChanged swaps in a new set,
     * so a collection already passed to an adapter is never mutated by this class.
     */
    private List resorts = new ArrayList<>();
    private List countryItems = new ArrayList<>();
    private Set favouriteIds = new HashSet<>();
    /**
     * Set by refreshList from the ALL_PASSPORT_RESORTS flag and read by updateLockVisibility and
     * onItemSelected, so it holds the value from the last refreshList call.
     */
    private boolean favouritesOnly;

    /**
     * Example: 12 visited resorts against a total of 80 gives progress 0.15 and the text "15%". A
     * zero total is forced to 0 because float division would give Infinity or NaN.
     */
    private void updateSummary(int countries, int totalResorts) {
        recyclerView.setVisibility(resorts.isEmpty() ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(resorts.isEmpty() ? View.VISIBLE : View.GONE);

        resortCountText.setText(String.valueOf(resorts.size()));
        countryCountText.setText(String.valueOf(countries));

        float progress = totalResorts == 0 ? 0f : (float) resorts.size() / totalResorts;
        progressView.setProgress(progress);
        percentText.setText(Math.round(progress * 100f) + "%");
        totalText.setText(getString(R.string.resort_ski_passport_total, totalResorts));

        // refreshList must run before updateLockVisibility, which reads the favouritesOnly value
        // it sets and the list visibility set above.
        refreshList();
        summaryAdapter.setSummaries(countryItems);
        updateLockVisibility();
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * Runs before every frame, so the overlay follows scrolling and layout changes; returning true
     * lets the draw go ahead.
     */
    private boolean onPreDrawCheck() {
        updateLockPosition();
        return true;
    }

    /**
     * Runs on the executor; the in-memory favourite set has already been updated on the UI thread.
     */
    private void persistFavourite(boolean isChecked, ResortSummarizer.ResortSummary resort) {
        SkiDatabase db = SkiDatabase.getInstance(this);
        if (isChecked) {
            db.addResortFavourite(resort.resortId);
        } else {
            db.removeResortFavourite(resort.resortId);
        }
    }

    /**
     * Called on the UI thread after a background load; the isFinishing check stops a load that
     * ends while the screen is closing from touching its views.
     */
    private void applyLoadedData(List resortSummaries, List slideItems, Set favouriteIds, Set countries, int totalResorts) {
        if (isFinishing()) {
            return;
        }
        this.resorts = resortSummaries;
        this.countryItems = slideItems;
        this.favouriteIds = favouriteIds;
        updateSummary(countries.size(), totalResorts);
    }

    /**
     * Runs on the executor thread. Duplicate visits to one resort give one id in the set, so each
     * resort is looked up once; ids the repository cannot find are left out of the map.
     */
    private void loadData() {
        SkiDatabase db = SkiDatabase.getInstance(this);
        List visits = db.getAllResortVisits();
        List favourites = db.getResortFavourites();

        ResortRepository repository = ResortRepository.getInstance(this);

        Set resortIds = new HashSet<>();
        for (ActivityRecord visit : (List<ActivityRecord>) visits) {
            resortIds.add(visit.getResortId());
        }
        Map resortsById = new HashMap<>();
        for (Long id : (Set<Long>) resortIds) {
            Resort resort = repository.getResort(id);
            if (resort != null) {
                resortsById.put(id, resort);
            }
        }

        List resortSummaries = summarizer.summarize(visits, resortsById);

        Set countries = summarizer.collectCountries(resortSummaries);
        // TreeMap keeps the countries sorted by key, so the country items below come out in that
        // order.
        Map allCountsPerCountry = new TreeMap();
        int totalResorts = 0;
        // Example: summaries with regions AT, AT, CH give AT=2 and CH=1; if the repository knows
        // AT has 50 resorts and has no entry for CH, totalResorts is 50 + 1 = 51.
        for (String country : (Set<String>) countries) {
            int count = 0;
            for (ResortSummarizer.ResortSummary s : (List<ResortSummarizer.ResortSummary>) resortSummaries) {
                if (country.equals(s.region)) {
                    count++;
                }
            }
            allCountsPerCountry.put(country, count);
            // Uses the country's known resort total, or the visited count when it is unknown
            ResortRepository.CountryEntry info = repository.getCountry(country);
            int resortTotal = info != null ? info.resortsTotal : count;
            totalResorts += resortTotal;
        }

        List slideItems = new ArrayList<>();
        // With no country entry, the item gets a null name and a null flag.
        for (Map.Entry entry : (Set<Map.Entry>) allCountsPerCountry.entrySet()) {
            ResortRepository.CountryEntry info = repository.getCountry((String) entry.getKey());
            byte[] flag = null;
            slideItems.add(new ResortSummaryAdapter.ResortSummaryItem((String) entry.getKey(), info != null ? info.name : null, ((Integer) entry.getValue()).intValue(), info != null ? info.flagPng : flag));
        }

        Set favouriteIds = new HashSet<>();
        for (ResortFavourite f : (List<ResortFavourite>) favourites) {
            favouriteIds.add(f.getResortId());
        }

        // The loop changes totalResorts, so the lambda needs this final copy.
        final int finalTotalResorts = totalResorts;

        // All view and field updates are moved to the UI thread.
        runOnUiThread(() -> applyLoadedData(resortSummaries, slideItems, favouriteIds, countries, finalTotalResorts));
    }

    // Most recently visited first.
    private static int compareByLastVisit(ResortSummarizer.ResortSummary a, ResortSummarizer.ResortSummary b) {
        return Long.compare(b.lastVisit, a.lastVisit);
    }

    // Places the lock overlay just below the first list item.
    private void updateLockPosition() {
        if (lockOverlay.getVisibility() != View.VISIBLE) return;

        RecyclerView.ViewHolder first = recyclerView.findViewHolderForAdapterPosition(0);
        float targetY;
        // While the list is laying out or has pending adapter changes, row positions are stale, so
        // the overlay is parked at the list's full height until a later pre-draw pass.
        if (recyclerView.getChildCount() == 0
                || recyclerView.isComputingLayout()
                || recyclerView.hasPendingAdapterUpdates()) {
            targetY = recyclerView.getHeight();
        } else {
            targetY = 0f;
            // If row 0 has no view holder, for example after it scrolls off screen, targetY stays
            // 0 and the overlay sits at the top of the list.
            if (first != null) {
                View v = first.itemView;
                ViewGroup.LayoutParams lp = v.getLayoutParams();
                int bottomMargin = lp instanceof ViewGroup.MarginLayoutParams
                        ? ((ViewGroup.MarginLayoutParams) lp).bottomMargin
                        : 0;
                // The row's bottom plus its translation and bottom margin, clamped at 0 when the
                // row is partly scrolled above the list.
                targetY = Math.max(0f, v.getBottom() + v.getTranslationY() + bottomMargin);
            }
        }
        // Skips setting the same value again on every pre-draw pass.
        if (lockOverlay.getTranslationY() != targetY) {
            lockOverlay.setTranslationY(targetY);
        }
    }

    private void refreshPassportState() {
        // Without the resort database, the summary card is hidden, the empty view shown, and no
        // load is started.
        boolean hasData = ResortRepository.getInstance(this).isDatabaseAvailable();
        if (!hasData) {
            findViewById(R.id.summary_card).setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            return;
        }

        findViewById(R.id.summary_card).setVisibility(View.VISIBLE);

        // Called from each onResume, so returning to this screen reloads visits and favourites.
        executor.execute(() -> loadData());
    }

    private void refreshList() {
        // Both flags are read again on each refresh, so a change in pro status shows up on the
        // next refresh.
        favouritesOnly = !FeatureFlags.isEnabled(this, FeatureFlags.ProFeature.ALL_PASSPORT_RESORTS);
        boolean favouritesEnabled = FeatureFlags.isEnabled(this, FeatureFlags.ProFeature.FAVOURITE_RESORTS);
        boolean favouriteLocked = !favouritesEnabled;
        List<ResortSummarizer.ResortSummary> visible = new ArrayList<>(resorts);
        // Long.MIN_VALUE marks that no single resort is chosen: all resorts are allowed, or the
        // list is empty.
        long unlockedResortId = Long.MIN_VALUE;
        if (favouritesOnly) {
            // Only the copy is sorted; resorts keeps the order the summarizer returned.
            Collections.sort(visible, (a, b) -> compareByLastVisit(a, b));
            ResortSummarizer.ResortSummary unlocked = ResortSummarizer.findLongestSummary(visible);
            if (unlocked != null) {
                unlockedResortId = unlocked.resortId;
            }
        }
        resortAdapter.setSelection(unlockedResortId, favouriteLocked);
        // With favourites disabled, an empty set is passed so no row shows as a favourite.
        resortAdapter.submitItems(visible, favouritesEnabled ? favouriteIds : new HashSet<>());
    }

    private void updateLockVisibility() {
        // The overlay shows only in limited mode, with more than one resort, while the list is
        // visible and showing resorts rather than countries.
        boolean locked = favouritesOnly && resorts.size() > 1 && recyclerView.getVisibility() == View.VISIBLE && recyclerView.getAdapter() == resortAdapter;
        lockOverlay.setVisibility(locked ? View.VISIBLE : View.GONE);
        // Posted so the position is worked out after the list has laid out its rows.
        recyclerView.post(() -> updateLockPosition());
    }

    @Override
    public void onFavoriteChanged(ResortSummarizer.ResortSummary resort, boolean isChecked) {
        // Without the favourites feature, the upgrade prompt shows and nothing is stored or
        // changed.
        if (!FeatureFlags.isEnabled(this, FeatureFlags.ProFeature.FAVOURITE_RESORTS)) {
            FeatureFlags.showUpgrade(this);
            return;
        }
        // The write runs in the background while the in-memory set is updated at once, so the list
        // shows the change without a reload.
        executor.execute(() -> persistFavourite(isChecked, resort));

        Set newFavouriteIds = new HashSet<>(favouriteIds);
        if (isChecked) {
            newFavouriteIds.add(resort.resortId);
        } else {
            newFavouriteIds.remove(resort.resortId);
        }
        favouriteIds = newFavouriteIds;

        refreshList();
    }

    @Override
    public void onDetailsClick() {
        FeatureFlags.showUpgrade(this);
    }

    @Override
    public void onItemSelected(ResortSummarizer.ResortSummary resort) {
        ResortSummarizer.ResortSummary unlocked = ResortSummarizer.findLongestSummary(resorts);
        // In limited mode only the resort returned by findLongestSummary opens its details; any
        // other tap shows the upgrade prompt.
        if (favouritesOnly && unlocked != null && resort.resortId != unlocked.resortId) {
            FeatureFlags.showUpgrade(this);
            return;
        }
        Intent intent = new Intent(this, ResortDetailActivity.class);
        intent.putExtra("extra_resort_id", resort.resortId);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resort_activity_ski_passport);

        ViewGroup adContainer = findViewById(R.id.ad_container);
        bannerController = AdBannerHolder.attach(this, adContainer);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Theme index comes from default shared preferences, falling back to 0.
        ColorTheme theme = ColorTheme.fromIndex(preferences.getInt("theme", 0));
        colors = ThemeColors.forTheme(this, theme);

        findViewById(R.id.passport_root).setBackgroundColor(colors.backgroundColor);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener((View v) -> onBackClicked(v));
        colors.applyToToolbar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.label_ski_passport);
        }

        MaterialCardView summaryCard = findViewById(R.id.summary_card);
        summaryCard.setCardBackgroundColor(colors.cardBackground);
        resortCountText = findViewById(R.id.resort_count);
        resortCountText.setTextColor(colors.primaryTextColor);
        ((TextView) findViewById(R.id.resort_count_label)).setTextColor(colors.secondaryTextColor);
        countryCountText = findViewById(R.id.visit_count);
        countryCountText.setTextColor(colors.primaryTextColor);
        ((TextView) findViewById(R.id.visit_count_label)).setTextColor(colors.secondaryTextColor);
        percentText = findViewById(R.id.percent_value);
        percentText.setTextColor(colors.primaryTextColor);
        progressView = findViewById(R.id.progress);
        progressView.setProgressColor(colors.surfaceColor);
        progressView.setTrackColor(colors.iconColor);
        totalText = findViewById(R.id.progress_total);
        totalText.setTextColor(colors.secondaryTextColor);
        emptyView = findViewById(R.id.empty_view);
        ((TextView) emptyView).setTextColor(colors.secondaryTextColor);
        ((TextView) findViewById(R.id.collection_title)).setTextColor(colors.secondaryTextColor);

        resortAdapter = new FavoriteListAdapter(this, this, colors.primaryTextColor, colors.secondaryTextColor, this.colors.cardBackground);
        summaryAdapter = new ResortSummaryAdapter(this, colors.primaryTextColor, colors.secondaryTextColor, this.colors.cardBackground);

        recyclerView = findViewById(R.id.resort_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The resort adapter is attached first, matching tab 0.
        recyclerView.setAdapter(resortAdapter);

        lockOverlay = findViewById(R.id.passport_lock_overlay);
        lockOverlay.applyColors(colors.backgroundColor, colors.primaryTextColor, colors.secondaryTextColor);
        lockOverlay.setSubtitle(R.string.pro_locked_list);
        lockOverlay.setScrollTarget(recyclerView);
        recyclerView.getViewTreeObserver().addOnPreDrawListener(() -> onPreDrawCheck());

        tabLayout = findViewById(R.id.resort_view_tabs);
        colors.applyToTabLayout(tabLayout);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.label_resorts));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.label_countries));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 1 is the countries tab; any other position shows resorts. Swapping
                // adapters changes the updateLockVisibility check, so the overlay hides on the
                // countries tab.
                recyclerView.setAdapter(tab.getPosition() == 1 ? summaryAdapter : resortAdapter);
                updateLockVisibility();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        bannerController.release();
        // shutdown lets queued tasks finish; a load that finishes later still posts to
        // applyLoadedData, whose isFinishing check drops it.
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        bannerController.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        bannerController.resume();
        // Runs after the banner resumes, so data reloads each time the screen returns to the
        // foreground.
        refreshPassportState();
    }
}
