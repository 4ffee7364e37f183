package com.dranotia.skitracker;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;

import app.config.AppUtils;

import java.util.Locale;

/** The application: puts the language chosen in the settings on the app's resources. */
public class SkiApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        applyLanguage();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyLanguage();
    }

    public void applyLanguage() {
        Locale locale = new Locale(AppUtils.getLanguage(this));
        Locale.setDefault(locale);
        Resources res = getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}
