/*
 * Queries the external MediaStore for audio and video rows and turns each row into a Song or Video
 * bean, in each table's default sort order. A null cursor yields an empty list rather than an
 * error. For songs, the album art becomes a content URI built from ALBUM_ID. For videos, the file
 * path doubles as the cover, and the size and date are stored as display strings. getFirstSong
 * runs the music-only song query and takes its first row.
 */
package app.media.tools;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.format.Formatter;

import com.quatetix.music.free.music.download.common.bean.Song;
import com.quatetix.music.free.music.download.common.bean.Video;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the local songs and videos from the MediaStore.
 */
public class MediaLoader {

    /**
     * With filter set, only the rows the MediaStore marks as music. Each song's order is the time
     * it was added (DATE_ADDED).
     */
    public static ArrayList<Song> querySongsWithFilter(Context context, boolean filter) {
        ArrayList<Song> songs = new ArrayList<>();
        // With filter set, the selection IS_MUSIC != ? with the argument 0 keeps every row whose
        // flag is non-zero. Without filter, both the selection and its arguments are null, so
        // every audio row is returned.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DATE_ADDED},
                filter ? MediaStore.Audio.Media.IS_MUSIC + "!=?" : null, filter ? new String[]{"0"} : null,
                MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
        // A null cursor gives the same empty list as a query that matches no rows.
        if (cursor == null) {
            return songs;
        }
        // Every column passed to getColumnIndexOrThrow is in the projection, so the lookup
        // succeeds; a missing column would throw IllegalArgumentException.
        while (cursor.moveToNext()) {
            Song song = new Song();
            song.setId(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)));
            song.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));
            song.setSinger(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)));
            song.setAlbum(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM)));
            song.setPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));
            song.setCover(ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"),
                    cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID))).toString());
            // DATE_ADDED is in seconds, so two songs added within the same second get the same
            // order value.
            song.setOrder(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_ADDED)));
            songs.add(song);
        }
        cursor.close();
        return songs;
    }

    public static ArrayList<Video> queryVideos(Context context) {
        ArrayList<Video> videos = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATE_ADDED},
                null, null, MediaStore.Video.Media.DEFAULT_SORT_ORDER);
        if (cursor == null) {
            return videos;
        }
        // A new formatter is created for each call, in the device locale. SimpleDateFormat is not
        // thread-safe, and this instance never leaves the method.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        while (cursor.moveToNext()) {
            Video video = new Video();
            // The MediaStore _ID is stored in musicId.
            video.setMusicId(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)));
            video.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE)));
            video.setPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
            // a local video is its own cover
            video.setPic(video.getPath());
            // The MediaStore stores DURATION in milliseconds.
            video.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)));
            // formatFileSize turns the byte count into display text for the device locale, so the
            // size is kept as a string rather than a number.
            video.setSize(Formatter.formatFileSize(context, cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE))));
            // DATE_ADDED is in seconds, so it is multiplied by 1000 for Date. For example, 86400
            // becomes 86400000 ms, one day after the epoch. The product is a long, so it cannot
            // overflow an int.
            video.setDate(format.format(new Date(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED)) * 1000)));
            videos.add(video);
        }
        cursor.close();
        return videos;
    }

    public static Song getFirstSong(Context context) {
        // Reads every music row and keeps only the first, so this costs as much as loading the
        // whole list.
        ArrayList<Song> songs = querySongsWithFilter(context, true);
        // Null when no music rows exist or when the query returned no cursor.
        return songs.isEmpty() ? null : songs.get(0);
    }
}
