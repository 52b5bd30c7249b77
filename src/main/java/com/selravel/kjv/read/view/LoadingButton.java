/*
 * Draws a filled circle with three dots in a row across its centre and, while animating, pulses
 * the dots one after another. A repeating 1500 ms animator drives the pulse through a custom
 * evaluator that changes a dot's size and colour and invalidates the view, and onDraw paints the
 * current values. Dot positions come from the measured size and are rebuilt on each measure. The
 * animation can start on inflation and stops when the view leaves its window.
 */
package com.selravel.kjv.read.view;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import com.selravel.kjv.read.settings.AnimUtils;
import com.selravel.utils.display.DisplayUtils;

import kjv.offline.holy.bible.king.james.R;

/**
 * a button with loading animator
 */
public class LoadingButton extends DensityView {

    // 1: day theme, 0: night theme
    private int themeState = 1;
    /**
     * When the LoadingButton styleable's autoStart attribute is true, the animation starts on
     * inflation.
     */
    public LoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LoadingButton);
        if (ta.getBoolean(R.styleable.LoadingButton_autoStart, false)) {
            startAnimation();
        }
        ta.recycle();
    }

    public LoadingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LoadingButton);
        if (ta.getBoolean(R.styleable.LoadingButton_autoStart, false)) {
            startAnimation();
        }
        ta.recycle();
    }

    private ValueAnimator animator;

    private List<Dot> dots;

    private void layoutDots() {
        dots = new ArrayList<>();
        // The outer dots sit 12 times density minus 4 dp either side of the centre; all three
        // start at radius 3 times density.
        dots.add(new Dot(measuredWidth / 2f - density * 12 + DisplayUtils.dpToPx(4), measuredHeight / 2f, density * 3, 0x40000000));
        dots.add(new Dot(measuredWidth / 2f, measuredHeight / 2f, density * 3, 0x40000000));
        dots.add(new Dot(measuredWidth / 2f + density * 12 - DisplayUtils.dpToPx(4), measuredHeight / 2f, density * 3, 0x40000000));
    }

    public void startAnimation() {
        // Stopping first keeps at most one animator running when this is called again.
        stopAnimation();
        layoutDots();
        animator = AnimUtils.createValueAnimator(1500, new TypeEvaluator() {
            @Override
            public Object evaluate(float fraction, Object startValue, Object endValue) {
                // Each third of the cycle belongs to one dot, and delta rises from 0 to 1 and back
                // across that third. For fraction 0.5: index 1 and 1 - |1 - (1.5 - 1) * 2| = 1, so
                // the middle dot reaches radius 6 times density and alpha 192. A fraction of
                // exactly 1 is skipped, as it would give index 3, past the last dot.
                if (fraction != 1 && dots != null && dots.size() > 0) {
                    int index = (int) (dots.size() * fraction);
                    float delta = 1 - Math.abs(1 - (fraction * dots.size() - index) * 2);
                    Dot dot = dots.get(index);
                    dot.color = Color.argb((int)(64 + 128 * delta), 0, 0 , 0);
                    dot.radius = density * (3 + 3 * delta);
                    invalidate();
                }
                return null;
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
    }

    public void stopAnimation() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The infinite animator would otherwise keep running and hold this view once its screen
        // has closed.
        stopAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (themeState == 1) {
            paint.setColor(getContext().getResources().getColor(R.color.home_time_bg));

        }else if (themeState == 0){
            paint.setColor(getContext().getResources().getColor(R.color.white));

        }
        canvas.drawCircle(measuredWidth / 2f, measuredHeight / 2f, measuredHeight / 2f - 1, paint);
        for (Dot dot : dots) {
            // In the day theme every dot is painted -1, opaque white, so only the radius change
            // shows; the night theme uses each dot's animated colour.
            paint.setColor(themeState == 1 ?  -1 : dot.color);
            canvas.drawCircle(dot.x, dot.y, dot.radius, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The evaluator reads the dots field on every frame, so the list rebuilt here is picked up
        // mid-animation.
        layoutDots();
    }

    private class Dot {
        float x;
        float y;
        float radius;
        int color;

        public Dot(float x, float y, float radius, int color) {
            this.x = x;
            this.y = y;
            this.radius = radius;
            this.color = color;
        }
    }
}
