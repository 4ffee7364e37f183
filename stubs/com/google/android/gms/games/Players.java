/*
 * Stand-in for Google Play Games' Players API (play-services-games, not served here): the member the
 * leaderboard screen calls. See StandInGames for who is signed in.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public interface Players {
    /** The signed-in player, null when signed out. */
    Player getCurrentPlayer(GoogleApiClient apiClient);
}
