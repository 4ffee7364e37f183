/*
 * Shows a checkable list of imported sessions, one row per ImportResult, and tracks which rows the
 * user wants to keep. The constructor sizes a parallel Boolean array to the list and checks every
 * entry. bindItem restyles each row for the saved color theme, restores its check state and wires
 * the check boxes, the row and the type icon. Every check change writes back into that array and
 * is forwarded to ItemCheckListener, and checkAll, uncheckAll, getCheckedItems and areAllChecked
 * read or reset the same array. Tapping the type icon opens a dialog whose choice rewrites the ski
 * type of one session or of all of them, then rebinds the affected rows.
 */
package app.session.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseAdActivity;
import app.session.ImportResult;
import app.session.RoutePoint;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.enums.ColorTheme;
import com.dranotia.skitracker.enums.SkiType;
import com.dranotia.skitracker.utils.UnitFormatter;

import dialogs.ActivityTypeDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Adapter listing import results, each row with a check box
 */
public class ActivitySelectAdapter extends RecyclerView.Adapter<ActivitySelectAdapter.ActivityItemViewHolder> {

    /**
     * Raw list whose elements are cast to ImportResult wherever they are read; the type dialog
     * listener reaches it directly through its adapter reference.
     */
    final List items;
    /**
     * May be null; every forward to it is guarded.
     */
    private final ItemCheckListener listener;
    /**
     * One flag per item, indexed by adapter position and fixed in length at construction, so
     * changing the size of the items list afterwards leaves positions and flags out of step.
     */
    private final Boolean[] checkedStates;

    /**
     * Activity Item View holder
     */
    public static class ActivityItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * Three check boxes share one row; bindItem makes one of them visible per theme and gives
         * all three the same state flag.
         */
        public AppCompatCheckBox checkBoxNormal;
        public AppCompatCheckBox checkBoxDark;
        public AppCompatCheckBox checkBoxGold;
        public TextView dateText;
        public TextView distanceText;
        public TextView durationText;
        public ImageButton typeIcon;
        public View rowView;

