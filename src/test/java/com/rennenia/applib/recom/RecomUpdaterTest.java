package com.rennenia.applib.recom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import app.config.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import webstubs.RecomStub;

@RunWith(RobolectricTestRunner.class)
public class RecomUpdaterTest {

    private Application app;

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
}
