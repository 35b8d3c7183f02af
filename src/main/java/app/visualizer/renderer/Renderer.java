/*
 * The common contract for visualizer drawers; implementations return early when the array they
 * need is null.
 */
package app.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Draws one frame of captured audio data into rect.
 */
public abstract class Renderer {
    public abstract void render(Canvas canvas, byte[] waveform, byte[] fft, Rect rect);
}
