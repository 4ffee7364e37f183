/*
 * Static helpers that forward scroll limits and a source view straight to an AccessibilityRecord,
 * with no checks of their own.
 */
package app.accessibility;

import android.view.View;
import android.view.accessibility.AccessibilityRecord;

public abstract class AccessibilityRecordSetters {

    public static void setRecordMaxScrollX(AccessibilityRecord record, int scrollX) {
        record.setMaxScrollX(scrollX);
    }

    public static void setRecordMaxScrollY(AccessibilityRecord record, int scrollY) {
        record.setMaxScrollY(scrollY);
    }

    /**
     * Sets the source to a virtual child of sourceView, identified by sourceId.
     */
    public static void setRecordSource(AccessibilityRecord record, View sourceView, int sourceId) {
        record.setSource(sourceView, sourceId);
    }
}
