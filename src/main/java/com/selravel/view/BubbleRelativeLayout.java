/*
 * Draws a filled rounded box, inset from the view's edges by arrowSize on the arrow's side only,
 * plus a triangle that reaches from that box out to the view's edge, with padding on the same side
 * to keep children inside the box. setArrow changes the side and offset, resets the padding and
 * asks for a redraw. onDraw rebuilds the whole path on every pass from the current size, padding
 * and arrow settings.
 */
package com.selravel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout drawn as a speech bubble: a rounded box with a small arrow on one edge, placed
 * at a given distance along that edge.
 */
public class BubbleRelativeLayout extends RelativeLayout {

    public enum ArrowPosition {
        LEFT, TOP, RIGHT, BOTTOM
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF box = new RectF();
    /**
     * Both sizes are in pixels, scaled from dp by screen density: at density 2 the arrow is 16 px
     * deep and 32 px wide at its base, and the corners have a 12 px radius.
     */
    private final float arrowSize;
    private final float radius;
    private ArrowPosition arrowPosition = ArrowPosition.BOTTOM;
    /**
     * Marks the arrow's tip, measured from the view's own left edge for TOP and BOTTOM or its top
     * edge for LEFT and RIGHT, not from the box. It is not clamped, so an offset near a corner
     * puts the base over the rounded part.
     */
    private int arrowOffset;

    public BubbleRelativeLayout(Context context) {
        this(context, null);
    }

    public BubbleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        arrowSize = 8 * density;
        radius = 6 * density;
        paint.setColor(Color.parseColor("#CC000000"));
        // ViewGroups skip onDraw unless this flag is cleared, so without it no bubble would be
        // drawn.
        setWillNotDraw(false);
        // Runs after super has applied any XML padding, and replaces that padding with the arrow
        // padding.
        applyPadding();
    }

    /** Puts the arrow on the given edge, offset pixels from that edge's start. */
    public void setArrow(ArrowPosition position, int offset) {
        arrowPosition = position;
        arrowOffset = offset;
        applyPadding();
        invalidate();
    }

    private void applyPadding() {
        // Truncating to int makes the padding up to a pixel shallower than the arrow when
        // arrowSize has a fraction.
        int a = (int) arrowSize;
        setPadding(arrowPosition == ArrowPosition.LEFT ? a : 0, arrowPosition == ArrowPosition.TOP ? a : 0,
                arrowPosition == ArrowPosition.RIGHT ? a : 0, arrowPosition == ArrowPosition.BOTTOM ? a : 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // The box is the view minus its padding, so any other setPadding call also moves the
        // bubble's edges.
        box.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
        path.reset();
        path.addRoundRect(box, radius, radius, Path.Direction.CW);
        float o = arrowOffset;
        switch (arrowPosition) {
            case BOTTOM:
                // Example at density 2 with offset 100: the base runs from x=84 to x=116 on the
                // box's bottom edge, and the tip sits at (100, h) inside the 16 px bottom padding.
                path.moveTo(o - arrowSize, box.bottom);
                path.lineTo(o, h);
                path.lineTo(o + arrowSize, box.bottom);
                break;
            case TOP:
                path.moveTo(o - arrowSize, box.top);
                path.lineTo(o, 0);
                path.lineTo(o + arrowSize, box.top);
                break;
            case LEFT:
                path.moveTo(box.left, o - arrowSize);
                path.lineTo(0, o);
                path.lineTo(box.left, o + arrowSize);
                break;
            case RIGHT:
                path.moveTo(box.right, o - arrowSize);
                path.lineTo(w, o);
                path.lineTo(box.right, o + arrowSize);
                break;
        }
        path.close();
        canvas.drawPath(path, paint);
        // Called after the bubble is painted; children are drawn later by dispatchDraw, so they
        // appear on top of it.
        super.onDraw(canvas);
    }
}
