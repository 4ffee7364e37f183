/*
 * Stand-in for Google Play Games' Leaderboards API (play-services-games, not served here): the loads
 * the leaderboard screen calls, answered by com.google.android.gms.games.StandInGames.
 */
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface Leaderboards {
    PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient apiClient, String leaderboardId, int span,
                                                  int leaderboardCollection, int maxResults, boolean forceReload);

    PendingResult<LoadScoresResult> loadPlayerCenteredScores(GoogleApiClient apiClient, String leaderboardId, int span,
                                                             int leaderboardCollection, int maxResults, boolean forceReload);

    /** pageDirection 0 loads the next scores, 1 the previous ones; the result holds the buffer's scores and the new ones. */
    PendingResult<LoadScoresResult> loadMoreScores(GoogleApiClient apiClient, LeaderboardScoreBuffer buffer,
                                                   int maxResults, int pageDirection);

    interface LoadScoresResult extends Result {
        Leaderboard getLeaderboard();

        LeaderboardScoreBuffer getScores();
    }
}
