/*
 * Turns interleaved FFT bytes into vertical lines across rect. It takes every divisions-th index
 * as a real/imaginary pair and scales that pair's decibels to a line height.
 */
package app.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws the FFT magnitudes as bars, one for every divisions-th bin, from the top edge or the
 * bottom edge.
 */
public class BarRenderer extends Renderer {
    private final Paint paint;
    private final int divisions;
    private final boolean top;

    public BarRenderer(Paint paint, int divisions, boolean top) {
        this.paint = paint;
        this.divisions = divisions;
        this.top = top;
    }

    @Override
    public void render(Canvas canvas, byte[] waveform, byte[] fft, Rect rect) {
        if (fft == null) return;
        // divisions must be positive, since zero would divide by zero. With 1024 bytes and
        // divisions of 4, the loop draws indices 0, 4, and so on up to 1020.
        for (int i = 0; i < fft.length / divisions; i++) {
            int k = i * divisions;
            if (k + 1 >= fft.length) break;
            // real and imaginary parts of bin k; the magnitude is drawn in decibels
            float magnitude = fft[k] * fft[k] + fft[k + 1] * fft[k + 1];
            int db = magnitude > 0 ? (int) (10 * Math.log10(magnitude)) : 0;
            float x = rect.width() * k / (float) fft.length;
            // Each decibel takes 2% of the height: a magnitude of 10000 is 40 dB, which draws 80%
            // of rect.height().
            float height = db * 2 * rect.height() / 100f;
            canvas.drawLine(x, top ? 0 : rect.height(), x, top ? height : rect.height() - height, paint);
        }
    }
}
