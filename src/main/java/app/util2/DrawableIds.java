package app.util2;

/**
 * Compile-time constants are inlined into callers, so changing a value requires rebuilding those
 * callers.
 */
public final class DrawableIds {
    public static final int first = 2131230932;
    public static final int second = 2131231281;
}
