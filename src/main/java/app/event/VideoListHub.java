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
        void onVideosLoaded(ArrayList<Video> videos);

        void onEmpty();

        void onVideoSelected(Video video);

        void onPlayStarted();

        void onRefresh();
    }

    public void addListener(VideoListListener l) {
        if (listeners.contains(l)) return;
        listeners.add(l);
    }

    public void removeListener(VideoListListener l) {
        listeners.remove(l);
    }

    public void dispatchVideosLoaded(ArrayList<Video> videos) {
        for (VideoListListener l : new ArrayList<>(listeners))
            l.onVideosLoaded(videos);
    }

    public void dispatchEmpty() {
        for (VideoListListener l : new ArrayList<>(listeners))
            l.onEmpty();
    }

    public void dispatchVideoSelected(Video video) {
        for (VideoListListener l : new ArrayList<>(listeners))
            l.onVideoSelected(video);
    }

    public void dispatchPlayStarted() {
        for (VideoListListener l : new ArrayList<>(listeners))
            l.onPlayStarted();
    }

    public void dispatchRefresh() {
        for (VideoListListener l : new ArrayList<>(listeners))
            l.onRefresh();
    }
}
