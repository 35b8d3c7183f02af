/*
 * Drives the full-screen player for the song the app-wide player manager reports as current:
 * title, singer, cover, seek bar, play and mode buttons, a favourite toggle, a download action and
 * a two-page pager holding a visualizer and the album art. onCreate registers the activity with
 * PlaybackListeners, then findViews, bindListeners and loadCurrentSong run in that order, because
 * each step dereferences fields filled by the one before. Player callbacks (state, song, progress)
 * are forwarded through runOnUiThread into showSong, updatePlayState and the seek bar. Shared
 * fields such as currentSong, playState, playMode, collected and downloaded record the last known
 * state; the click handlers branch on them. Asynchronous MusicRepository callbacks write the
 * collected and downloaded flags.
 */
package com.quatetix.music.free.music.download;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quatetix.music.free.music.download.base.BaseActivity;
import com.quatetix.music.free.music.download.common.bean.Song;
import com.quatetix.music.free.music.download.common.service.DownloadService;
import com.quatetix.music.free.music.download.common.view.ViewPagerIndicator;
import com.quatetix.music.free.music.download.visualizer.VisualizerView;

import app.util2.AdTracker;
import app.util2.AppInfo;
import app.util2.AppState;
import app.util2.Prefs;
import app.util2.AudioEffects;
import app.music.database.MusicDatabase;
import app.event.PlaybackHub;
import app.event.SongStateHub;
import app.event.TimerHub;
import app.imageloader.ImageLoader;
import app.util2.model.CategoryItem;
import app.dialog.PlayListDialog;
import app.dialog.TimerDialog;
import app.player.PlaybackListeners;
import app.media.tools.Dialogs;
import app.media.tools.MediaSharer;
import app.api.MusicRepository;
import app.visualizer.renderer.BarRenderer;
import app.visualizer.renderer.LineRenderer;

import download.manager.core.Downloader;

import java.util.Locale;

