/*
 * Spinner that draws a stroked arc which rotates and keeps growing and shrinking, and asks to be
 * redrawn after every frame. onMeasure gives each side 24 dp unless the parent sets an exact size.
 * The arc is drawn in a fixed box from 3 to 21 dp, which leaves a 3 dp margin inside the default
 * size.
 */
package com.selravel.kjv.read.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.selravel.utils.display.DisplayUtils;

public class ProgressView extends View {

    private Paint paint;
    private float startAngle;
	private float sweepAngle;
	/**
	 * True while the arc is lengthening; onDraw flips it at 270 and again at 45 degrees of sweep.
	 */
	boolean growing = true;
	private RectF arcBounds;

	public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#FF1CBF98"));
        paint.setStrokeWidth(DisplayUtils.dpToPx(2.0F));
		arcBounds = new RectF(DisplayUtils.dpToPx(3.0F), DisplayUtils.dpToPx(3.0F), DisplayUtils.dpToPx(21.0F), DisplayUtils.dpToPx(21.0F));
    }

    /**
     * An exact size is kept as given, an AT_MOST size is capped at 24 dp, and an unspecified size
     * becomes 24 dp.
     */
    private int measureSize(int measureSpec) {
		int mode = View.MeasureSpec.getMode(measureSpec);
		int size = View.MeasureSpec.getSize(measureSpec);
		if(mode == View.MeasureSpec.EXACTLY) {

		}else if(mode == View.MeasureSpec.AT_MOST) {
			size = Math.min(DisplayUtils.dpToPx(24.0F), size);
		}else{//UNSPECIFIED
			size = DisplayUtils.dpToPx(24.0F);
		}

		return size;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Starting from 0, the sweep grows 5 degrees per frame and reaches 270 after 54 frames. It
		// then shrinks 3 per frame while the start moves 6, and gets back to 45 after 75 frames.
		startAngle += 4;
		if(growing) {
			sweepAngle += 5;
		}else{
			sweepAngle -= 3;
			startAngle += 2;
		}

		// Wraps the start angle so it stays within 0 to 360 degrees.
		if(startAngle >= 360) {
			startAngle -= 360;
		}

		if(sweepAngle >= 270) {
			growing = false;
		}

		if(!growing) {
			// Growth resumes in the same frame the sweep falls to 45 degrees or below.
			if(sweepAngle <= 45) {
				growing = true;
			}
		}
		canvas.save();
		canvas.drawArc(arcBounds, startAngle, sweepAngle, false, paint);
		canvas.restore();

		// Schedules the next frame, so the animation runs for as long as the view is drawn.
		invalidate();
	}
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measureWidth = measureSize(widthMeasureSpec);
        int measureHeight = measureSize(heightMeasureSpec);
        setMeasuredDimension(measureWidth, measureHeight);
    }

}
