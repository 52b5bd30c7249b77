package com.selravel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Ring that shows a percentage as an arc from the top, clockwise. A progress of -1 means nothing
 * to show yet: the ring stays empty and the label shows "--".
 */
public class SuperCircleView extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress = -1;

    public SuperCircleView(Context context) {
        this(context, null);
    }

    public SuperCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 8 * getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(Color.parseColor("#E0E0E0"));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.parseColor("#4CAF50"));
    }

    /** Sets the percentage (0..100, or -1 for none) and writes it into the given label. */
    public void setProgress(int progress, TextView label) {
        this.progress = progress;
        if (label != null) {
            label.setText(progress < 0 ? "--" : progress + "%");
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = ringPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        bounds.set(half, half, size - half, size - half);
        canvas.drawOval(bounds, ringPaint);
        if (progress > 0) {
            canvas.drawArc(bounds, -90, 360f * Math.min(progress, 100) / 100f, false, arcPaint);
        }
    }
}
