/*
 * Stand-in for Google Play Games' LeaderboardScoreBuffer (play-services-games, not served here): a page
 * of leaderboard scores, with the members the leaderboard screen and its adapters call.
 */
package com.google.android.gms.games.leaderboard;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LeaderboardScoreBuffer implements Iterable<LeaderboardScore> {
    private final List<LeaderboardScore> scores;

    public LeaderboardScoreBuffer(List<LeaderboardScore> scores) {
        this.scores = new ArrayList<>(scores);
    }

    public int getCount() {
        return scores.size();
    }

    public LeaderboardScore get(int position) {
        return scores.get(position);
    }

    @Override
    public Iterator<LeaderboardScore> iterator() {
        return scores.iterator();
    }
}
