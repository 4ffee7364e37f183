package app.context;

import android.content.Context;

/** Told when ContextHolder gets its context. */
public interface ContextListener {
    void onContextAvailable(Context context);
}
