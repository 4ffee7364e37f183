/*
 * Stand-in for Google Play Games' LeaderboardVariant (play-services-games, not served here): one time
 * span and collection of a leaderboard, with the members the leaderboard screen calls.
 */
package com.google.android.gms.games.leaderboard;

public interface LeaderboardVariant {
    int COLLECTION_PUBLIC = 0;
    int COLLECTION_SOCIAL = 1;

    int TIME_SPAN_DAILY = 0;
    int TIME_SPAN_WEEKLY = 1;
    int TIME_SPAN_ALL_TIME = 2;

    int getCollection();

    int getTimeSpan();

    long getNumScores();

    /** The signed-in player's rank, -1 when the player has none. */
    long getPlayerRank();

    /** The signed-in player's score, -1 when the player has none. */
    long getRawPlayerScore();
}
