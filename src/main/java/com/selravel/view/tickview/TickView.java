/*
 * Draws a grey ring; once checked, the ring is swept and filled in one colour and then has a white
 * tick stroked over it. A single animator drives all of this by moving progress from 0 to 1.
 * setChecked updates the state, tells the change listener and then restarts or clears the
 * animation, while onDraw reads checked and progress to decide how much to draw. Listeners live in
 * the Config returned by getConfig and must be set there before setChecked for them to be told.
 */
package com.selravel.view.tickview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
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
 * A round check mark: unchecked it is a grey ring; checking it sweeps a green ring, fills the
 * circle and then draws the white tick, telling the animator listener when that starts and ends.
 */
public class TickView extends View {
    private static final int CHECKED_COLOR = 0xFF1CBF98;
    private static final int UNCHECKED_COLOR = 0xFFCCCCCC;
    /**
     * Milliseconds for the whole sequence, so the ring and fill take the first 400 ms and the tick
     * the other 400 ms.
     */
    private static final long DURATION = 800;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Config config = new Config();
    private boolean checked;
    /** 0..1: the first half sweeps the ring and fills the circle, the second half draws the tick. */
    private float progress;
    /**
     * Kept so that a later setChecked call can cancel an animation that is still running.
     */
    private ValueAnimator animator;

    public TickView(Context context) {
        this(context, null);
    }

    public TickView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TickView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3 * density);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(CHECKED_COLOR);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeWidth(4 * density);
        tickPaint.setStrokeCap(Paint.Cap.ROUND);
        tickPaint.setColor(Color.WHITE);
    }

    public Config getConfig() {
        return config;
    }

    public void setChecked(boolean checked) {
        // A repeated call with the same state does nothing, so the listener is not told twice and
        // a running animation is not restarted.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        if (config.checkedListener != null) {
            config.checkedListener.onCheckedChanged(this, checked);
        }
        if (animator != null) {
            // Cancelling a running animator also ends it, so the animator listener still receives
            // onAnimationEnd for the interrupted run.
            animator.cancel();
        }
        if (!checked) {
            // Unchecking has no animation: progress returns to 0 and onDraw stops after the grey
            // ring.
            progress = 0;
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (config.animatorListener != null) {
                    config.animatorListener.onAnimationStart(TickView.this);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (config.animatorListener != null) {
                    config.animatorListener.onAnimationEnd(TickView.this);
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The ring is inset by a full stroke width from the shorter half-side; at density 2 on a
        // 48 px view, the radius is 24 − 6 = 18 px.
        float radius = Math.min(cx, cy) - ringPaint.getStrokeWidth();
        // Guards views that are not yet laid out or are smaller than two stroke widths, where the
        // circle would have no size.
        if (radius <= 0) {
            return;
        }
        // One paint serves both rings, so its colour is set before each use.
        ringPaint.setColor(UNCHECKED_COLOR);
        canvas.drawCircle(cx, cy, radius, ringPaint);
        if (!checked) {
            return;
        }
        // Example: progress 0.25 gives first 0.5, which draws a half ring and a fill of half the
        // radius; from progress 0.5 onward, first stays at 1.
        float first = Math.min(progress * 2, 1f);
        ringPaint.setColor(CHECKED_COLOR);
        canvas.drawArc(cx - radius, cy - radius, cx + radius, cy + radius, -90, 360 * first, false, ringPaint);
        canvas.drawCircle(cx, cy, radius * first, fillPaint);
        // Progress 0.75 gives second 0.5, so half the tick's length is drawn; below progress 0.5
        // the tick is skipped.
        float second = Math.max(progress * 2 - 1, 0f);
        if (second > 0) {
            Path tick = new Path();
            // The tick's points are fractions of the radius, so the mark scales with the view.
            tick.moveTo(cx - radius * 0.45f, cy);
            tick.lineTo(cx - radius * 0.1f, cy + radius * 0.35f);
            tick.lineTo(cx + radius * 0.5f, cy - radius * 0.3f);
            PathMeasure measure = new PathMeasure(tick, false);
            Path part = new Path();
            // With startWithMoveTo true, getSegment copies the first length·second of the
            // two-stroke path into a fresh path on every frame.
            measure.getSegment(0, measure.getLength() * second, part, true);
            canvas.drawPath(part, tickPaint);
        }
    }

    /**
     * The listeners of a TickView, set in a chain.
     */
    public static class Config {
        private TickViewListener checkedListener;
        private TickViewCallbacks animatorListener;

        /**
         * Each setter returns the same Config so that calls can be chained.
         */
        public Config setOnCheckedChangeListener(TickViewListener listener) {
            this.checkedListener = listener;
            return this;
        }

        public Config setTickAnimatorListener(TickViewCallbacks listener) {
            this.animatorListener = listener;
            return this;
        }
    }
}
