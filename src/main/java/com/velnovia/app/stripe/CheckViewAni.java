/*
 * Draws nothing until check runs. check then animates progress from 0 to 1 over 500 ms, and each
 * update stores the value and invalidates the view. onDraw then paints a filled circle in the
 * largest centred square, plus the first progress share of a tick path through three points.
 */
package com.velnovia.app.stripe;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;

/**
 * A green circle with a tick that check() draws in, animated.
 */
public class CheckViewAni extends View {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The fraction of the tick drawn, from 0 to 1. At 0 the whole view stays blank, circle
     * included.
     */
    private float progress = 0f;

    public CheckViewAni(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setColor(Color.parseColor("#006400"));
        tickPaint.setColor(Color.WHITE);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** Draws the tick from nothing to whole. */
    public void check() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The drawing fits the largest centred square, so the tick keeps its shape in a view that
        // isn't square.
        float size = Math.min(getWidth(), getHeight());
        if (progress == 0f || size == 0f) {
            return;
        }
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, size / 2f, circlePaint);
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        Path tick = new Path();
        // Points are fractions of the square's side. For size 120 with left and top at 0, the tick
        // runs (32.4, 62.4) to (52.8, 81.6) to (90, 42).
        tick.moveTo(left + size * 0.27f, top + size * 0.52f);
        tick.lineTo(left + size * 0.44f, top + size * 0.68f);
        tick.lineTo(left + size * 0.75f, top + size * 0.35f);
        PathMeasure measure = new PathMeasure(tick, false);
        Path drawn = new Path();
        // Cuts the path at progress times its total length, so a given progress can end partway
        // along either stroke. Passing true starts the piece with a move to its first point.
        measure.getSegment(0f, measure.getLength() * progress, drawn, true);
        // The stroke scales with the view: a size of 120 gives a width of 10.
        tickPaint.setStrokeWidth(size / 12f);
        canvas.drawPath(drawn, tickPaint);
    }
}
