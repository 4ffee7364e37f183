package com.dranotia.skitracker.myskilife.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.enums.ColorTheme;
import com.dranotia.skitracker.enums.UnitSystem;
import com.dranotia.skitracker.myskilife.stats.AchievementCatalog;
import com.dranotia.skitracker.myskilife.stats.StatsLoader;
import com.dranotia.skitracker.myskilife.stats.VisitRecalculator;
import com.dranotia.skitracker.pro.ProActivity;
import com.google.android.material.tabs.TabLayout;

import app.core.ThemeColors;
import app.session.RoutePoint;
import app.session.SkiSession;
import app.store.ResortRepository;
import app.subscription.FeatureFlags;
import storage.SkiDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.AlertDialog;
import android.widget.Button;
import android.os.Environment;
import android.widget.EditText;

import app.store.Photo;
import com.dranotia.skitracker.myskilife.stats.PhotoImporter;
import com.github.chrisbanes.photoview.PhotoView;

import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.concurrent.ExecutorService;

@RunWith(RobolectricTestRunner.class)
public class MySkiLifeScreensTest {

    private Context context;
    private SkiDatabase database;

    @Before
    public void setUp() throws Exception {
        for (Class type : new Class[]{SkiDatabase.class, ResortRepository.class, StatsLoader.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // FileProvider keeps the share folders of the first context it saw; each test has its own
        Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map) cache.get(null)).clear();
        context = RuntimeEnvironment.getApplication();
        database = SkiDatabase.getInstance(context);
    }

