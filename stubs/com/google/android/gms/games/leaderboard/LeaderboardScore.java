/*
 * Stand-in for Google Play Games' LeaderboardScore (play-services-games, not served here): one
 * entry of a leaderboard, with the members the leaderboard rows call.
 */
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public interface LeaderboardScore {
    long getRank();

    long getRawScore();

    Player getScoreHolder();

    String getScoreTag();
}
