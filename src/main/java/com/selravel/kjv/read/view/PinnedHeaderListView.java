/*
 * A list that draws the section header of the first visible item on top of the list, and pushes it
 * up when the next section header scrolls into it. The list registers itself as its own scroll
 * listener and passes each callback on to any external listener. On each scroll, onScroll asks the
 * adapter for the header view and measures it, then works out the vertical offset; dispatchDraw
 * then paints the header at that offset. dispatchTouchEvent takes taps on the header and on up to
 * two sub views inside it, and sends them to the adapter's sub view listener or to the item click
 * listener. A vertical move past the touch slop hands the gesture back to the list. The adapter
 * must implement PinnedHeaderAdapter.
 */
package com.selravel.kjv.read.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that maintains a header pinned at the top of the list. The pinned
 * header is pushed up by the next in-line section header.
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Adapter interface the list expects its adapter to implement.
     */
    public interface PinnedHeaderAdapter {

        /**
         * Returns true if the item at the given position is a section header.
         */
        public boolean isSectionHeader(int position);

        /**
         * Returns the section that the item at the given position belongs to.
         */
        public int getSectionForPosition(int position);

        /**
         * onScroll reuses the previous header view only when this type matches the type of the
         * last header it built.
         */
        public int getSectionType(int section);

        /**
         * Returns the header view for the section. If convertView is not
         * null, it can be reused just like in
         * {@link android.widget.ListAdapter#getView(int, View, ViewGroup)}.
         */
        public View getPinnedView(int position, View convertView, ViewGroup parent);

        /**
         * dispatchTouchEvent throws a RuntimeException if this returns null when either sub view
         * is tapped.
         */
        SubViewClickListener getOnSubViewClickListener();

        // Ids of clickable views inside the header, -1 when there is none.
        int getSubViewId1();
        int getSubViewId2();

        public int getCount();
    }

    /**
     * sectionHeaderPosition receives headerPosition, which onScroll sets to a section index;
     * subViewSequence is 0 for the first sub view and 1 for the second.
     */
    public interface SubViewClickListener{
        void onSubViewClick(View subView, PinnedHeaderAdapter adapter, int sectionHeaderPosition, int subViewSequence);
    }


    /**
     * Header taps are reported through onItemClicked, and the list casts its item click listener
     * to this type, so any item click listener set on the list must extend it.
     */
    public static abstract class ItemClickListener implements OnItemClickListener{
        public abstract void onItemClicked(AdapterView<?> parent, View view, int position, long id);
    }

    /**
     * Scratch rectangle reused by every isTouchInHeader call, so hit tests allocate nothing.
     */
    private final Rect hitRect = new Rect();
    private final PointF downPoint = new PointF();
    private View pinnedHeader;
    private View pinnedSubView1, pinnedSubView2;
    private PinnedHeaderAdapter adapter;
    private int widthMode;
    private int heightMode;
    /**
     * Section type of the current pinned header, compared on the next scroll to decide whether its
     * view can be reused.
     */
    private int headerType = 0;
    private boolean pinHeaders = true;
    private OnScrollListener externalScrollListener;
    /**
     * Set by obtainHeaderView to the value it was given; onScroll passes a section index, and that
     * index is what click callbacks receive.
     */
    private int headerPosition = 0;
    /**
     * Vertical shift of the pinned header, either 0 or negative while an in-line header pushes it
     * up; used by both drawing and hit testing.
     */
    private float headerOffset;
    private int touchSlop;
    /**
     * View hit by the current down event; while it is set, every touch event is consumed here
     * rather than by the list.
     */
    private View pressedView;
    /**
     * Copy of that down event, kept so it can be replayed to the list if the gesture becomes a
     * scroll; clearPressedState recycles it.
     */
    private MotionEvent downEvent;

    public PinnedHeaderListView(Context context) {
        super(context);
        // Calls the superclass directly because the overridden setOnScrollListener only stores an
        // external listener, which onScroll then forwards to.
        super.setOnScrollListener(this);
        // Vertical distance a pressed header gesture may move before it is handed back to the list
        // as a scroll.
        touchSlop = dpToPx(10);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
        touchSlop = dpToPx(10);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(this);
        touchSlop = dpToPx(10);
    }

    private int dpToPx(int dp) {
        // Uses the physical horizontal dpi rather than the density bucket: at an xdpi of 480, 10
        // dp becomes round(10 * 480 / 160) = 30 px.
        return Math.round(dp * (getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * The adapter may fill convertView instead of inflating a new one. The result is measured
     * before it is returned, so it can be drawn and hit-tested right away.
     */
    private View obtainHeaderView(int position, View convertView) {
        int prePos = headerPosition;
        View view = adapter.getPinnedView(position, convertView, this);
        measureHeader(view);
        headerPosition = position;
        return view;
    }

    private void clearPressedState() {
        pressedView = null;
        if (null != downEvent) {
            // The copy came from MotionEvent.obtain, so it is recycled back to the pool and the
            // reference dropped, which avoids replaying a stale event later.
            downEvent.recycle();
            downEvent = null;
        }
    }

    @SuppressWarnings("deprecation")
    private void measureHeader(View headerView) {
        // Measure the header
        if (headerView.isLayoutRequested()) {
            // Measures the header at the list's measured width, using the width mode saved in
            // onMeasure.
            int widthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), widthMode);
            int heightSpec;
            ViewGroup.LayoutParams layoutParams = headerView.getLayoutParams();
            // A positive layout height is used exactly; wrap_content, match_parent or missing
            // params let the header choose its own height.
            if (null != layoutParams && layoutParams.height > 0) {
                heightSpec = MeasureSpec.makeMeasureSpec(layoutParams.height,
                        MeasureSpec.EXACTLY);
            } else {
                heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }
            // A failure here is only printed. The header keeps whatever size it had, and the sub
            // view references stay as before.
            try {
                headerView.measure(widthSpec, heightSpec);
                headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());

                // Sub views are looked up again after each new layout, because a reused or new
                // header view holds different child instances; an id of -1 skips the lookup.
                if(adapter.getSubViewId1() != -1) {
                    pinnedSubView1 = headerView.findViewById(adapter.getSubViewId1());
                }
                if(adapter.getSubViewId2() != -1) {
                    pinnedSubView2 = headerView.findViewById(adapter.getSubViewId2());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The hit rect comes from the view's position in its parent, then is shifted by headerOffset
     * and grown 8 dp upward and 6 dp plus the top padding downward, and narrowed by the list's
     * side padding. For example, with an offset of -20 and 8 dp = 24 px, the top moves up by 44
     * px.
     */
    private boolean isTouchInHeader(View view, float eventX, float eventY) {
        view.getHitRect(hitRect);
        hitRect.top += headerOffset - dpToPx(8);
        hitRect.bottom += headerOffset + getPaddingTop() + dpToPx(6);
        hitRect.left += getPaddingLeft();
        hitRect.right -= getPaddingRight();
        if(hitRect.contains((int)eventX, (int)eventY)) {
            return true;
        }else {
            return false;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The header is painted after the children so it covers the in-line rows beneath it,
        // clipped to its own measured height at the current offset.
        if (adapter != null && pinHeaders && pinnedHeader != null) {
            int saveCount = canvas.save();
            canvas.translate(0, headerOffset);
            canvas.clipRect(0, 0, getWidth(), pinnedHeader.getMeasuredHeight());
            pinnedHeader.draw(canvas);
            canvas.restoreToCount(saveCount);
            // Asks for another draw after each pinned draw, so the header keeps repainting while
            // it is shown.
            invalidate();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float eventX = ev.getX();
        float eventY = ev.getY();
        int action = ev.getAction();
        // A new press starts only when none is in progress and a header is pinned; sub views are
        // tested before the whole header, so a hit on a sub view wins.
        if(action == MotionEvent.ACTION_DOWN) {
            if(null == pressedView && null != pinnedHeader) {
                View view;
                boolean isResponsed = false;
                if(null != pinnedSubView1 && isTouchInHeader(pinnedSubView1, eventX, eventY)) {
                    isResponsed = true;
                    view = pinnedSubView1;
                }else if(null != pinnedSubView2 && isTouchInHeader(pinnedSubView2, eventX, eventY)){
                    isResponsed = true;
                    view = pinnedSubView2;
                }else if(isTouchInHeader(pinnedHeader, eventX, eventY)){
                    isResponsed = true;
                    view = pinnedHeader;
                }else{
                    view = null;
                }

                if(isResponsed) {
                    pressedView = view;
                    downPoint.x = eventX;
                    downPoint.y = eventY;
                    // Copied because the framework may reuse ev after dispatch; the copy is needed
                    // to replay the press to the list.
                    downEvent = MotionEvent.obtain(ev);
                }
            }
        }

        // While a press is held, every event returns true, so the list sees nothing until the
        // finger lifts or moves past the slop.
        if(null != pressedView) {
            if(action == MotionEvent.ACTION_UP) {
                // The list still receives the up event, so any touch state it started can finish.
                super.dispatchTouchEvent(ev);
                if(isTouchInHeader(pressedView, eventX, eventY)) {
                    pressedView.dispatchTouchEvent(ev);
                    playSoundEffect(SoundEffectConstants.CLICK);
                    // Which callback fires depends on the view first pressed, as long as the
                    // finger lifts still inside that view's grown hit rect.
                    if(pressedView == pinnedSubView1) {
                        if(adapter.getOnSubViewClickListener() == null) {
                            throw new RuntimeException("mOnSubViewClickListener is null, please set it.");
                        }else{
                            adapter.getOnSubViewClickListener().onSubViewClick(pinnedSubView1, adapter, headerPosition, 0);
                        }
                    }else if(pressedView == pinnedSubView2){
                        if(adapter.getOnSubViewClickListener() == null) {
                            throw new RuntimeException("mOnSubViewClickListener is null, please set it.");
                        }else{
                            adapter.getOnSubViewClickListener().onSubViewClick(pinnedSubView2, adapter, headerPosition, 1);
                        }
                    }else{
                        // The whole header counts as an item click at headerPosition with id 0;
                        // this cast fails if a plain OnItemClickListener was set.
                        ItemClickListener listener = (ItemClickListener) getOnItemClickListener();
                        if(listener != null) {
                            listener.onItemClicked(this, pinnedHeader, headerPosition, 0);
                        }
                    }
                    invalidate();
                }
                clearPressedState();
            }else if(action == MotionEvent.ACTION_CANCEL) {
                clearPressedState();
            }else if(action == MotionEvent.ACTION_MOVE) {
                // Only vertical travel counts. With a 30 px slop, moving 31 px from the down point
                // cancels the press.
                if(Math.abs(eventY - downPoint.y) > touchSlop) {
                    MotionEvent cancelEv = MotionEvent.obtain(ev);
                    cancelEv.setAction(MotionEvent.ACTION_CANCEL);
                    pressedView.dispatchTouchEvent(cancelEv);
                    cancelEv.recycle();

                    // Replaying the saved down event and then the current move lets the list start
                    // a normal scroll from where the finger first touched.
                    super.dispatchTouchEvent(downEvent);
                    super.dispatchTouchEvent(ev);
                    clearPressedState();
                }
            }
            return true;
        }else{
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width mode is kept so measureHeader can measure the header with the same constraint
        // the list got.
        widthMode = MeasureSpec.getMode(widthMeasureSpec);
        heightMode = MeasureSpec.getMode(heightMeasureSpec);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // The external listener is called first, and on every scroll, including when pinning is
        // off.
        if (null != externalScrollListener) {
            externalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // With no pinning possible, the header is cleared and every visible child is made visible
        // again, undoing any earlier hiding of in-line headers.
        if (adapter == null || adapter.getCount() == 0 || !pinHeaders ||
                firstVisibleItem < getHeaderViewsCount()) {
            pinnedHeader = null;
            headerOffset = 0.0f;
            // Loops over the visible items and makes each child row visible again.
            for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                View child = getChildAt(i - firstVisibleItem);
                if (null != child) {
                    child.setVisibility(View.VISIBLE);
                }
            }
            return;
        }

        // Converts the list position into an adapter position by skipping the list's own header
        // views; the loop below therefore compares adapter positions.
        firstVisibleItem -= getHeaderViewsCount();

        // Get the section for the first item.
        int section = adapter.getSectionForPosition(firstVisibleItem);
        int type = adapter.getSectionType(section);
        // Get the header view for this section
        pinnedHeader = obtainHeaderView(section, headerType == type ? pinnedHeader : null);
        measureHeader(pinnedHeader);
        headerType = type;

        // Reset header offset
        headerOffset = 0.0f;

        // Process the visible section headers:
        // 1. Change their visibility
        // 2. Push the pinned header up when an in-line header reaches it
        for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
            // For each visible section header:
            // 1. If its top lies within the pinned header's height, push the pinned
            // header up by setting the proper offset
            // 2. If it has scrolled past the top, hide it
            if (adapter.isSectionHeader(i)) {
                // The child index is relative to the first visible row, which is why
                // firstVisibleItem is subtracted from the adapter position.
                View child = getChildAt(i - firstVisibleItem);
                float headerTop = child.getTop();
                float headerHeight = pinnedHeader.getMeasuredHeight();
                child.setVisibility(View.VISIBLE);
                // An in-line header whose top is inside the pinned header's height pushes it up;
                // e.g. a 60 px pinned header with the child at top 40 gives offset 40 - 60 = -20.
                if (headerHeight >= headerTop && headerTop > 0) {
                    headerOffset = headerTop - headerHeight;
                } else if (headerTop <= 0) {
                    // Hide the in-line header
                    child.setVisibility(View.INVISIBLE);
                }
            }
        }

        // Requests a redraw so dispatchDraw paints the header with the new offset.
        invalidate();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (null != externalScrollListener) {
            externalScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Cleared so a header built for the old adapter is neither drawn nor reused; the cast
        // throws if the adapter does not implement PinnedHeaderAdapter.
        pinnedHeader = null;
        this.adapter = (PinnedHeaderAdapter)adapter;
        super.setAdapter(adapter);
    }

    /**
     * Overload that accepts only ItemClickListener, the type that header taps are cast to.
     */
    public void setOnItemClickListener(ItemClickListener listener) {
        super.setOnItemClickListener(listener);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Only stores the listener. The list stays registered as its own scroll listener and
        // forwards each callback to this one.
        externalScrollListener = l;
    }

    /**
     * Takes effect on the next onScroll, which either clears the header or builds it again.
     */
    public void setPinHeaders(boolean shouldPinHeaders) {
        pinHeaders = shouldPinHeaders;
    }
}
