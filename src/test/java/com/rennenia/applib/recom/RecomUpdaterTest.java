package com.rennenia.applib.recom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;

import app.base.BaseActivity;

import app.config.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import webstubs.RecomStub;

@RunWith(RobolectricTestRunner.class)
public class RecomUpdaterTest {

    private Application app;

    /** A screen with recommendations on (feature 128). */
    public static class RecomScreen extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            initActivityCompat(savedInstanceState, 128);
            setContentView(new FrameLayout(this));
        }
    }

    @Before
    public void setUp() {
        System.setProperty("applib.recom.url", RecomStub.start() + "/recom/");
        // the report to the statistics server stays unsent
        ShadowPausedAsyncTask.overrideExecutor(r -> { });
        app = RuntimeEnvironment.getApplication();
    }

    private void install(String packageName, long firstInstallTime) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.firstInstallTime = firstInstallTime;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void recommendsTheMakersAppsClosestToTheUsersRecentApps() {
        install("org.example.gpslogger", 5000);
        install("org.example.cyclemaps", 4000);
        install("org.example.recipes", 3000);
        install("org.example.notes", 2000);
        install("org.example.weather", 1000);
        install("org.example.old", 1);
        // method 9: the five apps installed most recently
        AppUtils.getPreferences(app).edit().putInt("method", 9).commit();

        RecomUpdater updater = Robolectric.buildIntentService(RecomUpdater.class).create().get();
        updater.onHandleIntent(new Intent(app, RecomUpdater.class));

        // bike tracker 0.9*0.5 + 0.5*1.0, run tracker 0.4*1.0, solitaire nothing in common
        assertEquals("001002", AppUtils.getPreferences(app).getString("APPSFORYOULIST", ""));
        assertEquals(9, AppUtils.getPreferences(app).getInt("APPSFORYOUMETHOD", -1));
    }

    @Test
    public void aScreenStartsTheUpdaterWhenRecommendationsAreDue() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        // the server turned recommendations on (Feat bit 1)
        AppUtils.getPreferences(app).edit().putInt("Feat", 1).commit();

        Robolectric.buildActivity(RecomScreen.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(RecomUpdater.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // stamped: not due again within the day
        Robolectric.buildActivity(RecomScreen.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
