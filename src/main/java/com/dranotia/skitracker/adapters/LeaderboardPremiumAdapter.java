/*
 * Shows a Google Play Games leaderboard score buffer as RecyclerView rows, one row per buffered
 * score. The fragment supplies a formatter for raw scores and the current player's rank.
 * onBindViewHolder compares each row's rank with that rank to highlight the player's own row.
 * setBuffer replaces the data and redraws everything, while updateBuffer swaps in a new buffer and
 * reports the change in count as inserted rows at the end or the top. Each row holder shows a
 * medal or a rank number, and decodes the score tag into a date and an optional place.
 */
package com.dranotia.skitracker.adapters;

import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.config.AppUtils;
import com.dranotia.skitracker.R;
import com.dranotia.skitracker.fragments.LeaderboardFragment;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;

import java.text.DateFormat;
import java.util.Date;

public class LeaderboardPremiumAdapter extends RecyclerView.Adapter<LeaderboardPremiumAdapter.LeaderboardPremiumRowHolder> {

    private LeaderboardScoreBuffer buffer;
    /**
     * -1 stands for no known rank; getPlayerPosition treats any value below 1 as having no rank.
     */
    private long currentPlayerRank = -1;
    private LeaderboardFragment.LeaderboardFormatter resultsFormatter;

    public LeaderboardPremiumAdapter(LeaderboardFragment.LeaderboardFormatter formatter) {
        super();
        resultsFormatter = formatter;
    }

