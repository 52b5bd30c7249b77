/*
 * Base view that keeps its context, the screen density read from the window manager, and a white
 * anti-aliased paint, all set up by init from every constructor. It also stores its own measured
 * width and height after each measure pass, so subclasses can draw using them.
 */
package com.selravel.kjv.read.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

public class DensityView extends View {

    protected Context context;
    /**
     * Every constructor calls init, which replaces this default with the display's real density.
     */
    protected float density = 3.0f;
    protected float measuredWidth;
    protected float measuredHeight;
    protected Paint paint;

    public DensityView(Context context) {
        super(context);
        init(context);
    }

    public DensityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DensityView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init (Context context) {
        this.context = context;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dmetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dmetrics);
        this.density = dmetrics.density;
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setColor(Color.WHITE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Read after the superclass has set the measured size, so these always hold the result of
        // the latest measure pass.
        measuredWidth = this.getMeasuredWidth();
        measuredHeight = this.getMeasuredHeight();
    }
}
