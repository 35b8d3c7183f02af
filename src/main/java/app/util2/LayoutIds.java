package app.util2;

/**
 * Compile-time constants are inlined into callers, so changing a value requires rebuilding those
 * callers.
 */
public final class LayoutIds {
    public static final int header = 2131427495;
    public static final int footer = 2131427496;
}
