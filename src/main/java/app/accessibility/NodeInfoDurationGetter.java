/*
 * Static helper that reads a node's minimum interval between content-change events, returned as a
 * Duration.
 */
package app.accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

import java.time.Duration;

public abstract class NodeInfoDurationGetter {

    public static Duration getNodeMinDuration(AccessibilityNodeInfo info) {
        return info.getMinDurationBetweenContentChanges();
    }
}
