/*
 * Holds four integer resource ids as public compile-time constants, which Java inlines wherever
 * they are used.
 */
package app.resources3;

public abstract class ResourceIds {
    public static final int resourceIdOne = 0x7f04010c;
    public static final int resourceIdTwo = 0x7f0401bc;
    public static final int resourceIdThree = 0x7f0401bd;
    public static final int resourceIdFour = 0x7f0402f0;
}
