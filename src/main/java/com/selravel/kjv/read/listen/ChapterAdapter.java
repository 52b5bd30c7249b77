/*
 * Lists chapters as rows titled by BibleManager's formatted reference. The current chapter gets
 * green text and a PlayingMarkView, which moves while that chapter plays. setItems replaces the
 * rows, onBindViewHolder styles each row from its ChapterItem, and a click reports the item's book
 * index and the row position to the listener.
 */
package com.selravel.kjv.read.listen;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selravel.manger.BibleManager;

import java.util.ArrayList;
import java.util.List;

import kjv.offline.holy.bible.king.james.R;

public class ChapterAdapter extends RecyclerView.Adapter {
    private List<ChapterItem> items = new ArrayList<>();
    private Context context;
    private OnChapterClickListener listener;

    public ChapterAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dialog_chapter_item, parent, false);
        return new ChapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (items == null || items.size() <= 0) {
            return;
        }
        final ChapterViewHolder holder = (ChapterViewHolder) viewHolder;
        final ChapterItem item = items.get(position);
        // The last row hides its divider, and every other row shows it again, because holders are
        // reused.
        if (position == items.size() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        // BibleManager builds the title from the item's book and chapter indexes, since the item
        // holds no text of its own.
        holder.titleText.setText(BibleManager.getInstance(context).formatReference(item.getBookIndex(), item.getChapterIndex()));
        if (item.isCurrent()) {
            holder.playMark.setVisibility(View.VISIBLE);
            holder.titleText.setTextColor(context.getResources().getColor(R.color.color_green_audio));
            holder.titleText.setTypeface(null, Typeface.NORMAL);
            // PlayingMarkView stands still when it is paused, so the value passed is the
            // opposite of this item's own.
            if (item.isPlaying()) {
                holder.playMark.setPaused(false);
            } else {
                holder.playMark.setPaused(true);
            }
        } else {
            // Rows that are not current hide the mark and switch to a thin sans-serif face. The
            // current branch resets the face to the default, so each bind fully restyles a reused
            // holder.
            holder.playMark.setVisibility(View.GONE);
            holder.titleText.setTextColor(context.getResources().getColor(R.color.title_bar));
            holder.titleText.setTypeface(Typeface.create("sans-serif-thin", Typeface.NORMAL), Typeface.NORMAL);
        }
        // The value passed as chapterIndex is the row position, not the item's stored chapter
        // index.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onChapterClick(item.getBookIndex(), position);
                }
            }
        });
    }

    public void setOnChapterClickListener(OnChapterClickListener listener) {
        this.listener = listener;
    }

    public void setItems(List<ChapterItem> list) {
        // A null or empty list is ignored and the old rows stay. Otherwise the rows are replaced
        // and all of them are redrawn.
        if (list != null && list.size() > 0) {
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        }
    }

    class ChapterViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private View divider;
        /**
         * Animated bars, shown only on the current row.
         */
        private PlayingMarkView playMark;

        public ChapterViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_chapter);
            divider = itemView.findViewById(R.id.line);
            playMark = itemView.findViewById(R.id.play_mark_view);
        }
    }

    public interface OnChapterClickListener {
        void onChapterClick(int bookIndex, int chapterIndex);
    }
}
