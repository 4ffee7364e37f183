/*
 * Binds a FastRideDbModel to a history row with its ordinal number, duration, distance, top speed
 * and session name. A header is shown only on the first ride of a group and a footer only on the
 * last. Text and background colors follow the "theme" preference, where 0 means light. Text color
 * is applied by walking the whole view tree of the row.
 */
package com.dranotia.skitracker.viewholders;

import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.models.AbstractHistoryElement;
import com.dranotia.skitracker.models.FastRideDbModel;
import com.dranotia.skitracker.utils.UnitsFormatter;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public abstract class FastRideViewHolder extends HistoryElementViewHolder {

    private View header;
    private TextView ride;
    private TextView time;
    private TextView distance;
    private TextView maxSpeed;
    private TextView session;
    private View footer;

    private static NumberFormat distanceFormat;
    public FastRideViewHolder(View itemView, HistoryExpandToggleListener expandToggleListener, UnitsFormatter formatter) {
        super(itemView, expandToggleListener, formatter);
        header = itemView.findViewById(R.id.history_fast_ride_header);
        footer = itemView.findViewById(R.id.history_fast_ride_footer);
        ride = (TextView) itemView.findViewById(R.id.history_row_fast_ride_ride);
        time = (TextView) itemView.findViewById(R.id.history_row_fast_ride_time);
        distance = (TextView) itemView.findViewById(R.id.history_row_fast_ride_distance);
        maxSpeed = (TextView) itemView.findViewById(R.id.history_row_fast_ride_max_speed);
        session = (TextView) itemView.findViewById(R.id.history_row_fast_ride_session_name);
        if(distanceFormat == null) {
            distanceFormat  = DecimalFormat.getInstance();
            distanceFormat.setMaximumFractionDigits(1);
        }
    }

    @Override
    void onAttachContent(AbstractHistoryElement element) {
        FastRideDbModel fr = (FastRideDbModel) element;
        // GONE removes the header and footer from the layout, so rows in the middle of a group
        // take no extra space for them.
        header.setVisibility(fr.isFirst() ? View.VISIBLE : View.GONE);
        footer.setVisibility(fr.isLast() ? View.VISIBLE : View.GONE);
        // Concatenating with an empty string turns the ordinal number into its decimal text.
        ride.setText(fr.getOrdinalNumber() + "");
        time.setText(formatActivityDuration(fr.getFastRideTime()));
        distance.setText(formatDistance(fr.getFastRideDistance()));
        maxSpeed.setText(formatSpeed(fr.getFastRideTopSpeed()));
        session.setText(fr.getSessionName());
        boolean lightTheme = PreferenceManager.getDefaultSharedPreferences(itemView.getContext()).getInt("theme", 0) == 0;
        int textColor = ContextCompat.getColor(itemView.getContext(), lightTheme ? R.color.colorTextDark : R.color.colorTextDarkTheme);
        itemView.findViewById(R.id.list_row_history_day_container).setBackgroundColor(
                ContextCompat.getColor(itemView.getContext(), lightTheme ? R.color.colorCardBgLight:R.color.colorCardBgDark));
        // itemView must be a ViewGroup here, or the cast throws ClassCastException.
        setTextColor((ViewGroup) itemView, textColor);
    }

    /**
     * Recursively sets the color on every TextView below the container, descending into nested
     * ViewGroups. Views of any other type are left as they are.
     */
    private void setTextColor(ViewGroup container, int color) {
        for(int i = 0; i < container.getChildCount(); i++) {
            View v = container.getChildAt(i);
            if(v instanceof TextView) {
                ((TextView )v).setTextColor(color);
            } else if (v instanceof ViewGroup) {
                setTextColor(((ViewGroup) v), color);
            }
        }
    }

}
