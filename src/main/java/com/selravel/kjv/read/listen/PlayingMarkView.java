/*
 * Draws three vertical bars that bounce up and down, moving each bar's top every 30 ms until
 * paused. The loop runs through onDraw. Each draw that is not paused posts stepBars, and stepBars
 * moves the bars and calls invalidate, which brings the next draw. setPaused restarts the loop
 * after a pause.
 */
package com.selravel.kjv.read.listen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.selravel.utils.display.DisplayUtils;

import kjv.offline.holy.bible.king.james.R;

public class PlayingMarkView extends View {
    private Paint paint;

    /**
     * These hold the y coordinate of each bar's top end, not its length. Each bar runs from y =
     * 20dp up to this value, and canvas y grows downward, so a larger value gives a shorter bar.
     */
    private int bar1Height;
    private int bar2Height;
    private int bar3Height;
    private int maxY;
    private int minY;

    private boolean bar1Rising = true;
    private boolean bar2Rising = true;
    /**
     * Bar 3 starts falling while bars 1 and 2 rise, so the bars don't move in step.
     */
    private boolean bar3Rising = false;
    public boolean paused = false;

    public PlayingMarkView(Context context) {
        super(context);
    }

    /**
     * Only this constructor sets up the sizes and the paint.
     */
    public PlayingMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    private void startAnimation() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                stepBars(2);
            }
        }, 30);
    }

    // Moves every bar by one step, turning around at minY and maxY.
    private void stepBars(int step) {
        // Example at one pixel per dp with step 2: bar 1 rises from 5 through 7, 9 and on to 15.
        // At 15 the next value, 17, would pass 16, so the bar turns and drops to 13. At 5 the next
        // value, 3, would pass 5, so it rises again.
        if (bar1Height + step > maxY) {
            bar1Rising = false;
        } else if (bar1Height - step < minY) {
            bar1Rising = true;
        }
        bar1Height = bar1Rising ? (bar1Height + step) : (bar1Height - step);

        if (bar2Height + step > maxY) {
            bar2Rising = false;
        } else if (bar2Height - step < minY) {
            bar2Rising = true;
        }
        bar2Height = bar2Rising ? (bar2Height + step) : (bar2Height - step);

        if (bar3Height + step > maxY) {
            bar3Rising = false;
        } else if (bar3Height - step < minY) {
            bar3Rising = true;
        }
        bar3Height = bar3Rising ? (bar3Height + step) : (bar3Height - step);

        invalidate();
    }

    private void initPaint(Context context) {
        maxY = DisplayUtils.dpToPx(16.0F);
        minY = DisplayUtils.dpToPx(5.0F);

        bar1Height = DisplayUtils.dpToPx(5.0F);
        bar2Height = DisplayUtils.dpToPx(8.0F);
        bar3Height = DisplayUtils.dpToPx(12.0F);

        paint = new Paint();
        paint.setColor(context.getResources().getColor(R.color.color_green_audio));
        paint.setStrokeWidth(DisplayUtils.dpToPx(4.0F));
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    /**
     * paused==true stops the bouncing: onDraw queues no more steps. Moving from true to false
     * posts one step to start the loop again.
     */
    public void setPaused(boolean paused) {
        if (!paused && this.paused) {
            startAnimation();
        }
        this.paused = paused;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawLine(DisplayUtils.dpToPx(5.0F), DisplayUtils.dpToPx(20.0F), DisplayUtils.dpToPx(5.0F), bar1Height, paint);
        canvas.drawLine(DisplayUtils.dpToPx(12.0F), DisplayUtils.dpToPx(20.0F), DisplayUtils.dpToPx(12.0F), bar2Height, paint);
        canvas.drawLine(DisplayUtils.dpToPx(19.0F), DisplayUtils.dpToPx(20.0F), DisplayUtils.dpToPx(19.0F), bar3Height, paint);
        if (!paused) {
            startAnimation();
        }

    }
}
