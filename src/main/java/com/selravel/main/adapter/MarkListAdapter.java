/*
 * Shows a mixed list of saved highlights, bookmarks and notes in one RecyclerView. getItemViewType
 * picks a type code from the runtime class of each item, onCreateViewHolder inflates the same row
 * layout into a matching holder class, and onBindViewHolder fills the row by checking which holder
 * class it got. Verse text is looked up from BibleManager at bind time using the item's book,
 * chapter and verse indexes. Taps and long presses are passed out as adapter positions to the
 * listeners given through the two setters, and setData replaces the whole list.
 */
package com.selravel.main.adapter;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selravel.kjv.bean.db.BookMarkDbInfo;
import com.selravel.kjv.bean.db.HighlightDbInfo;
import com.selravel.kjv.bean.db.NoteDbInfo;
import com.selravel.kjv.read.settings.HighlightColors;
import com.selravel.kjv.read.settings.MarkDbUtils;
import com.selravel.manger.BibleManager;
import com.selravel.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

import kjv.offline.holy.bible.king.james.R;

public class MarkListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Raw list mixing HighlightDbInfo, BookMarkDbInfo and NoteDbInfo objects; the class of each
     * item alone decides how its row is drawn.
     */
    private List items = new ArrayList();
    /**
     * Null until setOnItemClickListener is called; each click handler checks for null, so taps
     * before then are dropped.
     */
    OnItemClickListener itemClickListener;
    OnItemLongClickListener itemLongClickListener;

    public MarkListAdapter(Context mContext) {
        context = mContext;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type codes are 1 for a highlight, 2 for a bookmark and 3 for a note; an item of any
        // other class gets the superclass's default type.
        if (items.get(position) instanceof HighlightDbInfo) {
            return 1;
        }
        if (items.get(position) instanceof BookMarkDbInfo) {
            return 2;
        }
        if (items.get(position) instanceof NoteDbInfo) {
            return 3;
        }
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All three types inflate item_read_mark; only the holder class differs, and that class is
        // what onBindViewHolder dispatches on.
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_read_mark, parent, false);
            return new HighlightViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_read_mark, parent, false);
            return new BookMarkViewHolder(view);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_read_mark, parent, false);
            return new NoteViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof HighlightViewHolder) {
            final HighlightDbInfo highlightDbInfo = (HighlightDbInfo) items.get(position);
            HighlightViewHolder highlightViewHolder = (HighlightViewHolder) viewHolder;

            highlightViewHolder.timeView.setText(DateUtils.formatShortDate(highlightDbInfo.getTime()));
            highlightViewHolder.titleView.setText(MarkDbUtils.formatVerseTitle(highlightDbInfo.getBookIndex(), highlightDbInfo.getText()));

            // colorMap turns the stored highlight color key into a color resource id, which
            // getColor then resolves to the actual color.
            Integer colorId = HighlightColors.colorMap.get(highlightDbInfo.getColor());
            SpannableString text = new SpannableString(BibleManager.getInstance(context.getApplicationContext()).
                    getVerseDetail(highlightDbInfo.getBookIndex(), highlightDbInfo.getChapterIndex(), highlightDbInfo.getVerseIndex()).getText());
            BackgroundColorSpan span = new BackgroundColorSpan(context.getResources().getColor(colorId));
            // The span runs from index 0 to the full length, so the whole verse is shaded in the
            // highlight color.
            text.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            highlightViewHolder.contentView.setText(text);

            // position is captured when the row is bound and handed unchanged to the listener.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                    }
                }
            });
            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (itemLongClickListener != null) {
                        itemLongClickListener.onItemLongClick(position);
                    }
                    // Returning true consumes the long press, so the plain click listener does not
                    // also fire (and open the reader) when the touch is released.
                    return true;
                }
            });

        } else if (viewHolder instanceof BookMarkViewHolder) {
            final BookMarkDbInfo bookMarkDbInfo = (BookMarkDbInfo) items.get(position);
            BookMarkViewHolder bookMarkViewHolder = (BookMarkViewHolder) viewHolder;

            bookMarkViewHolder.timeView.setText(DateUtils.formatShortDate(bookMarkDbInfo.getTime()));
            // For bookmarks the title row shows the bookmark's own content, while the formatted
            // verse title becomes the underlined prefix of the content row.
            String verseTitle = MarkDbUtils.formatVerseTitle(bookMarkDbInfo.getBookIndex(), bookMarkDbInfo.getTitle());
            bookMarkViewHolder.titleView.setText(bookMarkDbInfo.getContent());

            // Built as HTML so that Html.fromHtml can underline the verse title, giving a row
            // shaped like "<u>title</u> verse text".
            String content = "<u>" + verseTitle + "</u>" + " " + BibleManager.getInstance(context.getApplicationContext()).
                    getVerseDetail(bookMarkDbInfo.getBookIndex(), bookMarkDbInfo.getChapterIndex(),
                            bookMarkDbInfo.getVerseIndex()).getText();
            bookMarkViewHolder.contentView.setText(Html.fromHtml(content));


            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                    }
                }
            });
            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (itemLongClickListener != null) {
                        itemLongClickListener.onItemLongClick(position);
                    }
                    return true;
                }
            });

        } else if (viewHolder instanceof NoteViewHolder) {
            final NoteDbInfo noteDbInfo = (NoteDbInfo) items.get(position);
            NoteViewHolder noteViewHolder = (NoteViewHolder) viewHolder;

            noteViewHolder.timeView.setText(DateUtils.formatShortDate(noteDbInfo.getTime()));
            // Notes show the formatted verse title and the note's own text; unlike the other two
            // types, no verse text is looked up.
            noteViewHolder.titleView.setText(MarkDbUtils.formatVerseTitle(noteDbInfo.getBookIndex(), noteDbInfo.getTitle()));
            noteViewHolder.contentView.setText(noteDbInfo.getContent());

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                    }
                }
            });
            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (itemLongClickListener != null) {
                        itemLongClickListener.onItemLongClick(position);
                    }
                    return true;
                }
            });

        }

    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    /**
     * set Data;
     */
    public void setData(List list) {
        // A null list is ignored and the current rows stay. Otherwise the old items are cleared
        // and the new ones copied in, so adding to or removing from the caller's list later does
        // not change the adapter until setData is called again.
        if (list != null) {
            if (items.size() != 0) {
                items.clear();
            }
            items.addAll(list);
            // Redraws every row, since no per-item change is tracked.
            notifyDataSetChanged();
        }
    }

    /**
     * Holds the time, title and content views of an item_read_mark row; the other two holder
     * classes look up the same three ids.
     */
    public static class NoteViewHolder extends RecyclerView.ViewHolder {

        public TextView timeView;
        public TextView titleView;
        public TextView contentView;

        public NoteViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_read_title);
            timeView = itemView.findViewById(R.id.tv_read_time);
            contentView = itemView.findViewById(R.id.tv_read_content);
        }
    }

    public static class BookMarkViewHolder extends RecyclerView.ViewHolder {

        public TextView timeView;
        public TextView titleView;
        public TextView contentView;

        public BookMarkViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_read_title);
            timeView = itemView.findViewById(R.id.tv_read_time);
            contentView = itemView.findViewById(R.id.tv_read_content);
        }
    }

    public static class HighlightViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView timeView;
        public TextView contentView;

        public HighlightViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_read_title);
            timeView = itemView.findViewById(R.id.tv_read_time);
            contentView = itemView.findViewById(R.id.tv_read_content);
        }
    }
}
