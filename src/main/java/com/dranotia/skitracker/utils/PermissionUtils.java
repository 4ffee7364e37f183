package com.dranotia.skitracker.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.config.AppUtils;
import dialogs.PowerSaverDialog;

/**
 * Utility class for permission-related checks.
 */
public abstract class PermissionUtils {

    /**
     * The startup-manager activity class is chosen by SDK level when the class loads: one name
     * from API 28, another below.
     */
    public static final Intent huaweiStartupIntent = new Intent().setComponent(new ComponentName("com.huawei.systemmanager",
            Build.VERSION.SDK_INT >= 28 ? "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity" : "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity"));
    public static final Intent huaweiProtectIntent = new Intent().setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
    private static final Intent[] huaweiIntents = new Intent[]{huaweiStartupIntent, huaweiProtectIntent};
    /**
     * Changing this key makes resetHideWarning run once more on every install.
     */
    public static String resetHideWarningKey = "ResetHideWarning_v1_5";

    /**
     * Clears both hide-warning flags if background location permission is not granted.
     * The reset key is always written afterwards, so this runs only once.
     */
    public static void resetHideWarning(Context context) {
        boolean alreadyReset = AppUtils.getPreferences(context).getBoolean(resetHideWarningKey, false);
        if (alreadyReset) return;
        if (!hasBackgroundLocation(context)) {
            // Clear both hide-warning flags
            AppUtils.getPreferences(context).edit()
                    .putBoolean(PowerSaverDialog.prefDontShowAgain, false)
                    .putBoolean(PowerSaverDialog.prefHideWarning, false)
                    .commit();
        }
        // Written whether or not the flags were cleared, so later loss of the permission never
        // clears them again. commit writes synchronously.
        AppUtils.getPreferences(context).edit().putBoolean(resetHideWarningKey, true).commit();
    }


