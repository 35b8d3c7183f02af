package app.seekbar;

import com.quatetix.music.free.music.download.common.knob.Croller;

/**
 * Callbacks for a Croller control: tracking start and stop, and each progress change.
 */
public interface SeekListener {
    void onStartTracking(Croller croller);

    void onStopTracking(Croller croller);

    void onProgressChanged(Croller croller, int progress);
}
