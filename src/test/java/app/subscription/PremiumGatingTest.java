package app.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import app.config.AppUtils;
import com.dranotia.skitracker.utils.SettingsPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PremiumGatingTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void eachTierUnlocksWhatTheCodeGates() {
        // free: nothing unlocked, watermark forced, ads shown
        assertEquals(FeatureFlags.Tier.FREE, FeatureFlags.getTier(context));
        assertFalse(FeatureFlags.canUse(context, FeatureFlags.ProFeature.SEASON_COMPARISON));
        assertFalse(FeatureFlags.canViewSeason(context, 2));
        assertTrue(SettingsPrefs.isAddWatermark(context));
        assertFalse(AppUtils.isPremium(context));
        assertFalse(SettingsPrefs.hasProAccess(context));

        // no-ads licence: ads off, no premium features
        AppUtils.setAdblockPurchased(context, true);
        assertEquals(FeatureFlags.Tier.NO_ADS, FeatureFlags.getTier(context));
        assertTrue(AppUtils.isPremium(context));
        assertFalse(FeatureFlags.canUse(context, FeatureFlags.ProFeature.SEASON_COMPARISON));

        // premium purchase: premium features, not the pro-only ones
        AppUtils.setPremiumPurchased(context, true);
        assertEquals(FeatureFlags.Tier.PREMIUM, FeatureFlags.getTier(context));
        assertTrue(FeatureFlags.canUse(context, FeatureFlags.ProFeature.SEASON_COMPARISON));
        assertFalse(FeatureFlags.canUse(context, FeatureFlags.ProFeature.OLDER_SEASONS));
        assertTrue(SettingsPrefs.hasProAccess(context));

        // pro subscription: everything; losing it takes pro away again
        FeatureFlags.setProStatus(context, true);
        assertEquals(FeatureFlags.Tier.PRO, FeatureFlags.getTier(context));
        assertTrue(FeatureFlags.canViewSeason(context, 5));
        assertTrue(FeatureFlags.isSubscriptionActive(context));
        FeatureFlags.setProStatus(context, false);
        assertEquals(FeatureFlags.Tier.PREMIUM, FeatureFlags.getTier(context));
    }

    @Test
    public void freeFullVersionRunsOutAfterThirtyDays() {
        SettingsPrefs.setFreeFullVersion(context, true);
        assertEquals(FeatureFlags.Tier.PREMIUM, FeatureFlags.getTier(context));
        AppUtils.getPreferences(context).edit()
                .putLong("premium_free_version_time", System.currentTimeMillis() - 31L * 24 * 3600 * 1000).commit();
        assertEquals(FeatureFlags.Tier.FREE, FeatureFlags.getTier(context));
    }
}
