/*
 * Binds a HistoryElementMonth to a history row with its month name, total time and total distance,
 * then colors the row background and text for the theme stored in the "theme" preference. The
 * month name comes from the shared UnitsFormatter, and the duration from the base class's
 * hours:minutes:seconds formatting.
 */
package com.dranotia.skitracker.viewholders;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.models.AbstractHistoryElement;
import com.dranotia.skitracker.models.HistoryElementMonth;
import com.dranotia.skitracker.utils.UnitsFormatter;

/**
 * ViewHolder for months representations
 */

public abstract class MonthViewHolder extends HistoryElementViewHolder {

    /**
     * Context given to the constructor, used for the background color and the is_gold resource;
     * the preference lookup and text color use the row's own context.
     */
    private Context context;
    private TextView monthName;
    private TextView totalActivityTime;
    private TextView totalActivityDistance;

    public MonthViewHolder(View itemView, HistoryExpandToggleListener expandToggleListener, UnitsFormatter formatter, Context context) {
        super(itemView, expandToggleListener, formatter);
        this.context = context;

        monthName = (TextView) itemView.findViewById(R.id.list_row_history_month_name_tv);
        totalActivityTime = (TextView) itemView.findViewById(R.id.list_row_history_month_duration_tv);
        totalActivityDistance = (TextView) itemView.findViewById(R.id.list_row_history_month_total_distance_tv);
    }

    @Override
    public void onAttachContent(AbstractHistoryElement element) {
        HistoryElementMonth month = (HistoryElementMonth) element;
        monthName.setText(formatMonth(month.getStartTime()));
        totalActivityTime.setText(formatActivityDuration(month.getTotalTime()));
        totalActivityDistance.setText(formatDistance(month.getTotalDistance()));
        boolean lightTheme = PreferenceManager.getDefaultSharedPreferences(itemView.getContext()).getInt("theme", 0) == 0;
        int color;
        // Theme 0 is light. In any dark theme the plain dark month color is used only when is_gold
        // is true and theme is 1, so theme 2 with is_gold true still gives the darker color.
        if(lightTheme) {
            // light theme
            color = ContextCompat.getColor(context, R.color.colorHistoryMonthLightTheme);
        } else {
            if (context.getResources().getBoolean(R.bool.is_gold)) {
                // dark theme
                int theme = PreferenceManager.getDefaultSharedPreferences(context).getInt("theme", 0);
                if (theme == 1) {
                    color = ContextCompat.getColor(context, R.color.colorHistoryMonthDarkTheme);
                } else {
                    color = ContextCompat.getColor(context, R.color.colorHistoryMonthDarkDarkTheme);
                }
            } else {
                color = ContextCompat.getColor(context, R.color.colorHistoryMonthDarkDarkTheme);
            }
        }
        int textColor = ContextCompat.getColor(itemView.getContext(), lightTheme ? R.color.colorTextDark : R.color.colorTextDarkTheme);
        // The whole row, not a child view, takes the month color as its background.
        itemView.setBackgroundColor(color);
        monthName.setTextColor(textColor);
        totalActivityTime.setTextColor(textColor);
        totalActivityDistance.setTextColor(textColor);
    }
}
