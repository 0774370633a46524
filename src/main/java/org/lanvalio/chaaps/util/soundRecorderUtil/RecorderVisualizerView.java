package org.lanvalio.chaaps.util.soundRecorderUtil;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * Draws the recent recording amplitudes as vertical lines scrolling from right to left, the
 * newest at the right edge. The caller adds an amplitude and invalidates on every poll.
 */
public class RecorderVisualizerView extends View {

    private static final int LINE_WIDTH = 2;
    private static final int LINE_SPACING = 4;
    /**
     * MediaRecorder's largest peak draws a full-height line; louder values (callers double the
     * peak) are clipped to full height.
     */
    private static final float MAX_AMPLITUDE = 32767f;

    private final Paint mPaint = new Paint();
    private final ArrayList<Integer> mAmplitudes = new ArrayList<>();

    public RecorderVisualizerView(Context context) {
        this(context, null);
    }

    public RecorderVisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.GRAY);
        mPaint.setStrokeWidth(LINE_WIDTH);
    }

    /**
     * Keeps only as many amplitudes as fit across the view.
     */
    public void addAmplitude(int amplitude) {
        mAmplitudes.add(amplitude);
        int maxLines = getWidth() / LINE_SPACING;
        while (mAmplitudes.size() > maxLines && !mAmplitudes.isEmpty()) {
            mAmplitudes.remove(0);
        }
    }

    public void clear() {
        mAmplitudes.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float middle = getHeight() / 2f;
        float x = getWidth() - LINE_SPACING * mAmplitudes.size();
        for (int amplitude : mAmplitudes) {
            float half = Math.min(1f, amplitude / MAX_AMPLITUDE) * middle;
            canvas.drawLine(x, middle - half, x, middle + half, mPaint);
            x += LINE_SPACING;
        }
    }
}
