/*
 * Asks every listener held by the single shared instance to play a given video, in registration
 * order. Every listener receives the same Video object, so if several are registered, each one
 * gets the request. Dispatch iterates over a copy of the list, so callbacks may register or remove
 * listeners.
 */
package app.event;

import com.quatetix.music.free.music.download.common.bean.Video;

import java.util.ArrayList;

/**
 * Process-wide registry that passes each dispatch to its listeners in the order they were added.
 */
public class VideoHub {
    private static final VideoHub instance = new VideoHub();
    public ArrayList<VideoListener> listeners = new ArrayList<>();

    public static VideoHub getInstance() {
        return instance;
    }

    public interface VideoListener {
        void onPlayVideo(Video video);
    }

    public void addListener(VideoListener l) {
        if (listeners.contains(l)) return;
        listeners.add(l);
    }

    public void removeListener(VideoListener l) {
        listeners.remove(l);
    }

    public void dispatchPlayVideo(Video video) {
        for (VideoListener l : new ArrayList<>(listeners))
            l.onPlayVideo(video);
    }
}
