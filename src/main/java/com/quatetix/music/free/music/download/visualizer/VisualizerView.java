/*
 * Keeps the newest waveform and FFT captures from a Visualizer and redraws, letting each added
 * renderer draw both arrays into the view's full bounds, in the order the renderers were added. No
 * data arrives until setVisualizer is called, and until the first capture the arrays are null, so
 * renderers receive null.
 */
package com.quatetix.music.free.music.download.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

import app.visualizer.renderer.Renderer;

import java.util.ArrayList;

/**
 * Shows the audio of a Visualizer's session through its renderers, redrawn on every capture.
 */
public class VisualizerView extends View {
    private final ArrayList<Renderer> renderers = new ArrayList<>();
    private final Rect rect = new Rect();
    private byte[] waveform;
    private byte[] fft;

    public VisualizerView(Context context) {
        super(context);
    }

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts capturing from the visualizer; its constructor has already checked RECORD_AUDIO.
     */
    public void setVisualizer(Visualizer visualizer) {
        if (visualizer == null) return;
        // Both captures are requested at half the maximum rate. Each one stores the newest array
        // and calls postInvalidate, which may be called off the UI thread and schedules onDraw.
        visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer v, byte[] bytes, int samplingRate) {
                waveform = bytes;
                postInvalidate();
            }

            @Override
            public void onFftDataCapture(Visualizer v, byte[] bytes, int samplingRate) {
                fft = bytes;
                postInvalidate();
            }
        }, Visualizer.getMaxCaptureRate() / 2, true, true);
        // Enabled only after the listener is in place, so every capture taken has somewhere to go.
        visualizer.setEnabled(true);
    }

    public void addRenderer(Renderer renderer) {
        if (renderer != null) renderers.add(renderer);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // One Rect is reused on every draw and reset to the current size, so a resized view still
        // gives renderers the right bounds.
        rect.set(0, 0, getWidth(), getHeight());
        for (Renderer renderer : renderers) {
            renderer.render(canvas, waveform, fft, rect);
        }
    }
}
