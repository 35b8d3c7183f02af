/*
 * Shows the user's music downloads in two tabs, finished and in progress, on one RecyclerView
 * whose adapter reads whichever list the showingDownloaded flag selects. Songs come from
 * MusicRepository by a state string and land in one of two lists, and refreshList either builds
 * the adapter on the first result or redraws it. Download progress ticks redraw the in-progress
 * tab, and media events reload whichever tab is shown. Finished rows open an options dialog or
 * start playback, while in-progress rows show a percent and toggle pause or resume, writing the
 * new state to MusicDatabase. Both listeners registered in onCreate are removed in onDestroy.
 */
package com.quatetix.music.free.music.download;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quatetix.music.free.music.download.base.BaseActivity;
import com.quatetix.music.free.music.download.common.bean.Song;
import app.util2.AppState;
import app.music.database.MusicDatabase;
import app.event.MediaEventHub;
import app.event.PlaybackHub;
import app.event.SongStateHub;
import app.event.TimerHub;
import app.util2.model.CategoryItem;
import com.quatetix.music.free.music.download.tool.MyLinearLayoutManager;
import app.media.tools.Dialogs;
import app.media.tools.MediaSharer;
import app.media.tools.ViewBinder;
import app.api.MusicRepository;

import download.manager.core.Downloader;
import download.manager.core.MediaEvent;
import download.manager.core.listener.DownloadListener;

import java.util.ArrayList;

public class MusicDownloadActivity extends BaseActivity implements MediaEventHub.MediaEventListener {

  private FrameLayout layoutLoading;
  private TextView downloadedTab;
  private TextView downloadingTab;
  /**
   * Picks the list the adapter reads and the state a reload asks for; it starts true to match the
   * "1" load in onCreate.
   */
  private boolean showingDownloaded = true;
  /**
   * Both lists stay null until the first successful load for their state, and getItemCount counts
   * a null list as empty.
   */
  private ArrayList<Song> downloadedSongs = null;
  private ArrayList<Song> downloadingSongs = null;
  private RecyclerView recyclerView;
  /**
   * Built by the first refreshList call, so progress ticks that arrive before then skip the
   * redraw.
   */
  private SongAdapter songAdapter = null;
  private LinearLayout nativeContainer;
  private LinearLayout playerBarContainer;

  public void onBackButton(View view) {
    onBackPressed();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_music_download);
    // The listeners are added before the first load and removed in onDestroy, so callbacks stop
    // once the activity is destroyed.
    Downloader.addListener(downloadListener);
    MediaEventHub.getInstance().addListener(this);
    bindViews();
    bindTabListeners();
    loadSongs("1");
    loadNativeAd();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Downloader.removeListener(downloadListener);
    MediaEventHub.getInstance().removeListener(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Runs on every resume with the container found in bindViews, so onCreate must have called
    // bindViews first.
    attachPlayerBar(playerBarContainer);
  }

  private void loadNativeAd() {
    ViewBinder.bind("ad_native", R.layout.native_advert_banner, nativeContainer);
  }

  // "1" loads the finished downloads, "0" the ones still in progress
  private void loadSongs(final String state) {
    // The result goes into the list for the state passed in, whichever tab shows when it arrives.
    // The existing list is cleared and refilled rather than replaced.
    MusicRepository.loadSongs(getApplicationContext(), state, new MusicRepository.SongsCallback() {
      @Override
      public void onSuccess(ArrayList<Song> songList) {
        if (state.equals("1")) {
          if (downloadedSongs == null) {
            downloadedSongs = new ArrayList<>();
          } else {
            downloadedSongs.clear();
          }
          downloadedSongs.addAll(songList);
          refreshList();
        } else {
          if (downloadingSongs == null) {
            downloadingSongs = new ArrayList<>();
          } else {
            downloadingSongs.clear();
          }
          downloadingSongs.addAll(songList);
          refreshList();
        }
      }

      // On failure the lists stay as they were and refreshList is not called, so the loading
      // overlay stays visible.
      @Override
      public void onError() {

      }
    });
  }

