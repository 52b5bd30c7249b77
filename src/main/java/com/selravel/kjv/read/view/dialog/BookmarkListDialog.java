/*
 * Lists either the bookmarks or the notes held in a ChapterAnnotations object and reports which
 * row was tapped. The mode comes from getListType(): 0 means bookmarks and any other value
 * means notes, and the title, row count, item lookup and row binding all make the same check.
 * Tapping a row passes its position to the OnItemSelectedListener, if one is set, and then
 * dismisses the dialog.
 */
package com.selravel.kjv.read.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selravel.kjv.bean.ChapterAnnotations;
import com.selravel.kjv.bean.db.BookMarkDbInfo;
import com.selravel.kjv.bean.db.NoteDbInfo;
import com.selravel.utils.DateUtils;

import java.util.List;

import kjv.offline.holy.bible.king.james.R;

public class BookmarkListDialog extends Dialog {

    private OnItemSelectedListener listener;
    private ChapterAnnotations data;

    public BookmarkListDialog(Context context, ChapterAnnotations pData) {
        super(context, R.style.Theme_Transparent);
        // The annotations object is kept by reference and read again on every adapter call, not
        // copied.
        this.data = pData;
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dialog_bible_list);
        TextView titleText = findViewById(R.id.tv_title);
        ListView listView = findViewById(R.id.list);

        // Same test as the adapter: list type 0 gives the bookmark title, otherwise the notes
        // title.
        titleText.setText(data.getListType() == 0 ? R.string.edit_bookmark : R.string.dialog_bible_list_note_title);
        listView.setAdapter(new ItemAdapter());
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A raw List holds either branch's list; the count is the size of whichever list the
            // mode selects.
            List array = data.getListType() == 0 ? data.getBookmarks() : data.getNotes();
            return array.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the raw entry; getView does its own lookup and casts to BookMarkDbInfo or
            // NoteDbInfo.
            return data.getListType() == 0 ? data.getBookmarks().get(position) : data.getNotes().get((position));
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply the position.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            ItemViewHolder holder;
            // Recycles rows: a new row is inflated and its holder stored as the tag only when
            // convertView is null; otherwise the holder is read back from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bible_list, parent, false);
                holder = new ItemViewHolder();
                holder.contentView = convertView.findViewById(R.id.tv_content);
                holder.timeView = convertView.findViewById(R.id.tv_time);
                holder.rootView = convertView.findViewById(R.id.root_view);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            if (data.getListType() == 0) {
                // In bookmark mode entries must be BookMarkDbInfo, and in notes mode NoteDbInfo,
                // or the cast throws.
                BookMarkDbInfo bookMarkDbInfo = (BookMarkDbInfo) (data.getBookmarks().get(position));
                holder.contentView.setText(bookMarkDbInfo.getContent());
                holder.timeView.setText(DateUtils.formatShortDate(bookMarkDbInfo.getTime()));
            } else {
                NoteDbInfo note = (NoteDbInfo) (data.getNotes().get(position));
                holder.contentView.setText(note.getContent());
                holder.timeView.setText(DateUtils.formatShortDate(note.getTime()));
            }

            // The click listener is set on every bind, so a recycled row always reports its
            // current position, not the one it was first built for.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemSelected(position);
                    }
                    // Dismisses whether or not a listener is set.
                    dismiss();
                }
            });

            return convertView;
        }
    }

    private class ItemViewHolder {
        private TextView contentView;
        private TextView timeView;
        private View rootView;
    }
}
