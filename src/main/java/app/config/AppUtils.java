package app.config;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;

import java.util.List;
import java.util.Locale;

/**
 * App-wide helpers: the one preferences file, network checks, background sound,
 * analytics switch, sharing and support links, and the store of purchase state
 * (one-time products, subscription, free full version) that the premium checks read.
 */
public final class AppUtils {

    private static final String KEY_ADBLOCK = "adblock_purchased";
    private static final String KEY_PREMIUM = "premium_purchased";
    private static final String KEY_PREMIUM_PROMO = "premium_promo_purchased";
    private static final String KEY_SUBSCRIPTION = "subscription_active";
    private static final String KEY_FREE_VERSION_TIME = "premium_free_version_time";
    private static final String KEY_ANALYTICS = "analytics_enabled";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_RATE_US = "rate_us_answer";
    private static final long FREE_VERSION_TIME = 2592000000L; // 30 days, as Settings.TIME_FOR_FREE_FULL_VERSION

    private static MediaPlayer sound;
    private static byte shownScreen = 127;

    private AppUtils() {
    }

    // ---- preferences: one file under every name the callers use

    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static SharedPreferences getPrefs(Context context) {
        return getPreferences(context);
    }

    public static SharedPreferences getAppPreferences(Context context) {
        return getPreferences(context);
    }

    // ---- purchase state, written only by the billing flows

    public static void setAdblockPurchased(Context context, boolean owned) {
        getPreferences(context).edit().putBoolean(KEY_ADBLOCK, owned).commit();
    }

    public static void setPremiumPurchased(Context context, boolean owned) {
        getPreferences(context).edit().putBoolean(KEY_PREMIUM, owned).commit();
    }

    public static void setPremiumPromoPurchased(Context context, boolean owned) {
        getPreferences(context).edit().putBoolean(KEY_PREMIUM_PROMO, owned).commit();
    }

    public static void setSubscriptionActive(Context context, boolean active) {
        getPreferences(context).edit().putBoolean(KEY_SUBSCRIPTION, active).commit();
    }

    public static void setFreeFullVersion(Context context, boolean enabled) {
        getPreferences(context).edit().putLong(KEY_FREE_VERSION_TIME, enabled ? System.currentTimeMillis() : 0L).commit();
    }

    private static boolean isFreeVersionRunning(Context context) {
        long start = getPreferences(context).getLong(KEY_FREE_VERSION_TIME, 0L);
        return start > 0L && System.currentTimeMillis() - start < FREE_VERSION_TIME;
    }

    /** The one-time "no ads" licence. */
    public static boolean isLicensed(Context context) {
        return getPreferences(context).getBoolean(KEY_ADBLOCK, false);
    }

    /** One-time premium purchase (regular or promo). */
    public static boolean isFullVersionPurchased(Context context) {
        SharedPreferences prefs = getPreferences(context);
        return prefs.getBoolean(KEY_PREMIUM, false) || prefs.getBoolean(KEY_PREMIUM_PROMO, false);
    }

    public static boolean isSubscribed(Context context) {
        return getPreferences(context).getBoolean(KEY_SUBSCRIPTION, false);
    }

    public static boolean isFullVersionSubscribed(Context context) {
        return isSubscribed(context);
    }

    /** Premium tier: a premium purchase or a running free full version. */
    public static boolean isPremiumActive(Context context) {
        return isFullVersionPurchased(context) || isFreeVersionRunning(context);
    }

    /** Pro tier: an active subscription. */
    public static boolean isProActive(Context context) {
        return isSubscribed(context);
    }

    public static boolean hasPremium(Context context) {
        return isPremiumActive(context) || isProActive(context);
    }

    /** No ads: any paid entitlement. */
    public static boolean isPremium(Context context) {
        return isLicensed(context) || hasPremium(context);
    }

    public static boolean hasAdFreeAccess(Context context) {
        return isPremium(context);
    }

    public static boolean isAppUnlocked(Context context) {
        return isPremium(context);
    }

    /** Subscribers pay instead of consenting to ads. */
    public static boolean isConsentExempt(Context context) {
        return isSubscribed(context);
    }

    /** GDPR applies unless the consent SDK stored otherwise. */
    public static boolean isConsentRequired(Context context) {
        return getPreferences(context).getInt("IABTCF_gdprApplies", 1) == 1;
    }

