package B1;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.utils.UnitFormatter;

import java.text.DateFormat;

import app.session.DateEntry;
import app.session.ListItem;

/** Day row of the history list: click expands it; the toggle switches between its sessions and fast rides. */
public abstract class ItemViewHolder extends BaseViewHolder {

    private final TextView dateView;
    private final ImageView expandView;
    private final ImageView fastRideToggle;

    public ItemViewHolder(View itemView, SessionListCallbacks callbacks, UnitFormatter formatter) {
        super(itemView, callbacks, formatter);
        dateView = itemView.findViewById(R.id.day_date);
        expandView = itemView.findViewById(R.id.expand_icon);
        fastRideToggle = itemView.findViewById(R.id.fast_ride_toggle);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleExpanded();
                bindItem(item);
            }
        });
        fastRideToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDisplayMode();
                bindItem(item);
            }
        });
    }

    private void toggleDisplayMode() {
        DateEntry day = (DateEntry) item;
        day.setDisplayMode(day.getDisplayMode() == 0 ? 1 : 0);
        if (day.isExpanded()) {
            callbacks.onItemCollapsed(day, day.getDisplayMode() == 1);
        }
        day.setExpanded(true);
        callbacks.onItemLoad(day, true);
    }

    @Override
    void bindItem(ListItem item) {
        DateEntry day = (DateEntry) item;
        dateView.setText(DateFormat.getDateInstance(DateFormat.SHORT).format(day.getDate()));
        expandView.setImageResource(item.isExpanded() ? android.R.drawable.arrow_up_float : android.R.drawable.arrow_down_float);
        fastRideToggle.setSelected(day.getDisplayMode() == 1);
        fastRideToggle.setAlpha(day.getDisplayMode() == 1 ? 1f : 0.4f);
    }
}
