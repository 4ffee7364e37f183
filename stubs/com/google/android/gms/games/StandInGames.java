/*
 * Stand-in for the Google Play Games service (play-services-games, not served here): sign-in and
 * leaderboards held in memory. Nobody is signed in and no leaderboard holds scores until a test's own
 * call signs a player in and hands scores to a leaderboard. Results arrive on the main thread, as the
 * service's do.
 */
package com.google.android.gms.games;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

public final class StandInGames {
    private static Player player;
    private static final Map<String, List<LeaderboardScore>> boards = new HashMap<>();
    private static final Map<LeaderboardScoreBuffer, Page> pages = new WeakHashMap<>();

    private StandInGames() {
    }

    /** Signs the player in (a test's own call; nothing else signs in). */
    public static void signIn(Player signedIn) {
        player = signedIn;
    }

    /** The scores a leaderboard holds, for every time span and collection. */
    public static void setScores(String leaderboardId, List<LeaderboardScore> scores) {
        List<LeaderboardScore> sorted = new ArrayList<>(scores);
        Collections.sort(sorted, new Comparator<LeaderboardScore>() {
            @Override
            public int compare(LeaderboardScore a, LeaderboardScore b) {
                return Long.compare(a.getRank(), b.getRank());
            }
        });
        boards.put(leaderboardId, sorted);
    }

    public static void reset() {
        player = null;
        boards.clear();
        pages.clear();
    }

    public static boolean isSignedIn() {
        return player != null;
    }

    private static final class Page {
        final String id;
        final int span, collection, from, to;

        Page(String id, int span, int collection, int from, int to) {
            this.id = id;
            this.span = span;
            this.collection = collection;
            this.from = from;
            this.to = to;
        }
    }

    static final class PlayersApi implements Players {
        @Override
        public Player getCurrentPlayer(GoogleApiClient apiClient) {
            return player;
        }
    }

    static final class LeaderboardsApi implements Leaderboards {
        @Override
        public PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient apiClient, String leaderboardId, int span,
                                                             int leaderboardCollection, int maxResults, boolean forceReload) {
            return load(leaderboardId, span, leaderboardCollection, 0, maxResults);
        }

        @Override
        public PendingResult<LoadScoresResult> loadPlayerCenteredScores(GoogleApiClient apiClient, String leaderboardId, int span,
                                                                        int leaderboardCollection, int maxResults, boolean forceReload) {
            int index = playerIndex(board(leaderboardId));
            int from = index < 0 ? 0 : Math.max(0, index - maxResults / 2);
            return load(leaderboardId, span, leaderboardCollection, from, from + maxResults);
        }

        @Override
        public PendingResult<LoadScoresResult> loadMoreScores(GoogleApiClient apiClient, LeaderboardScoreBuffer buffer,
                                                              int maxResults, int pageDirection) {
            Page page = pages.get(buffer);
            if (page == null) {
                return new Pending(result(new Status(GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED), null));
            }
            return pageDirection == 0
                    ? load(page.id, page.span, page.collection, page.from, page.to + maxResults)
                    : load(page.id, page.span, page.collection, Math.max(0, page.from - maxResults), page.to);
        }
    }

    private static List<LeaderboardScore> board(String id) {
        List<LeaderboardScore> scores = boards.get(id);
        return scores == null ? Collections.<LeaderboardScore>emptyList() : scores;
    }

    private static int playerIndex(List<LeaderboardScore> scores) {
        for (int i = 0; i < scores.size(); i++) {
            if (player != null && scores.get(i).getScoreHolder() == player) {
                return i;
            }
        }
        return -1;
    }

    private static PendingResult<Leaderboards.LoadScoresResult> load(String id, final int span, final int collection, int from, int to) {
        if (!isSignedIn()) {
            return new Pending(result(new Status(GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED), null));
        }
        final List<LeaderboardScore> scores = board(id);
        to = Math.min(to, scores.size());
        from = Math.min(from, to);
        LeaderboardScoreBuffer buffer = new LeaderboardScoreBuffer(scores.subList(from, to));
        pages.put(buffer, new Page(id, span, collection, from, to));
        final int index = playerIndex(scores);
        final LeaderboardVariant variant = new LeaderboardVariant() {
            @Override public int getCollection() { return collection; }
            @Override public int getTimeSpan() { return span; }
            @Override public long getNumScores() { return scores.size(); }
            @Override public long getPlayerRank() { return index < 0 ? -1 : scores.get(index).getRank(); }
            @Override public long getRawPlayerScore() { return index < 0 ? -1 : scores.get(index).getRawScore(); }
        };
        final LeaderboardScoreBuffer page = buffer;
        return new Pending(new Leaderboards.LoadScoresResult() {
            @Override public Status getStatus() { return new Status(GamesStatusCodes.STATUS_OK); }
            @Override public LeaderboardScoreBuffer getScores() { return page; }
            @Override public Leaderboard getLeaderboard() {
                return new Leaderboard() {
                    @Override public ArrayList<LeaderboardVariant> getVariants() {
                        return new ArrayList<>(Collections.singletonList(variant));
                    }
                };
            }
        });
    }

    private static Leaderboards.LoadScoresResult result(final Status status, final LeaderboardScoreBuffer scores) {
        return new Leaderboards.LoadScoresResult() {
            @Override public Status getStatus() { return status; }
            @Override public LeaderboardScoreBuffer getScores() { return scores; }
            @Override public Leaderboard getLeaderboard() { return null; }
        };
    }

    /** A load's answer, handed to its callback on the main thread. */
    private static final class Pending extends PendingResult<Leaderboards.LoadScoresResult> {
        private final Leaderboards.LoadScoresResult result;
        private boolean canceled;

        Pending(Leaderboards.LoadScoresResult result) {
            this.result = result;
        }

        @Override public Leaderboards.LoadScoresResult await() { return result; }
        @Override public Leaderboards.LoadScoresResult await(long time, TimeUnit unit) { return result; }
        @Override public void cancel() { canceled = true; }
        @Override public boolean isCanceled() { return canceled; }

        @Override
        public void setResultCallback(final ResultCallback<? super Leaderboards.LoadScoresResult> callback) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (!canceled) {
                        callback.onResult(result);
                    }
                }
            });
        }

        @Override
        public void setResultCallback(ResultCallback<? super Leaderboards.LoadScoresResult> callback, long time, TimeUnit unit) {
            setResultCallback(callback);
        }
    }
}
