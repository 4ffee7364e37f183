/*
 * Static helper that writes a node's minimum interval between content-change events, passing the
 * given Duration unchanged.
 */
package app.accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

import java.time.Duration;

public abstract class NodeInfoDurationSetter {

    public static void setNodeMinDuration(AccessibilityNodeInfo info, Duration minDuration) {
        info.setMinDurationBetweenContentChanges(minDuration);
    }
}
