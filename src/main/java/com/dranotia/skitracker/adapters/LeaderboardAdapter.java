/*
 * Shows a Play Games leaderboard as three kinds of row: ranked scores (type 1), a dots row marking
 * a gap in ranks, and a row pointing to premium. A first batch comes from setScores or
 * setFirstPartLoadScores. addPlayerCenteredScores and addPremiumInfoAtEnd then append to it, so
 * they need a non-empty list. The player's rank, set on its own, is used to highlight their row
 * and to find its position.
 */
package com.dranotia.skitracker.adapters;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.fragments.LeaderboardFragment;
import com.dranotia.skitracker.models.LeaderboardItem;
import com.dranotia.skitracker.viewholders.LeaderboardDotsRow;
import com.dranotia.skitracker.viewholders.LeaderboardPremiumInfoRow;
import com.dranotia.skitracker.viewholders.LeaderboardRankRow;
import com.dranotia.skitracker.viewholders.LeaderboardRow;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;

import java.util.ArrayList;

public class LeaderboardAdapter extends RecyclerView.Adapter<LeaderboardRow> {

    /**
     * -1 means unknown; getPlayerPosition treats any rank below 1 as not found.
     */
    private long currentPlayerRank = -1;
    private ArrayList<LeaderboardItem> items;
    private LeaderboardFragment.LeaderboardFormatter resultsFormatter;

    public LeaderboardAdapter(LeaderboardFragment.LeaderboardFormatter formatter) {
        this.resultsFormatter = formatter;
    }

    public void onShowAllClicked() {}

    public void onGoToPremiumClicked() {}

    @Override
    public LeaderboardRow onCreateViewHolder(ViewGroup viewGroup, int type) {
        LeaderboardRow viewHolder = null;
        switch (type) {
            case 1: // rank
                viewHolder = new LeaderboardRankRow(LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.leaderboard_row, viewGroup, false)) {
                    @Override
                    public CharSequence formatScore(long score) {
                        return LeaderboardAdapter.this.resultsFormatter.format(score);
                    }
                };
                break;
            default: // dots
                viewHolder = new LeaderboardDotsRow(LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.leaderboard_row_dots_item, viewGroup, false)) {
                    @Override
                    public void onShowAll() {
                        LeaderboardAdapter.this.onShowAllClicked();
                    }
                };
                break;
            case 3: // premium info
                viewHolder = new LeaderboardPremiumInfoRow(LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.leaderboard_row_go_to_premium_item, viewGroup, false)) {
                    @Override
                    public void onGoToPremium() {
                        LeaderboardAdapter.this.onGoToPremiumClicked();
                    }
                };
                break;
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public void onBindViewHolder(LeaderboardRow viewHolder, int i) {
        LeaderboardItem item = items.get(i);
        // Only rank rows are told whether they are the current player's, by comparing the item's
        // rank with currentPlayerRank.
        if (item.getType() == 1) {
            ((LeaderboardRankRow)viewHolder).onBind(item, item.getRank() == currentPlayerRank);
        } else {
            viewHolder.onBind(item);
        }


    }

    @Override
    public int getItemCount() {
        return items==null ? 0 : items.size();
    }

    public void setCurrentPlayerRank(long rank) {
        currentPlayerRank = rank;
    }
    /**
     * Returns the player's 1-based row position, counting dots and premium rows too. Gives 0 if
     * items is null, the rank is unknown or no row matches. For example, rows rank1, rank2, dots,
     * rank57 with player rank 57 give 4.
     */
    public int getPlayerPosition() {
        if (items == null || currentPlayerRank < 1) {
            return 0;
        }
        int pos = 1;
        for (LeaderboardItem item : items) {
            if (item.getType() == 1 && ((LeaderboardItem.LeaderboardRankItem)item).getScore().getRank() == currentPlayerRank) {
                return pos;
            }
            pos++;
        }
        return 0;
    }

    public void setScores(LeaderboardScoreBuffer data) {
        items =  new ArrayList<>(data.getCount());
        for (LeaderboardScore score : data) {
            items.add(new LeaderboardItem.LeaderboardRankItem(score));
        }
        notifyDataSetChanged();
    }

    /**
     * Fills the list like setScores but without notifyDataSetChanged, so nothing is redrawn until
     * a later call such as addPlayerCenteredScores notifies.
     */
    public void setFirstPartLoadScores(LeaderboardScoreBuffer data) {
        items =  new ArrayList<>(data.getCount());
        for (LeaderboardScore score : data) {
            items.add(new LeaderboardItem.LeaderboardRankItem(score));
        }
    }


    public void clearLeaderboard() {
        items = null;
        notifyDataSetChanged();
    }

    /**
     * Needs a non-empty items list and at least one score in data. If the last row isn't a rank
     * row, nothing is added. For a gap, last rank 10 with first new rank 15 gives 11 < 15, so a
     * dots row and every new score follow; with first new rank 11 there is no gap.
     */
    public void addPlayerCenteredScores(LeaderboardScoreBuffer data, long placeToShow, boolean isPremium) {
        LeaderboardItem lastItem = items.get(items.size() - 1);
        if (lastItem.getType() == 1) {
            long lastRank = ((LeaderboardItem.LeaderboardRankItem)lastItem).getScore().getRank();
            long firstRankOfData = data.get(0).getRank();
            // a gap between the top scores and the player-centered ones is marked with dots
            if (lastRank + 1 < firstRankOfData) {
                items.add(new LeaderboardItem.LeaderboardDotsItem(isPremium));
                for (LeaderboardScore score : data) {
                    items.add(new LeaderboardItem.LeaderboardRankItem(score));
                }
                if (!isPremium) {
                    items.add(new LeaderboardItem.LeaderboardPremiumInfo(placeToShow, false));
                }
            } else {
                for (LeaderboardScore score : data) {
                    // Without a gap, only scores ranked above 10 are appended.
                    if (score.getRank() > 10) {
                        items.add(new LeaderboardItem.LeaderboardRankItem(score));
                    }
                }
                if (!isPremium) {
                    items.add(new LeaderboardItem.LeaderboardPremiumInfo(placeToShow, false));
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Adds the premium row only for non-premium users and only when the last row is a rank row. No
     * redraw is requested.
     */
    public void addPremiumInfoAtEnd(long placeToShow, boolean isPremium) {
        if (!isPremium) {
            LeaderboardItem lastItem = items.get(items.size() - 1);
            if (lastItem.getType() == 1) {
                items.add(new LeaderboardItem.LeaderboardPremiumInfo(placeToShow, false));
            }
        }
    }
}
