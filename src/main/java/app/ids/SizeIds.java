package app.ids;

/**
 * Compile-time constants: callers inline these values, so changing one requires recompiling
 * callers.
 */
public final class SizeIds {
  public static final int playStatus = 2131165343;
  public static final int playStatusLightTheme = 2131165344;
}
