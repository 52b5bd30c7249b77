/*
 * Abstract RecyclerView adapter that picks a row layout from each element's class: Waveform
 * elements get the verse card layout in a CardHolder, and KeyValue elements get the ad layout in
 * an AdViewHolder. init supplies the context and list that getItemCount, getItemViewType and
 * onCreateViewHolder read, so it must run before the adapter is used. Subclasses do the binding
 * and can report taps through the registered listener by row position.
 */
package com.selravel.main.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.selravel.mode.bean.KeyValue;
import com.selravel.mode.bean.Waveform;

import java.util.List;

import kjv.offline.holy.bible.king.james.R;

public abstract class BaseCardAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected List<T> items;
    public Context context;
    public OnItemClickListener listener;
    protected final int viewTypeVerse = 0;
    protected final int viewTypeAd = 1;

    @Override
    public int getItemCount() {
        // A null list, as before init runs, reports zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        T data = items.get(position);
        int type;
        if (data instanceof Waveform) {
            type = viewTypeVerse;
        } else if (data instanceof KeyValue) {
            type = viewTypeAd;
        } else {
            // Elements of any other class get -1, which matches neither case in
            // onCreateViewHolder.
            type = -1;
        }
        return type;
    }

    public void init(Context context, List<T> items) {
        this.context = context;
        // The caller's list reference is kept as is, so later changes to it appear only after the
        // adapter is notified.
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        switch (viewType) {
            // These case labels compile because both view-type fields are final ints with constant
            // initializers.
            case viewTypeVerse:
                // attachToRoot is false, so the row takes its layout params from the RecyclerView
                // and RecyclerView attaches it later.
                view = LayoutInflater.from(context).inflate(R.layout.item_verse_history, parent, false);
                viewHolder = new CardHolder(view);
                break;
            case viewTypeAd:
                view = LayoutInflater.from(context).inflate(R.layout.item_ad_history, parent, false);
                viewHolder = new AdViewHolder(view);
                break;
        }
        return viewHolder;
    }

    public static class CardHolder extends BaseCardViewHolder {
        CardHolder(View itemView) {
            super(itemView);
        }
    }

    public static class AdViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout adContainer;

        AdViewHolder(View itemView) {
            super(itemView);
            // findViewById returns null if the ad layout has no ad_container view.
            adContainer = itemView.findViewById(R.id.ad_container);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.listener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

}
