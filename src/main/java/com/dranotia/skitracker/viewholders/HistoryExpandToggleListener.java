package com.dranotia.skitracker.viewholders;

import com.dranotia.skitracker.models.AbstractHistoryElement;

/**
 * Listener passed to HistoryElementViewHolder instance to indicate if ExpandedView in
 * list should be shown
 */

public interface HistoryExpandToggleListener {
    /**
     * Called after the element's expanded flag flips; expanded holds the new value.
     */
    void onExpandChanged(AbstractHistoryElement element, boolean expanded);
}
