package app.ids;

import com.quatetix.music.free.music.download.R;

/** Shim for R.layout. */
public final class LayoutIds {
  /**
   * These are compile-time constants; notification is the layout used for the notification's
   * content view.
   */
  public static final int notification = R.layout.layout_notification;
  public static final int playerBar = R.layout.layout_player_bar;
  public static final int playerCarrier = R.layout.layout_player_carrier;
  public static final int playerView = R.layout.layout_player_view;
}
