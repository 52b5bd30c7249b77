/*
 * Horizontal tab strip of equal-width TextViews added through addTab, with a colored bar that
 * slides beneath them as a pager scrolls. Each layout pass records the bounds of every tab child.
 * updateIndicator then places the bar between the current and next tab using those bounds, and
 * dispatchDraw paints it under the labels. setCurrentTab restyles the labels, and clicks report
 * the tab index to an OnTabClickListener. Colors, text sizes and bar height come from styled
 * attributes.
 */
package com.selravel.kjv.search;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selravel.res.AttrStyleables;
import com.selravel.utils.display.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述 tab指示器
 */
public class TabIndicator extends LinearLayout {

    /**
     * 坐标
     */
    private class TabBounds {
        /**
         * Edges of one tab child in this layout's coordinates, as given by the child's getLeft,
         * getTop, getRight and getBottom.
         */
        int left;
        int right;
        int top;
        int bottom;

        int width() {
            return right - left;
        }
    }

    /**
     * 自动居中的tab布局
     */
    private int selectedColor;
    private int unselectedColor;
    private float selectedTextSize;
    private float unselectedTextSize;
    /**
     * Labels in tab order; index i matches the tag set on that view.
     */
    private List<TextView> tabViews;
    private TabClickHandler tabClickHandler;

    /**
     * 指示器
     */
    private List<TabBounds> tabBounds;
    /**
     * The left edge uses acceleration and the right edge deceleration. During a swipe to the
     * right, the right side therefore leads, and the bar stretches before it contracts onto the
     * next tab.
     */
    private Interpolator accelerateInterpolator = new AccelerateInterpolator();
    private Interpolator decelerateInterpolator = new DecelerateInterpolator();

    private Paint indicatorPaint;
    /**
     * Zero-sized until updateIndicator first runs, so nothing visible is drawn before that.
     */
    private RectF indicatorRect = new RectF();
    private float indicatorHeight;
    /**
     * Number of tabs added so far, and also the tag value the next tab receives.
     */
    private int tabCount;

    public interface OnTabClickListener {
        void onTabClick(int position);
    }

    private OnTabClickListener onTabClickListener;

    public TabIndicator(Context context) {
        this(context, null);
    }

