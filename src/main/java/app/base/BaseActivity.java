package app.base;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.PreferenceManager;

import app.config.AppUtils;
import com.dranotia.skitracker.enums.ColorTheme;
import com.dranotia.skitracker.utils.SettingsPrefs;

/**
 * The base of the app's screens: BaseAdActivity with the colour theme the user chose,
 * applied before the layout is built and again whenever the screen asks for it.
 */
public class BaseActivity extends BaseAdActivity {

    @Override
    protected void initActivity(Bundle savedInstanceState, int featureFlags, int contentLayout, int features) {
        setTheme(SettingsPrefs.getThemeResId(this));
        super.initActivity(savedInstanceState, featureFlags, contentLayout, features);
        applyTheme(ColorTheme.fromIndex(PreferenceManager.getDefaultSharedPreferences(this).getInt("theme", 0)));
    }

    /** initActivityCompat under the name some screens use. */
    protected void setUpActivity(Bundle savedInstanceState, int featureFlags) {
        initActivityCompat(savedInstanceState, featureFlags);
    }

    /** Colours the system bars after the current theme; screens with their own bars override it. */
    public void applyTheme(ColorTheme theme) {
        TypedArray a = getTheme().obtainStyledAttributes(new int[]{androidx.appcompat.R.attr.colorPrimaryDark});
        int color = a.getColor(0, 0xFF000000);
        a.recycle();
        getWindow().setStatusBarColor(color);
        applyNavigationBarColor(this, color);
    }

    public static void applyNavigationBarColor(Activity activity, int color) {
        activity.getWindow().setNavigationBarColor(color);
    }

    /** The app's settings. */
    public SharedPreferences getSettings() {
        return AppUtils.getPreferences(this);
    }
}
