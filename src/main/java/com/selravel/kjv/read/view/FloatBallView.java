/*
 * Draws a small animated audio badge: a background bitmap, a white disc, a green progress arc, an
 * inner bitmap and three white bars that bob up and down. The constructor starts in SMALL, builds
 * the paints, bitmaps and rectangles through applyState, then starts a Timer that steps the bars
 * every 30 ms (unless paused) and requests a redraw. applySize rebuilds the same drawing state
 * scaled to a given pixel size, and setProgress feeds the arc. The timer thread and the UI thread
 * share the bar fields, and the timer keeps running until cancelTimer is called.
 */
package com.selravel.kjv.read.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

import com.selravel.utils.display.DisplayUtils;

import kjv.offline.holy.bible.king.james.R;

/**
 * 播音球View
 *
 */
public class FloatBallView extends View {


    public FloatBallView(Context context) {
        super(context);
        // context must be assigned before applyState, which reads the paint colors from resources
        // through it.
        this.context = context;
        state = DisplayState.SMALL;
        applyState();
        // The TimerTask runs on the Timer's own background thread, so it redraws with
        // postInvalidate rather than invalidate; paused only freezes the bars, and redraws
        // continue.
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (!paused) {
                    animateBars(1);
                }
                postInvalidate();
            }
        };
        // First run is immediate, then every 30 ms, until cancelTimer stops the Timer.
        timer.schedule(task, 0, 30);

    }

    private Context context;
    Timer timer;
    private Paint linePaint;
    private Paint fillPaint;
    private Paint arcPaint;
    private Paint bitmapPaint;

    private int size;
    private DisplayState state;
    /**
     * Holds the last value passed to setPixelSize, which is also the pixel size handed to
     * applySize.
     */
    public int pixelSize;
    private float scale;
    private int barMin;
    private int barMax;
    /**
     * Each bar Y is the moving end of a bar in view pixels; onDraw draws each bar from a fixed y
     * of dpToPx(21) to this value, and animateBars keeps it between barMin and barMax.
     */
    private int bar1Y;
    private int bar2Y;
    private int bar3Y;

    /**
     * Bars 1 and 2 start growing in Y and bar 3 starts shrinking, so the three bars move out of
     * step.
     */
    private boolean bar1Up = true;
    private boolean bar2Up = true;
    private boolean bar3Up =  false;

    public Bitmap outerBitmap;
    public Bitmap innerBitmap;
    public Rect outerRect;
    public Rect innerRect;
    public RectF arcRect;

    /**
     * Percentage for the arc; onDraw turns it into a sweep of 360 * progress / 100 degrees with
     * integer division, so the default 1 gives a 3 degree sweep.
     */
    private int progress = 1;
    public volatile boolean paused = false;


    public enum DisplayState {
        BIG, SMALL, Animing
    }

    /**
     * Scales every BIG-state dimension by size / dpToPx(64); for example, if dpToPx(64) is 128 and
     * size is 64, scale is 0.5 and barMax becomes round(dpToPx(35) * 0.5). Paints, arcRect,
     * innerBitmap and innerRect are rebuilt at the scaled values; outerBitmap and outerRect keep
     * what applyState set.
     */
    private synchronized void applySize(int pixelSize) {
        size = pixelSize;
        // The float cast keeps the ratio fractional; int division would give 0 for any size below
        // dpToPx(64).
        scale = (float) size / DisplayUtils.dpToPx(64);
        barMax = Math.round(DisplayUtils.dpToPx(35) * scale);
        barMin = Math.round(DisplayUtils.dpToPx(22) * scale);
        bar1Y = Math.round(DisplayUtils.dpToPx(22) * scale);
        bar2Y = Math.round(DisplayUtils.dpToPx(25) * scale);
        bar3Y = Math.round(DisplayUtils.dpToPx(32) * scale);
        linePaint = new Paint();
        linePaint.setColor(context.getResources().getColor(R.color.white));
        linePaint.setStrokeWidth(Math.round(DisplayUtils.dpToPx(4) * scale));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true); // 抗锯齿

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStrokeWidth(Math.round(DisplayUtils.dpToPx(4) * scale));
        fillPaint.setStyle(Paint.Style.FILL);// 设置型填充
        fillPaint.setColor(Color.WHITE);

        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStrokeWidth(Math.round(DisplayUtils.dpToPx(2) * scale));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setColor(context.getResources().getColor(R.color.color_green_audio));

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);

        arcRect = new RectF(Math.round(DisplayUtils.dpToPx(3) * scale), Math.round(DisplayUtils.dpToPx(3) * scale), size - Math.round(DisplayUtils.dpToPx(3) * scale), size - Math.round(DisplayUtils.dpToPx(3) * scale));
        innerBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ico_float_bg_1);
        innerRect = new Rect(Math.round(DisplayUtils.dpToPx(5) * scale), Math.round(DisplayUtils.dpToPx(5) * scale), size - Math.round(DisplayUtils.dpToPx(5) * scale), size - Math.round(DisplayUtils.dpToPx(5) * scale));
    }

    /**
     * Sets absolute pixel sizes for the current state: BIG uses the 64 dp layout and SMALL roughly
     * half of each value; for any other state only bitmapPaint is rebuilt and the other fields
     * stay as they were.
     */
    private void applyState() {
        if (state == DisplayState.BIG) {
            size = DisplayUtils.dpToPx(64);
            barMax = DisplayUtils.dpToPx(35);
            barMin = DisplayUtils.dpToPx(22);

            bar1Y = DisplayUtils.dpToPx(22);
            bar2Y = DisplayUtils.dpToPx(25);
            bar3Y = DisplayUtils.dpToPx(32);

            linePaint = new Paint();
            linePaint.setColor(context.getResources().getColor(R.color.white));
            linePaint.setStrokeWidth(DisplayUtils.dpToPx(4));
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setAntiAlias(true); // 抗锯齿

            fillPaint = new Paint();
            fillPaint.setAntiAlias(true);
            fillPaint.setStrokeWidth(DisplayUtils.dpToPx(4));
            fillPaint.setStyle(Paint.Style.FILL);// 设置型填充
            fillPaint.setColor(Color.WHITE);

            arcPaint = new Paint();
            arcPaint.setAntiAlias(true);
            arcPaint.setStrokeWidth(DisplayUtils.dpToPx(2));
            arcPaint.setStyle(Paint.Style.STROKE);
            arcPaint.setColor(context.getResources().getColor(R.color.color_green_audio));

            arcRect = new RectF(DisplayUtils.dpToPx(3), DisplayUtils.dpToPx(3), size - DisplayUtils.dpToPx(3), size - DisplayUtils.dpToPx(3));
            innerBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ico_float_bg_1);
            outerBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ico_float_bg);
            innerRect = new Rect(DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(5), size - DisplayUtils.dpToPx(5), size - DisplayUtils.dpToPx(5));
            outerRect = new Rect(0, 0, size, size);

        } else if (this.state == DisplayState.SMALL) {
            size = DisplayUtils.dpToPx(32);
            barMax = DisplayUtils.dpToPx(18);
            barMin = DisplayUtils.dpToPx(11);

            bar1Y = DisplayUtils.dpToPx(11);
            bar2Y = DisplayUtils.dpToPx(13);
            bar3Y = DisplayUtils.dpToPx(16);

            linePaint = new Paint();
            linePaint.setColor(context.getResources().getColor(R.color.white));
            linePaint.setStrokeWidth(DisplayUtils.dpToPx(2));
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setAntiAlias(true); // 抗锯齿

            fillPaint = new Paint();
            fillPaint.setAntiAlias(true);
            fillPaint.setStrokeWidth(DisplayUtils.dpToPx(2));
            fillPaint.setStyle(Paint.Style.FILL);// 设置型填充
            fillPaint.setColor(Color.WHITE);

            arcPaint = new Paint();
            arcPaint.setAntiAlias(true);
            arcPaint.setStrokeWidth(DisplayUtils.dpToPx(1));
            arcPaint.setStyle(Paint.Style.STROKE);
            arcPaint.setColor(context.getResources().getColor(R.color.color_green_audio));

            // Integer division halves the BIG insets, so if dpToPx(3) is 6 the arc inset is 3 px.
            arcRect = new RectF(DisplayUtils.dpToPx(3) / 2, DisplayUtils.dpToPx(3) / 2, size - DisplayUtils.dpToPx(3) / 2, size - DisplayUtils.dpToPx(3) / 2);
            innerBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ico_float_bg_1);
            outerBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ico_float_bg);
            innerRect = new Rect(DisplayUtils.dpToPx(5) / 2, DisplayUtils.dpToPx(5) / 2, size - DisplayUtils.dpToPx(5) / 2, size - DisplayUtils.dpToPx(5) / 2);
            outerRect = new Rect(0, 0, size, size);

        }

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);

    }

    /**
     * Moves each bar by number pixels and turns it at the limits: with barMin 11 and barMax 18, a
     * bar rising from 17 reaches 18, then 18 + 1 exceeds 18 so it turns down to 17; at 11 going
     * down, 11 - 1 is below 11 so it turns up to 12. A bar that starts inside the range stays
     * within barMin..barMax inclusive.
     */
    private synchronized void animateBars(int number) {
        if (bar1Y + number > barMax) {
            bar1Up = false;
        } else if (bar1Y - number < barMin) {
            bar1Up = true;
        }
        bar1Y = bar1Up ? bar1Y + number : bar1Y - number;

        if (bar2Y + number > barMax) {
            bar2Up = false;
        } else if (bar2Y - number < barMin) {
            bar2Up = true;
        }
        bar2Y = bar2Up ? bar2Y + number : bar2Y - number;

        if (bar3Y + number > barMax) {
            bar3Up = false;
        } else if (bar3Y - number < barMin) {
            bar3Up = true;
        }
        bar3Y = bar3Up ? bar3Y + number : bar3Y - number;
    }

    /**
     * Stops the background Timer; a cancelled Timer cannot be rescheduled, so after this the view
     * no longer animates or redraws itself.
     */
    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Only stops bar movement; the timer still invalidates every 30 ms.
     */
    public void setPaused(boolean pPaused) {
        this.paused = pPaused;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public DisplayState getState() {
        return state;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draw order sets the layering: background bitmap first, then the white disc, the arc, the
        // inner bitmap, and the bars on top.
        super.onDraw(canvas);
        canvas.drawBitmap(outerBitmap, null, outerRect, bitmapPaint);
        canvas.drawCircle(DisplayUtils.dpToPx(16), DisplayUtils.dpToPx(16), DisplayUtils.dpToPx(16), fillPaint);
        // The arc starts at -90 degrees, the top of the circle, and runs clockwise; progress 25
        // gives 360 * 25 / 100 = 90 degrees.
        canvas.drawArc(arcRect, -90, 360 * progress / 100, false, arcPaint); //绘制圆圈，不填充
        canvas.drawBitmap(innerBitmap, null, innerRect, bitmapPaint);

        //纵坐标y
        canvas.drawLine(DisplayUtils.dpToPx(12), DisplayUtils.dpToPx(21), DisplayUtils.dpToPx(12), bar1Y, linePaint);
        canvas.drawLine(DisplayUtils.dpToPx(16), DisplayUtils.dpToPx(21), DisplayUtils.dpToPx(16), bar2Y, linePaint);
        canvas.drawLine(DisplayUtils.dpToPx(20), DisplayUtils.dpToPx(21), DisplayUtils.dpToPx(20), bar3Y, linePaint);

        // Opacity follows the state: fully opaque when BIG, half transparent otherwise.
        setAlpha(state == DisplayState.BIG ? 1.0f : 0.5f);
    }

    /**
     * Only stores the state; sizes and paints are not rebuilt here, though onDraw picks up the new
     * alpha on the next redraw.
     */
    public void setState(DisplayState state) {
        this.state = state;
    }


    /**
     * @param pixelSize 大小的宽高
     */
    public void setPixelSize(int pixelSize) {
        // The value is both stored and used as the new pixel size, replacing the sizes set in the
        // constructor.
        this.pixelSize = pixelSize;
        applySize(pixelSize);
    }

    /**
     * Stored only; the next timer tick redraws the arc with it.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }
}
