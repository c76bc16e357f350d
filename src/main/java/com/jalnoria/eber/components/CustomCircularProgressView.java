/*
 * Draws an arc of 270 degrees with a round-capped stroke and animates it by redrawing itself. Each
 * onDraw paints the arc at startAngle, then advances the angle and schedules the next frame, but
 * only while the view is shown. Every constructor calls init, which sets up the shared paint once.
 */
package com.jalnoria.eber.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.zaincar.client.R;

/**
 * Indeterminate circular progress: an arc that turns while the view is shown.
 */
public class CustomCircularProgressView extends View {
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private float startAngle;

    public CustomCircularProgressView(Context context) {
        super(context);
        init();
    }

    public CustomCircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomCircularProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        // The width is 4 dp converted to pixels, for example 8 px at density 2.
        arcPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        arcPaint.setColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting the bounds by half the stroke keeps the whole stroke inside the padding,
        // instead of clipping half of it at the view's edges.
        float inset = arcPaint.getStrokeWidth() / 2;
        arcBounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawArc(arcBounds, startAngle, 270, false, arcPaint);
        // When the view is not shown, no next frame is requested, so the loop stops and the angle
        // stays where it was; the modulo wraps it, so 354 + 6 becomes 0.
        if (isShown()) {
            // about one turn a second at 60 frames
            startAngle = (startAngle + 6) % 360;
            postInvalidateOnAnimation();
        }
    }
}
