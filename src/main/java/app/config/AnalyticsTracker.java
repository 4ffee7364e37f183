package app.config;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Sends the app's events (category, action, label, value) to Firebase Analytics,
 * unless the user turned analytics off in the settings.
 */
public class AnalyticsTracker {

    private static AnalyticsTracker instance;

    private final Context context;
    private final FirebaseAnalytics analytics;

    private AnalyticsTracker(Context context) {
        this.context = context.getApplicationContext();
        this.analytics = FirebaseAnalytics.getInstance(this.context);
    }

    public static synchronized AnalyticsTracker getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsTracker(context);
        }
        return instance;
    }

    public void trackEvent(String category, String action, String label, long value) {
        if (!AppUtils.isAnalyticsEnabled(context, true)) {
            return;
        }
        Bundle params = new Bundle();
        params.putString("action", action);
        params.putString("label", label);
        params.putLong(FirebaseAnalytics.Param.VALUE, value);
        analytics.logEvent(toEventName(category), params);
    }

    public void sendEvent(String category, String action, String label, long value) {
        trackEvent(category, action, label, value);
    }

    /** A recommended-apps event; method is how the list was chosen. */
    public void trackRecommendation(int method, String action, String label, long value) {
        trackEvent("Recom_" + method, action, label, value);
    }

    // Firebase event names: letters, digits and underscores, at most 40 characters.
    private static String toEventName(String category) {
        String name = category.replaceAll("[^A-Za-z0-9_]", "_");
        return name.length() > 40 ? name.substring(0, 40) : name;
    }
}
