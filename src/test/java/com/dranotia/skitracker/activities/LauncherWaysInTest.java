package com.dranotia.skitracker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.config.AppUtils;
import app.dialog.AppsDialog;
import app.recommend.RecommendationSyncTask;
import app.resources.IdRes;
import app.store.Photo;
import app.store.ResortRepository;
import com.dranotia.skitracker.R;
import com.dranotia.skitracker.myskilife.activities.AchievementsActivity;
import com.dranotia.skitracker.myskilife.activities.MySkiLifeActivity;
import com.dranotia.skitracker.myskilife.activities.PhotoDetailActivity;
import com.dranotia.skitracker.myskilife.activities.RecordsActivity;
import com.dranotia.skitracker.myskilife.activities.SeasonsActivity;
import com.dranotia.skitracker.myskilife.activities.SkiPassportActivity;
import com.dranotia.skitracker.myskilife.stats.StatsLoader;
import com.dranotia.skitracker.pro.ProActivity;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.StandInAds;
import com.google.android.ump.StandInConsent;
import storage.SkiDatabase;
import webstubs.AppsStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The ways from the launcher into the screens nothing else opens: its side menu, My Ski Life and on. */
@RunWith(RobolectricTestRunner.class)
public class LauncherWaysInTest {

    @Before
    public void setUp() throws Exception {
        for (Class type : new Class[]{SkiDatabase.class, ResortRepository.class, StatsLoader.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        StandInAds.reset();
        StandInConsent.reset();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The next screen started, the launcher's map page's permission requests left out. */
    private static Intent nextScreen(Activity from) {
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    /** The screen a click started, asserted to be of this type. */
    private static Intent started(Activity from, Class<? extends Activity> type) {
        Intent intent = nextScreen(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Clicks the side menu's entry with this title. */
    private static void clickMenu(MainActivity main, int titleRes) {
        ListView menu = main.findViewById(IdRes.sideMenuList);
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView title = menu.getChildAt(i).findViewById(R.id.base_side_menu_item_title);
            if (title != null && title.getText().toString().equals(main.getString(titleRes))) {
                title.performClick();
                return;
            }
        }
        throw new AssertionError("no side menu entry " + main.getString(titleRes));
    }

    /** My Ski Life, opened from the launcher's side menu, with all its rows laid out. */
    private static MySkiLifeActivity openMySkiLife() {
        MainActivity main = open(MainActivity.class, null);
        clickMenu(main, R.string.my_ski_life);
        MySkiLifeActivity mySkiLife = open(MySkiLifeActivity.class, started(main, MySkiLifeActivity.class));
        layOut(mySkiLife.findViewById(R.id.dashboard_list), 800, 4000);
        return mySkiLife;
    }

    private static View row(MySkiLifeActivity mySkiLife, int position) {
        RecyclerView list = mySkiLife.findViewById(R.id.dashboard_list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void layOut(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    @Test
    public void sideMenuOpensMySkiLifeAndSettings() {
        MainActivity main = open(MainActivity.class, null);
        clickMenu(main, R.string.my_ski_life);
        started(main, MySkiLifeActivity.class);
        clickMenu(main, R.string.settings);
        started(main, SettingsActivity.class);
    }

    @Test
    public void mySkiLifeRowsAndHeaderOpenTheScreensTheyName() {
        MySkiLifeActivity mySkiLife = openMySkiLife();
        // the header, the season card, four rows two by two, the friends card
        row(mySkiLife, 1).findViewById(R.id.statsContainer).performClick();
        started(mySkiLife, SeasonsActivity.class);
        int[] titles = {R.string.passport, R.string.records, R.string.achievements, R.string.photos};
        Class[] screens = {SkiPassportActivity.class, RecordsActivity.class, AchievementsActivity.class, MyProfileActivity.class};
        for (int i = 0; i < titles.length; i++) {
            View row = row(mySkiLife, 2 + i);
            assertEquals(mySkiLife.getString(titles[i]), ((TextView) row.findViewById(R.id.rowTitle)).getText().toString());
            row.findViewById(R.id.alphaView).performClick();
            started(mySkiLife, screens[i]);
        }
        row(mySkiLife, 6).findViewById(R.id.friendsCard).performClick();
        assertNull(nextScreen(mySkiLife));

        View header = row(mySkiLife, 0);
        header.findViewById(R.id.actionText).performClick();
        started(mySkiLife, MyProfileDataActivity.class);
        header.findViewById(R.id.headerAvatar).performClick();
        started(mySkiLife, MyProfileActivity.class);
        header.findViewById(R.id.nameText).performClick();
        started(mySkiLife, SkiPassportActivity.class);
        header.findViewById(R.id.shareButton).performClick();
        started(mySkiLife, RecordsActivity.class);
        header.findViewById(R.id.settingsButton).performClick();
        assertNull(nextScreen(mySkiLife));
    }

    @Test
    public void settingsAndTheProScreenShowTheirRows() {
        MainActivity main = open(MainActivity.class, null);
        clickMenu(main, R.string.settings);
        SettingsActivity settings = open(SettingsActivity.class, started(main, SettingsActivity.class));
        // on a phone-sized window, as the start's picture
        layOut(settings.getWindow().getDecorView(), 1080, 2160);
        View altitude = settings.findViewById(R.id.settings_data_altitude_check);
        assertTrue(settings.findViewById(IdRes.contentRoot).getHeight() > 2000);
        assertTrue(altitude.getHeight() > 0);

        // a free user's tick on a Pro data field opens the Pro screen
        altitude.performClick();
        Intent upgrade = started(settings, ProActivity.class);
        ProActivity pro = open(ProActivity.class, upgrade);
        layOut(pro.getWindow().getDecorView(), 1080, 2160);
        assertTrue(pro.findViewById(IdRes.contentRoot).getHeight() > 2000);
        assertTrue(pro.findViewById(R.id.txtHeaderMain).getHeight() > 0);
    }

    @Test
    public void aGalleryPhotoOpensItsDetail() throws Exception {
        File folder = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                RuntimeEnvironment.getApplication().getString(R.string.file_name));
        folder.mkdirs();
        File picture = new File(folder, "summit.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        MySkiLifeActivity mySkiLife = openMySkiLife();
        row(mySkiLife, 5).findViewById(R.id.alphaView).performClick();
        MyProfileActivity profile = open(MyProfileActivity.class, started(mySkiLife, MyProfileActivity.class));
        RecyclerView gallery = profile.findViewById(R.id.profile_gallery_recycler_view);
        layOut(gallery, 800, 400);
        gallery.getChildAt(0).performClick();

        Intent detail = started(profile, PhotoDetailActivity.class);
        Photo photo = SkiDatabase.getInstance(profile).getPhoto(detail.getLongExtra("extra_photo_id", -1L));
        assertEquals(picture.getAbsolutePath(), photo.getPath());
        assertFalse(open(PhotoDetailActivity.class, detail).isFinishing());
    }

    @Test
    public void aFreeUsersFirstStartAsksConsentBeforeTheBannerAndKeepsARefusal() {
        ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class).create();
        View consent = start.get().findViewById(IdRes.consent_container);
        // what the consent panel showed when a banner came into its slot
        List<Integer> consentAtBanner = new ArrayList<>();
        ((ViewGroup) start.get().findViewById(IdRes.adContainer)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                if (child instanceof AdView) consentAtBanner.add(consent.getVisibility());
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        MainActivity main = start.start().postCreate(null).resume().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, consent.getVisibility());
        assertEquals(View.VISIBLE, (int) consentAtBanner.get(0));

        // continue, then the consent form, where the user refuses
        main.findViewById(IdRes.consent_primary_button).performClick();
        main.findViewById(IdRes.consent_primary_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getBannerAd().hasRefusedConsent());

        MainActivity next = open(MainActivity.class, null);
        assertTrue(next.getBannerAd().hasRefusedConsent());
        assertEquals(View.VISIBLE, next.findViewById(IdRes.consent_container).getVisibility());
    }

    @Test
    public void theAppsServersAnswerTurnsOnTheExitDialog() throws Exception {
        System.setProperty("applib.apps.url", AppsStub.start() + "/");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
        MainActivity main = open(MainActivity.class, null);
        // the launcher syncs with the apps server shortly after it shows
        for (int i = 0; i < 300 && (AppUtils.getPrefs(main).getInt("Feat", 0) == 0 || RecommendationSyncTask.isRunning()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(14, AppUtils.getPrefs(main).getInt("Feat", 0));
        shadowOf(Looper.getMainLooper()).idle();

        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AppsDialog);
        assertFalse(main.isFinishing());
    }
}
