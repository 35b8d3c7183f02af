/*
 * Builds and refreshes the ongoing playback notification, always posted under id 101, whose
 * content is a custom RemoteViews layout. setSong and setPlaying store state, then either build
 * the whole notification through show when none exists, or patch the existing content view in
 * place and re-post it. Album art arrives asynchronously from Glide and is written into the
 * content view only if the same song is still current. cancel removes the notification and resets
 * state, so the next update rebuilds from scratch.
 */
package app.player.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import com.quatetix.music.free.music.download.common.bean.Song;

import app.ids.DrawableIds;
import app.ids.LayoutIds;
import app.ids.ViewIds;

import java.util.ArrayList;

/**
 * Manages the notification for audio playback.
 */
public class PlaybackNotification {

    public Context context;
    /**
     * Ids of songs whose cover load is in flight, so a repeated update for the same song does not
     * start a second load.
     */
    public ArrayList<String> loadingIds = new ArrayList<String>();
    public PlaybackNotification(Context context) {
        this.context = context;
    }
    /**
     * Null means nothing is posted; setSong and setPlaying use it to choose between a full show
     * and an in-place update.
     */
    public Notification notification = null;
    public Song currentSong = null;
    public boolean playing = false;
    public NotificationManager manager = null;

    public String channelId = "channel_02";

    public String channelName = "Music";

    /**
     * Resets notification, song and loads, so the next setSong or setPlaying rebuilds through
     * show.
     */
    public void cancel(Context context) {
        // Cancelling id 101 while nothing is posted has no effect, so cancel may be called at any
        // time.
        NotificationManager notificationManager = getManager(context);
        notificationManager.cancel(101);
        notification = null;
        currentSong = null;
        loadingIds.clear();
    }

    public void show(Context context) {
        // NotificationReceiver opens the screen, so the tap sends a broadcast.
        Intent nowPlayingIntent = new Intent("com.quatetix.start.main");

        // Request code 1 keeps this tap intent apart from the button intents, which use code 2;
        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent.
        PendingIntent clickIntent = PendingIntent.getBroadcast(context, 1,
                nowPlayingIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does not duplicate it, so calling this on
            // every show is harmless.
            createChannel(context);

            Notification.Builder builder = buildBuilder(context, clickIntent);
            notification = builder.build();
            updateRemoteViews();

            NotificationManager notificationManager = getManager(context);
            notificationManager.notify(101, notification);
        } else {
            NotificationCompat.Builder builder = buildCompat(context, clickIntent);
            notification = builder.build();
            updateRemoteViews();

            NotificationManager notificationManager = getManager(context);
            notificationManager.notify(101, notification);
        }
    }

