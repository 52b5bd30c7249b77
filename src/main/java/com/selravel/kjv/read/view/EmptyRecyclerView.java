/*
 * Shows a separate empty view in place of the list when the adapter reports no items, and hides it
 * otherwise. One observer is moved from the old adapter to the new one in setAdapter, so only the
 * current adapter's changes refresh the state.
 */
package com.selravel.kjv.read.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EmptyRecyclerView extends RecyclerView {

    private View emptyView;
    /**
     * A full change and item-range insert and remove notifications all refresh the empty state.
     */
    private final RecyclerView.AdapterDataObserver adapterDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyState();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyState();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyState();
        }
    };

    public EmptyRecyclerView(Context context) {
        super(context);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Does nothing until both an empty view and an adapter are set; setEmptyView and setAdapter
     * each call it, so they may be called in either order.
     */
    private void updateEmptyState() {
        if (emptyView == null || getAdapter() == null) {
            return;
        }
        int itemCount = getAdapter().getItemCount();
        boolean emptyViewVisible = itemCount == 0;
        emptyView.setVisibility(emptyViewVisible ? View.VISIBLE : View.GONE);
        setVisibility(emptyViewVisible ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // The old adapter is unregistered first, so its later notifications cannot toggle this
        // view.
        RecyclerView.Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(adapterDataObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(adapterDataObserver);
        }
        updateEmptyState();
    }


    public void setEmptyView(View view) {
        emptyView = view;
        updateEmptyState();
    }
}
