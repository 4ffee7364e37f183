/*
 * Base for leaderboard rows: a RecyclerView holder whose subclasses fill their views from a
 * LeaderboardItem in onBind.
 */
package com.dranotia.skitracker.viewholders;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.dranotia.skitracker.models.LeaderboardItem;

/**
 * Base class for Leaderboard list-rows
 */

public abstract class LeaderboardRow extends RecyclerView.ViewHolder {
    public abstract void onBind(LeaderboardItem item);
    public LeaderboardRow(View view) {
        super(view);
    }

}