        /**
         * Looks up every child view once so later binds reuse the references; an id missing from
         * the inflated layout leaves its field null.
         */
        public ActivityItemViewHolder(@NonNull View itemView) {
            super(itemView);
            checkBoxNormal = itemView.findViewById(R.id.normalcheckBox);
            checkBoxDark = itemView.findViewById(R.id.decheckBox);
            checkBoxGold = itemView.findViewById(R.id.gocheckBox);
            dateText = itemView.findViewById(R.id.textViewDate);
            distanceText = itemView.findViewById(R.id.textViewDistance);
            durationText = itemView.findViewById(R.id.textViewDuration);
            typeIcon = itemView.findViewById(R.id.typeLabel);
            rowView = itemView.findViewById(R.id.whiteRect);
        }
    }

    /**
     * Every row starts checked, so by default all imported sessions are selected; items must be
     * non-null here because its size is read, even though getItemCount tolerates null.
     */
    public ActivitySelectAdapter(List items, ItemCheckListener listener) {
        this.items = items;
        checkedStates = new Boolean[items.size()];
        this.listener = listener;
        Arrays.fill(checkedStates, true);
    }

    @Override
    public ActivityItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.import_activity_row, parent, false);
        return new ActivityItemViewHolder(view);
    }


    /**
     * Format the ski time to hh:mm:ss
     */
    private String formatDuration(long duration) {
        // Takes milliseconds and drops the sub-second part; for example 3723000 ms is 3723 s,
        // giving 1 hour, 2 minutes and 3 seconds, printed as 1:02:03. Hours do not wrap, so
        // 90000000 ms prints 25:00:00.
        return String.format(Locale.getDefault(), "%d:%02d:%02d", (duration / 1000) / 3600, ((duration / 1000) % 3600) / 60, ((duration / 1000) % 60));
    }

    /**
     * Format the date to standard format
     */

    private String formatDateTime(long dateMillis) {
        // Combines the locale's medium date style with a fixed 24-hour time, both using the
        // default locale, joined by a single space.
        DateFormat d = DateFormat.getDateInstance(java.text.DateFormat.MEDIUM, Locale.getDefault());
        SimpleDateFormat f = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        return d.format(dateMillis) + " " + f.format(dateMillis);
    }

    /**
     * Bind an import result to the row
     */
    public void bindItem(ActivityItemViewHolder holder, int position) {
        // Runs on every bind, so a new UnitFormatter and a preferences read happen for each row
        // shown.
        Context context = holder.itemView.getContext();
        UnitFormatter formatter = new UnitFormatter(context);
        // The session id serves as a fallback millisecond time; when the import carries route
        // points, the time of the first point replaces it as the row's date.
        long time = ((ImportResult) items.get(position)).session.getSessionId();
        if (((ImportResult) items.get(position)).points.size() > 0) {
            time = ((RoutePoint) ((ImportResult) items.get(position)).points.get(0)).getTime();
        }
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // The theme index is read on each bind, so a change to the stored setting appears as rows
        // are rebound.
        int mode = sharedPref.getInt("theme", 0);
        ColorTheme colorTheme = ColorTheme.fromIndex(mode);
        switch (colorTheme) {
            case NORMAL:
                holder.rowView.setBackgroundColor(ContextCompat.getColor(context, R.color.import_row_bg_light));
                holder.dateText.setTextColor(ContextCompat.getColor(context, R.color.settings_bar_black));
                holder.distanceText.setTextColor(ContextCompat.getColor(context, R.color.settings_bar_black));
                holder.durationText.setTextColor(ContextCompat.getColor(context, R.color.settings_bar_black));
                // Picks from the light-theme icon set; a ski type matching none of the three cases
                // sets no icon, leaving whatever image the recycled view held.
                switch (SkiType.fromIndex(((ImportResult) items.get(position)).session.getSkiType())) {
                    case SKI:
                        holder.typeIcon.setImageResource(R.drawable.ic_ski);
                        break;
                    case SNOWBOARD:
                        holder.typeIcon.setImageResource(R.drawable.ic_snowboard);
                        break;
                    case CROSS_COUNTRY:
                        holder.typeIcon.setImageResource(R.drawable.ic_run);
                        break;

                }
                // Only the visible box can be tapped, yet all three get their state restored
                // below, so a theme switch never shows a stale box.
                holder.checkBoxNormal.setVisibility(View.VISIBLE);
                holder.checkBoxDark.setVisibility(View.GONE);
                holder.checkBoxGold.setVisibility(View.GONE);
                break;
            case DARK:
                holder.rowView.setBackgroundColor(ContextCompat.getColor(context, R.color.settings_background_dark));
                holder.dateText.setTextColor(ContextCompat.getColor(context, R.color.settings_background_light));
                holder.distanceText.setTextColor(ContextCompat.getColor(context, R.color.settings_background_light));
                holder.durationText.setTextColor(ContextCompat.getColor(context, R.color.settings_background_light));
                // The dark theme uses the black icon variants.
                switch (SkiType.fromIndex(((ImportResult) items.get(position)).session.getSkiType())) {
                    case SKI:
                        holder.typeIcon.setImageResource(R.drawable.ic_ski_black);
                        break;
                    case SNOWBOARD:
                        holder.typeIcon.setImageResource(R.drawable.ic_snowboard_black);
                        break;
                    case CROSS_COUNTRY:
                        holder.typeIcon.setImageResource(R.drawable.ic_run_black);
                        break;

                }
                holder.checkBoxNormal.setVisibility(View.GONE);
                holder.checkBoxDark.setVisibility(View.VISIBLE);
                holder.checkBoxGold.setVisibility(View.GONE);

                break;
            // Gold shares the dark background and light text but has its own icon set and its own
            // check box.
            case GOLD:
                holder.rowView.setBackgroundColor(ContextCompat.getColor(context, R.color.settings_background_dark));
                holder.dateText.setTextColor(ContextCompat.getColor(context, R.color.settings_background_light));
                holder.distanceText.setTextColor(ContextCompat.getColor(context, R.color.settings_background_light));
                holder.durationText.setTextColor(ContextCompat.getColor(context, R.color.settings_background_light));
                switch (SkiType.fromIndex(((ImportResult) items.get(position)).session.getSkiType())) {
                    case SKI:
                        holder.typeIcon.setImageResource(R.drawable.ic_ski_gold);
                        break;
                    case SNOWBOARD:
                        holder.typeIcon.setImageResource(R.drawable.ic_snowboard_gold);
                        break;
                    case CROSS_COUNTRY:
                        holder.typeIcon.setImageResource(R.drawable.ic_run_gold);
                        break;

                }
                holder.checkBoxNormal.setVisibility(View.GONE);
                holder.checkBoxDark.setVisibility(View.GONE);
                holder.checkBoxGold.setVisibility(View.VISIBLE);

                break;
            // Black differs from dark only in its row background; it reuses the black icons and
            // the dark check box.
            case BLACK:
                holder.rowView.setBackgroundColor(ContextCompat.getColor(context, R.color.settings_bar_black));
                holder.dateText.setTextColor(ContextCompat.getColor(context, R.color.settings_background_light));
                holder.distanceText.setTextColor(ContextCompat.getColor(context, R.color.settings_background_light));
                holder.durationText.setTextColor(ContextCompat.getColor(context, R.color.settings_background_light));
                switch (SkiType.fromIndex(((ImportResult) items.get(position)).session.getSkiType())) {
                    case SKI:
                        holder.typeIcon.setImageResource(R.drawable.ic_ski_black);
                        break;
                    case SNOWBOARD:
                        holder.typeIcon.setImageResource(R.drawable.ic_snowboard_black);
                        break;
                    case CROSS_COUNTRY:
                        holder.typeIcon.setImageResource(R.drawable.ic_run_black);
                        break;

                }
                holder.checkBoxNormal.setVisibility(View.GONE);
                holder.checkBoxDark.setVisibility(View.VISIBLE);
                holder.checkBoxGold.setVisibility(View.GONE);
                break;
        }
        // A new listener is made on each bind so that the type dialog receives this row's
        // position.
        holder.typeIcon.setOnClickListener(new ActivityTypeClickListener(this, position, context));

        // drop the listener of a recycled row before restoring its state
        holder.checkBoxGold.setOnCheckedChangeListener(null);
        // With no listener attached, setChecked cannot write into the slot of a previous row's
        // position or call ItemCheckListener for what is only a restore.
        holder.checkBoxGold.setChecked(checkedStates[position]);
        holder.checkBoxGold.setClickable(true);
        // The listener captures the position of this bind, so a user tap updates that slot and
        // reports that position.
        holder.checkBoxGold.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkedStates[position] = isChecked;
                if (listener != null) {
                    listener.onItemChecked(position, isChecked);
                }
            }
        });
        // Same order for the dark box: detach, restore the state, then attach a fresh listener.
        holder.checkBoxDark.setOnCheckedChangeListener(null);
        holder.checkBoxDark.setChecked(checkedStates[position]);
        holder.checkBoxDark.setClickable(true);
        holder.checkBoxDark.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkedStates[position] = isChecked;
                if (listener != null) {
                    listener.onItemChecked(position, isChecked);
                }
            }
        });
        // Same order again for the normal box.
        holder.checkBoxNormal.setOnCheckedChangeListener(null);
        holder.checkBoxNormal.setChecked(checkedStates[position]);
        holder.checkBoxNormal.setClickable(true);
        holder.checkBoxNormal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkedStates[position] = isChecked;
                if (listener != null) {
                    listener.onItemChecked(position, isChecked);
                }
            }
        });

        // A tap anywhere on the row flips the visible box through setChecked. That fires the box's
        // listener, so checkedStates and ItemCheckListener are updated just as for a direct tap;
        // hidden boxes are left alone.
        holder.rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.checkBoxNormal.getVisibility() == View.VISIBLE)
                    holder.checkBoxNormal.setChecked(!checkedStates[position]);
                if (holder.checkBoxDark.getVisibility() == View.VISIBLE)
                    holder.checkBoxDark.setChecked(!checkedStates[position]);
                if (holder.checkBoxGold.getVisibility() == View.VISIBLE)
                    holder.checkBoxGold.setChecked(!checkedStates[position]);

            }
        });
        // Text is filled last; distance goes through UnitFormatter and duration uses the session's
        // activity time.
        holder.dateText.setText(formatDateTime(time));
        holder.distanceText.setText(formatter.formatLongDistance(((ImportResult) items.get(position)).session.getTotalDistance()));
        holder.durationText.setText(formatDuration(((ImportResult) items.get(position)).session.getActivityTime()));
    }

    @Override
    public int getItemCount() {
        // A null list yields an empty adapter.
        if (items == null) return 0;
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ActivityItemViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * Check all items states
     */
    public void checkAll() {
        // Both bulk setters rebind every row because bindItem reads these flags; the rebind
        // detaches listeners before setting state, so ItemCheckListener is not told about bulk
        // changes.
        Arrays.fill(checkedStates, true);
        notifyDataSetChanged();
    }

    /**
     * Uncheck all items states
     */
    public void uncheckAll() {
        Arrays.fill(checkedStates, false);
        notifyDataSetChanged();
    }

    /**
     * Return a list of checked item
     *
     * @return List of ImportResult
     */
    public List getCheckedItems() {
        // Walks the flags in position order, so the result keeps list order; with nothing checked
        // it is empty.
        ArrayList result = new ArrayList<ImportResult>();
        for (int i = 0; i < checkedStates.length; i++) {
            if (checkedStates[i]) {
                result.add((ImportResult) items.get(i));
            }
        }
        return result;
    }

    /**
     * Whether every item is checked
     *
     * @return true if all items are checked
     */
    public boolean areAllChecked() {
        // Stops at the first unchecked flag; an empty adapter counts as all checked because the
        // loop never runs.
        boolean allChecked = true;
        for (Boolean item : checkedStates) {
            if (!item) {
                allChecked = false;
                break;
            }
        }
        return allChecked;
    }

    /**
     * Item check listener
     */
    public interface ItemCheckListener {
        /**
         * Called with the box's position and new state after checkedStates has already been
         * updated.
         */
        void onItemChecked(int position, boolean isChecked);
    }

    /**
     * Opens the activity type dialog for a row
     */
    public class ActivityTypeClickListener implements View.OnClickListener {

        /**
         * Holds the position captured at bind time so the dialog result is applied to that item.
         */
        final ActivitySelectAdapter adapter;
        final int position;
        final Context context;

        ActivityTypeClickListener(ActivitySelectAdapter adapter, int position, Context context) {
            this.adapter = adapter;
            this.position = position;
            this.context = context;
        }

        @Override
        public void onClick(View view) {
            // The dialog opens preset to the item's current type, and its result listener is
            // attached after show. The context must be a BaseAdActivity for the fragment manager
            // cast to succeed.
            ActivityTypeDialog d = new ActivityTypeDialog(SkiType.fromIndex(((ImportResult) adapter.items.get(position)).session.getSkiType()));
            d.show(((BaseAdActivity) context).getSupportFragmentManager(), "ActivityTypeDialog");
            d.setActivityTypeListener(new ActivityTypePickedListener(this));

        }

        /**
         * Implementation of dialog result listener
         */
        public class ActivityTypePickedListener implements ActivityTypeDialog.ActivityTypeListener {

            final ActivityTypeClickListener clickListener;

            ActivityTypePickedListener(ActivityTypeClickListener clickListener) {
                this.clickListener = clickListener;
            }

            @Override
            public void onActivityTypeSelected(SkiType type, boolean selectAll) {
                // With selectAll, every imported session gets the chosen type and all rows are
                // rebound. Otherwise only the clicked item changes, and only its row is rebound,
                // which redraws its icon through bindItem.
                if (selectAll) {
                    for (ImportResult item : (List<ImportResult>) clickListener.adapter.items) {
                        item.session.setSkiType(type.getId());
                    }
                    clickListener.adapter.notifyDataSetChanged();
                } else {
                    ((ImportResult) clickListener.adapter.items.get(clickListener.position)).session.setSkiType(type.getId());
                    clickListener.adapter.notifyItemChanged(clickListener.position);
                }

            }
        }
    }

}
