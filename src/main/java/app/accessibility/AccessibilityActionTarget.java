package app.accessibility;

import android.os.Bundle;

/** Performs an accessibility action, as an accessibility node does. */
public interface AccessibilityActionTarget {
    boolean performAction(int action, Bundle arguments);
}