  private void bindTabListeners() {
    downloadedTab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The chosen tab turns blue and the other grey; the other listener sets the opposite pair.
        downloadedTab.setTextColor(Color.parseColor("#2196f3"));
        downloadingTab.setTextColor(Color.parseColor("#848484"));
        // The flag must be set before loadSongs, because the list redrawn by the callback shows the
        // tab it picks.
        showingDownloaded = true;
        loadSongs("1");
      }
    });

    downloadingTab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        downloadedTab.setTextColor(Color.parseColor("#848484"));
        downloadingTab.setTextColor(Color.parseColor("#2196f3"));
        showingDownloaded = false;
        loadSongs("0");
      }
    });
  }

  private void bindViews() {
    layoutLoading = findViewById(R.id.layoutLoading);
    downloadedTab = findViewById(R.id.title_downloaded);
    downloadingTab = findViewById(R.id.title_downloading);
    recyclerView = findViewById(R.id.recyclerView);
    nativeContainer = findViewById(R.id.nativeContainer);
    playerBarContainer = findViewById(R.id.playerBarContainer);
  }

  @Override
  public void onMediaEvent(MediaEvent event) {
    // Any media event reloads only the list of the tab being shown; the other list is reloaded
    // when its tab is clicked.
    if (showingDownloaded) {
      loadSongs("1");
    } else if (!showingDownloaded) {
      loadSongs("0");
    }
  }

  /**
   * Only onProgress acts; the other callbacks are empty, so starts, errors, finishes and removals
   * do not redraw the list from here.
   */
  private DownloadListener downloadListener = new DownloadListener() {
    @Override
    public void onStart(MediaEvent event) {
    }

    @Override
    public void onWait(MediaEvent event) {

    }

    @Override
    public void onPause(MediaEvent event) {

    }

    @Override
    public void onProgress(MediaEvent event, float progress, long size) {
      // Each tick redraws every in-progress row, and binding reads each row's percent afresh from
      // Downloader; on the finished tab, ticks are ignored.
      if (!showingDownloaded) {
        if (songAdapter != null) {
          songAdapter.notifyDataSetChanged();
        }
      }
    }

    @Override
    public void onError(String id, MediaEvent event, DownloadListener.Reason reason) {

    }

    @Override
    public void onFinish(MediaEvent event) {

    }

    @Override
    public void onRemove(MediaEvent event) {

    }
  };

  /**
   * The dialog callbacks map to actions as follows: onResult adds the song to the chosen menu,
   * onNewMuster opens the input dialog, onDelete deletes the download, and onShare shares the
   * song.
   */
  private void showSongOptions(final Song song, final int position) {

    try {

      // If showing the dialog throws BadTokenException or SecurityException, the catch below calls
      // onOverlayPermissionNeeded instead.
      Dialogs.showSongOptionsDialog(this, true, false, new Dialogs.SongOptionsCallback() {
        @Override
        public void onResult(CategoryItem category) {
          try {
            // A null category throws NullPointerException before the database call. The exception
            // is caught, and the menu-changed event is then not sent.
            MusicDatabase.getInstance(getApplicationContext()).addSongToMenu(song, category.getId());
            SongStateHub.getInstance().dispatchMusterChanged(category.getId());
          } catch (NullPointerException ex) {
            ex.printStackTrace();
          }
        }

        @Override
        public void onNewMuster() {
          Dialogs.showDefaultInputDialog(MusicDownloadActivity.this, "2", false, null);
        }

        @Override
        public void onDelete() {
          try {
            // remove matches by equals, so it works even if the song has moved from position. If
            // downloadedSongs is still null, this throws, the catch logs it, and the database row
            // is not deleted.
            downloadedSongs.remove(song);
            if (showingDownloaded) {
              if (songAdapter != null) {
                // The RecyclerView is told about the removal only while the finished tab is shown;
                // the other tab is redrawn on its next reload.
                songAdapter.notifyItemRemoved(position);
              }
            }
            MusicDatabase.getInstance(getApplicationContext()).deleteDownload(song.getId());
            SongStateHub.getInstance().dispatchDownloadsChanged();
          } catch (NullPointerException ex) {
            ex.printStackTrace();
          } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
          }
        }

        @Override
        public void onShare() {
          MediaSharer.shareSong(MusicDownloadActivity.this, song);
        }

        @Override
        public void onError() {

        }
      });

    } catch (WindowManager.BadTokenException | SecurityException ignored) {
      onOverlayPermissionNeeded();
    }
  }

  /**
   * Synchronized on the activity. The first call builds the adapter and wires the RecyclerView,
   * and later calls redraw all rows. Either way the loading overlay is hidden, so it disappears
   * after the first successful load.
   */
  private synchronized void refreshList() {
    if (layoutLoading != null) {
      layoutLoading.setVisibility(View.GONE);
    }
    if (songAdapter == null) {
      songAdapter = new SongAdapter();
      RecyclerView.LayoutManager layoutManager = new MyLinearLayoutManager(this);
      recyclerView.setHasFixedSize(false);
      recyclerView.setNestedScrollingEnabled(false);
      recyclerView.setLayoutManager(layoutManager);
      recyclerView.setAdapter(songAdapter);
    } else {
      songAdapter.notifyDataSetChanged();
    }
  }

  public class SongAdapter extends RecyclerView.Adapter<SongAdapter.SongViewHolder> {

    @Override
    public SongViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
      // Both tabs inflate the same row layout, and binding shows or hides its parts per tab.
      return new SongViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_download_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final SongViewHolder holder, final int position) {
      try {
        if (showingDownloaded) {
          // A position past the end of the list returns early and leaves the recycled row with its
          // old content.
          if (position > downloadedSongs.size() - 1) return;
          final Song song = downloadedSongs.get(position);
          // Serial numbers start at one, so position 0 shows 1.
          holder.serial.setText(String.valueOf(position + 1));
          holder.title.setText(song.getTitle());
          holder.singer.setText(song.getSinger());
          // Finished rows hide the progress widgets and show the singer and the more button, and
          // the in-progress branch does the reverse. Each bind sets all five, so recycled rows
          // never keep the other tab's look.
          holder.percent.setVisibility(View.GONE);
          holder.progressBar.setVisibility(View.GONE);
          holder.downloadStatus.setVisibility(View.GONE);
          holder.singer.setVisibility(View.VISIBLE);
          holder.actionMore.setVisibility(View.VISIBLE);

          holder.actionMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              try {
                // The position is read at click time rather than captured at bind, so it follows
                // moves and removals since binding.
                showSongOptions(song, holder.getLayoutPosition());
              } catch (Exception ex) {
                ex.printStackTrace();
              }
            }
          });

          holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              try {
                TimerHub.getInstance().dispatchVideoTimerStop();
                // When the cancelled flag is set, a previous-track event is sent first, and the
                // flag is cleared after playItem.
                if (AppState.getInstance().isCancelled()) {
                  PlaybackHub.getInstance().dispatchPrevious();
                }
                // Playback uses the position read at click time, indexed into the current
                // downloadedSongs.
                App.getInstance().initPlayerManager().setPlaylist(downloadedSongs);
                App.getInstance().initPlayerManager().playItem(holder.getLayoutPosition());
                AppState.getInstance().setCancelled(false);
              } catch (NullPointerException ex) {
                ex.printStackTrace();
              }
            }
          });
        } else if (!showingDownloaded) {
          if (position > downloadingSongs.size() - 1) return;
          final Song song = downloadingSongs.get(position);
          holder.serial.setText(String.valueOf(position + 1));
          holder.title.setText(song.getTitle());
          // A song with no URL, or one Downloader has no event for, shows 0%.
          if (!TextUtils.isEmpty(song.getUrl())) {
            MediaEvent event = Downloader.getEvent(song.getUrl());
            if (event != null) {
              final long totalBytes = event.getTotalSize();
              final float downloadedBytes = event.getDownloadedSize();
              // Float division: 512 of 2048 bytes gives 25. While the total is not known (0), the
              // percent is 0, so the row stays unfinished.
              int percent = totalBytes > 0 ? (int) ((downloadedBytes / totalBytes) * 100) : 0;
              // At 100% the database marks the row finished and stores the event's path as its
              // URL; the percent text and bar are not set in this case.
              if (percent >= 100) {
                // a complete download is stored as finished
                MusicDatabase.getInstance(getApplicationContext()).updateDownloadFinished(event.getId(), "1");
                MusicDatabase.getInstance(getApplicationContext()).updateDownloadUrl(event.getId(), event.getPath());
              } else {
                holder.percent.setText(percent + "%");
                holder.progressBar.setProgress(percent);
                // For paused, failed and finished transfers the row is selected when the stored
                // state is "0". For other statuses it is selected unless the state is "1".
                if (event.getStatus() == MediaEvent.STATUS_ERROR || event.getStatus() == MediaEvent.STATUS_FINISH || event.getStatus() == MediaEvent.STATUS_PAUSE) {
                  if (song.getDownloadState().equals("0")) {
                    holder.downloadStatus.setSelected(true);
                  } else {
                    holder.downloadStatus.setSelected(false);
                  }
                } else {
                  if (song.getDownloadState().equals("1")) {
                    holder.downloadStatus.setSelected(false);
                  } else {
                    holder.downloadStatus.setSelected(true);
                  }
                }
              }
            } else {
              holder.progressBar.setProgress(0);
              holder.percent.setText("0%");
            }
          } else {
            holder.progressBar.setProgress(0);
            holder.percent.setText("0%");
          }

          // This check runs last, so it decides the final selected state: selected when the stored
          // state ends in "0", whatever the status branch chose.
          if (song.getDownloadState().endsWith("0")) {
            holder.downloadStatus.setSelected(true);
          } else {
            holder.downloadStatus.setSelected(false);
          }

          holder.percent.setVisibility(View.VISIBLE);
          holder.progressBar.setVisibility(View.VISIBLE);
          holder.downloadStatus.setVisibility(View.VISIBLE);
          holder.singer.setVisibility(View.GONE);
          holder.actionMore.setVisibility(View.GONE);

          // A stored "0" means running, so a tap pauses, deselects the icon and stores "1";
          // otherwise it resumes, selects the icon and stores "0". The Song, Downloader and the
          // database are all updated, with the last two keyed by URL.
          holder.downloadStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              if (song.getDownloadState().equals("0")) {
                song.setDownloadState("1");
                holder.downloadStatus.setSelected(false);
                Downloader.pause(song.getUrl());
                MusicDatabase.getInstance(getApplicationContext()).updateDownloadState(song.getUrl(), "1");
              } else {
                song.setDownloadState("0");
                holder.downloadStatus.setSelected(true);
                Downloader.resume(song.getUrl());
                MusicDatabase.getInstance(getApplicationContext()).updateDownloadState(song.getUrl(), "0");
              }
            }
          });
        }
      } catch (IndexOutOfBoundsException ex) {
        ex.printStackTrace();
      }
    }

    @Override
    public int getItemCount() {
      // The count follows the same flag as binding, so both tabs read the same list; a list not
      // yet loaded counts as 0.
      if (showingDownloaded) {
        return downloadedSongs != null ? downloadedSongs.size() : 0;
      } else if (!showingDownloaded) {
        return downloadingSongs != null ? downloadingSongs.size() : 0;
      }
      return 0;
    }

    public class SongViewHolder extends RecyclerView.ViewHolder {
      public LinearLayout rootView;
      public TextView serial;
      public TextView title;
      public TextView singer;
      public ImageView actionMore;
      public TextView percent;
      public ProgressBar progressBar;
      /**
       * It is private, but the adapter can still reach it because both classes are nested in the
       * activity.
       */
      private ImageView downloadStatus;

      public SongViewHolder(View songView) {
        super(songView);
        rootView = songView.findViewById(R.id.rootView);
        serial = songView.findViewById(R.id.serial);
        title = songView.findViewById(R.id.title);
        singer = songView.findViewById(R.id.singer);
        actionMore = songView.findViewById(R.id.actionMore);
        percent = songView.findViewById(R.id.percent);
        progressBar = songView.findViewById(R.id.progressbar);
        downloadStatus = songView.findViewById(R.id.downloadStatus);
      }
    }
  }
}
