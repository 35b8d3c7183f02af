/*
 * Gathers view ids from R.id for the player bar, the notification, the player view and the player
 * carrier as int constants, grouped by layout under the section comments. Each constant is only an
 * id, so findViewById finds a view with it only when the search starts from a root that contains
 * that layout.
 */
package app.ids;

import com.quatetix.music.free.music.download.R;

/** View ids of the player bar, notification, video player and its carrier (R.id). */
public final class ViewIds {
  // PlayerBar (layout_player_bar)
  public static final int COVER_VIEW = R.id.bar_cover;
  public static final int PLAY_BUTTON = R.id.bar_status;
  public static final int PLAYLIST_BUTTON = R.id.bar_play_list;
  public static final int TITLE_VIEW = R.id.bar_title;
  public static final int ARTIST_VIEW = R.id.bar_artist;
  /**
   * bar_progress has no lower-case twin in the carrier group, unlike bar_title, bar_status and
   * bar_play_list.
   */
  public static final int PROGRESS_BAR = R.id.bar_progress;
  // PlaybackNotification (layout_notification)
  public static final int playButton = R.id.notify_play;
  public static final int nextButton = R.id.notify_next;
  public static final int cancelButton = R.id.notify_cancel;
  public static final int titleText = R.id.notify_title;
  public static final int subtitleText = R.id.notify_subtitle;
  public static final int coverImage = R.id.notify_cover;
  // PlayerView (layout_player_view)
  public static final int overlay = R.id.player_overlay;
  /**
   * player_youtube and full_youtube are different ids, so a lookup by one never returns the view
   * found by the other.
   */
  public static final int youtubePlayer = R.id.player_youtube;
  public static final int progressBar = R.id.player_progress;
  // PlayerCarrier (layout_player_carrier and its four stubs)
  public static final int stub_float_player = R.id.stub_float_player;
  public static final int stub_power_player = R.id.stub_power_player;
  public static final int stub_full_player = R.id.stub_full_player;
  public static final int stub_player_bar = R.id.stub_player_bar;
  public static final int float_container = R.id.float_container;
  public static final int float_play_status = R.id.float_play_status;
  /**
   * float_close and float_power_mode have no power_ counterparts.
   */
  public static final int float_close = R.id.float_close;
  public static final int float_previous = R.id.float_previous;
  public static final int float_next = R.id.float_next;
  public static final int float_power_mode = R.id.float_power_mode;
  public static final int full_back_image = R.id.full_back_image;
  public static final int full_container = R.id.full_container;
  public static final int full_tag_heart = R.id.full_tag_heart;
  public static final int full_title = R.id.full_title;
  public static final int full_subtitle = R.id.full_subtitle;
  public static final int full_current_progress = R.id.full_current_progress;
  public static final int full_seekbar = R.id.full_seekbar;
  public static final int full_total_length = R.id.full_total_length;
  public static final int full_play_mode = R.id.full_play_mode;
  public static final int full_play_status = R.id.full_play_status;
  public static final int full_action_down = R.id.full_action_down;
  public static final int full_compiler = R.id.full_compiler;
  public static final int full_playlist = R.id.full_playlist;
  public static final int full_youtube = R.id.full_youtube;
  public static final int full_power_mode = R.id.full_power_mode;
  public static final int full_previous = R.id.full_previous;
  public static final int full_next = R.id.full_next;
  public static final int bar_container = R.id.bar_container;
  /**
   * bar_title, bar_status and bar_play_list equal TITLE_VIEW, PLAY_BUTTON and PLAYLIST_BUTTON, so
   * both names give the same int.
   */
  public static final int bar_title = R.id.bar_title;
  public static final int bar_status = R.id.bar_status;
  public static final int bar_root_view = R.id.bar_root_view;
  public static final int bar_play_list = R.id.bar_play_list;
  /**
   * power_slide is the only power_ id with no float_ counterpart.
   */
  public static final int power_slide = R.id.power_slide;
  public static final int power_container = R.id.power_container;
  public static final int power_play_status = R.id.power_play_status;
  public static final int power_previous = R.id.power_previous;
  public static final int power_next = R.id.power_next;
}
