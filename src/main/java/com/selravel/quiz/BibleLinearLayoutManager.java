/*
 * A LinearLayoutManager whose layout steps catch and drop any Exception raised by the standard
 * LinearLayoutManager code, so the RecyclerView using it does not pass that exception on to its
 * caller.
 */
package com.selravel.quiz;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class BibleLinearLayoutManager extends LinearLayoutManager {
    /**
     * The four-argument constructor is the form used when a layout manager is named from XML
     * attributes; it is the only constructor here.
     */
    public BibleLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        try {
            super.onLayoutCompleted(state);
        } catch (Exception e) {
            // exceptions thrown by the layout pass are ignored
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Exception e) {
            // exceptions thrown by the layout pass are ignored
        }
    }
}
