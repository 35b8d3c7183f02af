/*
 * Builds a plain-text ACTION_SEND intent, from a song's title and artist or from a video's title,
 * and opens the system chooser for it. Both public methods go through share, which needs only a
 * Context that can start activities.
 */
package app.media.tools;

import android.content.Context;
import android.content.Intent;

import com.quatetix.music.free.music.download.common.bean.Song;
import com.quatetix.music.free.music.download.common.bean.Video;

/**
 * Shares a song or video as text through the system chooser.
 */
public class MediaSharer {

    public static void shareSong(Context context, Song song) {
        share(context, song.getTitle() + " - " + song.getArtist());
    }

    public static void shareVideo(Context context, Video video) {
        share(context, video.getTitle());
    }

    static void share(Context context, String text) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity Context, such as a service, start the
        // chooser.
        context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
