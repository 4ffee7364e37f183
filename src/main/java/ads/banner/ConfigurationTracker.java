package ads.banner;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;

import java.lang.ref.WeakReference;

/**
 * Keeps the last configuration the app saw and the activity that is being built, so the
 * banners can follow orientation and size changes.
 */
public final class ConfigurationTracker {
    private static WeakReference<Activity> current = new WeakReference<>(null);
    private static Configuration lastConfiguration;

    private ConfigurationTracker() {
    }

    public static void attach(Activity activity) {
        current = new WeakReference<>(activity);
    }

    public static void update(Application application, Configuration configuration) {
        lastConfiguration = new Configuration(configuration);
    }

    public static Activity getActivity() {
        return current.get();
    }

    public static Configuration getLastConfiguration() {
        return lastConfiguration;
    }
}