    public final void createChannel(Context context) {
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
        NotificationManager notificationManager = getManager(context);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Ongoing with auto-cancel off keeps the notification from being swiped away or dismissed on
     * tap.
     */
    public final Notification.Builder buildBuilder(Context context, PendingIntent clickIntent) {
        return new Notification.Builder(context, channelId)
                .setSmallIcon(DrawableIds.notificationIcon)
                .setContentIntent(clickIntent)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(false)
                .setOngoing(true);
    }

    public final NotificationManager getManager(Context context) {
        if (manager == null) {
            manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return manager;
    }
    
    public final NotificationCompat.Builder buildCompat(Context context, PendingIntent clickIntent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setSmallIcon(DrawableIds.notificationIcon);

        builder.setContentIntent(clickIntent);

        builder.setWhen(System.currentTimeMillis());

        builder.setAutoCancel(false);

        builder.setOngoing(true);
        
        return builder;
    }
    

    /**
     * Uses the constructor's context, not the one passed to show. Exceptions are logged, so an
     * error here leaves notification.contentView unassigned instead of failing show.
     */
    public final void updateRemoteViews() {
        try {
            RemoteViews views = new RemoteViews(context.getPackageName(), LayoutIds.notification);
            Intent playIntent = new Intent("com.quatetix.update.play.status");
            // All three button intents share request code 2, yet they yield separate
            // PendingIntents because their actions differ; PendingIntent matching compares actions
            // but not extras.
            PendingIntent pending = PendingIntent.getBroadcast(context, 2, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(ViewIds.playButton, pending);
            
            Intent nextIntent = new Intent("com.quatetix.update.play.next");
            PendingIntent nextPending = PendingIntent.getBroadcast(context, 2, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(ViewIds.nextButton, nextPending);

            Intent cancelIntent = new Intent("com.quatetix.update.play.cancel");
            PendingIntent cancelPending = PendingIntent.getBroadcast(context, 2, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(ViewIds.cancelButton, cancelPending);


            // Update the remote views
            if (currentSong != null) {
                views.setTextViewText(ViewIds.titleText, currentSong.getTitle());
                views.setTextViewText(ViewIds.subtitleText, currentSong.getSubtitle());
                views.setImageViewResource(ViewIds.playButton, DrawableIds.playingIcon);


                // Passes this new views object, so the bitmap later lands in the same RemoteViews
                // that is assigned to the notification below.
                loadAlbumArt(currentSong.getCoverUrl(), currentSong.getId(), views);
            }


            notification.contentView = views;
        } catch (Exception e) {
            e.printStackTrace();
            // ignore views errors
        }
    }

    /**
     * Example: two updates for song A before its bitmap arrives start only one request, because
     * the second returns at the contains check. If Glide never delivers a bitmap, A stays in
     * loadingIds and its cover is not requested again until cancel clears the list.
     */
    public final void loadAlbumArt(String url, String songId, final RemoteViews views) {
        
        try {
            if(loadingIds.contains(songId))
                return;

            loadingIds.add(songId);
            
            RequestBuilder<Bitmap> builder = Glide.with(context).asBitmap().load(url);
            builder.override(144, 144);
            builder.into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> animation) {
                            try {
                                // The id is removed before the checks, so even a dropped result
                                // frees the song for a later load.
                                loadingIds.remove(songId);
                                // notification is checked first, so after cancel (currentSong
                                // null) a late result is dropped. It is also dropped if the song
                                // changed meanwhile.
                                if (notification != null && currentSong.getId().equals(songId)) {
                                    views.setImageViewBitmap(ViewIds.coverImage, bitmap);
                                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                    // Re-posting is required, because a RemoteViews change takes
                                    // effect only when the notification is notified again.
                                    notificationManager.notify(101, notification);
                                }
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSong(Context context, Song song) {
        // Stored first because both show and updateSongInfo read currentSong instead of taking the
        // song as an argument.
        currentSong = song;
        if (notification == null) {
            show(context);
        } else {
            updateSongInfo();
        }
    }

    /**
     * playing selects the playing icon when true and the paused icon when false.
     */
    public void setPlaying(Context context, boolean isPlaying) {
        // Stored before the branch so updatePlayState reads the new value; when show runs instead,
        // it does not consult playing.
        playing = isPlaying;

        if (notification == null) {
            show(context);
        } else {
            updatePlayState();
        }
    }

    /**
     * Requires a posted notification; if contentView is null, the NullPointerException is logged
     * and nothing is re-posted.
     */
    public void updatePlayState() {
        try {
            notification.contentView.setImageViewResource(ViewIds.playButton, playing ? DrawableIds.playingIcon : DrawableIds.pausedIcon);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(101, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each field is updated in its own try, so one failure does not skip the rest. For example, a
     * null currentSong makes title, subtitle and art each throw and get logged, and the
     * notification is still re-posted with the playing icon set.
     */
    public void updateSongInfo() {
        try {
            RemoteViews views = notification.contentView;
            try {
                views.setTextViewText(ViewIds.titleText, currentSong.getTitle());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                views.setTextViewText(ViewIds.subtitleText, currentSong.getSubtitle());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                views.setImageViewResource(ViewIds.playButton, DrawableIds.playingIcon);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                loadAlbumArt(currentSong.getCoverUrl(), currentSong.getId(), views);
            } catch (Exception e) {
                e.printStackTrace();
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(101, notification);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
