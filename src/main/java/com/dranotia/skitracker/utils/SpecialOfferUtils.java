/*
 * Decides whether a seasonal special offer may be shown, either as a notification or as a service
 * offer, and stores the user's dismissals in a private preferences file. Both public checks
 * combine a date window, an installed-package test, a region test and stored flags, while the mark
 * and set methods write those flags. The preferences object is loaded once and cached in a static
 * field. The notificationShown flag stops the notification from repeating within the same process,
 * even before the asynchronous write has landed.
 */
package com.dranotia.skitracker.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.dranotia.skitracker.R;

import app.config.AppUtils;

import java.util.Calendar;

public abstract class SpecialOfferUtils {

  private static final String SPECIAL_OFFER_PREFS = "SpecialOfferPrefs";
  private static SharedPreferences prefs;
  private static boolean notificationShown;

  /**
   * On first use only, a dont-show-again flag held in the app's general preferences is carried
   * over: the offer file is wiped and just that flag is rewritten, so later calls read everything
   * from the cached file.
   */
  private static SharedPreferences getPrefs(Context context) {
    if (prefs == null) {
      prefs = context.getSharedPreferences(SPECIAL_OFFER_PREFS, Context.MODE_PRIVATE);

      SharedPreferences appPrefs = AppUtils.getPreferences(context);
        // move to prefs
      boolean hide = appPrefs.getBoolean("SPECIAL_OFFER_DONT_SHOW_AGAIN", false);

      if (hide) {
        prefs.edit().clear().putBoolean("SPECIAL_OFFER_DONT_SHOW_AGAIN", true).commit();
      }
    }

    return prefs;
  }

  /**
   * Returns an editor on the cached offer file; existing keys stay in place.
   */
  private static SharedPreferences.Editor clearEditor(Context context) {
    return getPrefs(context).edit();
  }

  /**
   * The package counts as installed whenever the package manager resolves it;
   * NameNotFoundException means it is absent.
   */
  private static boolean isAppInstalled(Context context, String packageName) {
    try {
      context.getPackageManager().getApplicationInfo(packageName, 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  private static boolean shouldShowOffer(Context context) {

    // between March 15 and September 14
    boolean outOfWinter;
    Calendar calendar = Calendar.getInstance();
    int currentMonth = calendar.get(Calendar.MONTH);
    int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

    // Calendar months are zero-based, so 2 is March and 8 is September; March 15 through September
    // 14 count, e.g. September 14 gives month 8 and day 14 < 15, so true.
    outOfWinter = currentMonth > 2 && currentMonth < 8 ||
          (currentMonth == 2 && currentDay >= 15) ||
          (currentMonth == 8 && currentDay < 15);

    boolean forceShow = context.getResources().getBoolean(R.bool.force_special_offer);

    // A true force_special_offer resource makes this return false whatever the date.
    return !forceShow && (outOfWinter) &&
        !isAppInstalled(context, "com.dranotia.altimeter") &&
        AppUtils.isEligibleRegion(context);
  }

  public static void markServiceOfferHidden(Context context) {
    clearEditor(context).putBoolean("dont_show_special_offer_service", true).commit();
  }

  public static void setDontShowAgain(Context context) {
    clearEditor(context).putBoolean("SPECIAL_OFFER_DONT_SHOW_AGAIN", true).commit();
  }

  /**
   * The static flag takes effect at once while apply() writes asynchronously; it lasts until the
   * process ends.
   */
  public static void markNotificationPerformed(Context context) {
    notificationShown = true;
    clearEditor(context).putBoolean("performed_notification", true).apply();
  }

  public static boolean shouldShowNotification(Context context) {
    return !notificationShown &&
        !getPrefs(context).getBoolean("performed_notification", false) &&
        shouldShowOffer(context) &&
        getPrefs(context).getBoolean(MigrationStatus.OfferType.SPECIAL_OFFER.toString(), true);
  }

  public static boolean shouldShowServiceOffer(Context context) {
    return shouldShowOffer(context) &&
        !getPrefs(context).getBoolean("dont_show_special_offer_service", false) &&
        !getPrefs(context).getBoolean("SPECIAL_OFFER_DONT_SHOW_AGAIN", false) &&
        getPrefs(context).getBoolean(MigrationStatus.OfferType.SPECIAL_OFFER.toString(), true);
  }
}
