/*
 * Stand-in for Google Play Games' Games entry point (play-services-games, not served here): the two
 * APIs the leaderboard screen calls, answered by StandInGames.
 */
package com.google.android.gms.games;

import com.google.android.gms.games.leaderboard.Leaderboards;

public final class Games {
    public static final Leaderboards Leaderboards = new StandInGames.LeaderboardsApi();
    public static final Players Players = new StandInGames.PlayersApi();

    private Games() {
    }
}
