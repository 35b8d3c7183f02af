/*
 * Joins successive waveform samples with line segments across rect's width. With cycleColor it
 * also re-tints the shared Paint on every frame.
 */
package app.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws the waveform as a line; with cycleColor the colour slowly cycles.
 */
public class LineRenderer extends Renderer {
    private final Paint paint;
    private final boolean cycleColor;
    private float colorCounter = 0;

    public LineRenderer(Paint paint, boolean cycleColor) {
        this.paint = paint;
        this.cycleColor = cycleColor;
    }

    @Override
    public void render(Canvas canvas, byte[] waveform, byte[] fft, Rect rect) {
        if (waveform == null || waveform.length < 2) return;
        if (cycleColor) {
            // The counter persists across frames, so each render moves the hue forward. The three
            // channels follow the same sine 2 radians apart, and each stays within 0 to 254.
            colorCounter += 0.03f;
            paint.setColor(Color.rgb((int) (127 * (Math.sin(colorCounter) + 1)),
                    (int) (127 * (Math.sin(colorCounter + 2) + 1)), (int) (127 * (Math.sin(colorCounter + 4) + 1))));
        }
        float[] points = new float[(waveform.length - 1) * 4];
        for (int i = 0; i < waveform.length - 1; i++) {
            points[i * 4] = rect.width() * i / (float) (waveform.length - 1);
            // Adding 128 wraps the byte. A stored -128 becomes 0 and sits on the midline, -1
            // becomes 127 just above the bottom, and 0 wraps to -128 at the top edge.
            points[i * 4 + 1] = rect.height() / 2f + ((byte) (waveform[i] + 128)) * (rect.height() / 2f) / 128;
            points[i * 4 + 2] = rect.width() * (i + 1) / (float) (waveform.length - 1);
            points[i * 4 + 3] = rect.height() / 2f + ((byte) (waveform[i + 1] + 128)) * (rect.height() / 2f) / 128;
        }
        canvas.drawLines(points, paint);
    }
}
