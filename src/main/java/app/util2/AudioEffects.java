/*
 * Static slots that let screens reach the music service's effect instances. Each stays null until
 * something assigns it, so readers must check first.
 */
package app.util2;

import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;

/**
 * The music service's audio effects, shared with the equalizer and visualizer screens.
 */
public class AudioEffects {
    public static Equalizer equalizer = null;
    public static BassBoost bassBoost = null;
    public static Visualizer visualizer = null;
}
