/*
 * Routes five video-screen requests to every listener held by the single shared instance: showing
 * a playlist, showing the YouTube terms, adding a video to a muster, and two permission prompts.
 * Every listener implements all five callbacks and is called in registration order. Dispatch walks
 * a copy of the list, so a callback may add or remove listeners. An exception from one listener
 * stops the rest of that dispatch.
 */
package app.event;

import com.quatetix.music.free.music.download.common.bean.Video;

import java.util.ArrayList;

/**
 * Process-wide registry that passes each dispatch to its listeners in the order they were added.
 */
public class VideoListHub {
    private static final VideoListHub instance = new VideoListHub();
    public ArrayList<VideoListListener> listeners = new ArrayList<>();

    public static VideoListHub getInstance() {
        return instance;
    }

    public interface VideoListListener {
        void onShowVideoPlaylist(ArrayList<Video> videos);

        void onShowYoutubeTerms();

        void onAddVideoToMuster(Video video);

        void onOverlayPermissionNeeded();

        void onRecordAudioPermissionNeeded();
    }

    public void addListener(VideoListListener l) {
        if (listeners.contains(l)) return;
        listeners.add(l);
    }

    public void removeListener(VideoListListener l) {
        listeners.remove(l);
    }

    /**
     * The same videos list is shared by every listener in the loop, so changes one listener makes
     * are visible to the next.
     */
    public void dispatchShowVideoPlaylist(ArrayList<Video> videos) {
        for (VideoListListener l : new ArrayList<>(listeners))
            l.onShowVideoPlaylist(videos);
    }

    public void dispatchShowYoutubeTerms() {
        for (VideoListListener l : new ArrayList<>(listeners))
            l.onShowYoutubeTerms();
    }

    public void dispatchAddVideoToMuster(Video video) {
        for (VideoListListener l : new ArrayList<>(listeners))
            l.onAddVideoToMuster(video);
    }

    public void dispatchOverlayPermissionNeeded() {
        for (VideoListListener l : new ArrayList<>(listeners))
            l.onOverlayPermissionNeeded();
    }

    public void dispatchRecordAudioPermissionNeeded() {
        for (VideoListListener l : new ArrayList<>(listeners))
            l.onRecordAudioPermissionNeeded();
    }
}
