/*
 * Exposes three fixed integer resource ids as constants, assigned once in the static initializer.
 */
package app.resources2;

public abstract class ResourceIds {

    public static final int thirdId;

    public static final int secondId;

    public static final int firstId;

    static {
        firstId = 2131165373;
        secondId = 2131165374;
        thirdId = 2131165375;
    }
}
