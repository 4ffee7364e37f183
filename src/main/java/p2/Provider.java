package p2;

/** Provider interface. */
public interface Provider {
    /**
     * ScopedProvider wraps implementations so this result is computed once and then reused.
     */
    Object get();
}
