package B1;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dranotia.skitracker.utils.UnitFormatter;

import java.util.LinkedList;

import app.session.ListItem;

/**
 * Row of the history list. A click on a month or a day expands or collapses it, a long click opens the
 * entry's options (onItemSelected).
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    protected ListItem item;
    protected SessionListCallbacks callbacks;
    protected UnitFormatter formatter;

    public BaseViewHolder(View itemView, SessionListCallbacks callbacks, UnitFormatter formatter) {
        super(itemView);
        this.callbacks = callbacks;
        this.formatter = formatter;
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (item != null) {
                    onItemSelected(item);
                }
                return true;
            }
        });
    }

    public void bind(ListItem item) {
        this.item = item;
        updateFlags(item);
        bindItem(item);
    }

    abstract void bindItem(ListItem item);

    public void updateFlags(ListItem item) {
    }

    public void onItemSelected(ListItem item) {
    }

    /** Expands the entry, or collapses it with its expanded children. */
    protected void toggleExpanded() {
        if (item == null || callbacks == null) {
            return;
        }
        boolean expand = !item.isExpanded();
        if (!expand) {
            collapseChildren(item);
        }
        item.setExpanded(expand);
        callbacks.onItemLoad(item, expand);
    }

    private void collapseChildren(ListItem parent) {
        LinkedList children = parent.getItems();
        if (children == null) {
            return;
        }
        for (Object child : new LinkedList(children)) {
            ListItem childItem = (ListItem) child;
            if (childItem.isExpanded()) {
                collapseChildren(childItem);
                childItem.setExpanded(false);
                callbacks.onItemLoad(childItem, false);
            }
        }
    }

    CharSequence formatAltitude(float altitude) {
        return formatter.formatDistance(altitude);
    }

    static String formatTime(long millis) {
        long s = millis / 1000;
        return String.format("%d:%02d:%02d", s / 3600, (s % 3600) / 60, (s % 60));
    }

    CharSequence formatDistanceValue(float distance) {
        return formatter.formatLongDistance(distance);
    }

    CharSequence formatSpeedValue(float speed) {
        return formatter.formatSpeed(speed);
    }

    CharSequence formatVerticalValue(float vertical, boolean large) {
        return large ? formatter.formatLongDistance(vertical) : formatter.formatDistance(vertical);
    }
}
