/*
 * Shows a list of titled rows, highlights the rows whose items are selected, and reports clicks to
 * a listener. setItems replaces the list, and each bind colours a row by its item's selected flag.
 * A click first moves the selection through setSelected and then calls the listener with the row
 * position. The selected state lives on the ReadListItem objects, so only the rows whose flag
 * changed are redrawn.
 */
package com.selravel.kjv.read.listen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import kjv.offline.holy.bible.king.james.R;

public class BookAdapter extends RecyclerView.Adapter {
    private List<ReadListItem> items = new ArrayList<>();
    /**
     * Index of the selected row, or -1 before any is known. onBindViewHolder records it when it
     * binds a selected item, and setSelected overwrites it from the items before using it.
     */
    private int selectedPosition = -1;
    private Context context;
    private OnItemClickListener listener;

    public BookAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dialog_book_item, parent, false);
        return new BookViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof BookViewHolder) {
            BookViewHolder holder = (BookViewHolder) viewHolder;
            // Both branches set the text colour and the background, so a recycled holder never
            // keeps the colours of an earlier row.
            if (items.size() > 0) {
                ReadListItem item = items.get(position);
                holder.titleText.setText(item.getTitle());
                if (item.isSelected()) {
                    selectedPosition = position;
                    holder.titleText.setTextColor(context.getResources().getColor(R.color.white));
                    holder.itemLayout.setBackgroundResource(R.color.color_green_audio);
                } else {
                    holder.titleText.setTextColor(context.getResources().getColor(R.color.title_bar));
                    holder.itemLayout.setBackgroundResource(R.color.color_gray_1);
                }
            }
            // The selection moves before the listener is told, so the listener can already read
            // the new selected flags.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelected(position);
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setItems(List<ReadListItem> list) {
        // A null or empty list is ignored and the current rows stay on screen. Otherwise the items
        // replace the old rows in this adapter's own list.
        if (list != null && list.size() > 0) {
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Moves the selection to position; the old selection is read from the items, since its row
     * may not have been bound yet. When no item is selected, the new position stands in as the old
     * one.
     */
    public void setSelected(int position) {
        if (items != null && items.size() > 0) {
            selectedPosition = position;
            // Example: item 2 is selected and position is 4. The loop sets selectedPosition to 2,
            // item 2 is cleared, item 4 is set, and rows 2 and 4 are redrawn. If several items are
            // selected, only the last one found is cleared. A position outside the list makes
            // items.get throw.
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).isSelected()) {
                    selectedPosition = i;
                }
            }
            items.get(selectedPosition).setSelected(false);
            items.get(position).setSelected(true);
            notifyItemChanged(selectedPosition);
            notifyItemChanged(position);
        }
    }

    class BookViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        RelativeLayout itemLayout;

        public BookViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.rl_book);
            titleText = itemView.findViewById(R.id.tv_book);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
