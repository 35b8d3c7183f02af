package app.util2;

/**
 * Compile-time constants are inlined into callers, so changing a value requires rebuilding those
 * callers.
 */
public final class StringIds {
    public static final int title = 2131624123;
}
