package com.dranotia.skitracker.viewholders;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.models.LeaderboardItem;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.leaderboard.LeaderboardScore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.DateFormat;
import java.util.Date;

import app.config.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardRowsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private View inflate(int layout) {
        return LayoutInflater.from(context).inflate(layout, null);
    }

    private LeaderboardItem score(final long rank, final long raw, final String tag) {
        final Player player = new Player() {
            public String getDisplayName() {
                return "Anna";
            }

            public Uri getIconImageUri() {
                return null;
            }
        };
        return new LeaderboardItem.LeaderboardRankItem(new LeaderboardScore() {
            public long getRank() {
                return rank;
            }

            public long getRawScore() {
                return raw;
            }

            public Player getScoreHolder() {
                return player;
            }

            public String getScoreTag() {
                return tag;
            }
        });
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rankRowShowsMedalOrPositionAndTheDateAndPlaceFromTheScoreTag() {
        long time = 1700000000000L;
        String tag = String.format("%016x", time) + "Austria_Soelden-Giggijoch";

        LeaderboardRankRow first = new LeaderboardRankRow(inflate(R.layout.leaderboard_row));
        first.onBind(score(1, 98, tag));
        assertEquals(View.VISIBLE, first.itemView.findViewById(R.id.leaderboard_row_medal).getVisibility());
        assertEquals(View.GONE, first.itemView.findViewById(R.id.leaderboard_row_position).getVisibility());
        assertEquals("98", text(first.itemView, R.id.leaderborad_row_result));
        assertEquals("Anna", text(first.itemView, R.id.leaderboard_row_friend_name));
        assertEquals(DateFormat.getDateInstance(DateFormat.SHORT).format(new Date(time)), text(first.itemView, R.id.leaderboard_row_result_data));
        assertEquals("Austria, Soelden Giggijoch", text(first.itemView, R.id.leaderboard_row_result_place));

        // the user's own row hides the place when they chose not to share it
        AppUtils.getPreferences(context).edit().putBoolean("share_location_in_leaderboard", false).commit();
        LeaderboardRankRow own = new LeaderboardRankRow(inflate(R.layout.leaderboard_row));
        own.onBind(score(12, 80, tag), true);
        assertEquals("12", text(own.itemView, R.id.leaderboard_row_position));
        assertEquals(View.GONE, own.itemView.findViewById(R.id.leaderboard_row_medal).getVisibility());
        assertEquals("", text(own.itemView, R.id.leaderboard_row_result_place));
        assertEquals(View.VISIBLE, own.itemView.findViewById(R.id.curren_user_leftmark).getVisibility());
    }

    @Test
    public void moreRowsOfferTheFullListToPremiumUsersAndPremiumToOthers() {
        LeaderboardPremiumInfoRow info = new LeaderboardPremiumInfoRow(inflate(R.layout.leaderboard_row_go_to_premium_item));
        info.onBind(new LeaderboardItem.LeaderboardPremiumInfo(250, false));
        assertEquals(context.getString(R.string.last_item_total, "250"), text(info.itemView, R.id.lastItemTotal));
        assertEquals(context.getString(R.string.to_see_more_go_to_premium), ((Button) info.itemView.findViewById(R.id.see_more_message)).getText().toString());
        info.onBind(new LeaderboardItem.LeaderboardPremiumInfo(250, true));
        assertEquals(context.getString(R.string.tap_to_see_more), ((Button) info.itemView.findViewById(R.id.see_more_message)).getText().toString());

        LeaderboardDotsRow dots = new LeaderboardDotsRow(inflate(R.layout.leaderboard_row_dots_item));
        dots.onBind(new LeaderboardItem.LeaderboardDotsItem(false));
        assertEquals(View.INVISIBLE, dots.itemView.findViewById(R.id.showMore).getVisibility());
        dots.onBind(new LeaderboardItem.LeaderboardDotsItem(true));
        assertEquals(View.VISIBLE, dots.itemView.findViewById(R.id.showMore).getVisibility());
    }
}
