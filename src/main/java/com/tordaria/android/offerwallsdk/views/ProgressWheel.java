/*
 * Draws an animated loading wheel: spin and stopSpinning only flip a flag and invalidate, and
 * onDraw keeps the animation going by asking for the next frame.
 */
package com.tordaria.android.offerwallsdk.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The loading wheel: while it spins it draws a solid arc that turns a step on each frame; stopped,
 * it draws nothing.
 */
public class ProgressWheel extends View {

    private static final float STEP_DEGREES = 6f;
    private static final float SWEEP_DEGREES = 270f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean spinning;
    private float angle;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF1565C0);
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
        if (!spinning)
            return;
        // Bounds are taken from the current size on every frame, so the wheel fills the view after
        // any relayout.
        bounds.set(0, 0, getWidth(), getHeight());
        canvas.drawArc(bounds, angle, SWEEP_DEGREES, true, paint);
        // Keeps the angle between 0 and 360, e.g. 354 plus 6 gives 0.
        angle = (angle + STEP_DEGREES) % 360;
        // Asks for the next frame only while spinning; once stopped, onDraw returns early and the
        // loop ends.
        postInvalidateOnAnimation();
    }
}
