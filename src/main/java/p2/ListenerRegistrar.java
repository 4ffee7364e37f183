package p2;

import android.content.Context;
import android.content.IntentFilter;

import java.util.HashSet;
import java.util.Set;

/** Base class holding listener registration state. */
public abstract class ListenerRegistrar {
    private final Context context;
    /**
     * HashSet is not thread-safe, so access from several threads needs outside locking.
     */
    protected final Set listeners = new HashSet<>();
    protected final PlayLogger logger;
    private final IntentFilter intentFilter;
    /**
     * Volatile so that a change made on one thread is seen by others without locking.
     */
    private volatile boolean registered = false;

    /**
     * @param logger logger
     * @param filter intent filter
     * @param context context
     */
    protected ListenerRegistrar(PlayLogger logger, IntentFilter filter, Context context) {
        this.logger = logger;
        this.intentFilter = filter;
        this.context = TrackUtils.applicationContext(context);
    }
}