    public static void openPurchase(Activity activity) {
        activity.startActivity(new Intent().setClassName(activity, "com.dranotia.skitracker.pro.ProActivity"));
    }

    // ---- network

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null || cm.getActiveNetwork() == null) {
            return false;
        }
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    public static boolean isOnline(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isOnlineAvailable(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isEnabled(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null || cm.getActiveNetwork() == null) {
            return false;
        }
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    public static void openNetworkSettings(Activity activity) {
        try {
            activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }

    public static void showNoConnectionDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(android.R.string.httpErrorBadUrl)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> openNetworkSettings(activity))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static void showConnectionDialog(Activity activity) {
        showNoConnectionDialog(activity);
    }

    /** The network-state permission the connection checks above rest on. */
    public static boolean hasPermission(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Activity activity) {
        activity.requestPermissions(new String[]{Manifest.permission.ACCESS_NETWORK_STATE}, 0);
    }

    // ---- background sound of the activities

    public static void startSound(Context context) {
        if (sound != null && !sound.isPlaying()) {
            sound.start();
        }
    }

    public static void stopSound() {
        if (sound != null && sound.isPlaying()) {
            sound.pause();
        }
    }

    // ---- analytics switch

    public static boolean isAnalyticsEnabled(Context context, boolean defaultValue) {
        return getPreferences(context).getBoolean(KEY_ANALYTICS, defaultValue);
    }

    public static boolean isTrackingEnabled(Context context, boolean defaultValue) {
        return isAnalyticsEnabled(context, defaultValue);
    }

    public static void setTrackingEnabled(Context context, boolean enabled) {
        getPreferences(context).edit().putBoolean(KEY_ANALYTICS, enabled).commit();
    }

    // ---- misc

    public static String getLanguage(Context context) {
        return getPreferences(context).getString(KEY_LANGUAGE, Locale.getDefault().getLanguage());
    }

    public static void setLanguage(Context context, String language) {
        getPreferences(context).edit().putString(KEY_LANGUAGE, language).commit();
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isSummaryHidden(Context context) {
        return getPreferences(context).getBoolean("summary_hidden", false);
    }

    /** Counts calls under the key; true (and restarts) each time the count reaches the limit. */
    public static boolean isCounterReached(Context context, String key, int limit) {
        SharedPreferences prefs = getPreferences(context);
        int count = prefs.getInt(key, 0) + 1;
        boolean reached = count >= limit;
        prefs.edit().putInt(key, reached ? 0 : count).commit();
        return reached;
    }

    public static void setRateUsAnswer(Context context, int answer) {
        getPreferences(context).edit().putInt(KEY_RATE_US, answer).commit();
    }

    /** The alert screen now shown (127: none). */
    public static void notifyScreen(byte screen) {
        shownScreen = screen;
    }

    /** Keeps the user's answer to a prompt under its key. */
    public static void recordClick(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).commit();
    }

    public static boolean canGenerateRecommendations(Context context) {
        return isAnalyticsEnabled(context, true);
    }

    public static List<ApplicationInfo> getInstalledApplications(Context context, int flags) {
        return context.getPackageManager().getInstalledApplications(flags);
    }

    public static List<ApplicationInfo> getInstalledApps(Context context, int flags) {
        return getInstalledApplications(context, flags);
    }

    public static void shareAppLink(Activity activity, String appLabel, String appTitle, String promoUrl,
                                    String supportEmail, String companyName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, appLabel);
        intent.putExtra(Intent.EXTRA_TEXT, appTitle + " " + promoUrl);
        try {
            activity.startActivity(Intent.createChooser(intent, companyName));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /** Shares a text: mail apps get the mail title and text, the others the message. */
    public static void share(Activity activity, String dialogTitle, String message, String mailTitle, String mailMessage) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        mail.putExtra(Intent.EXTRA_SUBJECT, mailTitle);
        mail.putExtra(Intent.EXTRA_TEXT, mailMessage);
        Intent chooser = Intent.createChooser(intent, dialogTitle);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{mail});
        try {
            activity.startActivity(chooser);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    public static void sendFeedback(Activity activity, String brandName, String promoUrl, String shareLink,
                                    String marketUrl, String contactUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(contactUrl));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
