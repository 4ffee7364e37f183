/*
 * Shows the achievements screen: a header with the unlocked count, a percent ring and level
 * progress, tabs that filter a three-column badge grid, and a detail dialog for each badge. Each
 * resume calls refresh, which rebuilds the catalog and queues loadData on a single background
 * thread. loadData evaluates achievements, reads stored rows, the pro flag and level progress,
 * then posts applyData to the UI thread. applyData replaces unlockedById and the level state, then
 * redraws the header and list. Tab changes and item clicks re-filter from that map without
 * reloading.
 */
package com.dranotia.skitracker.myskilife.activities;

import app.base.BaseActivity;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import storage.SkiDatabase;
import com.dranotia.skitracker.R;
import com.dranotia.skitracker.enums.ColorTheme;
import com.dranotia.skitracker.enums.UnitSystem;
import com.dranotia.skitracker.myskilife.stats.AchievementCatalog;
import com.dranotia.skitracker.myskilife.stats.AchievementUpdater;
import com.dranotia.skitracker.myskilife.stats.Badge;
import com.dranotia.skitracker.myskilife.views.CircularProgressView;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.tabs.TabLayout;

import app.core.AdBannerHolder;
import app.core.ThemeColors;
import app.evdevik.ui.AchievementsAdapter;
import app.store.UnlockedAchievement;
import com.dranotia.skitracker.myskilife.stats.LevelBanner;
import com.dranotia.skitracker.myskilife.stats.LevelCalculator;
import com.dranotia.skitracker.myskilife.stats.LevelProgress;
import app.subscription.FeatureFlags;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AchievementsActivity extends BaseActivity implements AchievementsAdapter.AchievementClickListener {

    /**
     * Built once in the static block with saturation 0, so locked badge icons in the dialog render
     * in gray.
     */
    private static final ColorMatrixColorFilter GRAYSCALE_FILTER;

    static {
        final ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0f);
        GRAYSCALE_FILTER = new ColorMatrixColorFilter(matrix);
    }

    /**
     * Read by updateList on the UI thread. The default instance is replaced in refresh, which
     * always runs from onResume before any data arrives.
     */
    private AchievementCatalog catalog = new AchievementCatalog();

    /**
     * A single thread, so loadData and markSeen run one at a time in submission order. It is shut
     * down in onDestroy.
     */
    private final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();

    // Stored achievement rows keyed by badge id
    private final Map unlockedById = new HashMap<>();

    private ThemeColors theme;
    private AdBannerHolder adController;
    private TextView countText;
    private TextView titleText;
    private TextView percentText;
    private CircularProgressView progressView;
    private TabLayout tabLayout;
    private AchievementsAdapter adapter;

    /**
     * Null until the first applyData. updateHeader only runs after it is set, and
     * onPremiumBannerClick checks for null.
     */
    private LevelProgress levelState;
    private ImageView levelIcon;
    private TextView levelText;
    private ImageView nextLevelIcon;
    private ProgressBar levelProgress;
    private TextView detailsLink;
    /**
     * Combined with each badge's active flag in updateList to decide which badges are pro-locked.
     */
    private boolean isPro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_achievements);
        // The banner holder is resumed, paused and released in the matching lifecycle callbacks.
        adController = AdBannerHolder.attach(this, findViewById(R.id.adContainer));

        SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Index 0 is used when no theme has been saved. showDetailDialog reads the same preference
        // again to choose the border.
        ColorTheme currentTheme = ColorTheme.fromIndex(appPreferences.getInt("theme", 0));
        theme = ThemeColors.forTheme(this, currentTheme);

        View root = findViewById(R.id.achievementsRoot);
        root.setBackgroundColor(theme.backgroundColor);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_settings_back);
        toolbar.setNavigationOnClickListener(v -> onBackClick(v));
        theme.applyToToolbar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.achievements_title);
        }

        // Header card
        final MaterialCardView headerCard = findViewById(R.id.achievementsHeaderCard);
        headerCard.setCardBackgroundColor(theme.cardBackground);
        countText = findViewById(R.id.achievementsCountText);
        countText.setTextColor(theme.primaryTextColor);
        titleText = findViewById(R.id.achievementsHeaderTitle);
        titleText.setTextColor(theme.secondaryTextColor);
        titleText.setText(R.string.achievements_tab_unlocked);
        percentText = findViewById(R.id.achievementsPercentText);
        percentText.setTextColor(theme.primaryTextColor);
        progressView = findViewById(R.id.achievementsProgressView);
        progressView.setProgressColor(theme.surfaceColor);
        progressView.setTrackColor(theme.iconColor);

        levelIcon = findViewById(R.id.achievementsLevelIcon);
        nextLevelIcon = findViewById(R.id.achievementsNextLevelIcon);
        levelProgress = findViewById(R.id.achievementsLevelProgress);
        levelProgress.setProgressTintList(ColorStateList.valueOf(theme.surfaceColor));
        levelProgress.setProgressBackgroundTintList(ColorStateList.valueOf(theme.iconColor));
        ((TextView) findViewById(R.id.achievementsLevelLabel)).setTextColor(theme.secondaryTextColor);
        levelText = findViewById(R.id.achievementsLevelText);
        levelText.setTextColor(theme.secondaryTextColor);
        detailsLink = findViewById(R.id.achievementsDetailsLink);
        detailsLink.setTextColor(theme.surfaceColor);
        detailsLink.setOnClickListener(view -> onUpgradeClick(view));
        findViewById(R.id.achievementsPremiumBanner).setOnClickListener(view -> onPremiumBannerClick(view));

        // Tabs
        tabLayout = findViewById(R.id.achievementsTabLayout);
        theme.applyToTabLayout(tabLayout);
        // Tab order fixes the positions updateList filters on: 0 all, 1 unlocked, 2 locked.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.achievements_tab_all));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.achievements_tab_unlocked));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.achievements_tab_locked));
        // The listener is added after the tabs, so only later selection changes call updateList.
        // It re-filters the cached map and does not query the database.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                updateList();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // RecyclerView
        adapter = new AchievementsAdapter(this, theme.primaryTextColor, theme.secondaryTextColor);
        RecyclerView recyclerView = findViewById(R.id.achievementsRecyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(adapter);
        // Change animations are turned off so the list refreshed by setItems, such as a badge
        // becoming seen, redraws in place without a crossfade.
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator)
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        adController.resume();
        // Runs on every resume, so returning from settings or the upgrade screen reloads units,
        // pro state and achievements.
        refresh();
    }

    @Override
    protected void onPause() {
        adController.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        adController.release();
        // Tasks already queued may still finish. A late loadData still posts to the UI thread, and
        // there the isFinishing check in applyData stops the view updates.
        backgroundExecutor.shutdown();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AchievementsAdapter.AchievementItem item) {
        Badge badge = item.badge;
        UnlockedAchievement unlocked = item.achievement;
        // Only an unlocked badge not yet seen triggers the write. Every other tap just opens the
        // dialog.
        if (item.isUnlocked() && !unlocked.isSeen()) {
            backgroundExecutor.execute(() -> markSeen(badge));
            // Replaces the cached row with a copy marked seen, keeping the date and progress. The
            // grid updates at once instead of waiting for the asynchronous database write and the
            // next reload.
            unlockedById.put(badge.id, new UnlockedAchievement(badge.id, unlocked.getUnlockedAt(), unlocked.getProgress(), true));
            updateList();
        }
        showDetailDialog(item);
    }

    private void refresh() {
        // Units are re-read so a change in settings is picked up on resume
        catalog = new AchievementCatalog(
                UnitSystem.fromPreferences(this));
        backgroundExecutor.execute(this::loadData);
    }

    /**
     * Runs on the background executor. Results are kept in locals and handed to the UI thread in
     * one runOnUiThread call, so fields are only written on the UI thread.
     */
    private void loadData() {
        // Evaluation runs before the read so that achievements earned since the last visit are
        // already in the returned rows.
        AchievementUpdater.evaluateAchievements(this);
        List rows =
                SkiDatabase.getInstance(AchievementsActivity.this).getAchievements();
        boolean isPro =
                FeatureFlags.isEnabled(AchievementsActivity.this,
                        FeatureFlags.ProFeature.PRO_ACHIEVEMENTS);
        LevelProgress levelProgress = LevelCalculator.calculate(AchievementsActivity.this);
        runOnUiThread(() -> applyData(rows, isPro, levelProgress));
    }

    private void applyData(List items, boolean isPro, LevelProgress levelProgress) {
        if (isFinishing())
            return;
        // Clearing first drops rows that no longer exist. The map is keyed by achievement id,
        // which updateList looks up with badge.id.
        unlockedById.clear();
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            UnlockedAchievement item = (UnlockedAchievement) iterator.next();
            unlockedById.put(item.getAchievementId(), item);
        }
        this.isPro = isPro;
        this.levelState = levelProgress;
        // The header needs levelState, which is set on the line above. The list uses the fresh map
        // and isPro.
        updateHeader();
        updateList();
        LevelBanner.show(AchievementsActivity.this, theme, levelProgress);
    }

    private void updateList() {
        int selectedTab = tabLayout.getSelectedTabPosition();
        List<AchievementsAdapter.AchievementItem> visible = new ArrayList<>();
        int unlocked = 0;
        // Iterates the whole catalog rather than the stored rows. A badge with no stored row gets
        // a null unlock.
        Iterator iterator = catalog.getBadges().iterator();
        while (iterator.hasNext()) {
            Badge badge = (Badge) iterator.next();
            UnlockedAchievement unlock = (UnlockedAchievement) unlockedById.get(badge.id);
            AchievementsAdapter.AchievementItem item = new AchievementsAdapter.AchievementItem(badge, unlock,
                    badge.active && !isPro);
            boolean isComplete = item.isUnlocked();
            // Counted across all badges before the tab filter, so the header shows the same
            // numbers on every tab.
            if (isComplete)
                unlocked++;
            // Tab 1 shows only unlocked badges, tab 2 only locked ones
            if ((selectedTab != 1 || isComplete) && (selectedTab != 2 || !isComplete))
                visible.add(item);
        }
        int total = catalog.getBadges().size();
        countText.setText(buildCountText(unlocked, total));
        // For example, 7 of 20 unlocked gives 0.35. The zero check keeps an empty catalog at 0
        // instead of 0/0, which is NaN in float.
        float progress = total == 0 ? 0.0F : ((float) unlocked / (float) total);
        progressView.setProgress(progress);
        // Floor, not round, so 19 of 20 shows 95% and 100% appears only when every badge is
        // unlocked.
        int percent = (int) Math.floor((progress * 100.0F));
        percentText.setText(percent + "%");
        adapter.setItems(visible);
    }

    private void updateHeader() {
        levelIcon.setImageResource(levelState.currentLevel.iconResId);
        // The fraction is scaled to the bar's maximum. For example, 0.42 with a max of 100 gives
        // 42.
        levelProgress.setProgress(Math.round(levelState.progress * levelProgress.getMax()));
        // No next level means the top level is reached, so the next-level icon is hidden.
        if (levelState.nextLevel == null) {
            nextLevelIcon.setVisibility(View.GONE);
            levelText.setText(R.string.level_max_reached);
        } else {
            nextLevelIcon.setVisibility(View.VISIBLE);
            nextLevelIcon.setImageResource(levelState.nextLevel.iconResId);
            // The checks run in priority order: a pro requirement first, then the required count,
            // then the generic encouragement text.
            if (levelState.proRequired) {
                levelText.setText(R.string.level_next_pro);
            } else if (levelState.showRequiredCount) {
                levelText.setText(
                        getResources().getQuantityString(
                                R.plurals.level_next_required,
                                levelState.nextLevel.requiredCount,
                                levelState.nextLevel.requiredCount));
            } else {
                levelText.setText(R.string.level_next_keep_going);
            }
        }
        // The link shows the plural locked-badge count and opens the upgrade flow. It is hidden
        // when nothing is locked.
        if (levelState.lockedCount > 0) {
            detailsLink.setText(
                    getResources().getQuantityString(
                            R.plurals.level_locked_badges,
                            levelState.lockedCount,
                            levelState.lockedCount));
            detailsLink.setVisibility(View.VISIBLE);
        } else {
            detailsLink.setVisibility(View.GONE);
        }
    }

    private void showDetailDialog(AchievementsAdapter.AchievementItem item) {
        final Badge badge = item.badge;
        final UnlockedAchievement unlocked = item.achievement;
        final boolean complete = item.isUnlocked();
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_achievement, null);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(this.theme.cardBackground);
        // Converts 16dp to pixels. At a density of 2.0 this is 32px.
        float radius = 16 * getResources().getDisplayMetrics().density;
        bg.setCornerRadius(radius);
        // Any theme other than NORMAL gets a 1dp white outline around the dialog card.
        if (ColorTheme.fromIndex(PreferenceManager.getDefaultSharedPreferences(this).getInt("theme", 0)) != ColorTheme.NORMAL)
            bg.setStroke((int) (1 * getResources().getDisplayMetrics().density),
                    Color.parseColor("#ffffff"));
        view.setBackground(bg);

        // Title
        TextView title = view.findViewById(R.id.achievementDialogTitle);
        title.setText(badge.titleRes);
        title.setTextColor(this.theme.primaryTextColor);

        // Icon
        ImageView icon = view.findViewById(R.id.achievementDialogIcon);
        icon.setImageResource(badge.iconRes);
        // Locked icons are grayscaled and drawn at 35% alpha. Unlocked icons clear the filter
        // explicitly.
        if (!complete)
            icon.setColorFilter(GRAYSCALE_FILTER);
        else
            icon.setColorFilter(null);
        icon.setAlpha(!complete ? 0.35F : 1.0F);

        // Description
        TextView desc = view.findViewById(R.id.achievementDialogDescription);
        desc.setText(badge.descriptionRes);
        desc.setTextColor(this.theme.primaryTextColor);

        // Status/date
        TextView status = view.findViewById(R.id.achievementDialogStatus);
        // The pro-only message takes precedence over both the unlock date and the progress text.
        if (item.isProLocked()) {
            status.setText(R.string.achievement_pro_only);
        } else if (complete) {
            // Uses the device's locale date format for the unlock time.
            String date = DateFormat.getDateFormat(this).format(unlocked.getUnlockedAt());
            status.setText(getString(R.string.achievement_unlocked_on, date));
        } else {
            // A badge with no stored row counts as 0 progress.
            float progress = (unlocked != null) ? unlocked.getProgress() : 0.0F;
            // Capped at 99 so a badge that is still locked never reads 100%, even when its stored
            // progress reaches 1.0.
            int percent = Math.min(99, (int) Math.floor((progress * 100.0F)));
            // Badges with a positive target also show a value such as 25 of 50. Badges with no
            // target show only the percent.
            if (badge.target > 0L) {
                // With a target of 50 and progress 0.5 this gives 25. Progress 1.0 would give 50,
                // which the cap lowers to 49.
                long value = Math.min(badge.target - 1L,
                        (long) Math.floor(progress * (float) badge.target));
                String progressValue = getString(badge.progressFormatRes, value, badge.target);
                status.setText(getString(R.string.achievement_progress_value, percent,
                        progressValue));
            } else {
                status.setText(getString(R.string.achievement_progress, percent));
            }
        }
        status.setTextColor(this.theme.secondaryTextColor);
        AlertDialog dialog = (new AlertDialog.Builder(this)).setView(view).create();
        TextView closeLink = view.findViewById(R.id.achievementDialogClose);
        closeLink.setTextColor(this.theme.surfaceColor);
        closeLink.setOnClickListener((v) -> dismissDialog(dialog, v));
        dialog.show();
        // Clearing the window background after show lets the rounded GradientDrawable set on the
        // view show without the dialog's default frame behind it.
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    private static void dismissDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * For 7 and 20 this builds "7 / 20". count marks where " / 20" starts, so only that part is
     * drawn at 55% size.
     */
    private CharSequence buildCountText(int unlocked, int total) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(String.valueOf(unlocked));
        int count = builder.length();
        builder.append(" / ").append(String.valueOf(total));
        builder.setSpan(new RelativeSizeSpan(0.55f), count, builder.length(), 33); // SPAN_EXCLUSIVE_EXCLUSIVE

        return builder;
    }

    /**
     * Called only on the background executor and persists the seen flag that onItemClick already
     * applied to the cached map.
     */
    private void markSeen(Badge badge) {
        SkiDatabase.getInstance(this).markAchievementSeen(badge.id);
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onPremiumBannerClick(View view) {
        // Does nothing before the first load and when the next level does not require pro.
        if (levelState != null && levelState.proRequired)
            FeatureFlags.openUpgrade(this);
    }

    private void onUpgradeClick(View view) {
        FeatureFlags.openUpgrade(this);
    }
}
