/*
 * Looks up a verse card row's content, title and date text views, row layout and search button
 * once, so adapters can bind without repeated lookups. Each field is null if the inflated layout
 * lacks that id.
 */
package com.selravel.main.adapter.base;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import kjv.offline.holy.bible.king.james.R;

public abstract class BaseCardViewHolder extends RecyclerView.ViewHolder {
    public TextView versesText, titleText, headerText;
    public View itemLayout, searchButton;

    public BaseCardViewHolder(View itemView) {
        super(itemView);
        versesText = itemView.findViewById(R.id.tv_content);
        titleText = itemView.findViewById(R.id.tv_title);
        headerText = itemView.findViewById(R.id.tv_date);
        itemLayout = itemView.findViewById(R.id.layout);
        searchButton = itemView.findViewById(R.id.btn_search);
    }
}
