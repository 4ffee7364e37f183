/*
 * Leaderboard row showing the total item count and a button whose text tells premium users to tap
 * for more and tells others to go premium. A button tap calls onGoToPremium, which is empty here.
 */
package com.dranotia.skitracker.viewholders;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.models.LeaderboardItem;

/**
 * Leaderboard premium info row
 */

public class LeaderboardPremiumInfoRow extends LeaderboardRow implements View.OnClickListener {
    private TextView total;
    private Button seeMoreMsg;
    public LeaderboardPremiumInfoRow(View view) {
        super(view);
        total = (TextView)itemView.findViewById(R.id.lastItemTotal);
        seeMoreMsg = (Button)itemView.findViewById(R.id.see_more_message);
    }

    @Override
    public void onBind(LeaderboardItem item) {
        // Only items of type 3 are bound; for any other type the row keeps its previous text and
        // click listener.
        if(item.getType() == 3) {
            LeaderboardItem.LeaderboardPremiumInfo data = (LeaderboardItem.LeaderboardPremiumInfo) item;
            // The total count is passed as a string into the last_item_total format.
            total.setText(total.getContext().getString(R.string.last_item_total, data.getTotalCount() + ""));
            seeMoreMsg.setText(seeMoreMsg.getContext().
                    getString(data.isPremium() ? R.string.tap_to_see_more : R.string.to_see_more_go_to_premium));
            seeMoreMsg.setOnClickListener(this);
        }
    }

    public void onGoToPremium() {

    }

    @Override
    public void onClick(View v) {
        onGoToPremium();
    }
}
