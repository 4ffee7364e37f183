package app.evdevik.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.enums.ColorTheme;
import com.dranotia.skitracker.myskilife.activities.AchievementsActivity;
import com.dranotia.skitracker.myskilife.activities.RecordsActivity;
import com.dranotia.skitracker.myskilife.activities.SeasonsActivity;
import com.dranotia.skitracker.myskilife.activities.SkiPassportActivity;
import com.dranotia.skitracker.myskilife.stats.AchievementsTest;
import com.dranotia.skitracker.myskilife.stats.SeasonCalculator;
import com.dranotia.skitracker.myskilife.stats.StatsLoader;

import app.core.ThemeColors;
import app.resort.model.MenuRow;
import app.resort.model.SeasonSummary;
import app.store.ResortRepository;
import storage.SkiDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

// The test binds the dashboard on its own (MySkiLifeActivity hosts it in the app: LauncherWaysInTest) to check its season card.
@RunWith(RobolectricTestRunner.class)
public class DashboardAdapterTest {

    @Test
    public void seasonCardShowsSavedSessionsAndRowsOpenTheirScreens() throws Exception {
        for (Class type : new Class[]{SkiDatabase.class, ResortRepository.class, StatsLoader.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        org.robolectric.android.controller.ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.MyLifeTheme);
        AppCompatActivity host = controller.setup().get();
        SkiDatabase database = SkiDatabase.getInstance(host);
        database.saveSkiSession(AchievementsTest.session(AchievementsTest.time(2024, Calendar.JANUARY, 15, 8),
                62f, 15000f, 900f, 6, 2500, 2300));
        database.saveSkiSession(AchievementsTest.session(AchievementsTest.time(2024, Calendar.JANUARY, 16, 9),
                48f, 12000f, 700f, 5, 2400, 2300));
        StatsLoader loader = StatsLoader.getInstance(host);
        boolean[] loaded = new boolean[1];
        loader.addListener(() -> loaded[0] = true);
        long until = System.currentTimeMillis() + 20000L;
        while (!loaded[0] && System.currentTimeMillis() < until) {
            Thread.sleep(20L);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(loaded[0]);
        SeasonSummary season = (SeasonSummary) SeasonCalculator.fromPreferences(host).buildSeasons(
                loader.getSessions(), loader.getRecords(), loader.getDayInfo()).get(0);

        List<MenuRow> rows = new ArrayList<>(Arrays.asList(
                new MenuRow(MenuRow.MenuRowType.SEASON, true),
                new MenuRow(MenuRow.MenuRowType.ACHIEVEMENTS, true),
                new MenuRow(MenuRow.MenuRowType.RECORDS, true),
                new MenuRow(MenuRow.MenuRowType.SKI_PASSPORT, true),
                new MenuRow(MenuRow.MenuRowType.PHOTOS, false)));
        Class[] screens = new Class[MenuRow.MenuRowType.values().length];
        screens[MenuRow.MenuRowType.SEASON.ordinal()] = SeasonsActivity.class;
        screens[MenuRow.MenuRowType.ACHIEVEMENTS.ordinal()] = AchievementsActivity.class;
        screens[MenuRow.MenuRowType.RECORDS.ordinal()] = RecordsActivity.class;
        screens[MenuRow.MenuRowType.SKI_PASSPORT.ordinal()] = SkiPassportActivity.class;
        DashboardAdapter adapter = new DashboardAdapter(host, rows, ThemeColors.forTheme(host, ColorTheme.NORMAL),
                new DashboardAdapter.DashboardListener() {
                    @Override
                    public void onRowClick(MenuRow.MenuRowType rowType) {
                        host.startActivity(new Intent(host, screens[rowType.ordinal()]));
                    }

                    @Override
                    public void onHeaderButtonClick() {
                    }

                    @Override
                    public void onFriendsClick() {
                    }

                    @Override
                    public void onRecordsClick() {
                        onRowClick(MenuRow.MenuRowType.RECORDS);
                    }

                    @Override
                    public void onStatsClick() {
                    }

                    @Override
                    public void onPassportClick() {
                        onRowClick(MenuRow.MenuRowType.SKI_PASSPORT);
                    }
                });
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(adapter);
        adapter.setSeasonSummary(season);
        adapter.updateRowSubtitle(MenuRow.MenuRowType.ACHIEVEMENTS, "3 / 40");
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 4000);

        View card = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("2", ((TextView) card.findViewById(R.id.stat1_tv)).getText().toString());
        assertEquals(host.getString(R.string.season) + " 2023/24",
                ((TextView) card.findViewById(R.id.dateTv)).getText().toString());
        card.findViewById(R.id.statsContainer).performClick();
        assertEquals(SeasonsActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        View achievements = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals(host.getString(R.string.achievements),
                ((TextView) achievements.findViewById(R.id.rowTitle)).getText().toString());
        assertEquals("3 / 40", ((TextView) achievements.findViewById(R.id.rowSubtitle)).getText().toString());
        achievements.findViewById(R.id.alphaView).performClick();
        assertEquals(AchievementsActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.alphaView).performClick();
        assertEquals(SkiPassportActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // a row not yet enabled says so and opens nothing
        View photos = list.findViewHolderForAdapterPosition(5).itemView;
        assertEquals(host.getString(R.string.soon), ((TextView) photos.findViewById(R.id.rowSubtitle)).getText().toString());
        photos.findViewById(R.id.alphaView).performClick();
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