    public TabIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.tabBounds = new ArrayList<>();
        initAttributes(attrs);
    }

    /**
     * Returns the recorded bounds for an index in range. Past either end, it extrapolates by whole
     * tab widths from the nearest end tab. Example with tabs at [0,100] and [100,200]: index 2
     * gives a difference of 1 and [200,300], and index -1 gives [-100,0]. At least one bound must
     * be recorded.
     */
    private TabBounds getTabBounds(List<TabBounds> bounds, int index) {
        if (index >= 0 && index <= (bounds.size() - 1)) {
            return bounds.get(index);
        }
        TabBounds tabBounds = new TabBounds();
        int differenceIndex;
        TabBounds bound;
        if (index < 0) {
            differenceIndex = index;
            bound = bounds.get(0);
        } else {
            differenceIndex = index - bounds.size() + 1;
            bound = bounds.get(bounds.size() - 1);
        }
        tabBounds.left = bound.left + differenceIndex * bound.width();
        tabBounds.top = bound.top;
        tabBounds.right = bound.right + differenceIndex * bound.width();
        tabBounds.bottom = bound.bottom;
        return tabBounds;
    }

    /**
     * Child i is taken as tab i. A missing child leaves zero bounds, so the list still holds
     * tabCount entries.
     */
    private void captureTabBounds() {
        tabBounds.clear();
        for (int i = 0; i < tabCount; i++) {
            TabBounds bounds = new TabBounds();
            View view = getChildAt(i);
            if (view != null) {
                bounds.left = view.getLeft();
                bounds.top = view.getTop();
                bounds.right = view.getRight();
                bounds.bottom = view.getBottom();
            }
            tabBounds.add(bounds);
        }
    }

    private void initAttributes(AttributeSet attrs) {
        // Styleable indices 0 to 5 are read as indicator color, indicator height, selected color,
        // selected text size, unselected color and unselected text size.
        TypedArray styleAttrs = getContext().obtainStyledAttributes(attrs, AttrStyleables.TabIndicator);
        selectedColor = styleAttrs.getColor(2, Color.WHITE);
        unselectedColor = styleAttrs.getColor(4, Color.GRAY);
        // Sizes are later applied in raw pixels, so the 18 and 16 defaults are pixels.
        selectedTextSize = styleAttrs.getDimension(3, 18);
        unselectedTextSize = styleAttrs.getDimension(5, 16);
        indicatorHeight = styleAttrs.getDimension(1, DisplayUtils.dpToPx(2));
        int indicatorColor = styleAttrs.getColor(0, Color.GRAY);
        tabViews = new ArrayList<>();
        tabClickHandler = new TabClickHandler();
        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        indicatorPaint.setColor(indicatorColor);
        indicatorPaint.setStyle(Paint.Style.FILL);
        setGravity(Gravity.CENTER);
        styleAttrs.recycle();
    }

    /**
     * Does nothing until a layout has recorded bounds. Example with tabs at [0,100] and [100,200],
     * position 0 and offset 0.5: the accelerate curve gives 0.25, so left is 25; the decelerate
     * curve gives 0.75, so right is 175. The bar sits indicatorHeight above the current tab's
     * bottom.
     */
    public void updateIndicator(int position, float positionOffset) {
        if (this.tabBounds == null || this.tabBounds.isEmpty()) {
            return;
        }
        TabBounds current = getTabBounds(tabBounds, position);
        TabBounds next = getTabBounds(this.tabBounds, position + 1);
        indicatorRect.left = current.left + (next.left - current.left) * this.accelerateInterpolator.getInterpolation(positionOffset);
        indicatorRect.top = current.bottom - indicatorHeight;
        indicatorRect.right = current.right + (next.right - current.right) * this.decelerateInterpolator.getInterpolation(positionOffset);
        indicatorRect.bottom = current.bottom;
        invalidate();
    }

    private class TabClickHandler implements OnClickListener {
        @Override
        public void onClick(View view) {
            // The tag is the Integer stored by addTab, so this cast holds only for views added
            // there.
            int position = (int) view.getTag();

            if (onTabClickListener != null) {
                onTabClickListener.onTabClick(position);
            }
            setCurrentTab(position);
        }
    }

    public void addTab(String label) {
        TextView tv = new TextView(getContext());
        tv.setText(label);
        tv.setGravity(Gravity.CENTER);
        // Filling the parent with weight 1 gives every tab an equal share of the row's width.
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        addView(tv, lp);
        tabViews.add(tv);

        tv.setTag(tabCount);
        tv.setOnClickListener(tabClickHandler);

        tabCount++;
        // Each added tab resets the highlight to the first tab.
        setCurrentTab(0);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        // Drawn before super.dispatchDraw so the labels paint over the bar.
        canvas.drawRect(indicatorRect, indicatorPaint);
        canvas.restore();

        super.dispatchDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Bounds are recaptured on every layout, so the bar follows size changes.
        captureTabBounds();
    }

    public void setCurrentTab(int position) {
        if (getContext() == null) {
            return;
        }
        // A position outside the range leaves every label in the unselected style.
        for (int i = 0; i < tabViews.size(); i++) {
            if (i == position) {
                tabViews.get(i).setTextColor(selectedColor);
                tabViews.get(i).setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
            } else {
                tabViews.get(i).setTextColor(unselectedColor);
                tabViews.get(i).setTextSize(TypedValue.COMPLEX_UNIT_PX, unselectedTextSize);
            }
        }
    }

    public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
        this.onTabClickListener = onTabClickListener;
    }
}
