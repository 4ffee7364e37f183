/*
 * Wraps a provider so its value is created once and then reused, using double-checked locking on a
 * volatile field.
 */
package p2;

import java.util.Objects;

/** Scoped provider. */
public final class ScopedProvider implements Provider {
    /**
     * Private sentinel that marks "no value yet", so a null from the delegate can still be cached.
     */
    private static final Object UNINITIALIZED = new Object();
    private volatile Provider delegate;
    private volatile Object instance = UNINITIALIZED;

    private ScopedProvider(Provider provider) {
        delegate = provider;
    }

    /**
     * @param provider delegate
     * @return wrapped provider
     */
    public static Provider of(Provider provider) {
        Objects.requireNonNull(provider);
        // A provider that is already scoped is returned as is, so caching is not layered twice.
        return (provider instanceof ScopedProvider) ? provider : new ScopedProvider(provider);
    }

    @Override
    public final Object get() {
        Object value = instance;
        Object unset = UNINITIALIZED;
        if (value == unset) {
            synchronized (this) {
                value = instance;
                if (value == unset) {
                    value = delegate.get();
                    Object current = instance;
                    // Handles re-entry: if the delegate's get called back into this provider, the
                    // reentrant lock let that inner call store a value first. A different result
                    // then throws, while an identical one is kept.
                    if (current != unset && current != value) {
                        throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " + current + " & " + value + ". This is likely due to a circular dependency.");
                    }
                    instance = value;
                    // Dropping the delegate lets it be garbage collected once the value is cached.
                    delegate = null;
                }
            }
        }
        return value;
    }
}
