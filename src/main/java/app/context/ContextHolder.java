/*
 * Keeps the current Android Context and pushes it to listeners. setContext stores it and then
 * notifies each registered listener, addListener hands a new listener the stored context at once,
 * and clearContext drops it without notifying anyone.
 */
package app.context;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class ContextHolder {

    /**
     * The copy-on-write set lets setContext iterate while listeners are added or removed, and
     * adding one listener twice keeps a single entry.
     */
    private final Set listeners = new CopyOnWriteArraySet();
    private volatile Context context;

    public final void addListener(ContextListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");

        Context cur = context;
        if (cur != null) listener.onContextAvailable(cur);

        listeners.add(listener);
    }

    public final void removeListener(ContextListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");

        listeners.remove(listener);
    }

    public final void setContext(Context ctx) {
        Intrinsics.checkNotNullParameter(ctx, "context");

        context = ctx;
        for (ContextListener listener : (Set<ContextListener>) this.listeners) {
            listener.onContextAvailable(ctx);
        }
    }

    public final void clearContext() {
        this.context = null;
    }

    public final Context getContext() {
        return this.context;
    }
}
