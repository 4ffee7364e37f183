package app.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import app.config.AppUtils;
import app.core.AdBannerHolder;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.StandInAds;

import listeners.RewardCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdFlowsTest {

    private Activity activity;
    private final List<String> events = new ArrayList<>();
    private final RewardCallback callback = new RewardCallback() {
        @Override public void showLoading() { events.add("loading"); }
        @Override public void hideLoading() { events.add("hidden"); }
        @Override public void onRewarded() { events.add("rewarded"); }
        @Override public void onFailed() { events.add("failed"); }
    };

    @Before
    public void setUp() {
        StandInAds.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        StandInAds.reset();
    }

    @Test
    public void bannerLoadsForFreeUsersOnlyAndGoesWhenAdsArePaidFor() {
        FrameLayout container = new FrameLayout(activity);
        AdBannerHolder holder = AdBannerHolder.attach(activity, container);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, container.getVisibility());
        AdView banner = (AdView) container.getChildAt(0);
        assertEquals(1, banner.getChildCount());

        AppUtils.setAdblockPurchased(activity, true);
        holder.resume();
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(0, container.getChildCount());

        FrameLayout other = new FrameLayout(activity);
        AdBannerHolder.attach(activity, other);
        assertEquals(View.GONE, other.getVisibility());
    }

    @Test
    public void rewardedAdRewardsOnlyWhenTheRewardIsEarned() {
        AdMobManager manager = new AdMobManager(activity);
        // the first request shows an interstitial instead, which rewards when closed
        manager.showRewardedAd("rewarded", "interstitial", callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.contains("rewarded"));

        events.clear();
        manager.showRewardedAd("rewarded", "interstitial", callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(events.contains("rewarded"));

        events.clear();
        StandInAds.rewardEarned = true;
        manager.showRewardedAd("rewarded", "interstitial", callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[loading, rewarded, hidden, hidden]", events.toString());
    }

    @Test
    public void failedLoadsEndInFailure() {
        AdMobManager manager = new AdMobManager(activity);
        StandInAds.loadError = 3;
        manager.showRewardedAd("rewarded", "interstitial", callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[loading, failed, hidden]", events.toString());

        // a second request goes to the rewarded ad, falls back to the interstitial, fails too
        events.clear();
        manager.showRewardedAd("rewarded", "interstitial", callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[loading, failed, hidden]", events.toString());
    }
}
