package p2;

/** Non-null checks. */
public abstract class NonNullChecks {
    /**
     * @param value value
     * @return non-null
     */
    public static Object checkNonNull(Object value) {
        // Fails fast here instead of handing null on to the caller.
        if (value == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return value;
    }
}
