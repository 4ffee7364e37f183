/*
 * Binds a HistoryElementDay to a history row by showing its date, total activity time and
 * distance, coloring the row for the theme stored in the "theme" preference, and showing a
 * fast-ride toggle when the day has fast rides. The base class calls onAttachContent from
 * updateContent, which also stores the element that the toggle click later reads and changes.
 * Tapping the toggle flips the day's expansion type, makes sure the day is expanded, and reports
 * the state to the expand listener so the list can redraw.
 */
package com.dranotia.skitracker.viewholders;

import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.models.AbstractHistoryElement;
import com.dranotia.skitracker.models.HistoryElementDay;
import com.dranotia.skitracker.utils.UnitsFormatter;

import java.text.DateFormat;

/**
 * ViewHolder for days representations
 */

public abstract class DayViewHolder extends HistoryElementViewHolder {

    private TextView dayDate;
    private TextView totalActivityTime;
    private TextView totalDistance;
    private ImageView fastRideToggle;
    private boolean lightTheme;

    /**
     * Shared by all instances and built by the first constructor call, using the default locale's
     * short date style.
     */
    private static DateFormat dayFormat;

    public DayViewHolder(View itemView, HistoryExpandToggleListener expandToggleListener, UnitsFormatter formatter) {
        super(itemView, expandToggleListener, formatter);

        dayDate = (TextView) itemView.findViewById(R.id.list_row_history_day_date_tv);
        totalActivityTime = (TextView) itemView.findViewById(R.id.list_row_history_day_duration_tv);
        totalDistance = (TextView) itemView.findViewById(R.id.list_row_history_day_total_distance_tv);
        fastRideToggle = (ImageView) itemView.findViewById(R.id.list_row_history_day_fast_ride_img);
        fastRideToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fastRideToggle();
            }
        });
        if(dayFormat == null) {
            dayFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        }
    }

    @Override
    void onAttachContent(AbstractHistoryElement element) {
        HistoryElementDay day = (HistoryElementDay) element;
        dayDate.setText(formatDay(day.getStartTime()));
        // Duration is shown as hours:minutes:seconds, so 3,723,000 ms becomes 3723 s and then
        // "1:02:03".
        totalActivityTime.setText(formatActivityDuration(day.getTotalActivityTime()));
        totalDistance.setText(formatDistance(day.getTotalDistance()));
        // Theme value 0 means the light theme; any other value, including 1, is treated as dark.
        lightTheme = PreferenceManager.getDefaultSharedPreferences(itemView.getContext()).getInt("theme", 0) == 0;
        int textColor = ContextCompat.getColor(itemView.getContext(), lightTheme ? R.color.colorTextDark : R.color.colorTextDarkTheme);
        itemView.findViewById(R.id.list_row_history_day_container).setBackgroundColor(
                ContextCompat.getColor(itemView.getContext(), lightTheme ? R.color.colorCardBgLight:R.color.colorTextDark));
        int color;
        if(lightTheme) {
            color = ContextCompat.getColor(itemView.getContext(), R.color.colorHistoryMonthLightTheme);
        } else {
            // In a dark theme the separator color depends on the is_gold resource: the plain dark
            // month color is used only when it is true and theme is 1, otherwise the darker one.
            if (itemView.getContext().getResources().getBoolean(R.bool.is_gold)) {
                int theme = PreferenceManager.getDefaultSharedPreferences(itemView.getContext()).getInt("theme", 0);
                if (theme == 1) {
                    color = ContextCompat.getColor(itemView.getContext(), R.color.colorHistoryMonthDarkTheme);
                }  else {
                    color = ContextCompat.getColor(itemView.getContext(), R.color.colorHistoryMonthDarkDarkTheme);
                }
            }  else {
                color = ContextCompat.getColor(itemView.getContext(), R.color.colorHistoryMonthDarkDarkTheme);
            }
        }
        itemView.findViewById(R.id.day_bottom_separator).setBackgroundColor(color);
        dayDate.setTextColor(textColor);
        totalActivityTime.setTextColor(textColor);
        totalDistance.setTextColor(textColor);

        if(day.hasFastRides()) {
            fastRideToggle.setVisibility(View.VISIBLE);
            // Expansion type 1 shows the "on" image, and any other type shows the "off" image.
            fastRideToggle.setImageResource(day.getExpansionType() == 1 ?
                    R.drawable.history_fast_ride_on : R.drawable.history_fast_ride_off);
            // Rows are recycled, so the tint is cleared explicitly whenever the white tint is not
            // wanted.
            if(!lightTheme && day.getExpansionType() != 1) {
                fastRideToggle.setColorFilter(0xFFFFFFFF);
            } else {
                fastRideToggle.clearColorFilter();
            }
        } else {
            // INVISIBLE rather than GONE keeps the toggle's space in the layout.
            fastRideToggle.setVisibility(View.INVISIBLE);
        }


    }

    /**
     * Relies on updateContent having set element. It only ever expands the day, never collapses
     * it, and then passes the current expanded state to the listener if one is set.
     */
    private void fastRideToggle() {
        ((HistoryElementDay)element).toggleExpansionType();
        if(!element.isExpanded()) {
            element.toggleExpanded();
        }
        if(expandListener != null) {
            expandListener.onExpandChanged(element, element.isExpanded());
        }
    }

    private static String formatDay(long time) {
        return dayFormat == null ? "" : dayFormat.format(time);
    }
}