    /**
     * Checks if the "Allow all the time" background location permission is granted.
     * On API level 29 and below this always returns true.
     *
     * @return true if background location permission is granted (or not applicable)
     */
    public static boolean hasBackgroundLocation(Context context) {
        boolean isAndroid11OrNewer = Build.VERSION.SDK_INT > Build.VERSION_CODES.Q;
        if (!isAndroid11OrNewer) {
            return true;
        } else {
            // Q is API 29, so this runtime check applies only from API 30.
            return ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION
            ) == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Checks if the "Allow all the time" background location permission is not granted.
     * Inverse of hasBackgroundLocation for clearer usage.
     *
     * @return true if background location permission is NOT granted
     */
    public static boolean lacksBackgroundLocation(Context context) {
        return !hasBackgroundLocation(context);
    }


    /**
     * Checks if the notification permission is granted.
     * On API level 32 and below, notifications are granted by default.
     *
     * @return true if notification permission is granted
     */
    public static boolean hasNotificationPermission(Context context) {
        // POST_NOTIFICATIONS is a runtime permission only from API 33.
        if (Build.VERSION.SDK_INT < 33) {
            return true;
        } else {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Returns true when the notification permission was requested before, is still not granted,
     * and the system no longer shows a rationale for it.
     */
    public static boolean isNotificationPermanentlyDenied(Activity activity) {
        // Before any request and after a permanent denial, shouldShowRequestPermissionRationale
        // both return false. The stored "NotificationPermissionRequested" flag tells the two
        // apart.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && !hasNotificationPermission(activity)
                && AppUtils.getPreferences(activity).getBoolean("NotificationPermissionRequested",
                false)
                && !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.POST_NOTIFICATIONS);
    }

    public static void markNotificationRequested(Context context) {
        // Must be called when the request is issued, or isNotificationPermanentlyDenied never
        // returns true. The key must match the one read there. apply writes asynchronously.
        AppUtils.getPreferences(context).edit()
                .putBoolean("NotificationPermissionRequested", true)
                .apply();
    }

    public static boolean shouldRequestNotification(Activity activity) {
        // Also true before the first request, when the permission has never been asked for.
        return !hasNotificationPermission(activity) && !isNotificationPermanentlyDenied(activity);
    }

    public static boolean shouldShowBackgroundLocation(Context context) {
        // Hidden by prefDontShowAgain. shouldShowBackgroundPrompt uses prefHideWarning instead.
        return shouldShowBatteryWarning(context) && !AppUtils.getPreferences(context).getBoolean(PowerSaverDialog.prefDontShowAgain, false);
    }

    public static boolean shouldShowBackgroundPrompt(Context context) {
        // A missing notification permission also triggers this prompt, even when no battery
        // warning applies.
        return (shouldShowBatteryWarning(context) || !hasNotificationPermission(context)) && !AppUtils.getPreferences(context).getBoolean(PowerSaverDialog.prefHideWarning, false);
    }

    /**
     * Checks if the app is ignoring battery optimizations.
     *
     * @return true if app is exempt from battery optimizations (desired state)
     */
    public static boolean isIgnoringBatteryOptimizations(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        String packageName = context.getPackageName();
        // With no PowerManager, the app counts as not exempt.
        return powerManager != null && powerManager.isIgnoringBatteryOptimizations(packageName);
    }

    /**
     * Checks if battery optimization settings can be opened.
     *
     * @return true if Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS is available on this device
     */
    public static boolean canOpenBatterySettings(Context context) {
        final Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, the ones
        // startActivity would launch.
        return canResolveIntent(context, intent);
    }

    /**
     * Checks if battery saver settings activity is available on this device.
     *
     * @return true if Settings.ACTION_BATTERY_SAVER_SETTINGS can be resolved
     */
    public static boolean canOpenBatterySaverSettings(Context context) {
        return canResolveIntent(context, new Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS));
    }

    /**
     * Checks if Huawei battery manager settings can be opened.
     *
     * @return true if any Huawei-specific battery manager intent can be resolved
     */
    public static boolean canOpenHuaweiSettings(Context context) {
        // True as soon as either Huawei activity resolves.
        for (Intent intent : huaweiIntents) {
            if (canResolveIntent(context, intent)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Determines if the battery optimization warning should be shown to the user.
     * Returns true if ANY of these conditions are met:
     * - App is NOT ignoring battery optimizations AND battery settings are accessible, OR
     * - Huawei-specific battery settings are available, OR
     * - Background location permission is NOT granted
     *
     * @return true if the warning should be displayed
     */

    public static boolean shouldShowBatteryWarning(Context context) {
        // On a device where a Huawei activity resolves, this stays true even once the app is
        // exempt and has background location.
        return (canOpenBatterySettings(context) && !isIgnoringBatteryOptimizations(context))
                || canOpenHuaweiSettings(context)
                || !hasBackgroundLocation(context);
    }

    /**
     * Checks if power saver/battery saver mode is currently enabled.
     *
     * @return true if power save mode is active on the device
     */
    public static boolean isPowerSaveMode(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager != null && powerManager.isPowerSaveMode();
    }

    /**
     * Returns a bitmask describing which permission/battery warnings should be shown
     * to the user.
     *
     * @return 1 for missing background location (API 33+), 2 for not ignoring battery
     * optimizations, 4 for power save mode, OR-ed together; 0 if all OK
     */
    public static int getWarningFlags(Context context) {
        int flags = 0;
        // Bit 0 is checked only from API 33, while hasBackgroundLocation checks from API 30. A
        // value of 6 means not exempt plus power save mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            flags |= 1 << 0; // NO_BACKGROUND_LOCATION
        }
        if (canOpenBatterySettings(context) && !isIgnoringBatteryOptimizations(context)) {
            flags |= 1 << 1; // NOT_IGNORING_BATTERY
        }
        if (isPowerSaveMode(context)) {
            flags |= 1 << 2; // POWER_SAVE_MODE
        }
        return flags;
    }

    /**
     * Opens the battery optimization settings if the settings activity is available.
     *
     * @param context Activity or Fragment context
     * @return always false
     */
    public static boolean openBatterySettings(Context context) {
        final Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        if (canResolveIntent(context, intent)) {
            context.startActivity(intent);
        }
        return false;
    }

    /**
     * Opens the battery saver/power-saving mode settings.
     * Safely handles a missing settings activity.
     *
     * @param context Activity or Fragment context
     * @return true if settings were opened, false otherwise
     */
    public static boolean openBatterySaverSettings(Context context) {
        if (canOpenBatterySaverSettings(context)) {
            context.startActivity(new Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS));
            return true;
        }

        return false;
    }

    /**
     * Does nothing when no activity resolves, which avoids ActivityNotFoundException.
     */
    public static void startIfResolvable(Context context, Intent intent) {
        if (canResolveIntent(context, intent)) {
            context.startActivity(intent);
        }
    }

    public static boolean canResolveIntent(Context context, Intent intent) {
        return context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
    }

}
