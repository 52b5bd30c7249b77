package com.selravel.main.history;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import kjv.offline.holy.bible.king.james.R;

/**
 * Looks up the shared card views once per holder. An id that is missing from the inflated layout
 * leaves its field null.
 */
public abstract class BaseCardViewHolder extends RecyclerView.ViewHolder {
    public TextView contentView, titleView, dateView;
    public View itemLayout;

    public BaseCardViewHolder(View itemView) {
        super(itemView);
        contentView = itemView.findViewById(R.id.tv_content);
        titleView = itemView.findViewById(R.id.tv_title);
        dateView = itemView.findViewById(R.id.tv_date);
        itemLayout = itemView.findViewById(R.id.layout);
    }
}