    static long time(int year, int month, int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, hour, 0);
        return calendar.getTimeInMillis();
    }

    // A session in Zermatt: three fixes one minute apart, 200 m down
    private long saveZermatt(long id, float maxSpeed) {
        return saveAt(id, maxSpeed, 45.980, 7.75);
    }

    // A session at a resort: three fixes one minute apart, 200 m down, from the given start
    private long saveAt(long id, float maxSpeed, double lat, double lon) {
        List points = new ArrayList();
        for (int i = 0; i < 3; i++) {
            points.add(new RoutePoint(id, lat + i * 0.001, lon, id + i * 60000L, 2500 - i * 100, 20f, 40f, id, 0));
        }
        database.saveSkiSession(new SkiSession(id, "Day", "", 0, maxSpeed, 20f, 3000f, 1000f, 4000f, 3600000L,
                1800000L, 900000L, 900000L, 2500f, 1800f, null, 3, 2, 12, 0f, 0f, 0f, 0, 0L, points));
        return id;
    }

    // The screens load on background threads and post back to the main thread
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertTrue("screen never showed its data", condition.getAsBoolean());
    }

    private static List<String> texts(ViewGroup container, int id) {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            TextView view = container.getChildAt(i).findViewById(id);
            result.add(view.getText().toString());
        }
        return result;
    }

    @Test
    public void achievementsScreenShowsUnlockedAndLockedBadgesAndTheLevel() throws Exception {
        saveZermatt(time(2024, Calendar.JANUARY, 15, 10), 40f);
        saveZermatt(time(2024, Calendar.JANUARY, 16, 10), 50f);

        AchievementsActivity activity = Robolectric.buildActivity(AchievementsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.achievementsRecyclerView);
        TextView count = activity.findViewById(R.id.achievementsCountText);
        waitFor(() -> list.getAdapter().getItemCount() > 0 && !count.getText().toString().startsWith("0 "));

        int total = new AchievementCatalog(UnitSystem.fromPreferences(context)).getBadges().size();
        int unlocked = Integer.parseInt(count.getText().toString().split(" / ")[0]);
        assertEquals(unlocked + " / " + total, count.getText().toString());
        assertTrue(unlocked > 0 && unlocked < total);
        assertEquals(total, list.getAdapter().getItemCount());
        // the unlocked badges are stored
        assertTrue(database.getAchievements().size() >= unlocked);

        TabLayout tabs = activity.findViewById(R.id.achievementsTabLayout);
        tabs.getTabAt(1).select();
        assertEquals(unlocked, list.getAdapter().getItemCount());
        tabs.getTabAt(2).select();
        assertEquals(total - unlocked, list.getAdapter().getItemCount());

        assertNotNull(((ImageView) activity.findViewById(R.id.achievementsLevelIcon)).getDrawable());
        // level 1 of 0-49 points: the next one's threshold
        assertEquals("Next level at 50 points", ((TextView) activity.findViewById(R.id.achievementsLevelText)).getText().toString());
    }

    @Test
    public void recordsScreenShowsDayAndSeasonRecordsAndLocksProRecordsForFreeUsers() throws Exception {
        saveZermatt(time(2024, Calendar.JANUARY, 15, 10), 40f);
        long fastest = saveZermatt(time(2024, Calendar.JANUARY, 16, 10), 50f);

        RecordsActivity activity = Robolectric.buildActivity(RecordsActivity.class).setup().get();
        ViewGroup container = activity.findViewById(R.id.records_container);
        waitFor(() -> container.getChildCount() > 0);

        TabLayout tabs = activity.findViewById(R.id.records_period_tabs);
        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        List<String> dayTitles = texts(container, R.id.record_title);
        assertTrue(dayTitles.contains(activity.getString(R.string.record_top_speed)));
        assertTrue(!dayTitles.contains(activity.getString(R.string.record_most_ski_days_in_a_season)));

        // the top speed card opens the session it was set in
        for (int i = 0; i < container.getChildCount(); i++) {
            View card = container.getChildAt(i);
            TextView title = card.findViewById(R.id.record_title);
            if (title.getText().toString().equals(activity.getString(R.string.record_top_speed))) {
                card.findViewById(R.id.record_item_card).performClick();
            }
        }
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(fastest, detail.getLongExtra("sessionId", -1L));

        // the highest altitude of the days, as an altitude
        int highest = dayTitles.indexOf(activity.getString(R.string.record_highest_altitude));
        assertEquals("2 500 m", ((TextView) container.getChildAt(highest).findViewById(R.id.record_value)).getText().toString());

        // a Pro-only day record is shown locked to a free user
        int proIndex = dayTitles.indexOf(activity.getString(R.string.record_biggest_vertical_day));
        assertTrue(proIndex >= 0);
        assertEquals(View.VISIBLE, container.getChildAt(proIndex).findViewById(R.id.record_lock).getVisibility());

        tabs.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        List<String> seasonTitles = texts(container, R.id.record_title);
        assertTrue(seasonTitles.contains(activity.getString(R.string.record_most_ski_days_in_a_season)));
        assertTrue(!seasonTitles.contains(activity.getString(R.string.record_top_speed)));
        int days = seasonTitles.indexOf(activity.getString(R.string.record_most_ski_days_in_a_season));
        assertEquals(activity.getString(R.string.record_value_days, 2),
                ((TextView) container.getChildAt(days).findViewById(R.id.record_value)).getText().toString());

        // a Pro user set by the billing call sees it open
        FeatureFlags.setProStatus(context, true);
        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(container.getChildCount() > 0);
        for (int i = 0; i < container.getChildCount(); i++) {
            assertEquals(View.GONE, container.getChildAt(i).findViewById(R.id.record_lock).getVisibility());
        }
    }

    @Test
    public void seasonsScreenComparesSeasonsLocksOlderOnesAndSharesTheSeasonImage() throws Exception {
        saveZermatt(time(2024, Calendar.JANUARY, 15, 10), 40f);
        saveZermatt(time(2024, Calendar.JANUARY, 16, 10), 50f);
        saveZermatt(time(2023, Calendar.JANUARY, 15, 10), 30f);
        saveZermatt(time(2022, Calendar.JANUARY, 15, 10), 30f);

        SeasonsActivity activity = Robolectric.buildActivity(SeasonsActivity.class).setup().get();
        ViewGroup stats = activity.findViewById(R.id.stats_container);
        waitFor(() -> stats.getChildCount() > 0);
        List<String> values = texts(stats, R.id.value_view);
        assertEquals("2", values.get(0)); // skiing days of the newest season
        assertEquals("2", values.get(5)); // sessions

        // the season share image
        shadowOf(activity).clickMenuItem(R.id.action_export_image);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(image);
        assertTrue(context.getContentResolver().openInputStream(image).read() >= 0);

        // free: the comparison asks for the upgrade, the season two back is locked
        View lock = activity.findViewById(R.id.lock_overlay);
        activity.findViewById(R.id.compare_card).performClick();
        assertEquals(ProActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.nav_next).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, lock.getVisibility());
        activity.findViewById(R.id.nav_next).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, lock.getVisibility());

        // Pro (set by the billing call): open, and the comparison screen opens
        FeatureFlags.setProStatus(context, true);
        activity.findViewById(R.id.nav_prev).performClick();
        activity.findViewById(R.id.nav_next).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, lock.getVisibility());
        activity.findViewById(R.id.compare_card).performClick();
        Intent compare = shadowOf(activity).getNextStartedActivity();
        assertEquals(SeasonComparisonActivity.class.getName(), compare.getComponent().getClassName());

        SeasonComparisonActivity comparison = Robolectric.buildActivity(SeasonComparisonActivity.class, compare).setup().get();
        ViewGroup rows = comparison.findViewById(R.id.comparison_container);
        waitFor(() -> rows.getChildCount() > 0);
        assertEquals("2", texts(rows, R.id.value_current).get(1));
        assertEquals("1", texts(rows, R.id.value_previous).get(1));
    }

    @Test
    public void resortDetailScreenShowsTheDaysAtTheResort() throws Exception {
        long first = saveZermatt(time(2024, Calendar.JANUARY, 15, 10), 40f);
        saveZermatt(time(2024, Calendar.JANUARY, 16, 10), 50f);
        VisitRecalculator.recalculateAll(context);

        Intent intent = new Intent(context, ResortDetailActivity.class).putExtra("extra_resort_id", 1L);
        ResortDetailActivity activity = Robolectric.buildActivity(ResortDetailActivity.class, intent).setup().get();
        ViewGroup days = activity.findViewById(R.id.resort_detail_day_container);
        waitFor(() -> days.getChildCount() == 2);
        assertEquals("Zermatt", activity.getSupportActionBar().getTitle().toString());
        ViewGroup stats = activity.findViewById(R.id.resort_detail_stats_container);
        assertEquals("2", texts(stats, R.id.resort_stat_value).get(0));
        // the vertical of both days
        assertEquals(activity.getString(R.string.label_vertical), texts(stats, R.id.resort_stat_title).get(1));
        assertEquals("0.4 km", texts(stats, R.id.resort_stat_value).get(1));
        assertNotNull(first);
    }

    @Test
    public void skiPassportListsVisitedResortsAndKeepsFavouritesOnlyForProUsers() throws Exception {
        saveZermatt(time(2024, Calendar.JANUARY, 15, 10), 40f);
        VisitRecalculator.recalculateAll(context);

        SkiPassportActivity activity = Robolectric.buildActivity(SkiPassportActivity.class).setup().get();
        TextView resortCount = activity.findViewById(R.id.resort_count);
        waitFor(() -> "1".equals(resortCount.getText().toString()));
        RecyclerView list = activity.findViewById(R.id.resort_list);
        assertEquals(1, list.getAdapter().getItemCount());

        com.dranotia.skitracker.myskilife.stats.ResortSummarizer.ResortSummary zermatt =
                new com.dranotia.skitracker.myskilife.stats.ResortSummarizer.ResortSummary(1L, "Zermatt", "", null);
        activity.onFavoriteChanged(zermatt, true);
        assertEquals(ProActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(database.getResortFavourites().isEmpty());

        FeatureFlags.setProStatus(context, true);
        activity.onFavoriteChanged(zermatt, true);
        waitFor(() -> database.getResortFavourites().size() == 1);
    }

    @Test
    public void skiPassportLeavesTheMostRecentResortOpenToFreeUsers() throws Exception {
        saveZermatt(time(2024, Calendar.JANUARY, 15, 10), 40f);
        saveZermatt(time(2024, Calendar.JANUARY, 16, 10), 40f);
        saveAt(time(2024, Calendar.FEBRUARY, 2, 10), 40f, 47.130, 10.25); // St. Anton, one day, the latest
        VisitRecalculator.recalculateAll(context);

        SkiPassportActivity activity = Robolectric.buildActivity(SkiPassportActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.resort_list);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.passport_lock_overlay).getVisibility());

        // the first row, above the lock, opens
        list.getChildAt(0).findViewById(R.id.fav_item_card).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResortDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(2L, open.getLongExtra("extra_resort_id", -1));
        // the row under the lock asks for the upgrade
        list.getChildAt(1).findViewById(R.id.fav_item_card).performClick();
        assertEquals(ProActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    // A JPEG with an EXIF block: the capture time and a GPS position (whole degrees)
    private static byte[] jpegWithExif(String dateTime, int latDegrees, int lonDegrees) {
        ByteBuffer tiff = ByteBuffer.allocate(256).order(ByteOrder.LITTLE_ENDIAN);
        tiff.put(new byte[]{'I', 'I', 42, 0}).putInt(8);
        // IFD0 at 8: DateTime, GPS IFD pointer
        tiff.putShort((short) 2);
        tiff.putShort((short) 0x0132).putShort((short) 2).putInt(20).putInt(100);
        tiff.putShort((short) 0x8825).putShort((short) 4).putInt(1).putInt(130);
        tiff.putInt(0);
        tiff.position(100);
        tiff.put(dateTime.getBytes(StandardCharsets.US_ASCII)).put((byte) 0);
        // GPS IFD at 130
        tiff.position(130);
        tiff.putShort((short) 4);
        tiff.putShort((short) 1).putShort((short) 2).putInt(2).put(new byte[]{'N', 0, 0, 0});
        tiff.putShort((short) 2).putShort((short) 5).putInt(3).putInt(200);
        tiff.putShort((short) 3).putShort((short) 2).putInt(2).put(new byte[]{'E', 0, 0, 0});
        tiff.putShort((short) 4).putShort((short) 5).putInt(3).putInt(224);
        tiff.putInt(0);
        tiff.position(200);
        tiff.putInt(latDegrees).putInt(1).putInt(0).putInt(1).putInt(0).putInt(1);
        tiff.putInt(lonDegrees).putInt(1).putInt(0).putInt(1).putInt(0).putInt(1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0xFF);
        out.write(0xD8);
        out.write(0xFF);
        out.write(0xE1);
        int length = 2 + 6 + 248;
        out.write(length >> 8);
        out.write(length & 0xFF);
        out.write("Exif\0\0".getBytes(StandardCharsets.US_ASCII), 0, 6);
        out.write(tiff.array(), 0, 248);
        // the picture itself, a small grey JPEG made on the JVM, after its own start marker
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 48,
                    java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", picture);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        out.write(picture.toByteArray(), 2, picture.size() - 2);
        return out.toByteArray();
    }

    @Test
    public void photosAreImportedCaptionedGivenAResortOpenedFullScreenAndShared() throws Exception {
        saveZermatt(time(2024, Calendar.JANUARY, 15, 10), 40f);
        VisitRecalculator.recalculateAll(context);
        File folder = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "ski");
        folder.mkdirs();
        File file = new File(folder, "run.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpegWithExif("2024:01:15 11:30:00", 45, 7));
        }

        PhotoImporter.importPhotos(context);
        PhotoImporter.importPhotos(context);
        List photos = database.getAllPhotos();
        assertEquals(1, photos.size());
        Photo photo = (Photo) photos.get(0);
        assertEquals(time(2024, Calendar.JANUARY, 15, 11) + 30 * 60000L, photo.getTimestamp());
        assertEquals(45.0, photo.getLat(), 1e-6);
        assertEquals(7.0, photo.getLon(), 1e-6);

        Intent intent = new Intent(context, PhotoDetailActivity.class).putExtra("extra_photo_id", photo.getPhotoId());
        ActivityController<PhotoDetailActivity> detail = Robolectric.buildActivity(PhotoDetailActivity.class, intent).setup();
        PhotoDetailActivity activity = detail.get();
        TextView date = activity.findViewById(R.id.txtPhotoDate);
        waitFor(() -> date.getText().length() > 0);

        // caption
        ((EditText) activity.findViewById(R.id.edtPhotoNote)).setText("First run");
        waitFor(() -> "First run".equals(database.getPhoto(photo.getPhotoId()).getCaption()));

        // resort
        activity.findViewById(R.id.photoSessionRow).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(picker).clickOnItem(1);
        waitFor(() -> Long.valueOf(1L).equals(database.getPhoto(photo.getPhotoId()).getResortId()));
        assertEquals("Zermatt", ((TextView) activity.findViewById(R.id.txtPhotoPlace)).getText().toString());

        // full screen
        activity.findViewById(R.id.imgDetailPhoto).performClick();
        Intent full = shadowOf(activity).getNextStartedActivity();
        assertEquals(file.getAbsolutePath(), full.getStringExtra("extra_path"));
        ActivityController<PhotoFullscreenActivity> fullController = Robolectric.buildActivity(PhotoFullscreenActivity.class, full).setup();
        PhotoFullscreenActivity fullscreen = fullController.get();
        PhotoView photoView = fullscreen.findViewById(R.id.imgFullPhoto);
        waitFor(() -> photoView.getDrawable() != null);

        // share, with the caption
        shadowOf(activity).clickMenuItem(R.id.action_share);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("First run", share.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

        // delete, confirmed with the button in the theme's accent colour
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        Button delete = ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(ThemeColors.forTheme(activity, ColorTheme.NORMAL).accentColor, delete.getCurrentTextColor());
        delete.performClick();
        waitFor(() -> !file.exists());
        assertTrue(database.getAllPhotos().isEmpty());

        // closed, the screens end their loading threads
        fullController.pause().stop().destroy();
        detail.pause().stop().destroy();
        assertTrue(((ExecutorService) ReflectionHelpers.getField(fullscreen, "executor")).isShutdown());
        assertTrue(((ExecutorService) ReflectionHelpers.getField(activity, "executor")).isShutdown());
    }
}