public class MusicPlayerActivity extends BaseActivity
		implements PlaybackListeners.PlaybackListener, View.OnClickListener {
	public ImageView backImage, collectButton, downloadIcon, playModeButton, playStatusButton;
	/**
	 * Built by MusicPagerAdapter when page 1 is instantiated, not by findViews, so it stays null
	 * until the pager creates that page; showSong wraps its use in a catch for that reason.
	 */
	public ImageView albumArtView;
	public TextView titleView, singerView, currentProgressView, totalLengthView;
	public SeekBar seekBar;
	public LinearLayout downloadLayout, maskLayout, advertContainer;
	public ViewPager viewPager;
	public ViewPagerIndicator viewPagerIndicator;
	/**
	 * Replaced with a fresh VisualizerView each time the adapter instantiates page 0.
	 */
	public VisualizerView visualizerView;
	
	/**
	 * Set by loadCurrentSong and showSong; read by the collect, download, share and album-art
	 * code, each of which catches the NullPointerException a null song causes.
	 */
	public Song currentSong;
	/**
	 * Both stay null until the first showSong: playState is written inside updatePlayState's
	 * runnable and playMode by updatePlayModeIcon, so togglePlayback or switchPlayMode before then
	 * hit their NullPointerException catch.
	 */
	public String playState, playMode;
	
	/**
	 * Starts at -1 so the first onProgress call, with any length other than -1, sets the seek bar
	 * maximum and the total-length label.
	 */
	public int lastDuration = -1;
	
	/**
	 * Filled in by asynchronous repository callbacks, so they may still be false for a short time
	 * after a song change; toggleCollect and downloadSong branch on them.
	 */
	public boolean collected = false, downloaded = false;
	
	public ImageView advertCancelButton;
	
	public MusicPlayerActivity() {
		currentSong = null;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_music_player);
		// Stays registered until onDestroy removes it, and the player's state, song and progress
		// callbacks drive this screen in between.
		PlaybackListeners.getInstance().addListener(this);
		findViews();
		bindListeners();
		loadCurrentSong();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		PlaybackListeners.getInstance().removeListener(this);
	}

	/**
	 * get the current song and show it
	 */
	public final void loadCurrentSong() {
		try {
			// A NullPointerException anywhere in this chain is printed and the screen stays empty;
			// a null song is handled by the early return in showSong.
			Song song = App.getInstance().initPlayerManager().getCurrentSong();
			this.currentSong = song;
			showSong(song);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * determine if the song is collected
	 */
	public final void queryCollectState() {
		try {
			// Membership is checked against the fixed default set name; the callback stores the
			// answer and redraws the heart icon. A null currentSong throws before the call and is
			// caught below.
			MusicRepository.checkEntry(getApplicationContext(), this.currentSong.getId(), "__default_music_set__", new MusicRepository.BooleanCallback() {
                @Override
                public void onResult(boolean isCollected) {
                    collected = isCollected;
                    refreshCollectIconView();
                }
            });
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * determine if the song is downloaded
	 */
	public final void queryDownloadState() {
		try {
			if (this.currentSong.getUrl().toLowerCase().startsWith("http")) {
				MusicRepository.checkDownloaded(getApplicationContext(), this.currentSong.getId(), new MusicRepository.BooleanCallback() {
                    @Override
                    public void onResult(boolean isDownloaded) {
                        downloaded = isDownloaded;
                        if (downloaded) {
                            downloadIcon.setImageResource(R.mipmap.downloaded);
                        } else {
                            downloadIcon.setImageResource(R.mipmap.download);
                        }
                    }
                });
			} else {
				downloaded = true;
				downloadIcon.setImageResource(R.mipmap.downloaded);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * bind listeners to views
	 */
	public final void bindListeners() {
		findViewById(R.id.layoutCollect).setOnClickListener(this);
		downloadLayout.setOnClickListener(this);
		findViewById(R.id.layoutEqualizer).setOnClickListener(this);
		findViewById(R.id.layoutTimingOff).setOnClickListener(this);
		findViewById(R.id.playPre).setOnClickListener(this);
		findViewById(R.id.playNext).setOnClickListener(this);
		findViewById(R.id.playList).setOnClickListener(this);
		playModeButton.setOnClickListener(this);
		playStatusButton.setOnClickListener(this);
		advertCancelButton.setOnClickListener(this);
		// A seek is sent only for user drags while the state string is "PLAYING"; the setProgress
		// calls in onProgress pass fromUser false, so they never cause a seek.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
				try {
					if (fromUser && App.getInstance().initPlayerManager().getPlayState().equals("PLAYING"))
						App.getInstance().initPlayerManager().seekTo(progress);
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar s) {}

			@Override
			public void onStopTrackingTouch(SeekBar s) {}
		});

		// The download row is shown only when the API version string equals "2"; any other value,
		// including an unset one, hides it.
		if (AppState.getInstance().getApiVersion().equals("2")) {
			this.downloadLayout.setVisibility(View.VISIBLE);
		} else {
			this.downloadLayout.setVisibility(View.GONE);
		}

		this.viewPager.setAdapter(new MusicPagerAdapter());
		// With two pages, a limit of 2 keeps both pages attached, so the view fields set in
		// instantiateItem keep pointing at views that are on screen.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setCurrentItem(0);
		viewPagerIndicator.setCallback(new ViewPagerIndicator.PageSelectedCallback() {
			@Override
			public void onPageSelected(int position) {
				// Page 0 shows the mask fully opaque and page 1 dims it to 0.40; no other position
				// changes it.
				if (position == 0) {
					if (maskLayout != null) {
						maskLayout.setAlpha(1.00f);
					}
				} else if (position == 1) {
					if (maskLayout != null) {
						maskLayout.setAlpha(0.40f);
					}
				}
			}
		});
		viewPagerIndicator.setViewPager(viewPager, 2, 0);
	}

	/**
	 * get the last play mode and update the button UI
	 */
	public final void updatePlayModeIcon() {
		// Falls back to "music_cycle_play" when nothing is stored; a stored value outside the
		// three known modes leaves the icon as it was.
		playMode = Prefs.getString(this, "play_mode", "music_cycle_play");
		if (playMode.equals("music_cycle_play")) {
			playModeButton.setImageResource(R.mipmap.mode_cycle);
		} else if (playMode.equals("music_random_play")) {
			playModeButton.setImageResource(R.mipmap.mode_random);
		} else if (playMode.equals("music_single_play")) {
			playModeButton.setImageResource(R.mipmap.mode_simple_cycle);
		}
	}

	/**
	 * show the call song info and control buttons, the params is nullable
	 *
	 * @param song given song
	 */
	public final void showSong(Song song) {
		// A null song returns before any query, so the flags and icons keep the previous song's
		// values.
		if (song == null) return;

		try {
			this.currentSong = song;
			titleView.setText(song.getTitle());
			singerView.setText(song.getSinger());
			try {
				// Failures here are ignored, for example when page 1 has not created albumArtView
				// yet.
				ImageLoader.loadAlbumArt(this, song.getCoverUrl(), albumArtView);
			} catch (Exception e) {}

			// start the effect
			try {
				// visualizerView is likewise null until page 0 exists; that case lands in the
				// generic catch. A SecurityException goes to onRecordAudioPermissionNeeded instead.
				this.visualizerView.setVisualizer(AudioEffects.visualizer);
			} catch (SecurityException e) {
				onRecordAudioPermissionNeeded();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// load the image
			ImageLoader.loadImage(this, song.getCoverUrl(), backImage);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		// These run outside the try above, so a failed view update does not stop the collect and
		// download queries; each one has its own catch.
		queryCollectState();
		queryDownloadState();	
		
		updatePlayState(App.getInstance().initPlayerManager().getPlayState());
		updatePlayModeIcon();
	}

	/**
	 * update current play state and ui
	 *
	 * @param state play state
	 */
	public final void updatePlayState(final String state) {
		// Player callbacks may come from another thread, so both the field write and the button
		// change run on the UI thread, where togglePlayback also reads playState. A null state is
		// caught and the button stays as it was.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				playState = state;
				try {
					if (playState.equals("PLAYING")) 
						playStatusButton.setSelected(true);
					else 
						playStatusButton.setSelected(false);
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * find the views in the screen
	 */
	public final void findViews() {
		// Each lookup uses activity_music_player; an id missing from that layout leaves its field
		// null.
		backImage = findViewById(R.id.backImageView);
		titleView = findViewById(R.id.songTitle);
		singerView = findViewById(R.id.songSinger);
		collectButton = findViewById(R.id.collect);
		downloadIcon = findViewById(R.id.downloadTag);
		currentProgressView = findViewById(R.id.current_progress);
		seekBar = findViewById(R.id.seekbar);
		totalLengthView = findViewById(R.id.total_length);
		playModeButton = findViewById(R.id.playMode);
		playStatusButton = findViewById(R.id.playStatusButton);
		downloadLayout = findViewById(R.id.layoutDownload);
		viewPager = findViewById(R.id.viewPager);
		viewPagerIndicator = findViewById(R.id.viewPagerIndicator);
		maskLayout = findViewById(R.id.mask);
		advertContainer = findViewById(R.id.nativeAdvertContainer);
		advertCancelButton = findViewById(R.id.nativeAdvertCancel);
	}
	
	/**
	 * collect or cancel the song, this will change the collect button image
	 * 
	 * @throws NullPointerException throw this exception if the song or views are missing
	 */
	public final void toggleCollect() throws NullPointerException {
		// In this branch a true result clears the flag (collected = !success); in the other branch it
		// sets it. Listeners are notified only when the call reports success.
		if (this.collected) {
			MusicRepository.removeFromMenu(getApplicationContext(), this.currentSong.getId(), "__default_music_set__", new MusicRepository.BooleanCallback() {
					@Override
					public void onResult(boolean success) {
						MusicPlayerActivity.this.collected = !success;
						refreshCollectIconView();
						if (!MusicPlayerActivity.this.collected) {
							// notify that the default set changed
							SongStateHub.getInstance().dispatchMusterChangedByName("__default_music_set__");
						}
					}
				});
			
		} else {
			// The add path passes the whole Song and the remove path only its id, both against the
			// same default set name that queryCollectState checks.
			MusicRepository.addSong(getApplicationContext(), this.currentSong, "__default_music_set__", new MusicRepository.BooleanCallback() {
					@Override
					public void onResult(boolean success) {
						MusicPlayerActivity.this.collected = success;
						refreshCollectIconView();
						if (success) {
							// notify that the default set changed
							SongStateHub.getInstance().dispatchMusterChangedByName("__default_music_set__");
						}
					}
				});
			
		}
	}
	
	/**
	 * refresh icon of collect button
	 * 
	 * @throws NullPointerException throw this exception if views lost
	 */
	public final void refreshCollectIconView() throws NullPointerException {
		// The icon depends only on the flag, so after each repository callback it shows the latest
		// result.
		if (this.collected) {
			this.collectButton.setImageResource(R.mipmap.red_collect);
		} else {
			this.collectButton.setImageResource(R.mipmap.white_heart);
		}
	}
	
	/**
	 * start download service and refresh the download button ui
	 */
	public final void downloadSong() {
		try {
			// The service is started first, then a download row is stored with "0" values, then
			// the transfer begins by URL; the flag set afterwards makes a second tap show a toast
			// instead of queuing again.
			if (!this.downloaded) {
				// start the serice
				final Intent serviceIntent = new Intent(this, DownloadService.class);
				startService(serviceIntent);

				// insert the database
				MusicDatabase.getInstance(getApplicationContext()).insertDownload(this.currentSong, "0", 0 + "");
				// start the transfer
				Downloader.start(this.currentSong.getUrl());

				// Marked downloaded as soon as the transfer starts, without waiting for it to
				// finish.
				this.downloaded = true;
				this.downloadIcon.setImageResource(R.mipmap.downloaded);
				// The event is recorded with the default locale's country code as its value.
				AdTracker.logEvent(getApplicationContext(),
								   "下载次数", "" + Locale.getDefault().getCountry());
				// Lets other screens reload their download lists.
				SongStateHub.getInstance().dispatchDownloadsChanged();
			} else {
				showToastText(this.getString(R.string.have_downloaded));
			}
		} catch (NullPointerException e) {}
	}
	
	/**
	 * switch next play mode in predefined play modes. this method will refresh ui after switch
	 */
	public final void switchPlayMode() {
		try {
			// Modes rotate cycle, random, single, then back to cycle. Each step updates the icon,
			// the stored preference, the field and the player, so the next updatePlayModeIcon
			// reads the same mode. An unrecognised value does nothing.
			if (this.playMode.equals("music_cycle_play")) {
				this.playModeButton.setImageResource(R.mipmap.mode_random);
				Prefs.putValue(this, "play_mode", "music_random_play");
				this.playMode = "music_random_play";
				App.getInstance().initPlayerManager().setPlayMode("music_random_play");
			} else if (this.playMode.equals("music_random_play")) {
				this.playModeButton.setImageResource(R.mipmap.mode_simple_cycle);
				Prefs.putValue(this, "play_mode", "music_single_play");
				this.playMode = "music_single_play";
				App.getInstance().initPlayerManager().setPlayMode("music_single_play");
			} else if (this.playMode.equals("music_single_play")) {
				this.playModeButton.setImageResource(R.mipmap.mode_cycle);
				Prefs.putValue(this, "play_mode", "music_cycle_play");
				this.playMode = "music_cycle_play";
				App.getInstance().initPlayerManager().setPlayMode("music_cycle_play");
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * toggle the play state, if currently is playing, pause playback. otherwise continue
	 */
	public final void togglePlayback() {
		try {
			// Sends command 2 while the state is "PLAYING" and command 1 otherwise. The
			// non-playing path also stops the timer through TimerHub and, when AppState reports
			// cancelled, dispatches a previous-track event.
			if (this.playState.equals("PLAYING")) {
				App.getInstance().initPlayerManager().sendCommand(2);
			} else {
				App.getInstance().initPlayerManager().sendCommand(1);
				TimerHub.getInstance().dispatchVideoTimerStop();
				if (AppState.getInstance().isCancelled()) {
					PlaybackHub.getInstance().dispatchPrevious();
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPlayStateChanged(String status) {
		updatePlayState(status);
	}

	@Override
	public void onSongChanged(final Song current) {
		// Posted to the UI thread because showSong writes to views and starts repository queries
		// that update views.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showSong(current);
			}
		});
	}

	@Override
	public void onProgress(final int position, final int length) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// For example, the first call with length 180000 sets the maximum and the
					// total label. Later calls with the same length only move the progress, and a
					// new song with length 200000 updates both again.
					seekBar.setProgress(position);
					currentProgressView.setText(AppInfo.formatTime(position));
					if (lastDuration != length) {
						lastDuration = length;
						seekBar.setMax(length);
						totalLengthView.setText(AppInfo.formatTime(length));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * back to last activity
	 * 
	 * @param view the back button view
	 */
	public void onBackButton(View view) {
		// Delegates to onBackPressed, so it behaves like the system back key.
		onBackPressed();
	}
	
	@Override
	public void onClick(View view) {
		// Ids without a case here are ignored.
		switch (view.getId()) {
			case R.id.layoutCollect:
				try {
					toggleCollect();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				break;
			case R.id.layoutDownload:
				downloadSong();
				break;
			case R.id.layoutEqualizer:
				// go to the equalizer activity
				Intent equalizerIntent = new Intent(this, EqualizerActivity.class);
				startActivity(equalizerIntent);
				overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
				break;
			case R.id.layoutTimingOff:
				try {
					new TimerDialog(this).show();
				} catch (WindowManager.BadTokenException | SecurityException e) {
					// BadTokenException means the dialog could not attach to a window, for example
					// while the activity is finishing. Any such failure falls back to
					// onOverlayPermissionNeeded.
					onOverlayPermissionNeeded();
				}
				break;
			case R.id.playMode:
				switchPlayMode();        
				break;
			case R.id.playStatusButton:
				togglePlayback();
				break;
			case R.id.playPre:
				try {
					App.getInstance().initPlayerManager().sendCommand(3);
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				break;
			case R.id.playNext:
				try {
					App.getInstance().initPlayerManager().sendCommand(4);
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				break;
			case R.id.playList:
				try {
					new PlayListDialog(this).show();
				}  catch (WindowManager.BadTokenException | SecurityException e) {
					// Uses the same fallback as the timer dialog when the playlist dialog cannot
					// be shown.
					onOverlayPermissionNeeded();
				}
				break;
			case R.id.nativeAdvertCancel:
				// Closing the advert empties its container and hides the close button; both are
				// null-checked because findViews may leave them null.
				if (this.advertContainer != null)
					this.advertContainer.removeAllViews();
				if (this.advertCancelButton != null)
					this.advertCancelButton.setVisibility(View.GONE);
				break;
		}
	}
	
	/**
	 * show the options dialog of the current song
	 * 
	 * @param view the clicked view
	 */
	public void onCompiler(View view) {
		try {
			// Share sends the current song. Picking a category adds the song to that menu by name
			// and announces the change by the category id. "New" opens the input dialog, and
			// delete and error do nothing.
			Dialogs.showSongOptionsDialog(this, false, false, new Dialogs.SongOptionsCallback() {
				@Override
				public void onShare() {
					MediaSharer.shareSong(MusicPlayerActivity.this, MusicPlayerActivity.this.currentSong);
				}

				@Override
				public void onResult(CategoryItem item) {
					try {
						// Inserted by the item's name but announced by its id, so both must refer
						// to the same menu.
						MusicDatabase.getInstance(MusicPlayerActivity.this.getApplicationContext())
								.addSongToMenuByName(MusicPlayerActivity.this.currentSong, item.getName());
						SongStateHub.getInstance().dispatchMusterChanged(item.getId());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onNewMuster() {
					Dialogs.showDefaultInputDialog(MusicPlayerActivity.this, "2", false, null);
				}

				@Override
				public void onDelete() {}

				@Override
				public void onError() {}
			});
		} catch (WindowManager.BadTokenException | SecurityException e) {
			onOverlayPermissionNeeded();
		}
	}
	
	/* -------------------------------------------------------------------------
	 * NEXT CODE BLOCKS ARE FOR VISUALIZER AND VIEW PAGER.
	 * -------------------------------------------------------------------------
	 */
	
	/**
	 * controls the visualizer page and the album art page of the view pager
	 */
	public class MusicPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// The page count is fixed at two: 0 is the visualizer and 1 is the album art.
			return 2;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so a plain identity check
			// is enough.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object view) {
			// Removes the view from the pager, but the activity field keeps its reference until
			// the page is built again.
			container.removeView((View) view);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			if (position == 0) {
				MusicPlayerActivity.this.visualizerView = new VisualizerView(MusicPlayerActivity.this);
				// The visualizer is attached and the renderers added only when
				// AudioEffects.visualizer exists; applyVisualizerStyle is called only from here,
				// so this is the only place the renderers are added.
				if (AudioEffects.visualizer != null) {
					try {
						MusicPlayerActivity.this.visualizerView.setVisualizer(AudioEffects.visualizer);
						applyVisualizerStyle();
					} catch (SecurityException e) {
						onRecordAudioPermissionNeeded();
					} 
				}
				container.addView(MusicPlayerActivity.this.visualizerView);
				return MusicPlayerActivity.this.visualizerView;
			} else if (position == 1) {
				MusicPlayerActivity.this.albumArtView = new ImageView(MusicPlayerActivity.this);
				MusicPlayerActivity.this.albumArtView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// With no current song, the NullPointerException is caught and the placeholder
				// image is shown instead.
				try {
					ImageLoader.loadAlbumArt(MusicPlayerActivity.this,
							MusicPlayerActivity.this.currentSong.getCoverUrl(), MusicPlayerActivity.this.albumArtView);
				} catch (NullPointerException e) {
					MusicPlayerActivity.this.albumArtView.setImageResource(R.mipmap.default_place);
					e.printStackTrace();
				}
				container.addView(MusicPlayerActivity.this.albumArtView);
				return MusicPlayerActivity.this.albumArtView;
			}
			// Never reached in practice, because getCount limits positions to 0 and 1.
			return super.instantiateItem(container, position);
		}
		
	}
	
	/**
	 * Adds two renderers to the current visualizerView: a 3-pixel anti-aliased line and a 12-pixel
	 * bar renderer in the same colour. LIGHTEN keeps the lighter channel values where bars overlap
	 * what is already drawn. A null visualizerView is caught and no renderers are added.
	 */
	public final void applyVisualizerStyle() {
		try {
			Paint paint = new Paint();
			paint.setStrokeWidth(3.0f);
			paint.setAntiAlias(true);
			paint.setColor(Color.argb(0xFF, 0xDE, 0x5C, 0x8F));
			LineRenderer lineRenderer = new LineRenderer(paint, true);
			this.visualizerView.addRenderer(lineRenderer);
			Paint targetPaint = new Paint();
			targetPaint.setStrokeWidth(12.0f);
			targetPaint.setAntiAlias(true);
			targetPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
			targetPaint.setColor(Color.argb(0xFF, 0xDE, 0x5C, 0x8F));
			BarRenderer barRenderer = new BarRenderer(targetPaint, 32, true);
			visualizerView.addRenderer(barRenderer);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
}
