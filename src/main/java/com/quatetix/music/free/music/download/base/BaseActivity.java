/*
 * Shared base for the app's screens. In onCreate it applies a theme chosen by a saved index, makes
 * the window fullscreen, listens for update events and loads a banner ad. Between onStart and
 * onStop it registers with the video-list, player-bar and release hubs, resumes the video player
 * and shows an interstitial when due. Glide, banner and analytics calls follow the other lifecycle
 * steps. Hub callbacks open dialogs, and a dialog that can't be added to the window falls back to
 * the overlay permission dialog.
 */
package com.quatetix.music.free.music.download.base;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import com.quatetix.music.free.music.download.App;
import com.quatetix.music.free.music.download.MusicPlayerActivity;
import com.quatetix.music.free.music.download.R;
import com.quatetix.music.free.music.download.common.bean.Video;
import app.ads.AdManager;
import app.ads.BannerAd;
import app.dialog.PermissionDialog;
import app.dialog.PlayListDialog;
import app.dialog.VideoPlayListDialog;
import app.dialog.ShareDialog;
import app.dialog.TimerDialog;
import app.player.ui.ListenerHub;
import app.player.ui.PlayerBarHolder;
import app.media.tools.Dialogs;
import app.media.tools.PreferenceStore;
import app.util2.AppInfo;
import app.util2.AppState;
import app.util2.MainHandler;
import app.util2.Prefs;
import app.music.database.MusicDatabase;
import app.event.ReleaseHub;
import app.event.SongStateHub;
import app.event.UpdateHub;
import app.event.VideoListHub;
import app.util2.model.CategoryItem;
import app.util2.model.ShareTarget;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Random;

public class BaseActivity extends AppCompatActivity implements VideoListHub.VideoListListener, UpdateHub.UpdateListener, ListenerHub.Listener, ReleaseHub.ReleaseListener {
   /**
    * Created on the first banner load, then paused, resumed and destroyed with the activity.
    */
   public BannerAd bannerAd = null;
   public PermissionDialog permissionDialog = null;
   public ProgressDialog progressDialog = null;
   /**
    * Posted after each shown ad with a delay of AdManager.minInterval, so the first ad is loaded
    * again ahead of its next chance to show.
    */
   public Runnable preloadAdRunnable = new Runnable() {
      @Override
      public void run() {
         if(!AdManager.isFirstAdReady()) {
            AdManager.loadFirstAd(App.getInstance());
         }

      }
   };
   /**
    * Chosen on the first showBanner call and reused for later loads.
    */
   public LinearLayout bannerContainer = null;
   /**
    * Read only by initBannerAds during onCreate, so setAdsEnabled(false) has effect only if it is
    * called before super.onCreate.
    */
   public boolean adsEnabled = true;

   public final int getThemeResId() {
      // Indices 0 to 6 each pick their own theme; any other value, such as 7 or a negative number,
      // gives AppTheme_7. With nothing saved, the index is 2.
      int themeIndex = Prefs.getInt(this, "_tag_theme_index_", 2);
      switch(themeIndex) {
         case 0:
            return R.style.AppTheme_0;
         case 1:
            return R.style.AppTheme_1;
         case 2:
            return R.style.AppTheme_2;
         case 3:
            return R.style.AppTheme_3;
         case 4:
            return R.style.AppTheme_4;
         case 5:
            return R.style.AppTheme_5;
         case 6:
            return R.style.AppTheme_6;
         default:
            return R.style.AppTheme_7;
      }
   }

