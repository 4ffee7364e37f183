package com.dranotia.skitracker.viewholders;

import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageButton;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.models.AbstractHistoryElement;
import com.dranotia.skitracker.utils.UnitsFormatter;

/**
 * Extend it to construct ViewHolder
 */

public abstract class HistoryElementViewHolder extends RecyclerView.ViewHolder {

    /**
     * Base holder for history rows. Subclasses fill their views in onAttachContent.
     */
    protected HistoryExpandToggleListener expandListener;
    protected UnitsFormatter formatter;
    protected AbstractHistoryElement element;
    private ImageButton expandButton;
    private boolean isLight;

    public HistoryElementViewHolder(View itemView, HistoryExpandToggleListener expandListener, UnitsFormatter formatter) {
        super(itemView);
        this.expandListener = expandListener;
        this.formatter = formatter;
        expandButton = (ImageButton) itemView.findViewById(R.id.list_row_expand_collapse);
        // Rows whose layout has no expand button are neither clickable nor tinted.
        if(expandButton != null) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleExpand();
                }
            });
            isLight = PreferenceManager.getDefaultSharedPreferences(itemView.getContext()).getInt("theme", 0) == 0;
            expandButton.setColorFilter(ContextCompat.getColor(itemView.getContext(), isLight ? R.color.colorTextDark : R.color.colorWhite));
        }
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Passes the element from the latest updateContent, which is null before the first
                // bind. Returning false leaves the long press unconsumed.
                onElementLongPress(element);
                return false;
            }
        });

    }

    /**
     * Executed when list-row is clicked
     */
    private void toggleExpand(){
        // Expects updateContent to have set element before the first click.
        element.toggleExpanded();
        if(expandListener != null) {
            expandListener.onExpandChanged(element, element.isExpanded());
        }
    }

    /**
     * Update content and control format and changes that should be applied when new
     * item list is loaded
     * @param element new element to be handled by this holder
     */
    public void updateContent(AbstractHistoryElement element) {
        // Must be set before onAttachContent, because subclasses and click handlers read this
        // field.
        this.element = element;
        if(expandButton != null) {
            // set proper expand/collapse image
            expandButton.setImageResource(element.isExpanded() ? R.drawable.collapse : R.drawable.expand);
            // The theme is read again on every bind, so a preference change shows when rows are
            // rebound.
            isLight = PreferenceManager.getDefaultSharedPreferences(itemView.getContext()).getInt("theme", 0) == 0;
            expandButton.setColorFilter(ContextCompat.getColor(itemView.getContext(), isLight ? R.color.colorTextDark : R.color.colorWhite));
        }
        onAttachContent(element);
    }

    /**
     * Set ListRow content. Called in updateContent().
     * @param element element which data should be set
     */
    abstract void onAttachContent(AbstractHistoryElement element);


    /**
     * Return activity duration as formatted String from value in millis
     * @param millis activity duration in millis
     * @return formatted string
     */
    static String formatActivityDuration(long millis) {

        long s = millis / 1000;
        // 3723000 ms gives "1:02:03". Hours do not wrap at 24, so 90000000 ms gives "25:00:00".
        return String.format("%d:%02d:%02d", s / 3600, (s % 3600) / 60, (s % 60));
    }

    SpannableStringBuilder formatSpeed(float speed){
        return formatter.getFormattedSpeed(speed);
    }

    SpannableStringBuilder formatAltitude(float speed){
        return formatter.getFormattedAltitude(speed);
    }

    SpannableStringBuilder formatDistance(float speed){
        return formatter.getFormattedDistance(speed);
    }

    String formatMonth(long time) {
        return formatter.getFormattedMonthName(time);
    }

    public abstract void onElementLongPress(AbstractHistoryElement element);
}
