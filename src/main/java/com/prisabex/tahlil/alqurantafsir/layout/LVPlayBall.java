/*
 * startAnim drives fraction from 0 to 1 and back to 0 every 800 ms, repeating without end, and
 * each update redraws. onDraw turns fraction into the ball's height, and detaching from the window
 * cancels the animator. Until setViewColor and setBallColor are called, both paints keep their
 * default colour.
 */
package com.prisabex.tahlil.alqurantafsir.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The splash screen's loading sign: a ball that bounces above a line.
 */
public class LVPlayBall extends View {
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ballPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float fraction;

    public LVPlayBall(Context context) {
        this(context, null);
    }

    public LVPlayBall(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStrokeWidth(4f);
        linePaint.setStyle(Paint.Style.STROKE);
    }

    public void setViewColor(int color) {
        linePaint.setColor(color);
        invalidate();
    }

    public void setBallColor(int color) {
        ballPaint.setColor(color);
        invalidate();
    }

    public void startAnim() {
        // Cancelling first keeps a second call from leaving two animators that both write
        // fraction.
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(0f, 1f, 0f);
        animator.setDuration(800);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            fraction = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth(), h = getHeight();
        float radius = Math.min(w, h) / 8f;
        float lineY = h - radius;
        canvas.drawLine(0, lineY, w, lineY, linePaint);
        // At fraction 0 the ball sits on the line with its centre at lineY - radius, and at
        // fraction 1 its centre is at 2 * radius. Example: for an 80 by 80 view, radius is 10 and
        // lineY is 70, so the centre moves between 60 and 20.
        canvas.drawCircle(w / 2f, lineY - radius - fraction * (lineY - 3 * radius), radius, ballPaint);
    }
}
