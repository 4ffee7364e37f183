package com.dranotia.skitracker.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.activities.MainActivity;
import com.dranotia.skitracker.activities.PremiumActivity;
import com.dranotia.skitracker.utils.SettingsPrefs;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.StandInGames;
import com.google.android.gms.games.leaderboard.LeaderboardScore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The leaderboard, in MainActivity's container under the OpenStreetMap map page: it asks a signed-out user to sign in,
 * and lists the leaderboard once signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardScreenTest {

    private MainActivity activity;

    @After
    public void signOut() {
        StandInGames.reset();
    }

    private static Player player(final String name) {
        return new Player() {
            public String getDisplayName() { return name; }
            public Uri getIconImageUri() { return null; }
        };
    }

    private static LeaderboardScore score(final long rank, final long raw, final Player holder) {
        return new LeaderboardScore() {
            public long getRank() { return rank; }
            public long getRawScore() { return raw; }
            public Player getScoreHolder() { return holder; }
            public String getScoreTag() { return null; }
        };
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        if (online) {
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        }
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** MainActivity, online, with the given map type, on its map page once the map has loaded; its leaderboard container. */
    private View openTheMapPage(int mapType) {
        setOnline(true);
        SettingsPrefs.setMapType(RuntimeEnvironment.getApplication(), mapType);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.main_pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity.findViewById(R.id.ranking_fragment_container);
    }

    private View leaderboard() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.ranking_fragment_container).getView();
    }

    @Test
    public void signedOutAsksToSignInAndAfterSignInListsTheSpeedLeaderboard() {
        assertEquals(View.VISIBLE, openTheMapPage(1).getVisibility());
        View root = leaderboard();

        assertEquals(View.VISIBLE, root.findViewById(R.id.failMessageContainer).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.leaderboardListContainer).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.leaderboard_sign_in).getVisibility());
        assertEquals(activity.getString(R.string.leaderboard_error_singnin),
                ((TextView) root.findViewById(R.id.failedToLoadMessage)).getText().toString());

        // twelve scores, the player's the second: the top ten, then the go-to-premium row of a free user
        Player me = player("Me");
        StandInGames.signIn(me);
        List<LeaderboardScore> scores = new ArrayList<>(Arrays.asList(score(2, 812, me), score(1, 905, player("Anna"))));
        for (int rank = 3; rank <= 12; rank++) {
            scores.add(score(rank, 800 - rank, player("Skier " + rank)));
        }
        StandInGames.setScores(activity.getString(R.string.leaderboard_speed), scores);
        root.findViewById(R.id.leaderboard_sign_in).performClick();
        idle();

        assertEquals(View.VISIBLE, root.findViewById(R.id.leaderboardListContainer).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.failMessageContainer).getVisibility());
        assertEquals(activity.getString(R.string.total_scores, "12"),
                ((TextView) root.findViewById(R.id.total_scores)).getText().toString());
        RecyclerView list = root.findViewById(R.id.leaderboard_list);
        assertEquals(11, list.getAdapter().getItemCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        String[] names = new String[3];
        for (int i = 0; i < 3; i++) {
            names[i] = ((TextView) list.getChildAt(i).findViewById(R.id.leaderboard_row_friend_name)).getText().toString();
        }
        assertEquals(Arrays.asList("Anna", "Me", "Skier 3"), Arrays.asList(names));
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.curren_user_leftmark).getVisibility());

        list.getChildAt(10).findViewById(R.id.see_more_message).performClick();
        assertEquals(PremiumActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSignInOfflineFailsWithTheRetryButton() {
        openTheMapPage(1);
        View root = leaderboard();
        setOnline(false);
        root.findViewById(R.id.leaderboard_sign_in).performClick();
        idle();
        assertEquals(View.VISIBLE, root.findViewById(R.id.failMessageContainer).getVisibility());
        assertEquals(activity.getString(R.string.leaderboard_error_offline),
                ((TextView) root.findViewById(R.id.failedToLoadMessage)).getText().toString());
        assertEquals(View.VISIBLE, root.findViewById(R.id.leaderboard_retry).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.leaderboard_sign_in).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.progress_leaderboard).getVisibility());
    }

    @Test
    public void theGoogleMapLeavesTheLeaderboardHidden() {
        assertEquals(View.GONE, openTheMapPage(0).getVisibility());
    }
}
