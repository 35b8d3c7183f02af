package app.util2;

/**
 * Compile-time constants are inlined into callers, so changing a value requires rebuilding those
 * callers.
 */
public final class ColorIds {
    public static final int primary = 2131034120;
    public static final int accent = 2131034125;
}
