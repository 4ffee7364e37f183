/*
 * Rows of a leaderboard list: a ranked score, a dots row or a premium info row, told apart by
 * getType. The private constructor lets only the nested classes extend it, so each row's type is
 * fixed at construction. getRank returns -1 except for ranked rows, which delegate to the wrapped
 * Google Play Games score.
 */
package com.dranotia.skitracker.models;

import com.google.android.gms.games.leaderboard.LeaderboardScore;

public class LeaderboardItem {

    public static final int TYPE_RANK = 1;
    public static final int TYPE_DOTS = 2;
    public static final int TYPE_PREMIUM_INFO = 3;

    private int type;

    private LeaderboardItem(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public long getRank() {
        // Sentinel -1 for rows that carry no score. Only LeaderboardRankItem overrides it.
        return -1l;
    }

    public static class LeaderboardRankItem extends LeaderboardItem {

        private LeaderboardScore score;

        public LeaderboardRankItem(LeaderboardScore score) {
            super(TYPE_RANK);
            this.score = score;
        }

        public LeaderboardScore getScore() {
            return score;
        }

        @Override
        public long getRank() {
            // Delegates to the stored score, so the score given to the constructor must not be
            // null.
            return score.getRank();
        }
    }

    public static class LeaderboardDotsItem extends LeaderboardItem {

        private boolean isPremium;

        public LeaderboardDotsItem(boolean isPremium) {
            super(TYPE_DOTS);
            this.isPremium = isPremium;
        }

        public boolean isPremium() {
            return isPremium;
        }
    }

    public static class LeaderboardPremiumInfo extends LeaderboardItem {

        private long count;
        private boolean isPremium;

        /**
         * The count is returned by getTotalCount. Both values are fixed after construction.
         */
        public LeaderboardPremiumInfo(long count, boolean isPremium) {
            super(TYPE_PREMIUM_INFO);
            this.count = count;
            this.isPremium = isPremium;
        }

        public long getTotalCount() {
            return count;
        }

        public boolean isPremium() {
            return isPremium;
        }
    }
}
