/*
 * Removes a song or video file from disk, then deletes the MediaStore row whose DATA column equals
 * the same path, so both go in one call.
 */
package app.media.tools;

import android.content.Context;
import android.provider.MediaStore;

import com.quatetix.music.free.music.download.common.bean.Song;
import com.quatetix.music.free.music.download.common.bean.Video;

import java.io.File;

/**
 * Deletes a local song or video: the file, then its MediaStore row.
 */
public class MediaDeleter {

    public static void deleteSong(Context context, Song song) {
        // The result of File.delete is not checked, so the MediaStore delete runs whether or not
        // the file was removed. A null path makes the File constructor throw NullPointerException
        // before either step.
        new File(song.getPath()).delete();
        context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Media.DATA + "=?", new String[]{song.getPath()});
    }

    public static void deleteVideo(Context context, Video video) {
        new File(video.getPath()).delete();
        context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media.DATA + "=?", new String[]{video.getPath()});
    }
}
