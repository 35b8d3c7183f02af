package app.ids;

/** Shim for R.layout. */
public final class LayoutIds {
  /**
   * These are compile-time constants; notification is the layout used for the notification's
   * content view.
   */
  public static final int notification = 2131427470;
  public static final int playerBar = 2131427486;
  public static final int playerCarrier = 2131427488;
  public static final int playerView = 2131427489;
}
