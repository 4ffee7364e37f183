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

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.activities.MainActivity;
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

import java.util.Arrays;

/** The leaderboard screen asks a signed-out user to sign in, and lists the leaderboard once signed in. */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardScreenTest {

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

    @Test
    public void signedOutAsksToSignInAndAfterSignInListsTheSpeedLeaderboard() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        LeaderboardFragment screen = new LeaderboardFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        idle();
        View root = screen.getView();

        assertEquals(View.VISIBLE, root.findViewById(R.id.failMessageContainer).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.leaderboardListContainer).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.leaderboard_sign_in).getVisibility());
        assertEquals(activity.getString(R.string.leaderboard_error_singnin),
                ((TextView) root.findViewById(R.id.failedToLoadMessage)).getText().toString());

        // no sign-in service: the user's sign-in fails and the screen stays on its message
        root.findViewById(R.id.leaderboard_sign_in).performClick();
        idle();
        assertEquals(View.VISIBLE, root.findViewById(R.id.failMessageContainer).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.progress_leaderboard).getVisibility());

        Player me = player("Me");
        StandInGames.signIn(me);
        StandInGames.setScores(activity.getString(R.string.leaderboard_speed), Arrays.asList(
                score(2, 812, me), score(1, 905, player("Anna")), score(3, 640, player("Ben"))));
        root.findViewById(R.id.leaderboard_sign_in).performClick();
        idle();

        assertEquals(View.VISIBLE, root.findViewById(R.id.leaderboardListContainer).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.failMessageContainer).getVisibility());
        assertEquals(activity.getString(R.string.total_scores, "3"),
                ((TextView) root.findViewById(R.id.total_scores)).getText().toString());
        RecyclerView list = root.findViewById(R.id.leaderboard_list);
        assertEquals(3, list.getAdapter().getItemCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        String[] names = new String[3];
        for (int i = 0; i < 3; i++) {
            names[i] = ((TextView) list.getChildAt(i).findViewById(R.id.leaderboard_row_friend_name)).getText().toString();
        }
        assertEquals(Arrays.asList("Anna", "Me", "Ben"), Arrays.asList(names));
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.curren_user_leftmark).getVisibility());
    }
}
