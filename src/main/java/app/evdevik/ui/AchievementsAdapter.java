package app.evdevik.ui;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.myskilife.stats.Badge;

import app.store.UnlockedAchievement;

import java.util.ArrayList;
import java.util.List;

/**
 * Badge grid of the achievements screen: unlocked badges in colour, locked ones grey, a lock
 * on the Pro-only ones for free users, a dot on unlocked badges not yet seen.
 */
public class AchievementsAdapter extends RecyclerView.Adapter<AchievementsAdapter.ViewHolder> {

    public interface AchievementClickListener {
        void onItemClick(AchievementItem item);
    }

    /** A badge with its stored row (null when never reached). */
    public static class AchievementItem {
        public final Badge badge;
        public final UnlockedAchievement achievement;
        private final boolean proLocked;

        public AchievementItem(Badge badge, UnlockedAchievement achievement, boolean proLocked) {
            this.badge = badge;
            this.achievement = achievement;
            this.proLocked = proLocked;
        }

        public boolean isUnlocked() {
            return !proLocked && achievement != null && achievement.isUnlocked();
        }

        public boolean isProLocked() {
            return proLocked;
        }
    }

    private static final ColorMatrixColorFilter GRAYSCALE;

    static {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0f);
        GRAYSCALE = new ColorMatrixColorFilter(matrix);
    }

    private final AchievementClickListener listener;
    private final int primaryTextColor;
    private final int secondaryTextColor;
    private List<AchievementItem> items = new ArrayList<>();

    public AchievementsAdapter(AchievementClickListener listener, int primaryTextColor, int secondaryTextColor) {
        this.listener = listener;
        this.primaryTextColor = primaryTextColor;
        this.secondaryTextColor = secondaryTextColor;
    }

    public void setItems(List<AchievementItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_achievement, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AchievementItem item = items.get(position);
        boolean unlocked = item.isUnlocked();
        holder.icon.setImageResource(item.badge.iconRes);
        holder.icon.setColorFilter(unlocked ? null : GRAYSCALE);
        holder.icon.setAlpha(unlocked ? 1f : 0.35f);
        holder.title.setText(item.badge.titleRes);
        holder.title.setTextColor(unlocked ? primaryTextColor : secondaryTextColor);
        holder.lock.setVisibility(item.isProLocked() ? View.VISIBLE : View.GONE);
        holder.newDot.setVisibility(unlocked && !item.achievement.isSeen() ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> listener.onItemClick(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final View lock;
        final View newDot;

        ViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.achievementIcon);
            title = view.findViewById(R.id.achievementTitle);
            lock = view.findViewById(R.id.achievementLock);
            newDot = view.findViewById(R.id.achievementNewDot);
        }
    }
}
