/*
 * Leaderboard row with a "show more" text that is visible only for premium dots items. A tap
 * anywhere on the row calls onShowAll, which is empty here, so a subclass overriding it decides
 * what happens.
 */
package com.dranotia.skitracker.viewholders;

import android.view.View;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.models.LeaderboardItem;

/**
 * Leaderboard dots
 */

public class LeaderboardDotsRow extends LeaderboardRow implements View.OnClickListener {
    private View moreText;
    public LeaderboardDotsRow(View view) {
        super(view);
        moreText = view.findViewById(R.id.showMore);
    }

    @Override
    public void onBind(LeaderboardItem item) {
        moreText.setVisibility(((LeaderboardItem.LeaderboardDotsItem) item).isPremium() ? View.VISIBLE : View.INVISIBLE);
        itemView.setOnClickListener(this);
    }

    public void onShowAll() {

    }

    @Override
    public void onClick(View v) {
        onShowAll();
    }
}
