/*
 * Binds a Play Games leaderboard score to a row: the rank as a medal for places 1 to 3 or as a
 * number otherwise, the raw score, the player name and icon, and a date and place decoded from the
 * score tag. Only items of type 1 are bound. The current player's row gets a tinted background and
 * a left mark. It shows its place only when the share_location_in_leaderboard preference allows
 * it, which defaults to true.
 */
package com.dranotia.skitracker.viewholders;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.config.AppUtils;
import com.dranotia.skitracker.R;
import com.dranotia.skitracker.models.LeaderboardItem;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.leaderboard.LeaderboardScore;

import java.text.DateFormat;
import java.util.Date;

public class LeaderboardRankRow extends LeaderboardRow {
    private TextView position;
    private TextView name;
    private TextView result;
    private ImageView medal;
    private ImageView friend_ico;
    private TextView data;
    private TextView place;
    private View currentPlayerMark;
    private ImageManager imgManager;
    /**
     * Shared by all rows and created once by the first constructor, using the default locale's
     * short date style.
     */
    private static DateFormat format;
    public LeaderboardRankRow(View view) {
        super(view);
        position = (TextView)view.findViewById(R.id.leaderboard_row_position);
        name = (TextView)view.findViewById(R.id.leaderboard_row_friend_name);
        result = (TextView)view.findViewById(R.id.leaderborad_row_result);
        medal = (ImageView)view.findViewById(R.id.leaderboard_row_medal);
        friend_ico = (ImageView) view.findViewById(R.id.leaderbard_row_friend_image);
        data = (TextView)view.findViewById(R.id.leaderboard_row_result_data);
        place = (TextView)view.findViewById(R.id.leaderboard_row_result_place);
        currentPlayerMark = view.findViewById(R.id.curren_user_leftmark);
        imgManager = ImageManager.create(view.getContext());
        if(format == null) {
            format = DateFormat.getDateInstance(DateFormat.SHORT);
        }
    }

    @Override
    public void onBind(LeaderboardItem item) {
        onBind(item, false);
    }

    public void onBind(LeaderboardItem item, boolean isCurrentPlayer) {
        if (item.getType() == 1) {
            LeaderboardScore score = ((LeaderboardItem.LeaderboardRankItem) item).getScore();
            // Ranks below 4 go through the switch, where the default branch catches values such as
            // 0 and shows them as a number like any other rank.
            if(score.getRank() < 4) {
                int rank = (int)score.getRank();
                position.setVisibility(View.GONE);
                medal.setVisibility(View.VISIBLE);
                switch (rank) {
                    case 1:
                        medal.setImageResource(R.drawable.ic_gold); break;
                    case 2:
                        medal.setImageResource(R.drawable.ic_silver); break;
                    case 3:
                        medal.setImageResource(R.drawable.ic_bronze); break;
                    default:
                        position.setText(score.getRank() + "");
                        position.setVisibility(View.VISIBLE);
                        medal.setVisibility(View.GONE);
                }
            } else {
                position.setText(score.getRank() + "");
                position.setVisibility(View.VISIBLE);
                medal.setVisibility(View.GONE);
            }
            result.setText(formatScore(score.getRawScore()));
            Player player = score.getScoreHolder();
            name.setText(player.getDisplayName());
            // The ic_friend_ico drawable is passed as the default image for the player icon.
            imgManager.loadImage(friend_ico, player.getIconImageUri(), R.drawable.ic_friend_ico);
            String date = "";
            String place = "";
            try{
                String scoreTag = score.getScoreTag();
                // The tag needs at least 16 characters. The first 16 are read as a hexadecimal
                // time in milliseconds, and the rest as a place where "_" becomes ", " and "-"
                // becomes " ", so "Town_North-Region" gives "Town, North Region".
                if(scoreTag != null && scoreTag.length() > 15) {
                    long time = Long.valueOf(scoreTag.substring(0, 16), 16);
                    date= format.format(new Date(time));
                    if(scoreTag.length() > 16 && (!isCurrentPlayer || AppUtils.getPreferences(itemView.getContext()).getBoolean("share_location_in_leaderboard", true))) {
                        place = scoreTag.substring(16);
                        place = place.replace("_", ", ").replace("-", " ");

                    }
                }
            } catch (Exception ex) {
                // A tag that fails to parse, for example one with non-hex digits or a value too
                // large for a long, is only logged; a date decoded before the failure is still
                // shown.
                Log.d("TAG RECORD", ex.getMessage());
            }
            data.setText(date);
            this.place.setText(place);
            // Rows are recycled, so rows of other players get a transparent background (0) that
            // clears a previous highlight.
            itemView.setBackgroundColor(isCurrentPlayer ? 0xffe3ecf3 : 0);
            currentPlayerMark.setVisibility(isCurrentPlayer ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Shows the raw score as a plain decimal number; subclasses can override this to format it.
     */
    public CharSequence formatScore(long score) {
        return String.valueOf(score);
    }
}
