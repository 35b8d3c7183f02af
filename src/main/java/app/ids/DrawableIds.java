/*
 * Collects the drawable resource ids used by the player bars, the notification and the video
 * player as int constants, so callers reach R.drawable through one class. Many names point at the
 * same drawable. For example, PLAYING_ICON, playingIcon, float_status_playing and
 * power_status_playing all equal R.drawable.status_playing, and the paused names all equal
 * status_paused. Since these are plain ints, nothing checks that a caller passes one of them where
 * a drawable id is expected.
 */
package app.ids;

import com.quatetix.music.free.music.download.R;

/** Drawables of the player bars, notification and video player (R.drawable). */
public final class DrawableIds {
  public static final int PLAYING_ICON = R.drawable.status_playing;
  public static final int PAUSED_ICON = R.drawable.status_paused;
  /**
   * The _DARK ids load the drawables whose names end in light_theme.
   */
  public static final int PLAYING_ICON_DARK = R.drawable.status_playing_light_theme;
  public static final int PAUSED_ICON_DARK = R.drawable.status_paused_light_theme;
  public static final int PLAYLIST_ICON = R.drawable.bar_playlist;
  public static final int PLAYLIST_ICON_DARK = R.drawable.bar_playlist_light_theme;
  /**
   * Six numbered backgrounds with no array over them, so a caller choosing one by index must map
   * the index to a field itself.
   */
  public static final int BACKGROUND_1 = R.drawable.bar_bg_theme_1;
  public static final int BACKGROUND_2 = R.drawable.bar_bg_theme_2;
  public static final int BACKGROUND_3 = R.drawable.bar_bg_theme_3;
  public static final int BACKGROUND_4 = R.drawable.bar_bg_theme_4;
  public static final int BACKGROUND_5 = R.drawable.bar_bg_theme_5;
  public static final int BACKGROUND_6 = R.drawable.bar_bg_theme_6;
  /**
   * From here on, the lower-case names repeat ids defined above. The exceptions are
   * notificationIcon, the three play-mode icons and the two heart icons.
   */
  public static final int notificationIcon = R.drawable.notification_icon;
  public static final int playingIcon = R.drawable.status_playing;
  public static final int pausedIcon = R.drawable.status_paused;
  /**
   * One icon for each of the three play modes.
   */
  public static final int modeSingle = R.drawable.play_mode_single;
  public static final int modeCycle = R.drawable.play_mode_cycle;
  public static final int modeRandom = R.drawable.play_mode_random;
  public static final int bar_playlist = R.drawable.bar_playlist;
  public static final int bar_playlist_light_theme = R.drawable.bar_playlist_light_theme;
  public static final int bar_bg_theme_1 = R.drawable.bar_bg_theme_1;
  public static final int bar_bg_theme_2 = R.drawable.bar_bg_theme_2;
  public static final int bar_bg_theme_3 = R.drawable.bar_bg_theme_3;
  public static final int bar_bg_theme_4 = R.drawable.bar_bg_theme_4;
  public static final int bar_bg_theme_5 = R.drawable.bar_bg_theme_5;
  public static final int bar_bg_theme_6 = R.drawable.bar_bg_theme_6;
  public static final int float_status_playing = R.drawable.status_playing;
  public static final int float_status_paused = R.drawable.status_paused;
  public static final int power_status_playing = R.drawable.status_playing;
  public static final int power_status_paused = R.drawable.status_paused;
  /**
   * A pair of drawables for the two heart states, collected and uncollected.
   */
  public static final int heart_collected = R.drawable.heart_collected;
  public static final int heart_uncollected = R.drawable.heart_uncollected;
}
