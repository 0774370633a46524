package org.lanvalio.chaaps.util.soundRecorderUtil;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the waveform of the audio being played as vertical bars centred on the middle line. It is
 * fed by a Visualizer's waveform capture, whose bytes are unsigned 8-bit samples around 128.
 */
public class PlayerVisualizerView extends View {

    private static final int BAR_COUNT = 50;

    private final Paint mPaint = new Paint();
    private byte[] mBytes;

    public PlayerVisualizerView(Context context) {
        this(context, null);
    }

    public PlayerVisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.GRAY);
        mPaint.setAntiAlias(true);
    }

    public void updateVisualizer(byte[] bytes) {
        mBytes = bytes;
        invalidate();
    }

    /**
     * Each bar is as tall as the loudest sample in its slice of the capture, full height being
     * the largest possible sample.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBytes == null || mBytes.length == 0) {
            return;
        }
        int bars = Math.min(BAR_COUNT, mBytes.length);
        int samplesPerBar = mBytes.length / bars;
        float barWidth = (float) getWidth() / bars;
        mPaint.setStrokeWidth(barWidth * 0.6f);
        float middle = getHeight() / 2f;
        for (int bar = 0; bar < bars; bar++) {
            int peak = 0;
            for (int i = bar * samplesPerBar; i < (bar + 1) * samplesPerBar; i++) {
                peak = Math.max(peak, Math.abs((mBytes[i] & 0xFF) - 128));
            }
            float half = middle * peak / 128f;
            float x = bar * barWidth + barWidth / 2;
            canvas.drawLine(x, middle - half, x, middle + half, mPaint);
        }
    }
}
