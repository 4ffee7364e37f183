package com.dranotia.skitracker.myskilife.activities;

import app.base.BaseActivity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.activities.MyProfileActivity;
import com.dranotia.skitracker.activities.MyProfileDataActivity;
import com.dranotia.skitracker.enums.ColorTheme;
import com.dranotia.skitracker.myskilife.stats.DataChangeListener;
import com.dranotia.skitracker.myskilife.stats.SeasonCalculator;
import com.dranotia.skitracker.myskilife.stats.StatsLoader;

import app.core.ThemeColors;
import app.evdevik.ui.DashboardAdapter;
import app.resort.model.MenuRow;
import app.resort.model.SeasonSummary;

import java.util.ArrayList;
import java.util.List;

/**
 * The My Ski Life hub: DashboardAdapter's profile header, season card and rows, each opening its screen.
 * FRIENDS has no screen and stays a "soon" row.
 */
public class MySkiLifeActivity extends BaseActivity implements DashboardAdapter.DashboardListener, DataChangeListener {

    private DashboardAdapter adapter;
    private StatsLoader statsLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_ski_life);
        ThemeColors colors = ThemeColors.forTheme(this,
                ColorTheme.fromIndex(PreferenceManager.getDefaultSharedPreferences(this).getInt("theme", 0)));

        List<MenuRow> rows = new ArrayList<>();
        for (MenuRow.MenuRowType type : MenuRow.MenuRowType.values()) {
            rows.add(new MenuRow(type, type != MenuRow.MenuRowType.FRIENDS));
        }
        adapter = new DashboardAdapter(this, rows, colors, this);
        GridLayoutManager layout = new GridLayoutManager(this, 2);
        layout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getSpanSize(position);
            }
        });
        RecyclerView list = findViewById(R.id.dashboard_list);
        list.setBackgroundColor(colors.backgroundColor);
        list.setLayoutManager(layout);
        list.setAdapter(adapter);

        // the loader tells the screen now if it has loaded, else once it has
        statsLoader = StatsLoader.getInstance(this);
        statsLoader.addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        statsLoader.removeListener(this);
    }

    /** The season card shows the latest season, or the one running now when there is none yet. */
    @Override
    public void onDataChanged() {
        SeasonCalculator seasons = SeasonCalculator.fromPreferences(this);
        List all = seasons.buildSeasons(statsLoader.getSessions(), statsLoader.getRecords(), statsLoader.getDayInfo());
        adapter.setSeasonSummary(all.isEmpty()
                ? seasons.getCurrentSeasonWith(statsLoader.getSessions(), statsLoader.getRecords(), statsLoader.getDayInfo())
                : (SeasonSummary) all.get(0));
    }

    private void open(Class<?> screen) {
        startActivity(new Intent(this, screen));
    }

    @Override
    public void onRowClick(MenuRow.MenuRowType rowType) {
        switch (rowType) {
            case SEASON:
                open(SeasonsActivity.class);
                break;
            case SKI_PASSPORT:
                open(SkiPassportActivity.class);
                break;
            case RECORDS:
                open(RecordsActivity.class);
                break;
            case ACHIEVEMENTS:
                open(AchievementsActivity.class);
                break;
            case PHOTOS:
                // the photo gallery is on the profile screen
                open(MyProfileActivity.class);
                break;
            default:
                break;
        }
    }

    /** "Edit profile" under the name. */
    @Override
    public void onHeaderButtonClick() {
        open(MyProfileDataActivity.class);
    }

    @Override
    public void onFriendsClick() {
    }

    @Override
    public void onRecordsClick() {
        open(RecordsActivity.class);
    }

    /** The avatar: the profile with its statistics. */
    @Override
    public void onStatsClick() {
        open(MyProfileActivity.class);
    }

    @Override
    public void onPassportClick() {
        open(SkiPassportActivity.class);
    }
}
