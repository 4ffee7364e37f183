/*
 * Holds one int constant; being a compile-time constant, callers inline it.
 */
package app.resources;

public abstract class LayoutIdHolder {
  public static final int resourceId = 2131493114;
}