    @Override
    public LeaderboardPremiumRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.leaderboard_row, parent, false);
        return new LeaderboardPremiumRowHolder(view, resultsFormatter);
    }

    @Override
    public void onBindViewHolder(LeaderboardPremiumRowHolder holder, final int position) {
        // getItemCount returns 0 while the buffer is null, so RecyclerView only reaches this after
        // setBuffer or updateBuffer.
        LeaderboardScore score = buffer.get(position);
        holder.onBind(score, score.getRank() == currentPlayerRank);
    }

    @Override
    public int getItemCount() {
        if (buffer == null) {
            return 0;
        }
        return buffer.getCount();
    }

    public void setBuffer(LeaderboardScoreBuffer buffer) {
        this.buffer = buffer;
        // A full refresh is used because the new buffer may differ from the old one in any row.
        notifyDataSetChanged();
    }

    public void setCurrentPlayerRank(long rank) {
        currentPlayerRank = rank;
    }

    /**
     * Walks the buffer in order and returns the adapter index of the first row whose rank equals
     * the player's rank. For example, rows ranked 5, 6, 7 with player rank 7 give 2. It returns 0
     * when there is no buffer, no rank or no match, which is the same value as a match on the
     * first row.
     */
    public int getPlayerPosition() {
        if(buffer == null || currentPlayerRank < 1) {
            return 0;
        }
        int pos = 0;
        for(LeaderboardScore score : buffer) {
            if(score.getRank() == currentPlayerRank) {
                return pos;
            }
            pos ++;
        }
        return 0;
    }

    /**
     * this.buffer is read before it is replaced, so setBuffer must have been called first. For
     * example, with 25 old rows and 50 new ones, type 0 inserts 25 rows at position 25, and any
     * other type inserts 25 rows at position 0.
     */
    public void updateBuffer(LeaderboardScoreBuffer buffer, int type){
        long bufferCount = this.buffer.getCount();
        long buffer2Count = buffer.getCount();
        int buffer2CountDiff = (int) Math.abs(buffer2Count - bufferCount);
        this.buffer = buffer;

        // type 0 appends after the existing rows, anything else inserts at the top
        notifyItemRangeInserted(type == 0 ? (int)bufferCount : 0, buffer2CountDiff);
    }

    public LeaderboardScoreBuffer getBuffer() {
        return buffer;
    }

    public static class LeaderboardPremiumRowHolder extends RecyclerView.ViewHolder {


        private TextView position;
        private TextView name;
        private TextView result;
        private ImageView medal;
        private ImageView friend_ico;
        private TextView data;
        private TextView place;

        private View leftPlayerMarkup;

        private ImageManager imgManager;
        /**
         * Short date style in the default locale, used to print the timestamp decoded from the
         * score tag.
         */
        private DateFormat format;

        /**
         * The same formatter instance the adapter received, shared by every holder it creates.
         */
        LeaderboardFragment.LeaderboardFormatter formatter;


        public LeaderboardPremiumRowHolder(View itemView, LeaderboardFragment.LeaderboardFormatter formatter) {
            super(itemView);
            position = (TextView) itemView.findViewById(R.id.leaderboard_row_position);
            name = (TextView) itemView.findViewById(R.id.leaderboard_row_friend_name);
            result = (TextView) itemView.findViewById(R.id.leaderborad_row_result);
            medal = (ImageView) itemView.findViewById(R.id.leaderboard_row_medal);
            friend_ico = (ImageView) itemView.findViewById(R.id.leaderbard_row_friend_image);
            data = (TextView) itemView.findViewById(R.id.leaderboard_row_result_data);
            place = (TextView) itemView.findViewById(R.id.leaderboard_row_result_place);
            leftPlayerMarkup = itemView.findViewById(R.id.curren_user_leftmark);
            imgManager = ImageManager.create(itemView.getContext());
            if (format == null) {
                format = DateFormat.getDateInstance(DateFormat.SHORT);
            }
            this.formatter = formatter;
        }

        void onBind(LeaderboardScore score, boolean isCurrentPlayer){
            if (score.getRank() < 4) {
                // top three ranks get a medal instead of a number
                int rankInt = (int)score.getRank();
                position.setVisibility(View.GONE);
                medal.setVisibility(View.VISIBLE);
                switch (rankInt) {
                    case 1:
                        medal
                                .setImageResource(R.drawable.ic_gold);
                        break;
                    case 2:
                        medal
                                .setImageResource(R.drawable.ic_silver);
                        break;
                    case 3:
                        medal
                                .setImageResource(R.drawable.ic_bronze);
                        break;
                    // Ranks below 1 also land here, since only 1 to 3 have medals, and they show
                    // the plain number just like ranks 4 and up.
                    default:
                        position.setText(String.valueOf(score.getRank()));
                        position.setVisibility(View.VISIBLE);
                        medal.setVisibility(View.GONE);
                        break;
                }
            } else {
                position.setText(String.valueOf(score.getRank()));
                position.setVisibility(View.VISIBLE);
                medal.setVisibility(View.GONE);
            }
            // Raw leaderboard scores are plain longs, so the fragment's formatter decides how they
            // read.
            result.setText(formatter.format(score.getRawScore()));
            Player player = score.getScoreHolder();
            name.setText(player.getDisplayName());
            // ImageManager loads the icon asynchronously and falls back to the ic_friend_ico
            // drawable, so a recycled row does not keep showing another player's picture.
            imgManager.loadImage(friend_ico,player.getIconImageUri(), R.drawable.ic_friend_ico);
            // Both fields start empty, so a recycled row shows nothing for a missing, short or
            // malformed tag.
            String recordData = "";
            String recordPlace = "";
            try {
                // score tag: 16 hex digits of timestamp, optionally followed by the place
                String scoreTag = score.getScoreTag();
                if (scoreTag != null && scoreTag.length() > 15) {
                    // The first 16 characters are parsed as a base-16 millisecond value; for
                    // example "00000000000003E8" gives 1000. Non-hex characters or a value above
                    // Long.MAX_VALUE throw NumberFormatException, which is caught below.
                    long timestamp = Long.valueOf(scoreTag.substring(0, 16), 16);
                    recordData = format.format(new Date(timestamp));

                    if (scoreTag.length() > 16) {
                        // Places are always shown for other players, but for the current player
                        // only while the share_location_in_leaderboard preference is true, which
                        // is the default.
                        boolean share = !isCurrentPlayer || AppUtils.getPrefs(itemView.getContext()).getBoolean("share_location_in_leaderboard", true);
                        if (share){
                            // The suffix uses underscores and hyphens as separators; for example
                            // "Town-Name_Region" becomes "Town Name, Region".
                            recordPlace = scoreTag.substring(16).replace("_", ", ").replace("-", " ");
                        }
                    }
                }
            } catch (Exception e) {
                // Values set before the exception are kept, so a row can show a date without a
                // place.
                Log.d("TAG RECORD", e.getMessage());
            }

            data.setText(recordData);
            place.setText(recordPlace);

            // Both highlight properties are reset for other rows because holders are recycled; 0
            // is a fully transparent color.
            itemView.setBackgroundColor(isCurrentPlayer ? 0xFFE3ECF3 : 0);
            // INVISIBLE keeps the marker's space, so rows line up whether or not they are
            // highlighted.
            leftPlayerMarkup.setVisibility(isCurrentPlayer ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
