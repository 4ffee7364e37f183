package app.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.config.AppUtils;
import app.core.AdBannerHolder;
import app.session.SkiSession;
import com.dranotia.skitracker.R;
import com.dranotia.skitracker.activities.MainActivity;
import com.dranotia.skitracker.utils.SettingsPrefs;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.StandInAds;

import listeners.RewardCallback;
import map.HistoryFragment;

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
    public void historyRewardedAdGivesAnHourOfPremiumOnlyWhenTheRewardIsEarned() {
        // the offer goes to subscribers; the first request's interstitial was shown before
        AppUtils.setSubscriptionActive(activity, true);
        SettingsPrefs.setInterstitialShowed(activity, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        HistoryFragment history = null;
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (page instanceof HistoryFragment) history = (HistoryFragment) page;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);

        // what a session row's offer link calls
        history.getAdapter().onFreeVideoClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.contains("temporary_premium_start_time"));

        StandInAds.rewardEarned = true;
        history.getAdapter().onFreeVideoClick();
        shadowOf(Looper.getMainLooper()).idle();
        long start = prefs.getLong("temporary_premium_start_time", 0);
        assertTrue(System.currentTimeMillis() - start < 3600000L);
        // the hour opens the Pro export of the history options: it is no longer marked
        main.showHistoryOptions(new SkiSession(1000L, "Morning", "", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0L));
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment options = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("HistoryOptionsDialog");
        ListView items = options.getDialog().findViewById(R.id.item_options_list);
        TextView export = items.getAdapter().getView(1, null, items).findViewById(android.R.id.text1);
        assertEquals(main.getResources().getStringArray(R.array.info_possible_actions)[1], export.getText().toString());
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
