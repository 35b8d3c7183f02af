package app.ids;

/**
 * Compile-time constants: callers inline these values, so changing one requires recompiling
 * callers.
 */
public final class SizeIds {
  public static final int sizeSmall = 2131165343;
  public static final int sizeLarge = 2131165344;
}
