/*
 * Spacing for a grid of fixed-size items in fixed columns. Each cell's spare width is split
 * between its left and right offsets so that items keep equal size with equal gaps between
 * columns. Rows get vertical spacing, except above the first row and below the last.
 */
package com.selravel.kjv.search.overview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 描述 概览界面Recyclerview的缩进
 */
class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final float cellWidth;
    private final float columnGap;
    private final int verticalSpacing;
    private final int spanCount;

    /**
     * Example with a 360 container, 48 items and 5 columns: cellWidth is 72 - 48 = 24 and
     * columnGap is integer 120 / 4 = 30. Column 1 then gets left 6 and right 18. spanCount must be
     * at least 2.
     */
    GridSpacingItemDecoration(int spanCount, int verticalSpacing, int containerWidth, int itemSize) {
        this.verticalSpacing = verticalSpacing;
        this.spanCount = spanCount;
        this.cellWidth = (float) containerWidth / (float) spanCount - itemSize;
        this.columnGap = (containerWidth - itemSize * spanCount) / (spanCount - 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State st) {
        final int itemPosition = parent.getChildAdapterPosition(view);
        outRect.top = verticalSpacing;

        final int horizontalIndex = itemPosition % spanCount;
        outRect.left = (int) ((columnGap - cellWidth) * horizontalIndex);
        outRect.right = (int) (cellWidth * (horizontalIndex + 1) - columnGap * horizontalIndex);
        outRect.bottom = verticalSpacing;

        if (itemPosition < spanCount) {
            outRect.top = 0;
        }
        // The last row is judged from the adapter's item count. Example: 12 items in 5 columns
        // puts positions 10 and 11 in the last row.
        boolean isLastRow = st.getItemCount() % this.spanCount == 0 ?
                itemPosition >= st.getItemCount() - spanCount :
                itemPosition >= st.getItemCount() - st.getItemCount() % spanCount;
        if (isLastRow) {
            outRect.bottom = 0;
        }
    }
}
