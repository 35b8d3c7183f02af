/*
 * Exposes the two play-status drawable resources of the bar, for the default and light themes.
 */
package app.ids;

import com.quatetix.music.free.music.download.R;

public final class SizeIds {
  public static final int playStatus = R.drawable.bar_play_status;
  public static final int playStatusLightTheme = R.drawable.bar_play_status_light_theme;
}
