package app.subscription;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.config.AppUtils;
import com.dranotia.skitracker.R;
import com.dranotia.skitracker.pro.ProActivity;
import com.dranotia.skitracker.utils.SettingsPrefs;

/**
 * Subscription tiers, the features each tier unlocks, and the entry points
 * to the Pro screen.
 */
public abstract class FeatureFlags {

    public enum Tier {
        FREE, NO_ADS, PREMIUM, PRO
    }

    public enum Requirement {
        PREMIUM_OR_PRO,
        PRO_ONLY
    }

    public enum ProFeature {
        OLDER_SEASONS(Requirement.PRO_ONLY),
        SEASON_COMPARISON(Requirement.PREMIUM_OR_PRO),
        ALL_PASSPORT_RESORTS(Requirement.PRO_ONLY),
        FAVOURITE_RESORTS(Requirement.PRO_ONLY),
        PRO_ACHIEVEMENTS(Requirement.PRO_ONLY),
        AVATAR_RING_COLOR(Requirement.PRO_ONLY),
        PRO_RECORDS(Requirement.PRO_ONLY),
        PHOTO_GROUPING(Requirement.PRO_ONLY);

        /**
         * Holds a Requirement rather than a Tier, and checkTier reads it.
         */
        public final Requirement tier;

        ProFeature(Requirement tier) {
            this.tier = tier;
        }
    }

    /**
     * Build resource flag that grants Premium and Pro without a subscription.
     */
    public static boolean hasNoAdsFlag(Context context) {
        return context.getResources().getBoolean(R.bool.no_ads);
    }

    /**
     * Current subscription tier, resolved from other feature methods
     */
    public static Tier getTier(Context context) {
        // The order of these checks matters. The no-ads flag makes both isPro and isPremium true,
        // so with the flag set this always returns PRO.
        if (isPro(context)) return Tier.PRO;
        if (isPremium(context)) return Tier.PREMIUM;
        // Licensed without Premium or Pro resolves to NO_ADS.
        if (SettingsPrefs.isLicensed(context)) return Tier.NO_ADS;
        return Tier.FREE;
    }

    /**
     * True when the subscription tier is Premium but not Pro
     */
    public static boolean isPremiumWithoutPro(Context context) {
        // This reads the Premium state directly instead of calling isPremium. With the no-ads flag
        // set, isPro is true, so this returns false.
        return AppUtils.isPremiumActive(context) && !isPro(context);
    }

    /**
     * True when the subscription tier is Premium (incl. no-ads build entitlement)
     */
    public static boolean isPremium(Context context) {
        return hasNoAdsFlag(context) || AppUtils.isPremiumActive(context);
    }

    /**
     * True when the subscription tier is Pro (incl. no-ads build entitlement)
     */
    public static boolean isPro(Context context) {
        // With the no-ads flag set, every feature is unlocked whatever the purchases are.
        return hasNoAdsFlag(context) || AppUtils.isProActive(context);
    }

    // Seasons two or more back require the OLDER_SEASONS feature
    public static boolean canViewSeason(Context context, int seasonsBack) {
        // seasonsBack values of 0 and 1 are always viewable, and negative values pass as well.
        return seasonsBack < 2 || FeatureFlags.canUse(context, FeatureFlags.ProFeature.OLDER_SEASONS);
    }

    // Whether the current tier provides the feature
    public static boolean canUse(Context context, ProFeature feature) {
        return checkTier(feature.tier, isPremium(context), isPro(context));
    }

    // check if user tier can access the feature
    static boolean checkTier(Requirement tier, boolean isPremium, boolean isPro) {
        // Any Requirement other than PRO_ONLY falls through to the Premium-or-Pro rule. A new
        // constant added without its own case is therefore unlocked for Premium.
        switch (tier) {
            case PRO_ONLY:
                return isPro;
            case PREMIUM_OR_PRO:
            default:
                return isPremium || isPro;
        }
    }

    /**
     * Starts the Pro activity from the given context.
     */
    public static void openProActivity(Context context) {
        context.startActivity(createProIntent(context));
    }

    public static int getTierTitleRes(Tier tier) {
        switch (tier) {
            case NO_ADS:  return R.string.pro_no_ads;
            case PREMIUM: return R.string.g_premium;
            case PRO:     return R.string.g_skitracker_pro;
            case FREE:
            // Unmatched tiers show the free title.
            default:      return R.string.tier_free;
        }
    }

    // Build the ProActivity launch intent
    public static Intent createProIntent(Context context) {
        return new Intent(context, ProActivity.class);
    }

    // Request code for the ProActivity result
    private static final int PRO_REQUEST_CODE = 7485;

    /**
     * Start the Pro activity expecting a result in the caller's onActivityResult.
     */
    public static void startProForResult(Activity activity) {
        // The result comes back tagged with PRO_REQUEST_CODE.
        activity.startActivityForResult(createProIntent(activity), PRO_REQUEST_CODE);
    }

    /**
     * Stores the subscription status; an active subscription also enables the
     * related setting.
     */
    public static void setProStatus(Context context, boolean active) {
        // Clearing the status leaves the slopes setting as it is. Only activation turns it on.
        AppUtils.setSubscriptionActive(context, active);
        if (active) {
            SettingsPrefs.setSlopes(context, true);
        }
    }

    // Names the callers use for the checks and entry points above

    public static boolean isEnabled(Context context, ProFeature feature) {
        // Same result as canUse; kept under the names callers use.
        return canUse(context, feature);
    }

    public static boolean isUnlocked(Context context, ProFeature feature) {
        return canUse(context, feature);
    }

    public static boolean isUnlocked(Context context, int seasonsBack) {
        return canViewSeason(context, seasonsBack);
    }

    public static boolean isProUnlocked(Context context) {
        return isPro(context);
    }

    /** The Pro screen offers the free-introduction plans instead of the plain ones (build setting). */
    public static boolean isAltPlanEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.sub_alt_plan);
    }

    /** The Pro screen shows the promotion text (build setting). */
    public static boolean isPromoEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.sub_promo);
    }

    public static boolean isSubscriptionActive(Context context) {
        return AppUtils.isSubscribed(context);
    }

    public static Intent createIntent(Context context) {
        return createProIntent(context);
    }

    public static Intent createUpgradeIntent(Context context) {
        return createProIntent(context);
    }

    public static Intent getUpgradeIntent(Context context) {
        return createProIntent(context);
    }

    public static Intent getPurchaseIntent(Context context) {
        return createProIntent(context);
    }

    public static void openFromContext(Context context) {
        openProActivity(context);
    }

    public static void openFromActivity(Activity activity) {
        startProForResult(activity);
    }

    public static void showUpgrade(Activity activity) {
        startProForResult(activity);
    }

    public static void openUpgrade(Activity activity) {
        startProForResult(activity);
    }

    /** The app's settings screen. */
    public static Intent getSettingsIntent(Context context) {
        // The activity is resolved by class name. Renaming or moving it breaks this intent at run
        // time, not at compile time.
        return new Intent().setClassName(context, "com.dranotia.skitracker.activities.SettingsActivity");
    }
}
