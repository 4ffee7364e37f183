/*
 * Stand-in for Google Play Games' Leaderboard (play-services-games, not served here): the member the
 * leaderboard screen calls.
 */
package com.google.android.gms.games.leaderboard;

import java.util.ArrayList;

public interface Leaderboard {
    ArrayList<LeaderboardVariant> getVariants();
}
