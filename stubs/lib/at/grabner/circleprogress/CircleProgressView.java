// Stand-in for Jakob Grabner's Circle-Progress-View (not served here): a view that draws a
// quarter-circle arc and turns it while spinning.
package at.grabner.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean spinning;
    /** Degrees turned per frame. */
    private int spinSpeed = 3;
    private float startAngle;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(0xFF2196F3);
    }

    /** This view draws no text, spinning or not. */
    public void setShowTextWhileSpinning(boolean showTextWhileSpinning) {
    }

    public void setSpinSpeed(int spinSpeed) {
        this.spinSpeed = spinSpeed;
    }

    public void spin() {
        spinning = true;
        invalidate();
    }

    public void stopSpinning() {
        spinning = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float stroke = Math.max(2f, size / 10f);
        arcPaint.setStrokeWidth(stroke);
        bounds.set(getPaddingLeft() + stroke / 2, getPaddingTop() + stroke / 2,
                getPaddingLeft() + size - stroke / 2, getPaddingTop() + size - stroke / 2);
        canvas.drawArc(bounds, startAngle, 90f, false, arcPaint);
        if (spinning) {
            startAngle = (startAngle + spinSpeed) % 360f;
            postInvalidateOnAnimation();
        }
    }
}
