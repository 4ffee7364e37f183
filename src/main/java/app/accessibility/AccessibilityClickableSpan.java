package app.accessibility;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Clicking does nothing itself. It passes the action code and this span's id, in a Bundle, to the
 * target.
 */
public final class AccessibilityClickableSpan extends ClickableSpan {

    /**
     * The id for this span.
     */
    private final int spanId;

    /**
     * The target that performs the action when the span is clicked.
     */
    private final AccessibilityActionTarget listener;

    private final int actionCode;

    /**
     * Creates a new instance.
     *
     * @param spanId The span id.
     * @param listener The target that performs the click action.
     */
    public AccessibilityClickableSpan(int spanId, AccessibilityActionTarget listener, int actionCode) {
        this.spanId = spanId;
        this.listener = listener;
        this.actionCode = actionCode;
    }

    @Override
    public void onClick(View view) {
        Bundle extras = new Bundle();
        // The target reads the id under this exact key, so both sides must use the same string.
        extras.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", spanId);
        listener.performAction(actionCode, extras);
    }
}