   public final void setFullScreen() {
      // Runs only on KitKat or newer; both calls set the same fullscreen flag.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
         getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
         this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      }
   }

   /**
    * Empty by default; subclasses override it to react to play-state changes.
    */
   public void onPlayStateChanged(String path) {
   }

   @Override
   public void onShowVideoPlaylist(ArrayList<Video> videos) {
      // If the window can't host the dialog, this falls back to onOverlayPermissionNeeded. The same fallback
      // is used for every dialog in this class.
      try {
         new VideoPlayListDialog(this).show();
      } catch (WindowManager.BadTokenException e) {
         this.onOverlayPermissionNeeded();
      } catch (SecurityException e) {
         this.onOverlayPermissionNeeded();
      }

   }

   @Override
   public void onShowYoutubeTerms() {
      // Any failure to start the viewer, such as no app handling the intent, is logged and
      // ignored.
      try {
         Intent intent = new Intent(Intent.ACTION_VIEW);
         intent.setData(Uri.parse("https://www.youtube.com/t/terms"));
         this.startActivity(intent);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public final void initBannerAds() {
      if(this.adsEnabled) {
         // A banner is requested only when ads are enabled for this activity and
         // AppState.isAdReview() returns true. On load, the ad view goes to showBanner; a failed
         // load is only logged.
         if(AppState.getInstance().isAdReview()) {
            if(this.bannerAd == null) {
               this.bannerAd = new BannerAd();
            }

            this.bannerAd.load(new AdListener() {
               @Override
               public void onAdFailedToLoad(int errorCode) {
                  super.onAdFailedToLoad(errorCode);
                  Log.e("Ads", "load banner onAdFailedToLoad i=" + errorCode);
               }

               @Override
               public void onAdLoaded() {
                  super.onAdLoaded();
                  Log.e("Ads", "load banner onAdLoaded i=");
                  BaseActivity.this.showBanner(BaseActivity.this.bannerAd.getAdView());
               }
            });
         }
      }
   }

   public final void maybeShowInterstitial() {
      // Zero means no first-open time is stored under this key, and then no interstitial is shown.
      long first = PreferenceStore.getInstance(this).getLong("Frist_open_sys");
      // only once two minutes have passed since the recorded first open
      if(first != 0L && System.currentTimeMillis() - first >= 120000L) {
         try {
            // Errors from showing the ad are swallowed, so they cannot break onStart or the
            // player-collapse callback.
            if(AdManager.shouldShowAd() && AdManager.adsEnabled) {
               AdManager.showFirstAd();
               MainHandler.getInstance().postDelayed(this.preloadAdRunnable, AdManager.minInterval);
            }
         } catch (Exception e) {
         }

         // Ads are re-enabled after this check, so turning AdManager.adsEnabled off lasts for only
         // one check past the two-minute mark.
         if(!AdManager.adsEnabled) {
            AdManager.adsEnabled = true;
         }
      }

   }

   public void showBanner(PublisherAdView view) {
      try {
         if(this.bannerContainer == null) {
            // One of two containers is picked at random, each half the time. If the layout lacks
            // the picked id, bannerContainer is used, and if that is missing too, nothing is
            // shown.
            int random = new Random().nextInt(2);
            if(random == 0) {
               this.bannerContainer = this.findViewById(R.id.bannerContainer);
            } else {
               this.bannerContainer = this.findViewById(R.id.bannerContainer1);
            }

            if(this.bannerContainer == null) {
               this.bannerContainer = this.findViewById(R.id.bannerContainer);
            }
         }

         if(this.bannerContainer != null) {
            // Old banner views are removed first, so a reload replaces the ad instead of stacking
            // a second one.
            this.bannerContainer.removeAllViews();
            this.bannerContainer.addView(view);
            this.bannerContainer.setVisibility(View.VISIBLE);
         }
      } catch (WindowManager.BadTokenException e) {
         e.printStackTrace();
      }

   }

   public void setAdsEnabled(boolean enabled) {
      this.adsEnabled = enabled;
   }

   public void showToastRes(int resId) {
      Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
   }

   public void showToastText(String text) {
      Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
   }

   public void showProgress(String text) {
      try {
         // The dialog is kept so that dismissProgress and onDestroy can close it.
         this.progressDialog = ProgressDialog.show(this, "", text);
      } catch (NullPointerException e) {
         e.printStackTrace();
      }

   }

   public void dismissProgress() {
      try {
         if(this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   @Override
   public void onRecordAudioPermissionNeeded() {
      if(ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
         // Uses request code 1; onRequestPermissionsResult only passes the result on to super.
         ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
      }

   }

   public void attachPlayerBar(ViewGroup container) {
      // The player bar is attached with the application context, not with this activity.
      PlayerBarHolder.getInstance().attachTo(this.getApplicationContext(), container);
   }

   @Override
   public void onBackPressed() {
      super.onBackPressed();
      // Runs after super, so the closing animation applies to this exit.
      this.overridePendingTransition(R.anim.close_enter, R.anim.close_exit);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Set after super.onCreate but before any subclass inflates its layout, so subclasses must
      // call super.onCreate before setContentView for the theme to apply.
      this.setTheme(this.getThemeResId());
      this.setFullScreen();
      // Removed again in onDestroy; while registered, onUpdate recreates the activity.
      UpdateHub.getInstance().addListener(this);
      this.initBannerAds();
   }

   @Override
   public void onDestroy() {
      // The banner is destroyed before super.onDestroy. Dialogs still showing are then dismissed
      // so they don't outlive the window, with any errors ignored.
      if(this.bannerAd != null) {
         this.bannerAd.destroy();
      }

      super.onDestroy();
      UpdateHub.getInstance().removeListener(this);

      try {
         if(this.permissionDialog != null && this.permissionDialog.isShowing()) {
            this.permissionDialog.dismiss();
         }
      } catch (Exception e) {
      }

      try {
         if(this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   @Override
   public void onLowMemory() {
      super.onLowMemory();
      Glide.with(this).onLowMemory();
   }

   @Override
   public void onPause() {
      super.onPause();
      // Banner, analytics and Glide requests pause here and resume in onResume.
      if(this.bannerAd != null) {
         this.bannerAd.pause();
      }

      try {
         MobclickAgent.onPause(this);
      } catch (Exception e) {
      }

      Glide.with(this).pauseRequests();
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
   }

   @Override
   public void onResume() {
      super.onResume();
      if(this.bannerAd != null) {
         this.bannerAd.resume();
      }

      try {
         MobclickAgent.onResume(this);
      } catch (Exception e) {
      }

      Glide.with(this).resumeRequests();
   }

   @Override
   public void onStart() {
      super.onStart();

      try {
         // Both player calls share one try, so if the first throws, the second is skipped.
         App.getInstance().bindVideoPlayer().resumeHomeAction();
         App.getInstance().bindVideoPlayer().resumePlayer();
      } catch (Exception e) {
         e.printStackTrace();
      }

      // These three listeners are removed in onStop, so their callbacks arrive only while the
      // activity is started.
      VideoListHub.getInstance().addListener(this);
      ListenerHub.getInstance().addListener(this);
      ReleaseHub.getInstance().addListener(this);
      GoogleAnalytics.getInstance(this).reportActivityStart(this);
      Glide.with(this).onStart();
      // A pending second ad is consumed once: it is shown instead of the interstitial check. The
      // flag is cleared first, so later starts fall back to maybeShowInterstitial.
      if(App.getInstance().secondAdPending) {
         App.getInstance().secondAdPending = false;

         try {
            AdManager.showSecondAd();
            MainHandler.getInstance().postDelayed(this.preloadAdRunnable, AdManager.minInterval);
         } catch (Exception e) {
            e.printStackTrace();
         }
      } else {
         this.maybeShowInterstitial();
      }

   }

   @Override
   public void onStop() {
      super.onStop();
      VideoListHub.getInstance().removeListener(this);
      ListenerHub.getInstance().removeListener(this);
      ReleaseHub.getInstance().removeListener(this);
      GoogleAnalytics.getInstance(this).reportActivityStop(this);
      Glide.with(this).onStop();
   }

   @Override
   public void onTrimMemory(int level) {
      super.onTrimMemory(level);
      Glide.with(this).onTrimMemory(level);
   }

   @Override
   public void onAddVideoToMuster(final Video video) {
      try {
         // Opens the video actions dialog. Choosing a category adds the video to it and dispatches
         // a change event; onError shows a TimerDialog, onNewMuster opens an input dialog, and
         // onDelete does nothing.
         Dialogs.showVideoActionsDialog(this, false, true, new Dialogs.VideoActionsCallback() {

            @Override
            public void onResult(CategoryItem item) {
               try {
                  MusicDatabase.getInstance(BaseActivity.this.getApplicationContext()).addVideoToMenu(video, item.getId());
                  SongStateHub.getInstance().dispatchMusterChanged(item.getId());
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }

            @Override
            public void onError() {
               try {
                  TimerDialog dialog = new TimerDialog(BaseActivity.this);
                  dialog.show();
               } catch (WindowManager.BadTokenException e) {
                  BaseActivity.this.onOverlayPermissionNeeded();
               } catch (SecurityException e) {
                  BaseActivity.this.onOverlayPermissionNeeded();
               }
            }

            @Override
            public void onNewMuster() {
               Dialogs.showDefaultInputDialog(BaseActivity.this, "1", false, null);
            }

            @Override
            public void onDelete() {
            }


            @Override
            public void onShare() {
               try {
                  new ShareDialog(BaseActivity.this, new ShareDialog.OnShareTargetListener() {
                     @Override
                     public void onShareTargetSelected(ShareTarget item) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setComponent(new ComponentName(item.getPackageName(), item.getActivityName()));
                        // The share text holds the video title, an embed link built from the video
                        // id, the app name and the store link. It is sent to the exact package and
                        // activity the user picked.
                        intent.putExtra(Intent.EXTRA_TEXT, "Love this music. " + video.getTitle() + "  https://www.youtube.com/embed/" + video.getId() + " From " + BaseActivity.this.getString(R.string.app_name) + ", Download it and enjoy more." + AppInfo.getStoreLink(BaseActivity.this.getPackageName()));
                        intent.setType("text/plain");
                        BaseActivity.this.startActivity(intent);
                     }
                  }).show();
               } catch (WindowManager.BadTokenException e) {
                  BaseActivity.this.onOverlayPermissionNeeded();
               } catch (SecurityException e) {
                  BaseActivity.this.onOverlayPermissionNeeded();
               }

            }
         });
      } catch (WindowManager.BadTokenException e) {
         this.onOverlayPermissionNeeded();
      } catch (SecurityException e) {
         this.onOverlayPermissionNeeded();
      }

   }

   @Override
   public void onPlayerCollapsed() {
      // Collapsing the player runs the same timed interstitial check as onStart.
      this.maybeShowInterstitial();
   }

   @Override
   public void onOverlayPermissionNeeded() {
      // If the permission dialog itself can't be shown, the error is only logged, so this fallback
      // never calls itself again.
      try {
         this.permissionDialog = new PermissionDialog(this);
         this.permissionDialog.show();
      } catch (WindowManager.BadTokenException e) {
         e.printStackTrace();
      } catch (SecurityException e) {
         e.printStackTrace();
      }

   }

   @Override
   public void onPlayListClicked() {
      try {
         new PlayListDialog(this).show();
      } catch (WindowManager.BadTokenException e) {
         this.onOverlayPermissionNeeded();
      } catch (SecurityException e) {
         this.onOverlayPermissionNeeded();
      }

   }

   @Override
   public void onBarClicked() {
      try {
         // The player screen opens only when a current song exists; any error is logged.
         if(App.getInstance().initPlayerManager().getCurrentSong() != null) {
            this.startActivity(new Intent(this, MusicPlayerActivity.class));
            this.overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   @Override
   public void onUpdate() {
      // Recreating re-runs onCreate, so a changed theme index takes effect and the banner is
      // loaded again.
      this.recreate();
   }
}
